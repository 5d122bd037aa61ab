/*
 * Displays a Mensagem passed as the serializable "mensagem" extra by rendering its text as HTML in
 * a WebView. The activity closes itself when the extra is missing, and the header arrow also
 * closes it.
 */
package com.minenor.app.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Mensagem;

public class MensagemActivity extends AppCompatActivity {
    private WebView wvMensagens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        wvMensagens = findViewById(R.id.wv_mensagem);
        findViewById(R.id.iv_mensagem_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //Termina activity
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Mensagem mensagem = (Mensagem) bundle.getSerializable("mensagem");
            if(mensagem != null){
                String html = mensagem.getTexto();
                // A null base URL is given, and the text is loaded as UTF-8 HTML.
                wvMensagens.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }else{
                // With extras but no message the screen closes; with no extras at all, nothing is
                // loaded and the activity stays open.
                finish();
            }
        }
    }
}
