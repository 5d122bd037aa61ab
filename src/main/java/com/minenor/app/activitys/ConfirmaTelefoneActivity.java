/*
 * Confirms a phone number with a verification code and can request the code again. The confirm
 * button requires at least six characters; confirmaTelefone then checks the code with the
 * Webservice on a background thread. On success the session's Cliente is marked authenticated and
 * saved, and the screen closes. The resend link calls enviaCodigoTelefone with the number from the
 * "numTelefone" extra, or opens AddTelefoneActivity when there is none. Both requests share the pd
 * dialog, which is shown before the thread starts and dismissed on the UI thread once the result
 * is in.
 */
package com.minenor.app.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

public class ConfirmaTelefoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Progress dialog of whichever request is running; onDestroy closes it as well.
     */
    private ProgressDialog pd;
    private EditText et_codigo_verificador;
    /**
     * Comes from the "numTelefone" extra; it is null when the screen opens without extras.
     */
    private String numTelefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_telefone);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        findViewById(R.id.iv_confirma_telefone_voltar).setOnClickListener(this);
        findViewById(R.id.bt_confirma_telefone).setOnClickListener(this);
        findViewById(R.id.tv_reenviar_codigo).setOnClickListener(this);

        et_codigo_verificador = findViewById(R.id.et_codigo_verificador);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            numTelefone = extras.getString("numTelefone");
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.iv_confirma_telefone_voltar:
            {
                finish();
                break;
            }
            case R.id.bt_confirma_telefone:
            {
                String verificador = et_codigo_verificador.getText().toString();
                // Any code shorter than six characters, including an empty one, is rejected before
                // a request is made; longer codes pass.
                if(verificador.isEmpty() || verificador.length() < 6)
                {
                    Toast.makeText(this,"Código inválido!",Toast.LENGTH_SHORT).show();
                    break;
                }

                confirmaTelefone();
                break;
            }
            case R.id.tv_reenviar_codigo:
            {
                if(numTelefone != null && !numTelefone.isEmpty()) enviaCodigoTelefone();
                else startActivity(new Intent(this, AddTelefoneActivity.class));
                break;
            }
        }
    }

    private void confirmaTelefone()
    {
        // The last argument false makes the dialog non-cancelable, so it stays until the request
        // answers or the screen is destroyed.
        pd = ProgressDialog.show(this, "Confirmando código", "Por favor, aguarde", true, false);

        Thread t = new Thread()
        {
            public void run() {
                super.run();

                final Webservice ws = new Webservice(getApplicationContext());

                // The code is read from the field again here, on the background thread, not taken
                // from the text checked in onClick.
                if(ws.autenticacaoVerificarCodigo(et_codigo_verificador.getText().toString()))
                {
                    Utils.hideKeyboard(ConfirmaTelefoneActivity.this);

                    Cliente c = Sessao.shared(getApplicationContext()).getCliente();
                    // The Cliente is stored as authenticated (1) and saved with atualizar before
                    // the UI is updated.
                    c.setAutenticado(1);
                    c.atualizar(getApplicationContext());

                    // The toast, dismiss and finish must run on the UI thread, hence
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Toast.makeText(ConfirmaTelefoneActivity.this, "Telefone autenticado com sucesso!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                            finish();
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The alert title joins "Erro " with the Webservice's error code, and
                            // the body shows its error message.
                            Utils.getInstance().alerta(ConfirmaTelefoneActivity.this, "Erro "+ws.getCodigoErro(), ws.getMensagemErro());
                            pd.dismiss();
                        }
                    });
                }
            }
        };
        t.start();
    }

    private void enviaCodigoTelefone()
    {
        pd = ProgressDialog.show(this, "Enviando código", "Por favor, aguarde", true, false);

        Thread t = new Thread()
        {
            public void run()
            {
                super.run();

                final Webservice ws = new Webservice(getApplicationContext());

                // On success this screen finishes, the same as after a confirmed code.
                if(ws.autenticacaoGerarCodigo(numTelefone))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ConfirmaTelefoneActivity.this,"Telefone inserido com sucesso",Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                            finish();
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.getInstance().alerta(ConfirmaTelefoneActivity.this, "Erro "+ws.getCodigoErro(), ws.getMensagemErro());
                            pd.dismiss();
                        }
                    });
                }
            }
        };
        t.start();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pd != null && pd.isShowing()) pd.dismiss();
        super.onDestroy();
    }
}
