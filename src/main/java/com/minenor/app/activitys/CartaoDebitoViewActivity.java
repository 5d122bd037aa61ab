/*
 * Shows a card-authentication page for a Compra in a WebView and returns to the app when the page
 * calls back. The page comes either from a URL or from base64 HTML carried by the Compra; the HTML
 * is decoded and loaded against a base URL read from the HTML itself. After each page finishes
 * loading, a bundled script asset is injected. A page call to the Android bridge's voltarApp ends
 * the screen with RESULT_OK, while closing through the header icon finishes without setting a
 * result.
 */
package com.minenor.app.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Compra;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class CartaoDebitoViewActivity extends AppCompatActivity implements View.OnClickListener {

    private FirebaseAnalytics firebaseAnalytics;
    private Compra compra;
    private WebView webView;
    private ProgressBar pb_debit_card_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartao_debito_view);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_site_banco_cartao_debito", null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The Compra arrives serialized under the compra extra, and loadAuthenticationPage
            // reads it at the end of onCreate.
            compra = (Compra) extras.getSerializable("compra");
        }

        findViewById(R.id.iv_debit_view_close).setOnClickListener(this);

        pb_debit_card_view = findViewById(R.id.pb_debit_card_view);

        webView = findViewById(R.id.wv_debit_card_view);
        // Remote debugging of the page is turned on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The WebView stays hidden until the first page finishes loading, while the progress bar
        // shows the load.
        webView.setVisibility(View.INVISIBLE);
        // Exposes voltarApp to page scripts as window.Android.voltarApp; the string argument it
        // receives is ignored.
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb_debit_card_view.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_debit_card_view.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Injection happens on every finished page, so each navigation inside the WebView
                // gets the script again.
                injectJS();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("CartaoDebito", "Error: " + description);
                Toast.makeText(getApplicationContext(), "Erro " + description, Toast.LENGTH_LONG).show();
            }
        });

        loadAuthenticationPage();

    }

    /**
     * A URL takes priority over embedded HTML. Returns false when the Compra has neither, or when
     * the HTML cannot be decoded as UTF-8.
     */
    private boolean loadAuthenticationPage() {
        if (compra.hasAuthenticationURL()) {
            webView.loadUrl(compra.getUrlAutenticacao());
            return true;
        } else if (compra.hasAuthenticationBase64Html()) {
            byte[] htmlBytes = Base64.decode(compra.getViewHtmlBase64(), Base64.DEFAULT);
            try {
                String html = new String(htmlBytes, "UTF-8")
                        .replaceAll("<script>", "<script type=\"text/javascript\">");
                System.out.println("]]]>>> HTML = "+html);

                String baseUrl = findBaseURL(html);

                System.out.println("}}}>>> baseURL='"+baseUrl+"'");

                // Loading with a base URL lets relative links and scripts in the HTML resolve
                // against that origin.
                webView.loadDataWithBaseURL(baseUrl, html, "text/html; charset=utf-8", "UTF-8", null);
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_debit_view_close) {
            // Finishing here sets no result, so the caller receives RESULT_CANCELED, the platform
            // default.
            new AlertDialog.Builder(this)
                    .setTitle("Fechar autorização?")
                    .setMessage("Se você autorizou o pagamento no seu banco e cancelar a operação, seu crédito pode levar alguns minutos para ficar disponível no app.")
                    .setCancelable(false)
                    .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("CANCELAR", null)
                    .show();
        }
    }

    private void retornaApp() {
        Intent i = new Intent();
        this.setResult(RESULT_OK, i);
        finish();
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public void voltarApp(String stringResult) {
            retornaApp();
        }
    }

    private void injectJS() {
        try {
            InputStream inputStream = getAssets().open("android-3ds20.js");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP gives one line of base64, which contains no quotes, so it fits inside the
            // single-quoted atob argument without escaping.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    // Tell the browser to BASE64-decode the string into your script !!!
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans for a line that assigns window.Laravel and reads env.APP_URL from its JSON. Each line
     * has all whitespace stripped first, so window.Laravel = {"env": {"APP_URL": "u"}} becomes
     * JSON that parses once the marker is removed. A line that fails to parse is logged and
     * scanning continues; if no line matches, the default base URL is returned.
     */
    private String findBaseURL(String html) {
        Scanner scanner = new Scanner(html);
        String baseUrl = "https://checkout.example";
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine().replaceAll("\\s+", "");
            if (line.contains("window.Laravel=")) {
                String json = line.replaceAll("window.Laravel=", "");
                try {
                    // env is turned back into text and parsed again so that APP_URL can be read
                    // from it.
                    String env = ""+(new JSONObject(json)).getJSONObject("env");
                    baseUrl = (new JSONObject(env)).getString("APP_URL");
                    break;
                } catch (JSONException exp) {
                    exp.printStackTrace();
                }
            }
        }
        scanner.close();
        return baseUrl;
    }
}
