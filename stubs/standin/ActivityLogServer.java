package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's activity log server: it records each posted activity, with the phone
 * type and the key and signature it came with, and prints it.
 */
public class ActivityLogServer extends StandInServer {

	/** One recorded post. */
	public static class Entry {
		public final String activityType, phoneType, apiKey, apiSig;

		Entry(String activityType, String phoneType, String apiKey, String apiSig) {
			this.activityType = activityType;
			this.phoneType = phoneType;
			this.apiKey = apiKey;
			this.apiSig = apiSig;
		}
	}

	private final List<Entry> entries = Collections.synchronizedList(new ArrayList<Entry>());

	/** The activity types recorded so far, in the order they came. */
	public List<String> getActivityTypes() {
		List<String> types = new ArrayList<String>();
		synchronized (entries) {
			for (Entry entry : entries) {
				types.add(entry.activityType);
			}
		}
		return types;
	}

	@Override
	protected void serve(HttpExchange exchange, byte[] body) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "text/plain", "");
			return;
		}
		Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
		String activity = fields.get("activity_type");
		if (activity == null || activity.isEmpty()) {
			answer(exchange, 422, "application/json", "{\"error\":\"activity_type is missing\"}");
			return;
		}
		Entry entry = new Entry(activity, fields.get("phone_type"), exchange.getRequestHeaders().getFirst("api_key"),
				exchange.getRequestHeaders().getFirst("api_sig"));
		entries.add(entry);
		System.out.println("activity log: " + entry.phoneType + " " + entry.activityType);
		answer(exchange, 201, "application/json", "{\"id\":" + entries.size() + ",\"activity_type\":" + json(activity) + "}");
	}
}
