/*
 * Represents one form control of a page and can only be created through its nested Builder,
 * because the constructor is private. Values are set by chained builder calls and copied across by
 * build(); anything left unset is null, or 0 for id. A control may carry a fully built
 * JsonHttpObject. Lists of these controls are then handed to JsonPagesObject.Builder, so controls
 * are built before their page.
 */
package com.welderia.airscan.component;

public class JsonFormControlsObject
{

	private int id;
	private String control_type;
	private String control_label;
	private String control_name;
	private String control_parameter_name;
	private String multi_page_id;
	private String parent_combo_id;
	private String http_header_type_id;
	/**
	 * Held as a String, so comparing order numbers compares text: "10" sorts before "9" under
	 * String.compareTo.
	 */
	private String order_number;
	private String created_at;
	private String updated_at;
	/**
	 * Kept independently of http_header_type_id; nothing here checks that this object's id matches
	 * that string, and it stays null when the builder never sets it.
	 */
	private JsonHttpObject httpHeaderTypeObject;
	
	

	// getter
	public int getId()
	{
		return this.id;
	}

	public String getControl_type()
	{
		return this.control_type;
	}

	public String getControl_label()
	{
		return this.control_label;
	}
	
	public String getControl_name()
	{
		return this.control_name;
	}

	public String getControl_parameter_name()
	{
		return this.control_parameter_name;
	}

	public String getMulti_page_id()
	{
		return this.multi_page_id;
	}

	public String getParent_combo_id()
	{
		return this.parent_combo_id;
	}

	public String getHttp_header_type_id()
	{
		return this.http_header_type_id;
	}

	public String getOrder_number()
	{
		return this.order_number;
	}

	public String getCreated_at()
	{
		return this.created_at;
	}

	public String getUpdated_at()
	{
		return this.updated_at;
	}
	
	/**
	 * Returns the same reference that was passed to the builder, not a copy.
	 */
	public JsonHttpObject getHttpHeaderTypeObject()
	{
		return this.httpHeaderTypeObject;
	}

	//costruttore
	private JsonFormControlsObject(Builder builder)
	{
		this.id = builder.id;
		this.control_type = builder.control_type;
		this.control_label = builder.control_label;
		this.control_name = builder.control_name;
		this.control_parameter_name = builder.control_parameter_name;
		this.multi_page_id = builder.multi_page_id;
		this.parent_combo_id = builder.parent_combo_id;
		this.http_header_type_id = builder.http_header_type_id;
		this.order_number = builder.order_number;
		this.created_at = builder.created_at;
		this.updated_at = builder.updated_at;
		// Copies field by field from the builder; a field added to both classes must also be
		// copied here, or it stays at its default.
		this.httpHeaderTypeObject = builder.httpHeaderTypeObject;
	}

	/**
	 * Each setter stores its argument and returns this builder for chaining; calling a setter
	 * twice keeps the last value.
	 */
	public static class Builder
	{
		private int id;
		private String control_type;
		private String control_label;
		private String control_name;
		private String control_parameter_name;
		private String multi_page_id;
		private String parent_combo_id;
		private String http_header_type_id;
		private String order_number;
		private String created_at;
		private String updated_at;
		private JsonHttpObject httpHeaderTypeObject;

		//metodo id (passo intero)
		public Builder id(int id)
		{
			this.id = id;
			return this;
		}
		public Builder control_type(String control_type)
		{
			this.control_type = control_type;
			return this;
		}

		public Builder control_label(String control_label)
		{
			this.control_label = control_label;
			return this;
		}
		public Builder control_name(String control_name)
		{
			this.control_name = control_name;
			return this;
		}

		public Builder control_parameter_name(String control_parameter_name)
		{
			this.control_parameter_name = control_parameter_name;
			return this;
		}

		public Builder multi_page_id(String multi_page_id)
		{
			this.multi_page_id = multi_page_id;
			return this;
		}

		public Builder parent_combo_id(String parent_combo_id)
		{
			this.parent_combo_id = parent_combo_id;
			return this;
		}

		public Builder http_header_type_id(String http_header_type_id)
		{
			this.http_header_type_id = http_header_type_id;
			return this;
		}

		public Builder order_number(String order_number)
		{
			this.order_number = order_number;
			return this;
		}

		public Builder created_at(String created_at)
		{
			this.created_at = created_at;
			return this;
		}

		public Builder updated_at(String updated_at)
		{
			this.updated_at= updated_at;
			return this;
		}
		
		public Builder httpHeaderTypeObject(JsonHttpObject value)
		{
			this.httpHeaderTypeObject = value;
			return this;
		}
		

		//metodo che crea l'oggetto completo di classe
		public JsonFormControlsObject build()
		{
			// Each call creates a new control from the builder's current values, so one builder
			// can produce several controls that share the same JsonHttpObject.
			return new JsonFormControlsObject(this);
		}

	}
}
