/*
 * Reads the plate, checks only its length, then runs the plate query on a background thread and
 * goes back to the UI thread with the result. There a null list shows the Webservice's error code
 * and message, an empty one a toast, and any other list opens TicketActivity with it.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;

/**
 * Quick access by plate, without logging in: the plate's active parkings and open warnings.
 */
public class AcessoRapidoActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_acesso_rapido_placa;
    private ProgressBar pb_acesso_rapido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acesso_rapido);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        et_acesso_rapido_placa = findViewById(R.id.et_acesso_rapido_placa);
        pb_acesso_rapido = findViewById(R.id.pb_acesso_rapido);
        findViewById(R.id.iv_acesso_rapido_voltar).setOnClickListener(this);
        findViewById(R.id.bt_acesso_rapido_consultar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_acesso_rapido_voltar:
                finish();
                break;
            case R.id.bt_acesso_rapido_consultar:
                // Trimmed and uppercased before the length check, so " abc1d23 " becomes "ABC1D23"
                // (7 characters) and passes; only the length is checked, and a dash counts, so
                // "ABC-123" also passes.
                final String placa = et_acesso_rapido_placa.getText().toString().trim().toUpperCase();
                if (placa.length() < 7) {
                    Toast.makeText(this, "Por favor informe a placa do veículo!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the thread starts and hidden on the UI thread in every branch of
                // the answer.
                pb_acesso_rapido.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public void run() {
                        // The same Webservice instance is read afterwards on the UI thread for the
                        // error code and message of this call.
                        final Webservice ws = new Webservice(AcessoRapidoActivity.this);
                        // Network work runs off the main thread; a null result is treated below as
                        // failure.
                        final ArrayList<Estacionamento> estacionamentos = ws.consultarPlaca(placa);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pb_acesso_rapido.setVisibility(View.GONE);
                                if (estacionamentos == null) {
                                    Utils.alerta(AcessoRapidoActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                                } else if (estacionamentos.isEmpty()) {
                                    Toast.makeText(AcessoRapidoActivity.this, "Não há estacionamentos ativos nem advertências para a placa " + placa, Toast.LENGTH_LONG).show();
                                } else {
                                    // The list goes as a single extra, together with "header" set
                                    // to false.
                                    startActivity(new Intent(AcessoRapidoActivity.this, TicketActivity.class)
                                            .putExtra("estacionamentos", estacionamentos).putExtra("header", false));
                                }
                            }
                        });
                    }
                }.start();
                break;
            default:
                break;
        }
    }
}
