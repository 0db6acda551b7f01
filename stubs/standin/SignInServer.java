package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Twitter's sign-in pages: the sign-in page asks the user to allow the app, and
 * allowing sends the browser on to the app's callback with a fresh oauth_verifier; denying sends
 * it on with "denied" and no verifier.
 */
public class SignInServer extends StandInServer {

	static final String CALLBACK = "http://www.callback-host.example/";

	@Override
	protected void serve(HttpExchange exchange, byte[] body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/authorize")) {
			answer(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Sign in</h1>"
					+ "<p>Allow AirScan to use your account?</p>"
					+ "<a href=\"/oauth/allow\">Allow</a> <a href=\"/oauth/deny\">Deny</a></body></html>");
		} else if (path.endsWith("/allow")) {
			String verifier = UUID.randomUUID().toString().replace("-", "");
			redirect(exchange, CALLBACK + "?oauth_verifier=" + verifier);
		} else if (path.endsWith("/deny")) {
			redirect(exchange, CALLBACK + "?denied=1");
		} else {
			answer(exchange, 404, "text/plain", "");
		}
	}

	private static void redirect(HttpExchange exchange, String to) throws IOException {
		exchange.getResponseHeaders().set("Location", to);
		answer(exchange, 302, "text/plain", "");
	}
}
