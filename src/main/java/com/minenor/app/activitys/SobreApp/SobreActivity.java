/*
 * Shows the app name with its installed version and opens TermosUsoActivity with the terms of use
 * or the privacy policy.
 */
package com.minenor.app.activitys.SobreApp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.activitys.TermosUsoActivity;

/**
 * About the app: its version, and the terms of use and privacy policy.
 */
public class SobreActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        String versao;
        try {
            // Any exception while reading the package info leaves versao null, and the label then
            // shows only the app name with no trailing space.
            versao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            versao = null;
        }
        ((TextView) findViewById(R.id.tv_sobre_versao)).setText(getString(R.string.app_name) + (versao != null ? " " + versao : ""));

        findViewById(R.id.iv_sobre_voltar).setOnClickListener(this);
        findViewById(R.id.cl_sobre_termos_uso).setOnClickListener(this);
        findViewById(R.id.cl_sobre_politica).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sobre_voltar:
                finish();
                break;
            case R.id.cl_sobre_termos_uso:
                // The Links value travels as a serializable "link" extra, which TermosUsoActivity
                // reads back.
                startActivity(new Intent(this, TermosUsoActivity.class).putExtra("link", TermosUsoActivity.Links.TERMOS));
                break;
            case R.id.cl_sobre_politica:
                startActivity(new Intent(this, TermosUsoActivity.class).putExtra("link", TermosUsoActivity.Links.POLITICA));
                break;
            default:
                break;
        }
    }
}
