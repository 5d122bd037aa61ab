/*
 * Password-recovery screen: the user enters an email, which may arrive pre-filled from the
 * launching intent, and a background thread asks Webservice to send a recovery message. Success
 * clears the field and shows a toast. The error code APP.29 leads to a dialog offering to open
 * CadastroActivity with the same email, and any other error shows its code and message through
 * Utils. A progress dialog covers the request and is dismissed when the request ends or when the
 * screen is destroyed. Opening the screen also logs an analytics event.
 */
package com.minenor.app.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EsqueceuSenhaActivity extends AppCompatActivity {

    private Button button_enviar_email_senha;
    private EditText editText_email_esqueceu_senha;
    private ImageView imageView_esqueceu_senha_header_close;
    private ProgressDialog pDialog;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);

        // Keeps the keyboard closed when the screen opens, even though the email field is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logged once per creation with no parameters; changing the name string would make it
        // count as a different event.
        firebaseAnalytics.logEvent("acess_equeceu_senha", null);

        button_enviar_email_senha = findViewById(R.id.button_enviar_email_senha);
        editText_email_esqueceu_senha = findViewById(R.id.editText_email_esqueceu_senha);
        imageView_esqueceu_senha_header_close = findViewById(R.id.imageView_esqueceu_senha_header_close);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String emailString = extras.getString("email");

            // Only a value that passes isEmailValid is copied into the field, so a missing or
            // malformed extra leaves the field empty.
            if (Utils.getInstance().isEmailValid(emailString)) {
                editText_email_esqueceu_senha.setText(extras.getString("email"));
            }
        }

        button_enviar_email_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final String email = editText_email_esqueceu_senha.getText().toString();

                // The only local check is a minimum length: a value of fewer than 3 characters,
                // such as "ab", shows a toast and sends nothing, while "a@b" passes and is sent.
                if (email.length() < 3) {

                    Toast.makeText(EsqueceuSenhaActivity.this, "Por favor, preencha o email", Toast.LENGTH_SHORT).show();

                } else {

                    // Indeterminate and not cancelable, so it blocks further taps until it is
                    // dismissed after the request.
                    pDialog = ProgressDialog.show(EsqueceuSenhaActivity.this, "Enviando email", "Por favor, aguarde", true, false);
                    new Thread() {
                        public void run() {
                            final Webservice webservice = new Webservice(EsqueceuSenhaActivity.this );
                            // esqueceuSenha runs on this worker thread; when it returns false,
                            // getCodigoErro and getMensagemErro describe the failure and are read
                            // later on the UI thread.
                            if (webservice.esqueceuSenha(email)) {

                                runOnUiThread(new Runnable () {
                                    public void run() {

                                        // With the field cleared, a second tap hits the length
                                        // check instead of sending again.
                                        editText_email_esqueceu_senha.setText("");
                                        Toast.makeText(EsqueceuSenhaActivity.this, "O email será enviado dentro de alguns instantes", Toast.LENGTH_LONG).show();

                                    }
                                });
                                pDialog.dismiss();

                            } else {
                                EsqueceuSenhaActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {

                                        // APP.29 is the one code handled specially, and the dialog
                                        // text treats it as an email not yet registered.
                                        if(webservice.getCodigoErro().equals("APP.29")){

                                            AlertDialog.Builder alerta = new AlertDialog.Builder(EsqueceuSenhaActivity.this);
                                            alerta.setTitle("Email inválido");

                                            alerta.setMessage("Email \"" + email + "\" não foi cadastrado até o momento, gostaria de cadastra-lo?");

                                            alerta.setCancelable(true);

                                            alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The typed email goes to CadastroActivity as the
                                                    // email extra, and finish removes this screen from
                                                    // the back stack.
                                                    Intent cadastro = new Intent(EsqueceuSenhaActivity.this, CadastroActivity.class).putExtra("email", email);
                                                    startActivity(cadastro);

                                                    finish();

                                                }
                                            });

                                            alerta.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    //faz nada.

                                                }
                                            });
                                            AlertDialog alert = alerta.create();
                                            alert.show();


                                        } else {

                                            // Every other error code is shown with its code as the
                                            // title and its message as the text.
                                            Utils.getInstance().alerta(EsqueceuSenhaActivity.this, "Erro " + webservice.getCodigoErro(), webservice.getMensagemErro());

                                        }

                                    }
                                });
                                pDialog.dismiss();
                            }
                        }
                    }.start();
                }
            }
        });

        // The close icon only finishes the activity; a request still running goes on in its own
        // thread.
        imageView_esqueceu_senha_header_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
