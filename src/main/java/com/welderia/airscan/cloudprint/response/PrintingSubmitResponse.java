/*
 * Holds the parsed reply to a print-job submission: a success flag, a message, a token, an echo of
 * the submitted request and the created job. Fields are bound to JSON keys by their exact names,
 * with Gson's SerializedName overriding one key, so renaming a field changes which key it reads.
 * The inner classes mirror the JSON objects nested inside the reply.
 */
package com.welderia.airscan.cloudprint.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrintingSubmitResponse
{
	private boolean success;
	private String message;
	private String xsrf_token;
	private CloudSubmitRequest request;

	private CloudSubmitJob job;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getXsrf_token()
	{
		return xsrf_token;
	}

	public void setXsrf_token(String xsrf_token)
	{
		this.xsrf_token = xsrf_token;
	}

	public CloudSubmitRequest getRequest()
	{
		return request;
	}

	public void setRequest(CloudSubmitRequest request)
	{
		this.request = request;
	}

	public CloudSubmitJob getJob()
	{
		return job;
	}

	public void setJob(CloudSubmitJob job)
	{
		this.job = job;
	}


	@Override
	public String toString()
	{
		// Only the outer fields are formatted directly; request and job print through
		// Object.toString because neither inner class overrides it, so they appear as a class name
		// and hash.
		return "PrintingSubmitResponse [success=" + success + ", message=" + message + ", xsrf_token=" + xsrf_token + ", request=" + request + ", job=" + job + "]";
	}

	public class CloudPrintTitle
	{
		private List<String> title;
	}

	public class CloudPrintTicket
	{

		List<String> jsonTicketString;

	}


	public class CloudPrintXSRF
	{
		List<String> xsrf;
	}


	public class CloudPrintPrinterId
	{
		List<String> printerId;
	}

	public class CloudSubmitParams
	{
		private List<String> content;
	}

	public class CloudPrintUiState
	{
		private String progress;
		private String summary;
	}

	public class CloudPrintSemanticState
	{
	}

	public class CloudSubmitJob
	{
		private String ownerId;

		private String printerName;

		private List<String> tags;

		private String id;

		private String status;

		private CloudPrintUiState uiState;

		private String fileUrl;

		private String ticketUrl;

		private String createTime;

		private String contentType;

		private String errorCode;

		private String message;

		private String rasterUrl;

		private String updateTime;

		private String delivery_attempts;

		private String numberOfPages;

		private String title;

		private String version;

		private CloudPrintSemanticState semanticState;
	}

	/**
	 * Most values are held as lists of strings rather than single strings, while user and time are
	 * plain strings, so the JSON must carry arrays for the former.
	 */
	public class CloudSubmitRequest
	{
		private List<String> access_token;
		private List<String> users;
		private String user;
		private List<String> contentTransferEncoding;
		private List<String> printerId;
		private CloudSubmitParams params;
		private List<String> title;
		private List<String> contentType;
		private String time;
		/**
		 * Binds the upper-case JSON key XSRF to this lower-case field.
		 */
		@SerializedName("XSRF")
		private List<String> xsrf;
		private List<String> ticket;
	}

}
