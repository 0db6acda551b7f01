package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud print service, which no longer exists: it keeps its own printers,
 * answers a printer search and takes print jobs, keeping each PDF it receives (in memory, and in
 * a folder when one is given). Calls without an access token are refused.
 */
public class PrintServer extends StandInServer {

	/** A print job as received: the printer, the title and the PDF. */
	public static class Job {
		public final String printerId, title;
		public final byte[] pdf;

		Job(String printerId, String title, byte[] pdf) {
			this.printerId = printerId;
			this.title = title;
			this.pdf = pdf;
		}
	}

	private final Map<String, String> printers = new LinkedHashMap<String, String>();
	private final List<Job> jobs = Collections.synchronizedList(new ArrayList<Job>());
	private final File folder;
	private final String xsrf = UUID.randomUUID().toString();

	public PrintServer(File folder) {
		this.folder = folder;
		printers.put("office-laser", "Office Laser");
		printers.put("home-inkjet", "Home Inkjet");
	}

	public List<Job> getJobs() {
		return jobs;
	}

	@Override
	protected void serve(HttpExchange exchange, byte[] body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/help.html")) {
			answer(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Printing</h1><p>Choose a printer from the"
					+ " list, then confirm to send the document to it.</p></body></html>");
			return;
		}
		String token = form(exchange.getRequestURI().getRawQuery()).get("access_token");
		if (token == null || token.isEmpty() || "null".equals(token)) {
			answer(exchange, 403, "application/json", "{\"success\":false,\"message\":\"Error: no access token\"}");
		} else if (path.endsWith("/search")) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, String> printer : printers.entrySet()) {
				list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(json(printer.getKey()))
						.append(",\"name\":").append(json(printer.getValue()))
						.append(",\"status\":\"\",\"connectionStatus\":\"ONLINE\"}");
			}
			answer(exchange, 200, "application/json", "{\"success\":true,\"xsrf_token\":" + json(xsrf)
					+ ",\"printers\":[" + list + "]}");
		} else if (path.endsWith("/submit")) {
			submit(exchange, body);
		} else {
			answer(exchange, 404, "text/plain", "");
		}
	}

	private void submit(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		String printer = parts.get("printerid");
		String content = parts.get("content");
		if (printer == null || !printers.containsKey(printer) || content == null || !xsrf.equals(parts.get("XSRF"))) {
			answer(exchange, 400, "application/json", "{\"success\":false,\"message\":\"Error: unknown printer or document\"}");
			return;
		}
		byte[] pdf = "base64".equals(parts.get("contentTransferEncoding"))
				? Base64.getMimeDecoder().decode(content) : content.getBytes(StandardCharsets.ISO_8859_1);
		Job job = new Job(printer, parts.get("title"), pdf);
		jobs.add(job);
		if (folder != null) {
			folder.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(folder, "job-" + jobs.size() + ".pdf"))) {
				out.write(pdf);
			}
		}
		answer(exchange, 200, "application/json", "{\"success\":true,\"message\":\"Print job added.\",\"xsrf_token\":"
				+ json(xsrf) + ",\"job\":{\"id\":\"job-" + jobs.size() + "\",\"printerid\":" + json(printer)
				+ ",\"title\":" + json(String.valueOf(job.title)) + ",\"status\":\"QUEUED\"}}");
	}

	/** The text parts of a multipart/form-data body, by name. */
	static Map<String, String> multipart(String contentType, byte[] body) {
		Map<String, String> parts = new LinkedHashMap<String, String>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
		}
		return parts;
	}
}
