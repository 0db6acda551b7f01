/*
 * Represents one page of an application form and the controls placed on it, sitting between
 * JsonApplicationObject and JsonFormControlsObject in the nested structure. It can only be created
 * through its nested Builder: chained setters store values and build() hands them to the private
 * constructor. Page number and application id are kept as strings, not numbers.
 */
package com.welderia.airscan.component;

import java.util.ArrayList;

public class JsonPagesObject
{
	private int id;
	private String page_number;
	private String oauth_application_id;
	private String page_type;
	private String created_at;
	private String updated_at;
	/**
	 * The constructor replaces this empty list with the builder's list, so the field is null after
	 * build() unless form_page_controls(...) was called.
	 */
	private ArrayList<JsonFormControlsObject> form_page_controls = new ArrayList<JsonFormControlsObject>();

	//costruttore
	private JsonPagesObject (Builder builder )
	{
		this.id = builder.id;
		this.page_number = builder.page_number;
		this.oauth_application_id = builder.oauth_application_id;
		this.page_type = builder.page_type;
		this.created_at = builder.created_at;
		this.updated_at = builder.updated_at;
		this.form_page_controls = builder.form_page_controls;
	}
	
	//getter

	public int getId()
	{
		return id;
	}

	public String getPage_number()
	{
		return page_number;
	}

	public String getOauth_application_id()
	{
		return oauth_application_id;
	}

	public String getPage_type()
	{
		return page_type;
	}

	public String getCreated_at()
	{
		return created_at;
	}

	public String getUpdated_at()
	{
		return updated_at;
	}

	public ArrayList<JsonFormControlsObject> getForm_page_controls()
	{
		return form_page_controls;
	}
	
	@Override
	public String toString()
	{
		// Embeds the controls list, whose entries print as a class name and hash because
		// JsonFormControlsObject has no toString override.
		return "JsonPagesObject [id=" + id + ", page_number=" + page_number + ", oauth_application_id=" + oauth_application_id + ", page_type=" + page_type + ", created_at=" + created_at + ", updated_at=" + updated_at
				+ ", form_page_controls=" + form_page_controls + "]";
	}

	//builder class
		public static class Builder
		{
			private int id;
			private String page_number;
			private String oauth_application_id;
			private String page_type;
			private String created_at;
			private String updated_at;
			private ArrayList<JsonFormControlsObject> form_page_controls;
			
			public Builder id(int value)
			{
				this.id = value;
				return this;
			}
			
			public Builder page_number(String value)
			{
				this.page_number = value;
				return this;
			}
			
			public Builder oauth_application_id(String value)
			{
				this.oauth_application_id = value;
				return this;
			}
			
			public Builder page_type(String value)
			{
				this.page_type = value;
				return this;
			}
			
			public Builder created_at(String value)
			{
				this.created_at = value;
				return this;
			}
			
			public Builder updated_at(String value)
			{
				this.updated_at = value;
				return this;
			}
			
			/**
			 * Stores the caller's list reference, so the built page keeps that same list.
			 */
			public Builder form_page_controls(ArrayList<JsonFormControlsObject> value)
			{
				this.form_page_controls = value;
				return this;
			}
			
			//metodo che crea l'oggetto completo di classe
			public JsonPagesObject build()
			{
				return new JsonPagesObject(this);
			}			
		}
}
