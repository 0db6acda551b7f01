/*
 * Holds one application record and its pages, and can only be created through the nested Builder.
 * Callers set any subset of values with chained Builder calls and then call build(), whose private
 * constructor copies each builder value across; unset strings stay null and unset ints stay 0. The
 * pages list is the top of a tree: each JsonPagesObject holds form controls, and each control may
 * hold a JsonHttpObject. Because each builder takes finished objects, the inner objects must be
 * built before they are passed in.
 */
package com.welderia.airscan.component;

import java.util.ArrayList;

public class JsonApplicationObject
{
	private int id;
	private String name;
	private String uid;
	private String secret;
	private String redirect_uri;
	private String created_at;
	private String updated_at;
	private String owner_id;
	private String owner_type;
	private String authentication_type;
	private String server_url;
	private String api_key;
	private String api_sig;
	private String is_mobile;
	private String avatar_file_name;
	private String avatar_content_type;
	/**
	 * Stored as an int while most other numeric-looking values are strings; it is left at 0 when
	 * the builder never sets it.
	 */
	private int avatar_file_size;
	private String avatar_updated_at;
	private String has_multiple;
	/**
	 * The constructor always overwrites this empty list with the builder's list, so after build()
	 * this field is null unless pages(...) was called on the builder.
	 */
	private ArrayList<JsonPagesObject> pages = new ArrayList<JsonPagesObject>();


	// ### COSTRUTTORE
	private JsonApplicationObject(Builder builder)
	{
		this.id = builder.id;
		this.name = builder.name;
		this.uid = builder.uid;
		this.secret = builder.secret;
		this.redirect_uri = builder.redirect_uri;
		this.created_at = builder.created_at;
		this.updated_at = builder.updated_at;
		this.owner_id = builder.owner_id;
		this.owner_type= builder.owner_type;
		this.authentication_type = builder.authentication_type;
		this.server_url= builder.server_url;
		this.api_key = builder.api_key;
		this.api_sig = builder.api_sig;
		this.is_mobile = builder.is_mobile;
		this.avatar_file_name = builder.avatar_file_name;
		this.avatar_content_type = builder.avatar_content_type;
		this.avatar_file_size = builder.avatar_file_size;
		this.avatar_updated_at = builder.avatar_updated_at;
		this.has_multiple = builder.has_multiple;
		// Assigns the builder's list reference rather than copying it, so the builder, this object
		// and any caller holding the list passed to pages(...) all see the same changes.
		this.pages = builder.pages;
	}

	public int getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public String getUid()
	{
		return this.uid;
	}

	public String getSecret()
	{
		return this.secret;
	}

	public String getRedirect_uri()
	{
		return this.redirect_uri;
	}

	public String getCreated_at()
	{
		return this.created_at;
	}

	public String getUpdated_at()
	{
		return this.updated_at;
	}

	public String getOwner_id()
	{
		return owner_id;
	}

	public String getOwner_type()
	{
		return this.owner_type;
	}

	public String getAuthentication_type()
	{
		return this.authentication_type;
	}

	public String getServer_url()
	{
		return this.server_url;
	}

	public String getApi_key()
	{
		return this.api_key;
	}

	public String getApi_sig()
	{
		return this.api_sig;
	}

	public String getIs_mobile()
	{
		return this.is_mobile;
	}

	public String getAvatar_file_name()
	{
		return this.avatar_file_name;
	}

	public String getAvatar_content_type()
	{
		return this.avatar_content_type;
	}

	public int getAvatar_file_size()
	{
		return this.avatar_file_size;
	}

	public String getAvatar_updated_at()
	{
		return this.avatar_updated_at;
	}

	public String getHas_multiple()
	{
		return this.has_multiple;
	}

	/**
	 * Returns the internal list itself, so adding or removing entries changes what getAPage and
	 * getPagesSize report.
	 */
	public ArrayList<JsonPagesObject> getPages()
	{
		return this.pages;
	}
	
	/**
	 * The argument is a zero-based list index, not the page_number value stored in each page: with
	 * three pages, getAPage(0) returns the first one added and getAPage(3) throws
	 * IndexOutOfBoundsException.
	 */
	public JsonPagesObject getAPage(int page_number)
	{
		
		return this.pages.get(page_number);
	}
	
	/**
	 * Counts the entries in the list; it throws NullPointerException when no list was given to the
	 * builder.
	 */
	public int getPagesSize()
	{
		return this.pages.size();
	}


	/**
	 * Collects values one setter at a time; each setter stores its argument and returns this
	 * builder so calls can be chained. The same builder can be reused to build further objects,
	 * and those objects share its pages list.
	 */
	public static class Builder
	{
		private int id;
		private String name;
		private String uid;
		private String secret;
		private String redirect_uri;
		private String created_at;
		private String updated_at;
		private String owner_id;
		private String owner_type;
		private String authentication_type;
		private String server_url;
		private String api_key;
		private String api_sig;
		private String is_mobile;
		private String avatar_file_name;
		private String avatar_content_type;
		private int avatar_file_size;
		private String avatar_updated_at;
		private String has_multiple;
		private ArrayList<JsonPagesObject> pages;

		//metodo id (passo intero)
		public Builder id(int id)
		{
			this.id = id;
			return this;
		}
		public Builder name(String name)
		{
			this.name = name;
			return this;
		}
		public Builder uid(String uid)
		{
			this.uid = uid;
			return this;
		}
		public Builder secret(String secret)
		{
			this.secret = secret;
			return this;
		}
		public Builder redirect_uri(String redirect_uri)
		{
			this.redirect_uri = redirect_uri;
			return this;
		}
		public Builder created_at(String created_at)
		{
			this.created_at = created_at;
			return this;
		}
		public Builder updated_at(String updated_at)
		{
			this.updated_at = updated_at;
			return this;
		}
		public Builder owner_id(String owner_id)
		{
			this.owner_id = owner_id;
			return this;
		}
		public Builder owner_type(String owner_type)
		{
			this.owner_type = owner_type;
			return this;
		}	
		public Builder authentication_type(String authentication_type)
		{
			this.authentication_type = authentication_type;
			return this;
		}
		public Builder server_url(String server_url)
		{
			this.server_url = server_url;
			return this;
		}
		public Builder api_key(String api_key)
		{
			this.api_key = api_key;
			return this;
		}
		public Builder api_sig(String api_sig)
		{
			this.api_sig = api_sig;
			return this;
		}
		public Builder is_mobile(String is_mobile)
		{
			this.is_mobile = is_mobile;
			return this;
		}
		public Builder avatar_file_name(String avatar_file_name)
		{
			this.avatar_file_name = avatar_file_name;
			return this;
		}
		public Builder avatar_content_type(String avatar_content_type)
		{
			this.avatar_content_type = avatar_content_type;
			return this;
		}
		public Builder avatar_file_size(int avatar_file_size)
		{
			this.avatar_file_size = avatar_file_size;
			return this;
		}
		public Builder avatar_updated_at(String avatar_updated_at)
		{
			this.avatar_updated_at = avatar_updated_at;
			return this;
		}
		public Builder has_multiple(String has_multiple)
		{
			this.has_multiple = has_multiple;
			return this;
		}
		public Builder pages(ArrayList<JsonPagesObject> pages)
		{
			this.pages = pages;
			return this;
		}
		//metodo che crea l'oggetto completo di classe
		public JsonApplicationObject build()
		{
			// Performs no validation: any field that was never set is passed on as null or 0.
			return new JsonApplicationObject(this);
		}

	}
}
