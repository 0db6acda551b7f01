/*
 * Holds one HTTP endpoint description: a numeric id, a URL, a key and signature pair, timestamps
 * and a request type, all plain strings apart from the id. Instances come only from the nested
 * Builder, whose chained setters store values that build() copies across; unset values are null,
 * or 0 for the id.
 */
package com.welderia.airscan.component;

public class JsonHttpObject
{
	private int httpId;
	private String httpUrl;
	private String httpApiKey;
	private String httpApiSig;
	private String httpCreatedAt;
	private String httpUpdatedAt;
	/**
	 * Kept as free text; no set of accepted request types is enforced here.
	 */
	private String httpRequestType;
	
	//getter
	public int getHttpId()
	{
		return this.httpId;
	}
	
	public String getHttpUrl()
	{
		return this.httpUrl;
	}
	
	public String getHttpApiKey()
	{
		return this.httpApiKey;
	}
	
	public String getHttpApiSig()
	{
		return this.httpApiSig;
	}
	
	public String getHttpCreatedAt()
	{
		return this.httpCreatedAt;
	}
	
	public String getHttpUpdatedAt()
	{
		return this.httpUpdatedAt;
	}
	
	public String getHttpRequestType()
	{
		return this.httpRequestType;
	}

	private JsonHttpObject(Builder builder)
	{
		this.httpId = builder.httpId;
		this.httpUrl = builder.httpUrl;
		this.httpApiKey = builder.httpApiKey;
		this.httpApiSig = builder.httpApiSig;
		this.httpCreatedAt = builder.httpCreatedAt;
		this.httpUpdatedAt = builder.httpUpdatedAt;
		this.httpRequestType = builder.httpRequestType;
	}
	
	@Override
	public String toString()
	{
		// Prints every field, including httpApiKey and httpApiSig, so any log or message built
		// from this string carries those values.
		return "JsonHttpObject [httpId=" + httpId + ", httpUrl=" + httpUrl + ", httpApiKey=" + httpApiKey + ", httpApiSig=" + httpApiSig + ", httpCreatedAt=" + httpCreatedAt + ", httpUpdatedAt=" + httpUpdatedAt
				+ ", httpRequestType=" + httpRequestType + "]";
	}

	/**
	 * Setters take a single value parameter and return this builder; build() may be called
	 * repeatedly, each time yielding a new object from the current values.
	 */
	public static class Builder
	{
		private int httpId;
		private String httpUrl;
		private String httpApiKey;
		private String httpApiSig;
		private String httpCreatedAt;
		private String httpUpdatedAt;
		private String httpRequestType;
			
		
		public Builder httpId(int value)
		{
			this.httpId = value;
			return this;
		}
		
		public Builder httpUrl(String value)
		{
			this.httpUrl = value;
			return this;
		}
		
		public Builder httpApiKey(String value)
		{
			this.httpApiKey = value;
			return this;
		}
		
		public Builder httpApiSig(String value)
		{
			this.httpApiSig = value;
			return this;
		}
		
		public Builder httpCreatedAt(String value)
		{
			this.httpCreatedAt = value;
			return this;
		}
		
		public Builder httpUpdatedAt(String value)
		{
			this.httpUpdatedAt = value;
			return this;
		}
		
		public Builder httpRequestType(String value)
		{
			this.httpRequestType = value;
			return this;
		}
		
		//metodo che crea l'oggetto completo di classe
		public JsonHttpObject build()
		{
			return new JsonHttpObject(this);
		}
	}
}
