/*
 * Adds a phone number for the session's client or, when that client is not yet authenticated, asks
 * the server for a verification code and hands the number to ConfirmaTelefoneActivity. onCreate
 * masks the input, loads the client from Sessao and retitles the screen for the unauthenticated
 * case. onClick checks the length and calls inserirTelefone, which runs the request on a new
 * thread and reports back on the UI thread.
 */
package com.minenor.app.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AddTelefoneActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_numero_telefone;
    /**
     * Read once in onCreate. Its getAutenticado value picks the title, the dialog text, the
     * request and the success path.
     */
    private Cliente cliente;
    private ProgressDialog pd;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_telefone);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_add_telefone", null);

        findViewById(R.id.iv_add_telefone_voltar).setOnClickListener(this);
        findViewById(R.id.bt_add_telefone).setOnClickListener(this);

        et_numero_telefone = findViewById(R.id.et_numero_telefone);
        // A fully filled mask "(##) # ####-####" is 16 characters long: 11 digits plus brackets,
        // spaces and a dash. The check in onClick depends on that length.
        et_numero_telefone.addTextChangedListener(Utils.MaskEditUtil.mask(et_numero_telefone, "(##) # ####-####"));

        cliente = Sessao.shared(AddTelefoneActivity.this).getCliente();
        // A value of 0 shows the explanatory message and the "Autenticação" title. Any other value
        // keeps the layout's defaults.
        if (cliente.getAutenticado() == 0) {
            findViewById(R.id.tv_add_telefone_msg).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_add_telefone_title)).setText("Autenticação");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_add_telefone_voltar:
                onBackPressed();
                break;

            case R.id.bt_add_telefone:
                final String numeroTelefone = et_numero_telefone.getText().toString();

                // Fewer than 16 characters means the mask is not complete, so partial numbers
                // never reach the server.
                if(numeroTelefone.length() < 16){
                    Toast.makeText(this, "Prencha um número válido!", Toast.LENGTH_SHORT).show();
                    return;
                }
                inserirTelefone(numeroTelefone);
                break;
        }
    }

    private void inserirTelefone(final String numero){
        if (cliente.getAutenticado() == 1)
            pd = ProgressDialog.show(this, "Adicionando telefone", "Por favor, aguarde", true, false);
        else
            pd = ProgressDialog.show(this, "Enviando código", "Por favor, aguarde", true, false);
        new Thread(){
            @Override
            public void run() {
                super.run();
                final Webservice ws = new Webservice(getApplicationContext());
                // Cliente autenticado insere o telefone; caso contrário, gera o código de autenticação
                if (cliente.getAutenticado() == 1 ? ws.inserirTelefone(numero) : ws.autenticacaoGerarCodigo(numero)) {
                    Utils.hideKeyboard(AddTelefoneActivity.this);
                    if (cliente.getAutenticado() == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddTelefoneActivity.this, "Telefone inserido com sucesso", Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The typed number, still in masked form, goes to the confirmation
                                // screen as "numTelefone". Finishing here keeps this screen off
                                // the back stack.
                                startActivity(new Intent(AddTelefoneActivity.this, ConfirmaTelefoneActivity.class).putExtra("numTelefone", numero));
                                if (pd != null) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }


                                finish();
                            }
                        });
                    }
                }
                else
                if (ws.getCodigoErro().equalsIgnoreCase("2FA.10")){
                    Cliente cliente = Sessao.shared(getApplicationContext()).getCliente();
                    cliente.setAutenticado(1);
                    cliente.atualizar(getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddTelefoneActivity.this, ws.getMensagemErro(), Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                            finish();
                        }
                    });
                }
                else {
                    // Any other failure keeps the screen open with its input, showing "Erro " plus
                    // the code and the server message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.alerta(AddTelefoneActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                            pd.dismiss();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pd != null && pd.isShowing()) pd.dismiss();
        super.onDestroy();
    }
}
