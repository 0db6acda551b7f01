/*
 * Lets the user log in through a WebView and hands the resulting OAuth verifier back to the
 * activity that started it. The login URL comes from the EXTRA_URL intent extra. The WebView
 * client watches each navigation for the callback host, and on a match returns the verifier with
 * RESULT_OK and finishes.
 */
package com.welderia.airscan.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welderia.airscan.R;
import com.welderia.airscan.util.L;

public class TwitterWebViewActivity extends Activity {

    private WebView webView;
    private ProgressBar loadingBar;
    /**
     * Intent extra key under which the caller must supply the authorization URL.
     */
    public static String EXTRA_URL = "extra_url";

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.cloud_print_login);

        loadingBar = (ProgressBar) findViewById(R.id.cloud_help_progressbar);
        loadingBar.setVisibility(View.GONE);

        setTitle("Login");
        String authUrl = getIntent().getStringExtra(EXTRA_URL);

        // Without a URL there is nothing to load, so the activity closes without setting a result,
        // and the caller receives RESULT_CANCELED.
        if (authUrl == null) {
            Log.e("Twitter", "URL cannot be null");
            finish();
            return;
        }
        webView = (WebView) findViewById(R.id.webv);
        // The client is attached before loadUrl so the very first redirect can already be
        // intercepted.
        webView.setWebViewClient(new MyWebViewClient());
        //Loading the Url
        webView.loadUrl(authUrl);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Adding a check if url contains callback url.
            if (url.contains("http://www.callback-host.example/")) {
                Uri uri = Uri.parse(url);
                L.v("TwitterCAllBackUrl from override->" + uri.buildUpon().clearQuery().build());
                L.v("Twitter callback from constants->http://www.callback-host.example/");
                L.e("TWITTER CALLBACK IS HIT AND OAUTH HIT");
                // May be null if the redirect lacks the parameter; it is still returned with
                // RESULT_OK.
                String oAuthVerifier = uri.getQueryParameter("oauth_verifier");
                L.v("oAuthVerifier received: " + (oAuthVerifier != null));
                //pass the oauth_verifier back to the caller in onActivityResult
                Intent resultIntent = new Intent();
                resultIntent.putExtra("oauth_verifier", oAuthVerifier);
                setResult(RESULT_OK, resultIntent);
                //close this Activity
                TwitterWebViewActivity.this.finish();

                // Returning true keeps the WebView from loading the callback page itself.
                return true;
            }
            //if not callback return false
            return false;
        }
    }
}
