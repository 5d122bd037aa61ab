/*
 * Collects a card's number, holder, expiry and security code, checks them locally, then sends them
 * to the server on a background thread. The card the server returns goes back to the caller as the
 * "cartao" extra with RESULT_OK. Back returns RESULT_CANCELED. A failure keeps the screen open
 * with an alert.
 */
package com.minenor.app.activitys.ccactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Cartao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

/**
 * Adds a card: number, holder, expiry (MM/AAAA) and security code. The server keeps the card and
 * returns it as "cartao" (RESULT_OK).
 */
public class CheckOutActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_checkout_numero, et_checkout_nome, et_checkout_validade, et_checkout_cvv;
    private ProgressBar pb_checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        et_checkout_numero = findViewById(R.id.et_checkout_numero);
        et_checkout_nome = findViewById(R.id.et_checkout_nome);
        et_checkout_validade = findViewById(R.id.et_checkout_validade);
        et_checkout_cvv = findViewById(R.id.et_checkout_cvv);
        pb_checkout = findViewById(R.id.pb_checkout);
        // The mask inserts the slash while typing, so input such as 072030 becomes 07/2030, the
        // form the check in salvar expects.
        et_checkout_validade.addTextChangedListener(Utils.MaskEditUtil.mask(et_checkout_validade, "##/####"));
        findViewById(R.id.iv_checkout_voltar).setOnClickListener(this);
        findViewById(R.id.bt_checkout_salvar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_checkout_voltar:
                // Cancelled is reported explicitly, so the caller sees no card.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bt_checkout_salvar:
                salvar();
                break;
            default:
                break;
        }
    }

    private void salvar() {
        // All non-digits are stripped, so "1234 5678-9012 3456" becomes 16 digits. The number is
        // not set on the Cartao object; it goes to salvarCartao separately.
        final String numero = et_checkout_numero.getText().toString().replaceAll("\\D", "");
        final Cartao cartao = new Cartao();
        cartao.setNomeTitular(et_checkout_nome.getText().toString().trim());
        cartao.setDataValidade(et_checkout_validade.getText().toString());
        cartao.setCodigoSeguranca(et_checkout_cvv.getText().toString().trim());
        // Passes only with at least 13 digits, a non-blank holder, an expiry of MM/AAAA with the
        // month 01 to 12, and at least 3 security-code characters. "07/2030" passes; "13/2030" and
        // "7/2030" fail.
        if (numero.length() < 13 || cartao.getNomeTitular().isEmpty()
                || !cartao.getDataValidade().matches("(0[1-9]|1[0-2])/[0-9]{4}") || cartao.getCodigoSeguranca().length() < 3) {
            Toast.makeText(this, "Por favor preencha todos os dados do cartão!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress bar stays visible until the UI-thread callback hides it, whatever the
        // result.
        pb_checkout.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                final Webservice ws = new Webservice(CheckOutActivity.this);
                final Cartao salvo = ws.salvarCartao(cartao, numero);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_checkout.setVisibility(View.GONE);
                        // A null card means the call failed. The screen then stays open and shows
                        // the webservice's error code and message.
                        if (salvo != null) {
                            setResult(RESULT_OK, new Intent().putExtra("cartao", salvo));
                            finish();
                        } else {
                            Utils.alerta(CheckOutActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    }
                });
            }
        }.start();
    }
}
