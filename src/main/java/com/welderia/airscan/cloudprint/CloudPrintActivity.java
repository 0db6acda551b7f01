/*
 * Signs the user in with an account on the device and gets an OAuth2 token for the cloud print
 * scope. It then lists the printers linked to that account and submits the document from the
 * launching intent to the printer the user picks. onCreate reads the intent, clears any stored
 * token, then either opens the account chooser or calls requestToken. OnTokenAcquired either
 * launches an authorization screen, whose result comes back through onActivityResult and asks
 * again, or it stores the token and starts FindLinkedPrinters. That search fills printingResponse,
 * which the printer list, the click listener and SubmitJobToPrinter all read, so a document can
 * only be submitted after a search has parsed.
 */
package com.welderia.airscan.cloudprint;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welderia.airscan.R;
import com.welderia.airscan.adapters.PrinterArrayAdapter;
import com.welderia.airscan.cloudprint.response.PrintingResponse;
import com.welderia.airscan.cloudprint.response.PrintingSubmitResponse;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.SimpleWebView;
import com.welderia.airscan.util.constants.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class CloudPrintActivity extends Activity {
    /**
     * requestToken prefixes this scope with "oauth2:" to form the token type it asks the
     * AccountManager for.
     */
    final private String SCOPE = "https://www.googleapis.com/auth/cloudprint";
    /**
     * The two request codes tell onActivityResult whether a result came from the account chooser
     * or from the authorization screen.
     */
    private static final int ACCOUNT_CODE = 1601;
    private static final int AUTHORIZATION_CODE = 1993;
    public static String TAG = "CloudPrintActivity";
    private AuthPreferences authPreferences;
    private AccountManager accountManager;
    /**
     * Set on the background thread by FindLinkedPrinters and read on the UI thread after it
     * finishes. It also supplies the xsrf token that SubmitJobToPrinter sends. It stays null until
     * a search reply parses.
     */
    private PrintingResponse printingResponse;
    private Context mContext;
    private String mDocumentTitle, mDataType;
    private Uri mDocumentUri;
    /**
     * Data Uri of the launching intent; getContent reads the document bytes from it.
     */
    private Uri pdfUri;
    private ListView mPrinterList;
    private ProgressBar cloudPrintProgress;
    private Button mCloudGuideButton;
    Dialog cloudHelpWebview;
    private WebView web;
    private Gson gson;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
        case ACCOUNT_CODE:
            // A cancelled chooser or authorization screen brings no account and asks nothing again.
            if (resultCode != RESULT_OK) {
                break;
            }
            // 1. get the account name and store it
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // requestToken matches this stored name against the device's accounts, so it must be
            // saved before the token is requested.
            authPreferences.setUser(accountName);

            // 2.) Invalidate the token
            invalidateToken();

            // 3.) request a new token
            requestToken();
            break;

        case AUTHORIZATION_CODE:
            // 4.) request our new token
            if (resultCode == RESULT_OK) {
                // After the user grants access, repeating the same getAuthToken call is expected
                // to return a token instead of an intent.
                requestToken();
            }
            break;

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.cloud_print_activity);
        mContext = this;

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mPrinterList = (ListView) findViewById(R.id.cloud_list_of_printers);
        mCloudGuideButton = (Button) findViewById(R.id.cloud_print_guide_button);
        mCloudGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in SimpleWebView, which receives the page address through
                // the "url" extra.
                Intent intent = new Intent(CloudPrintActivity.this, SimpleWebView.class);
                intent.putExtra("url", AppUtil.getStringRes(R.string.google_cloud_print_help));
                startActivity(intent);
                overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
            }
        });

        cloudPrintProgress = (ProgressBar) findViewById(R.id.cloud_print_progress);

        gson = new Gson();

        // Must be built before invalidateToken and requestToken, which both read the stored user
        // and token from it.
        authPreferences = new AuthPreferences(mContext);
        // 1. Setup our account manager
        accountManager = AccountManager.get(this);

        getExtras();

        // 2.) Invalidate the token
        invalidateToken();

        // 3.) request a new token, once an account has been chosen
        if (authPreferences.getUser() == null) {
            // The chooser offers only "com.google" accounts. Passing false for
            // alwaysPromptForAccount lets the system skip the prompt when it can pick the account
            // itself.
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
                    false, null, null, null, null), ACCOUNT_CODE);
        } else {
            requestToken();
        }
    }

    /**
     * Copies the "DocTitle" extra, the intent's MIME type and its data Uri into fields. When the
     * title is missing, whether the extras bundle is absent or only the key is, it falls back to
     * "My File".
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Retrieve our document title.
            mDocumentTitle = extras.getString("DocTitle");
            L.v("extras not equal null");
        } else {
            L.e("extras be null");
        }

        mDataType = getIntent().getType();
        pdfUri = getIntent().getData();

        L.w("PDF URI:" + pdfUri);
        L.w("mDOcumentTitle:" + mDocumentTitle);
        L.w("mDataType:" + mDataType);


        // Somehow we got no title, set it to "My File".
        if (mDocumentTitle == null) {
            mDocumentTitle = "My File";
        }
    }

    /**
     * The progress shown here is hidden in FindLinkedPrinters.onPostExecute on both of its
     * branches.
     */
    private void getListOfPrinters() {
        showProgressBar();
        new FindLinkedPrinters().execute();
    }

    /**
     * Removes the stored token from the account cache and from preferences, so the next
     * getAuthToken call has to fetch a fresh token. The cached copy is not handed back.
     */
    private void invalidateToken() {
        L.i("invalidating the token");
        AccountManager accountManager = AccountManager.get(this);
        accountManager.invalidateAuthToken("com.google", authPreferences.getToken());

        authPreferences.setToken(null);
    }

    /**
     * Walks the device's "com.google" accounts and keeps the first one whose name equals the
     * stored user.
     */
    private void requestToken() {
        Account userAccount = null;
        String user = authPreferences.getUser();
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(user)) {
                userAccount = account;
                L.i("doing some stuff for userAccount");
                break;
            }
        }


        L.i("getAuthToken");
        // The reply goes to OnTokenAcquired, which either needs another user step or carries the
        // token.
        accountManager.getAuthToken(userAccount, "oauth2:" + SCOPE, null, this,
                new OnTokenAcquired(), null);
    }

    /**
     * Handles both outcomes of getAuthToken: an intent the user must act on, or a finished token
     * that starts the printer search.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();
                Intent launch = (Intent) bundle.get(AccountManager.KEY_INTENT);

                if (launch != null) {
                    L.i("starting activity for result");

                    // The result returns as AUTHORIZATION_CODE, and onActivityResult then calls
                    // requestToken again.
                    startActivityForResult(launch, AUTHORIZATION_CODE);
                } else {
                    L.i("getting auth token and setting the token for authPrefs");
                    String token = bundle
                            .getString(AccountManager.KEY_AUTHTOKEN);
                    authPreferences.setToken(token);

                    L.i("getting list of printers");
                    getListOfPrinters();
                }
                return;
            } catch (Exception e) {
                // Cancelled or refused by the authenticator: shown, not thrown on the UI thread.
                e.printStackTrace();
                AppUtil.showShortToast("There was an error processing you request");
            }
        }

    }

    /**
     * Builds the adapter from printingResponse's printer list. The click listener looks printers
     * up by position in that same list, so row order and list order must match.
     */
    private void buildListOfPrinters() {

        if (printingResponse == null) {
            L.e("printing response is null");
            AppUtil.showShortToast("There was an error processing you request");
        } else {
            PrinterArrayAdapter printerArrayAdapter = new PrinterArrayAdapter(CloudPrintActivity.this, printingResponse.getPrinters());
            mPrinterList.setAdapter(printerArrayAdapter);
            mPrinterList.setOnItemClickListener(new PrinterListClickListener());
        }
    }

    /**
     * Asks for confirmation first. Only the positive button starts SubmitJobToPrinter with the
     * printer id, which is final because the inner listener reads it.
     */
    private void submitDocumentToPrinter(final String printerId, String printerName) {
        L.v("submitting document to printer");

        AlertDialog.Builder save = new AlertDialog.Builder(CloudPrintActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        save.setIcon(R.drawable.ic_print);
        save.setTitle("Google CloudPrint");
        save.setMessage("Are you sure you want to send document to " + printerName + " to be printed?")
            .setPositiveButton(AppUtil.getStringRes(R.string.positive_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressBar();
                    new SubmitJobToPrinter().execute(printerId);
                }
            }).setNegativeButton(AppUtil.getStringRes(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });

        AlertDialog submitDocument = save.create();
        submitDocument.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the home/up button, closes the activity with the slide-out
        // animation.
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    /* --------------------------------------------------------- Network Threads ---------------------------------------------------- */
    private class FindLinkedPrinters extends AsyncTask<Object, String, String> {

        @Override
        protected String doInBackground(Object... params) {
            // The token is sent as an access_token query parameter as well as in the headers. For
            // example, a token "abc" gives the address ".../search?access_token=abc".
            String url = Constants.CLOUD_PRINT_URL + "/search";
            List<NameValuePair> getParams = new LinkedList<NameValuePair>();
            getParams.add(new BasicNameValuePair("access_token", authPreferences.getToken()));
            String paramString = URLEncodedUtils.format(getParams, "UTF-8");
            HttpPost post = new HttpPost(url + "?" + paramString);
            post.addHeader("X-CloudPrint-Proxy", "KS-CLOUD-PROXY");
            post.addHeader("Authorization: ", authPreferences.getUser() + " " + authPreferences.getToken());
            post.addHeader("Content-Type", "application/x-www-form-urlencoded");
            post.addHeader("XSRF", authPreferences.getToken());

            Log.i(TAG, "authCode: " + (authPreferences.getToken() != null ? "present" : "missing"));
            Log.i(TAG, "url-->" + url);

            AndroidHttpClient client = AndroidHttpClient.newInstance("User Agent");
            // Connecting may take at most 3000 ms and each socket read at most 5000 ms before an
            // exception ends the request.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

            // Stays empty if the request fails. onPostExecute then finds no "Error" and reports
            // the failure through the printingResponse null check instead.
            String jsonStringResult = "";

            try {
                HttpResponse response = client.execute(post);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(
                                response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                // readLine drops line terminators, so "\n" is appended back to keep the reply's
                // line structure.
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line).append("\n");
                }

                jsonStringResult = builder.toString();
                Log.v(TAG, "json->" + jsonStringResult);
                // Gson maps the reply onto PrintingResponse. If parsing throws, the field keeps
                // its earlier value, which is null on the first search.
                printingResponse = gson.fromJson(jsonStringResult, PrintingResponse.class);
                Log.i(TAG, "pr->" + printingResponse.toString());

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException jse) {
                L.v("jse:" + jse.getMessage());
                jse.printStackTrace();
            }

            // Releases the client's connections once the reply has been read or the request has
            // failed.
            client.close();

            return jsonStringResult;
        }

        @Override
        protected void onPostExecute(String pollingResult) {
            super.onPostExecute(pollingResult);
            Log.w(TAG, "done");

            // Any reply text that contains "Error" is reported as a credentials problem, and the
            // printer list is not built.
            if (pollingResult.contains("Error")) {
                L.e("result contained error");
                AppUtil.showLongToast("There was an error with your credentials");

            } else {

                if (printingResponse == null) {
                    Toast.makeText(getApplicationContext(), "There was an error processing the response from the server", Toast.LENGTH_LONG).show();
                } else {
                    for (PrintingResponse.Printer p : printingResponse.getPrinters()) {
                        Log.d(TAG, "printerName:" + p.name + " id:" + p.id);
                    }
                }

                // buildListOfPrinters shows its own toast when printingResponse is null, so this
                // call is safe to make on both inner paths.
                buildListOfPrinters();
            }
            hideProgressBar();

        }
    }

    private class SubmitJobToPrinter extends AsyncTask<Object, String, String> {
        @Override
        protected String doInBackground(Object... params) {
            // The first parameter is the printer id passed in by submitDocumentToPrinter's
            // positive button.
            String printerId = (String) params[0];

            // A printer can only be clicked after buildListOfPrinters ran with a non-null
            // printingResponse, so a search reply exists here.
            String xsrfToken = printingResponse.getXsrf_token();
            // Minimal print ticket JSON: version "1.0" and an empty print section. It is sent as
            // the "ticket" form part.
            String cjt = "{\"version\": \"1.0\",\"print\": {} }";
            String url = Constants.CLOUD_PRINT_URL + "/submit";
            List<NameValuePair> getParams = new LinkedList<NameValuePair>();
            getParams.add(new BasicNameValuePair("access_token", authPreferences.getToken()));
            String paramString = URLEncodedUtils.format(getParams, "UTF-8");
            HttpPost post = new HttpPost(url + "?" + paramString);
            post.addHeader("X-CloudPrint-Proxy", "KS-CLOUD-PROXY");
            post.addHeader("Authorization: ", authPreferences.getUser() + " " + authPreferences.getToken());
            post.addHeader("XSRF", xsrfToken);

            Log.i(TAG, "authCode: " + (authPreferences.getToken() != null ? "present" : "missing"));
            Log.i(TAG, "url-->");

            AndroidHttpClient client = AndroidHttpClient.newInstance("User Agent");
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
            String jsonStringResult = "";

            try {
                // Sends a browser-compatible multipart form. The content part holds the whole
                // document as base64, contentTransferEncoding announces that encoding, and the
                // content type is fixed to application/pdf whatever mDataType holds.
                MultipartEntity ent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ent.addPart("contentType", new StringBody("application/pdf"));
                ent.addPart("content", new StringBody(getContent()));
                ent.addPart("title", new StringBody(mDocumentTitle));
                ent.addPart("access_token", new StringBody(authPreferences.getToken()));
                ent.addPart("printerid", new StringBody(printerId));
                ent.addPart("contentTransferEncoding", new StringBody("base64"));
                ent.addPart("XSRF", new StringBody(printingResponse.getXsrf_token()));
                ent.addPart("ticket", new StringBody(cjt));

                post.setEntity(ent);

                HttpResponse response = client.execute(post);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(
                                response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line).append("\n");
                }
                jsonStringResult = builder.toString();
            } catch (ConnectTimeoutException cte) {
                cte.printStackTrace();
                // Reports the timeout from the worker thread through a helper that posts the toast
                // with the activity context.
                AppUtil.showToastFromBackground(CloudPrintActivity.this.mContext, cte.getMessage(), Toast.LENGTH_SHORT);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }

            client.close();
            return jsonStringResult;
        }

        @Override
        protected void onPostExecute(String submitResponse) {
            super.onPostExecute(submitResponse);
            hideProgressBar();
            // Stays null when the reply cannot be parsed. Gson also returns null for an empty
            // reply, which is what a failed request leaves.
            PrintingSubmitResponse psR = null;
            try {
                psR = gson.fromJson(submitResponse, PrintingSubmitResponse.class);
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }

            // Both outcomes close the activity; only the toast text differs.
            if (psR != null && psR.isSuccess()) {
                AppUtil.showShortToast("Successfully submitted document");
                endCloudPrint();
            } else {
                AppUtil.showShortToast("An error occurred with the response from the server");
                endCloudPrint();
            }
        }

        /**
         * Reads the whole document into memory in 4096-byte chunks, then base64-encodes it with
         * the DEFAULT flag, which inserts line breaks. For example, a 10000-byte file reads as
         * 4096, 4096 and 1808 bytes before read returns -1.
         */
        public String getContent() throws IOException {
            try {
                ContentResolver contentResolver = getContentResolver();
                InputStream is = contentResolver.openInputStream(pdfUri);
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

            } catch (IOException e) {
                e.printStackTrace();
                // The exception is rethrown, so doInBackground's IOException handler skips the
                // request and returns an empty reply.
                throw e;
            }
        }
    }


    public class PrinterListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's tag is cast to the printer id, and the printer name is taken from
            // the same position in printingResponse.
            submitDocumentToPrinter((String) view.getTag(), printingResponse.getPrinters().get(position).getName());
        }
    }

    private void showProgressBar() {
        // Shows both the title-bar spinner requested in onCreate and the progress bar in the
        // layout, and hideProgressBar clears both.
        setProgressBarIndeterminateVisibility(true);
        cloudPrintProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        setProgressBarIndeterminateVisibility(false);
        cloudPrintProgress.setVisibility(ProgressBar.INVISIBLE);
    }

    /**
     * Closes the activity with the same slide-out animation used by back and home.
     */
    private void endCloudPrint() {
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

}
