/*
 * Displays a single help question and its answer, both taken from the launching Intent's extras
 * under "pergunta" and "resposta". It also logs an analytics event on open, and the back icon
 * closes the screen.
 */
package com.minenor.app.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AjudaRespostaActivity extends AppCompatActivity {

    private FirebaseAnalytics firebaseAnalytics;

    private TextView pergunta, resposta;
    private ImageView imgvoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajuda_resposta);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_ajuda_resposta", null);

        pergunta = findViewById(R.id.textView_ajudaresposta_pergunta);
        resposta = findViewById(R.id.textView_ajudaresposta_resposta);
        imgvoltar = findViewById(R.id.imageView_ajudaresposta_voltar);

        imgvoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The caller must start this screen with an extras bundle, because getExtras() is
        // dereferenced directly for both keys.
        pergunta.setText(getIntent().getExtras().getString("pergunta"));
        resposta.setText(getIntent().getExtras().getString("resposta"));

    }


}
