/*
 * Opens one of the two Links pages from the app's server in a WebView, with a title bar, a back
 * button and a progress bar that stays visible while a page loads.
 */
package com.minenor.app.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;

/**
 * Shows the terms of use or the privacy policy ("link"), pages of the app's server.
 */
public class TermosUsoActivity extends AppCompatActivity {

    /**
     * Each entry pairs the title shown in the top bar with the page path appended to the server
     * URL.
     */
    public enum Links {
        TERMOS("Termos de uso", "termos_de_uso"),
        POLITICA("Política de privacidade", "politica_de_privacidade");

        private final String titulo;
        private final String pagina;

        Links(String titulo, String pagina) {
            this.titulo = titulo;
            this.pagina = pagina;
        }
    }

    private ProgressBar pb_termos_uso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos_uso);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        // With no "link" extra, the screen falls back to the terms of use.
        Links link = (Links) getIntent().getSerializableExtra("link");
        if (link == null) {
            link = Links.TERMOS;
        }
        System.out.println("]]]>>> termos: " + link);

        ((TextView) findViewById(R.id.tv_termos_uso_titulo)).setText(link.titulo);
        pb_termos_uso = findViewById(R.id.pb_termos_uso);
        findViewById(R.id.iv_termos_uso_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView wv_termos_uso = findViewById(R.id.wv_termos_uso);
        // The bar appears when a page starts loading and hides when it finishes, each time,
        // including for links followed inside the WebView.
        wv_termos_uso.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb_termos_uso.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_termos_uso.setVisibility(View.GONE);
            }
        });
        // The URL is plain concatenation of url_webservice and the page path, so the base string
        // must end with its own separator, as in base + "termos_de_uso".
        wv_termos_uso.loadUrl(getString(R.string.url_webservice) + link.pagina);
    }
}
