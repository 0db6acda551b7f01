/*
 * Serves the web UI's files over HTTP. Requests ending in .jpg are answered from the app's .images
 * directory, and other paths are streamed from the APK assets when the response body is written.
 * handle picks the branch and content type from the URI ending. The deferred ContentProducer calls
 * writeImage for .png and .gif bytes and writeNonImage for text. The Context supplies both the
 * external files directory and the asset manager.
 */
package com.welderia.airscan.airshare.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welderia.airscan.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

@SuppressLint("DefaultLocale")
public class AssetsHandler implements HttpRequestHandler {

	private Context context = null;

	public AssetsHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws HttpException, IOException {

		// needs to get passed to the contentProducer object
		String temp = request.getRequestLine().getUri();
		// The URI must contain "www"; everything from its first occurrence on is kept, so
		// "/x/www/js/app.js" becomes "www/js/app.js", which is also the asset path opened below.
		final String uriString = temp.substring(temp.indexOf("www"));
		HttpEntity entity = null;
		String type = "";

		L.d("\nURI: " + uriString + "\next: " + uriString.toLowerCase().substring(uriString.indexOf(".")));
		if (uriString.endsWith(".html") || uriString.endsWith(".jpg")) {

			// deliver image as is
			if (uriString.endsWith(".jpg")) {
				L.e("GENERATING A NEW FILE FOR THE FILE ENTITY");
				type = "image/jpeg";

				// Dropping the three-character "www" prefix leaves a filesystem path, e.g.
				// "www/storage/a.jpg" becomes "/storage/a.jpg".
				File file = new File(uriString.substring((uriString.indexOf("www") + 3)));
				// Only the app's own page images are served.
				if (file.getCanonicalPath().startsWith(context.getExternalFilesDir(".images").getCanonicalPath() + File.separator)) {
					entity = new FileEntity(file, type);
				} else {
					// A path outside the images directory gets a 404 with no entity, but the
					// Content-Type header is still set below.
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				}
			}// end if
			else if (uriString.endsWith(".3gp")) {

			}// end if
			else if (uriString.toLowerCase().endsWith(".mp4")) {

			}// end if

		}// end if
		else {
			// The producer runs only when the server writes the body, so an asset that fails to
			// open throws from writeTo then, not from handle.
			entity = new EntityTemplate(new ContentProducer() {
				@Override
				public void writeTo(final OutputStream outstream) throws IOException {

					L.e("\ngonna load: " + uriString.substring(uriString.indexOf("www") + 3));

					if (uriString.toLowerCase().endsWith(".png") || uriString.toLowerCase().endsWith(".gif")) {
						L.d("calling writeImage... for png or gif");
						writeImage(context.getResources().getAssets().open(uriString), outstream);
					}// end if
					else if (uriString.toLowerCase().endsWith(".3gp") || uriString.toLowerCase().endsWith(".mp4")) {

					}// end else if
					else {
						L.d("calling write NonImage....");
						writeNonImage(uriString, outstream);
					}// end else
				}
			});

			if (uriString.toLowerCase().endsWith(".js")) {
				type = "application/javascript";
			} else if (uriString.toLowerCase().endsWith(".css")) {
				type = "text/css";
			} else {
				// Any other extension is typed as an image using the text after the first dot,
				// e.g. "www/logo.png" gives "image/png".
				type = "image/" + uriString.toLowerCase().substring(uriString.indexOf(".") + 1);
			}
		}

		response.setHeader("Content-Type", type);
		response.setEntity(entity);
	}

	public Context getContext() {
		L.d("returning the context");
		return this.context;
	}

	/**
	 * Writes a non-image file.
	 */
	private void writeNonImage(final String uriString, final OutputStream outstream) throws IOException {

		// Text is read with the platform default charset and re-encoded as UTF-8; every line gets
		// a '\n', so CRLF endings become LF and the last line ends with a newline.
		OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
		InputStream inputStream = context.getResources().getAssets().open(uriString);

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			total.append(line).append('\n');
		}
		reader.close();

		writer.write(total.toString());
		// The writer is flushed but not closed, which leaves the response stream open for its
		// owner.
		writer.flush();
	}

	/**
	 * Writes an image file.
	 */
	private void writeImage(final InputStream instream, final OutputStream outstream) throws IOException {
		byte[] tmp = new byte[1024];
		int l;
		// read returns -1 only at end of stream, so the loop copies 1 KB chunks until then; the
		// caller's output stream is left open.
		while ((l = instream.read(tmp)) >= 0) {
			outstream.write(tmp, 0, l);
		}
		instream.close();
	}

}
