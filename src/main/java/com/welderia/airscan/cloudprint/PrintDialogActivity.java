package com.welderia.airscan.cloudprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderia.airscan.R;
import com.welderia.airscan.util.L;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("JavascriptInterface")
public class PrintDialogActivity extends Activity{

	Intent cloudPrintIntent;
	private WebView dialogWebView;
	private static final String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";
	private volatile String currentPageUrl;

	private boolean isDialogPage() {
		return "https://www.google.com/cloudprint/dialog.html".equals(currentPageUrl);
	}

	/**
	   * Initialize our web view, web client, and client interface, then load the real dialog.html.
	   * See also:
	   * <ul>
	   * <li>{@link PrintDialogActivity.PrintDialogWebClient}</li>.
	   * <li>{@link PrintDialogActivity.PrintDialogJavaScriptInterface}</li>
	   * </ul>
	   * @param icicle The saved state from a prior instance, if any.
	   */
	  @Override
	  public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    L.d("onCreate");
	    setContentView(R.layout.webview_activity);

	    getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

	    dialogWebView = (WebView) findViewById(R.id.webview);
	    cloudPrintIntent = getIntent();

	    WebSettings settings = dialogWebView.getSettings();
	    settings.setJavaScriptEnabled(true);

	    //Use a simple webclient that handles our events.
	    dialogWebView.setWebViewClient(new PrintDialogWebClient());

	    //The js relies on a JS interface, so we expose one to our web view.
	    dialogWebView.addJavascriptInterface(new PrintDialogJavaScriptInterface(),
	        "AndroidPrintDialog");

	    L.i("loading url->https://www.google.com/cloudprint/dialog.html");
	    dialogWebView.loadUrl("https://www.google.com/cloudprint/dialog.html");
	  }

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		  L.d("onactivitty result");
		  String scanned = intent == null ? null : intent.getStringExtra("SCAN_RESULT");
		  // The scanned code is opened only when it points at the print service's own pages.
		  if (requestCode == 65743 && resultCode == Activity.RESULT_OK && scanned != null
				  && scanned.startsWith("https://www.google.com/cloudprint/")){
			  dialogWebView.loadUrl(scanned);
		  }
	  }

	  	@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			finish();
			overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
		}

	  /**
	   * The web client takes page load events and loads client code.
	   */

	  private final class PrintDialogWebClient extends WebViewClient {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	      L.d("should Override Url:" + url);

	      if (url.startsWith("http://zxing.appspot.com")){
	    	  L.i("up in the if");
	    	  Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		      intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE");
		      try {
		    	  L.i("up in the try");
		    	  startActivityForResult(intentScan, 65743);
		      } catch (ActivityNotFoundException anfe) {
		        //No barcode scanner installed - do default action
		        view.loadUrl(url);
		      }
	      } else {
	    	  L.i("up in the else and loading the url");
	    	  view.loadUrl(url);
	      }
	      return false;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	      currentPageUrl = url;
	      super.onPageStarted(view, url, favicon);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	      L.d("onPageFinished->" + url);
	      currentPageUrl = url;
	      if ("https://www.google.com/cloudprint/dialog.html".equals(url)) {
	    	  L.i("url == url");
	        //Hand the document to the dialog through the JS interface.
	        view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(" +
	            "window.AndroidPrintDialog.getType(),window.AndroidPrintDialog.getTitle()," +
	            "window.AndroidPrintDialog.getContent(),window.AndroidPrintDialog.getEncoding()))");

	        //Forward the dialog's post messages to the JS interface.
	        view.loadUrl("javascript:window.addEventListener('message',function(evt)" +
	            "{window.AndroidPrintDialog.onPostMessage(evt.data)}, false)");
	      }
	      else{
	    	  L.e("something be wrong");
	    	  L.w("url->" + url);
	      }
	    }
	  }

	  /**
	   * The JavaScript interface is called through the web client to push data in, and to pull data out.
	   */
	  final class PrintDialogJavaScriptInterface {
	    /**
	     * Get the MIME type of the content we'll be printing.
	     * @return The MIME type from the intent.
	     */
	    public String getType() {
	      if (!isDialogPage()) {
	        return null;
	      }
	      L.d("getting the type..." + cloudPrintIntent.getType());
	      return cloudPrintIntent.getType();
	    }

	    /**
	     * Get the title of the content we'll be printing.
	     * @return The "title" extra of the intent.
	     */
	    public String getTitle() {
	    	if (!isDialogPage()) {
	    		return null;
	    	}
	    	L.d("getting the title..." + cloudPrintIntent.getExtras().getString("title"));
	    	return cloudPrintIntent.getExtras().getString("title");
	    }

	    /**
	     * Gets the actual content we are printing.
	     * @return The document bytes, base64 encoded, or an empty string if they can't be read.
	     */
	    public String getContent() {
	      if (!isDialogPage()) {
	        return "";
	      }
	      try {
		      L.v("getting the content...." + cloudPrintIntent.getData());

		      ContentResolver contentResolver = getContentResolver();
		      InputStream is = contentResolver.openInputStream(cloudPrintIntent.getData());
		      ByteArrayOutputStream baos = new ByteArrayOutputStream();
		      byte buffer[] = new byte[4096];
		      int n = is.read(buffer);
		      while (n >= 0) {
		        baos.write(buffer, 0, n);
		        n = is.read(buffer);
		      }
		      is.close();
		      baos.flush();
		      return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	      }catch(FileNotFoundException fnf){
	    	  fnf.printStackTrace();
	      }catch(IOException ioe){
	    	  ioe.printStackTrace();
	      }
	      return "";
	    }

	    /**
	     * The encoding is always base64.
	     * @return "base64"
	     */
	    public String getEncoding() {
	      L.d("getEncoding");
	      return "base64";
	    }

	    /**
	     * Finishes the activity when the dialog posts its close message.
	     * @param message The message to react to.
	     */
	    public void onPostMessage(String message) {
	    	L.d("onPostMessage");

	      if (message.startsWith(CLOSE_POST_MESSAGE_NAME)) {
	    	  L.i("finish based on close post message");
	    	  finish();
	      }
	    }
	  }
}
