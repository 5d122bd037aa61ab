/*
 * Loads the session company's link in a WebView with JavaScript on, showing a spinner while each
 * page loads. When a page finishes, injected jQuery calls empty its header and footer and hide one
 * section. A missing or empty link closes the screen with an error toast instead.
 */
package com.minenor.app.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Empresa;
import com.minenor.app.utils.Sessao;

public class InformacoesActivity extends AppCompatActivity {

    private WebView wv_info;
    private ProgressBar pb_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacoes);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        wv_info = findViewById(R.id.wv_info);
        pb_info = findViewById(R.id.pb_info);

        findViewById(R.id.iv_info_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // JavaScript must be on for the javascript: URLs in onPageFinished to run. Because they
        // call jQuery, they only change pages that define it.
        wv_info.getSettings().setJavaScriptEnabled(true);
        wv_info.setWebChromeClient(new WebChromeClient());
        wv_info.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb_info.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page finish, including later navigations inside the WebView. It
                // hides the spinner that onPageStarted showed.
                wv_info.loadUrl("javascript:void(jQuery('header').empty());");
                wv_info.loadUrl("javascript:void(jQuery('footer').empty());");
                wv_info.loadUrl("javascript:void(jQuery('#sec-cta-digipare').hide())");
                pb_info.setVisibility(View.GONE);
            }
        });

        Empresa empresa = Sessao.shared(this).getEmpresa();

        // A null or empty link means there is nothing to load, so the activity finishes and shows
        // a toast.
        if (empresa.getLink() != null && !empresa.getLink().isEmpty()) {
            wv_info.loadUrl(empresa.getLink());
        } else {
            finish();
            Toast.makeText(this, "Erro ao carregar informações!", Toast.LENGTH_SHORT).show();
        }

    }
}
