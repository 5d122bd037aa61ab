/*
 * Walks a signed-in client through confirming a phone number by SMS. The screen opens on the
 * number panel; a confirmed number is sent to Webservice on a worker thread, and on success the
 * code panel replaces it, after which the entered code is checked the same way. Both requests
 * share the progress dialog field pd, which each worker closes through runOnUiThread before
 * showing the next panel or an error. Success, or the server answering 2FA.10, marks the stored
 * Cliente as authenticated and finishes with RESULT_OK. Skipping through the close icon or the
 * back button finishes with RESULT_CANCELED after a confirmation dialog. retornar writes to the
 * cliente that checkSession loads in onCreate.
 */
package com.minenor.app.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

public class CadastroAutenticacaoActivity extends AppCompatActivity {

    private EditText editTextNumero, editTextCodigo;
    private Button btnSolicitar, btnAutenticar, btnReenviar;
    private ConstraintLayout layout_cadastro_auth_numero, layout_cadastro_auth_codigo;
    /**
     * Shared by both requests: it is assigned when a request starts and dismissed on the UI thread
     * when that request ends, or in onDestroy if the screen closes first.
     */
    private ProgressDialog pd;
    private ImageView imgBtnPular;
    /**
     * Loaded by checkSession; retornar(true) sets its authenticated flag and saves it back.
     */
    Cliente cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_autenticacao);

        // With no stored client, this shows a dialog that back and outside touches cannot dismiss;
        // its OK button closes this screen and opens LoginActivity.
        checkSession();

        layout_cadastro_auth_numero = findViewById(R.id.layout_cadastro_auth_numero);
        layout_cadastro_auth_codigo = findViewById(R.id.layout_cadastro_auth_codigo);
        // The number panel is shown first; the code panel appears only after a send request
        // succeeds.
        showLayoutTelefone();
        editTextNumero = findViewById(R.id.editTextAuthFone);
        // The mask pattern (##) # ####-#### is 16 characters long including punctuation, so a
        // fully typed number reaches the length that the send methods check for.
        editTextNumero.addTextChangedListener(Utils.MaskEditUtil.mask(editTextNumero, "(##) # ####-####"));
        editTextNumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("]]]>>> action: "+actionId);
                // The keyboard's done action works like the send button; other actions return
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    solicitarCodigo(false);
                    return true;
                }
                return false;
            }
        });
        btnSolicitar = findViewById(R.id.button_cadastro_auth_confirmar);
        btnSolicitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarCodigo(false);
            }
        });

        editTextCodigo = findViewById(R.id.editTextAuthCodigo);
        editTextCodigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("]]]>>> action: "+actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    autenticarCodigo();
                    return true;
                }
                return false;
            }
        });
        btnAutenticar = findViewById(R.id.button_cadastro_auth_autenticar);
        btnAutenticar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autenticarCodigo();
            }
        });

        btnReenviar = findViewById(R.id.button_cadastro_auth_reenviar);
        btnReenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reenviarCodigo();
            }
        });

        imgBtnPular = findViewById(R.id.imageView_cadastro_autenticacao_header_close);
        imgBtnPular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pular();
            }
        });
    }


    private void checkSession() {
        // getCliente is called on a fresh Cliente and its result replaces it; a null result means
        // no client session is stored.
        cliente = new Cliente().getCliente(this);
        if (cliente == null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_title_app34))
                    .setMessage(getString(R.string.alert_messenge_app34))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CadastroAutenticacaoActivity.this.finish();
                            startActivity(new Intent(CadastroAutenticacaoActivity.this, LoginActivity.class));
                        }
                    }).show();
        }
    }

    /**
     * Numbers shorter than the 16 masked characters are rejected with an error. A first send asks
     * the user to confirm or edit the number; a resend skips that dialog.
     */
    private void solicitarCodigo(boolean reenviar) {
        String numero = editTextNumero.getText().toString();
        if (numero.length() < 16 ) {
            Utils.getInstance().showErro(
                    this,
                    "Telefone inválido!",
                    "Preencha o seu número de telefone com o DDD."
            );
        } else {
            if (reenviar) {
                doSolicitarCodigo(true);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("Nós verificaremos o número:\n\n" + numero + "\n\nEsse número está correto ou deseja editá-lo?")
                        .setCancelable(true)
                        .setPositiveButton("Sim, está correto", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSolicitarCodigo(false);
                            }
                        })
                        .setNegativeButton("Editar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editTextNumero.requestFocus();
                            }
                        }).show();
            }
        }
    }

    private void doSolicitarCodigo(boolean reenviar) {
        // The field is read and checked again here rather than passed in, so the number sent is
        // whatever the field holds when the dialog is confirmed.
        String numero = editTextNumero.getText().toString();
        if (numero.length() < 16 ) {
            Utils.getInstance().showErro(
                    this,
                    "Telefone inválido!",
                    "Preencha o seu número de telefone com o DDD."
            );
        } else {
            Utils.hideKeyboard(this);
            // Indeterminate and not cancelable, so the user cannot interact with the screen until
            // a worker callback dismisses it.
            pd = ProgressDialog.show(
                    this,
                    reenviar ? "Reenviando SMS..." : "Enviando SMS...",
                    "Por favor, aguarde",
                    true,
                    false);
            // The network call runs off the UI thread; every view or dialog change that follows
            // from its outcome is posted back with runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Webservice ws = new Webservice(getApplicationContext());
                    // On success the code panel replaces the number panel and the code field is
                    // cleared.
                    if (ws.autenticacaoGerarCodigo(numero)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                showLayoutCodigo();
                            }
                        });
                    } else {
                        System.out.println("]]]>>> ERRO: "+ws.getCodigoErro());
                        // Error code 2FA.10 is handled as a client that is already confirmed:
                        // instead of an error alert, the screen finishes as authenticated.
                        if (ws.getCodigoErro().equalsIgnoreCase("2FA.10")) {
                            // cliente já autenticado
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pd != null) pd.dismiss();
                                    // retorna para a activity anterior
                                    retornar(true);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    // Other failures put the server's error code in the title and
                                    // its message in the body, leaving the current panel as it is
                                    // so the user can try again.
                                    Utils.getInstance().alerta(CadastroAutenticacaoActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                                }
                            });
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * A resend skips the number confirmation dialog but still validates the length.
     */
    private void reenviarCodigo() {
        solicitarCodigo(true);
    }

    private void showLayoutCodigo() {
        layout_cadastro_auth_numero.setVisibility(View.GONE);
        layout_cadastro_auth_codigo.setVisibility(View.VISIBLE);
        // Clearing the field means that after a resend the user starts from an empty entry instead
        // of the previous attempt.
        editTextCodigo.setText("");
    }
    private void showLayoutTelefone() {
        layout_cadastro_auth_numero.setVisibility(View.VISIBLE);
        layout_cadastro_auth_codigo.setVisibility(View.GONE);
    }

    /**
     * Codes shorter than 6 characters, including empty input, are rejected locally without any
     * request.
     */
    private void autenticarCodigo() {
        final String codigo = editTextCodigo.getText().toString();
        if (codigo.isEmpty() || (codigo.length() < 6)) {
            Utils.getInstance().showErro(
                    this,
                    "Código inválido!",
                    "Informe o código recebido via SMS"
            );
        } else {
            Utils.hideKeyboard(this);
            pd = ProgressDialog.show(
                    this,
                    "Verificando código informado",
                    "Por favor, aguarde",
                    true,
                    false);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Webservice ws = new Webservice(getApplicationContext());
                    // A verification failure with code 2FA.10 counts as success here, the same
                    // rule the send path applies. The null check keeps equalsIgnoreCase from being
                    // called on a missing code.
                    if (ws.autenticacaoVerificarCodigo(codigo) || (ws.getCodigoErro()!=null && ws.getCodigoErro().equalsIgnoreCase("2FA.10"))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                retornar(true);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the code panel stays up, so the user can retype the
                                // code or ask for a resend.
                                Utils.getInstance().alerta(CadastroAutenticacaoActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                                pd.dismiss();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * This is the only place in this class where the activity result is set. True marks and saves
     * the client as authenticated and returns RESULT_OK; false leaves the client untouched and
     * returns RESULT_CANCELED.
     */
    private void retornar(boolean autenticado) {
        if (autenticado) {
            cliente.setAutenticado(1);
            cliente.atualizar(getApplicationContext());
        }
        this.setResult(autenticado ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        pular();
    }

    /**
     * Sim finishes with RESULT_CANCELED. Não has no listener and only closes the dialog, keeping
     * the user on the current panel.
     */
    private void pular() {
        new AlertDialog.Builder(this)
                .setTitle("Cancelar confirmação de telefone?")
                .setMessage("Sem a confirmação do seu número de telefone, você não conseguirá comprar créditos através do app. A confirmação pode ser realizada posteriormente no menu \"Autenticação\".")
                .setCancelable(true)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retornar(false);
                    }
                })
                .setNegativeButton("Não", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pd != null && pd.isShowing()) pd.dismiss();
        super.onDestroy();
    }
}
