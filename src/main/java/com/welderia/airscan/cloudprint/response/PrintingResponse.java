/*
 * Holds the print service's reply to a printer search: a success flag, the XSRF token and the
 * printers, each with an id, name, status and connection status. There are no setters, so values
 * arrive only through the fields.
 */
package com.welderia.airscan.cloudprint.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The print service's answer to a printer search: the printers and the XSRF token that a submit
 * sends back.
 */
public class PrintingResponse
{
	private boolean success;
	private String xsrf_token;
	/**
	 * It starts as an empty list, so a reply that never sets it still gives getPrinters a list
	 * rather than null.
	 */
	private List<Printer> printers = new ArrayList<Printer>();

	public List<Printer> getPrinters()
	{
		return printers;
	}

	public String getXsrf_token()
	{
		return xsrf_token;
	}

	@Override
	public String toString()
	{
		// The XSRF token is left out of this text.
		return "PrintingResponse{success=" + success + ", printers=" + printers + "}";
	}

	public static class Printer
	{
		/**
		 * id and name are public; status and connectionStatus can be read only through their
		 * getters.
		 */
		public String id;
		public String name;
		private String status;
		private String connectionStatus;

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getStatus()
		{
			return status;
		}

		public String getConnectionStatus()
		{
			return connectionStatus;
		}

		@Override
		public String toString()
		{
			return name + " (" + id + ", " + connectionStatus + ")";
		}
	}
}
