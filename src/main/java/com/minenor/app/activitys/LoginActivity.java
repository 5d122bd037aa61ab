/*
 * Logs the user in by email and password, by Facebook or by Google, then either opens the main
 * screen or returns a result to the caller. onCreate generates the session request key, upgrades
 * the local database, reads the "referencia", "placa" and "mensagemId" extras, binds the views and
 * sets up both social providers. Each login path calls the web service on a background thread and
 * does every view change through runOnUiThread. On success, referencia true returns RESULT_OK with
 * placa, otherwise PrincipalActivity opens with mensagemId. onStart skips straight to the main
 * screen when a stored client already has a code, CPF/CNPJ and email, unless referencia is set.
 */
package com.minenor.app.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.minenor.app.R;
import com.minenor.app.activitys.SobreApp.SobreActivity;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.DatabaseHelper;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etLogin, etSenha;
    private ProgressDialog pDialog;
    private CallbackManager callbackManager;
    /**
     * Decides whether a successful login closes this screen with a result for the caller or opens
     * PrincipalActivity.
     */
    private boolean referencia;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that lets onActivityResult recognise the Google sign-in result among all
     * forwarded results.
     */
    private static final int RC_SIGN_IN = 7179;
    private FirebaseAnalytics firebaseAnalytics;
    private CheckBox cb_lembrar_dados;
    InstallReferrerClient referrerClient;
    /**
     * Only forwarded to later screens; they stay null when their extras are absent, and the null
     * checks before each putExtra rely on that.
     */
    private String placa,mensagemId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        System.out.println("]]]>>> loading login");

        // Done first in onCreate, before the views exist and before any login request can be
        // started.
        Sessao.shared(this).geraChaveRequest();
        DatabaseHelper.getHelper(this).upgrade();

        //using firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_login",null);


        Bundle param = getIntent().getExtras();
        if (param != null) {
            // Read as a String extra: parseBoolean yields true only for "true" in any case, and a
            // missing value gives false.
            referencia = Boolean.parseBoolean(param.getString("referencia"));
            if(param.containsKey("placa")){
                placa = param.getString("placa","");
            }
            if(param.containsKey("mensagemId")){
                mensagemId = param.getString("mensagemId","");
            }

        }

        // Must run before the cb_lembrar_dados tint at the end of onCreate, which would otherwise
        // act on a null field.
        inicializarVariaveis();

        // Facebook Login
        callbackManager = CallbackManager.Factory.create();
        // This callback only fires because onActivityResult forwards every result to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The Facebook access token goes to the same backend flow as Google,
                        // tagged "facebook".
                        doLoginWithFacebookGoogle(loginResult.getAccessToken().getToken(), "facebook");
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        System.out.println(exception);
                        Toast.makeText(LoginActivity.this, "Não foi possível realizar a autenticação no momento, tente novamente", Toast.LENGTH_LONG).show();
                        // After an authorization error, an existing token is logged out so the
                        // next attempt starts without the old session.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestEmail()
                .requestProfile()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        // The client is built with the server client id for the ID token, and that ID token is
        // what the Google path sends to the backend.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        cb_lembrar_dados.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
    }

    /**
     * Opens the main screen only when all three fields (code, CPF/CNPJ, email) are non-empty; in
     * every other case the user stays on the login form and nothing is shown.
     */
    private void carregaSessao(){
        System.out.println("]]]>>> carregaSessao");
        Cliente cliente = new Cliente().getCliente(LoginActivity.this);
        if (cliente != null) {
            System.out.println("]]]>>> carregaSessao: cliente NOT NULL");
            System.out.println(cliente);
            if (cliente.getCodigo() != null && !cliente.getCodigo().isEmpty() ) {
                if (cliente.getCpfCnpj() != null && !cliente.getCpfCnpj().isEmpty() ) {
                    if (cliente.getEmail() != null && !cliente.getEmail().isEmpty()) {
                        Intent it = new Intent(LoginActivity.this, PrincipalActivity.class);
                        if(mensagemId != null){
                            it.putExtra("mensagemId", mensagemId);
                        }
                        startActivity(it);
                        finish();
                    }
                }
            }
        }else{
            System.out.println("]]]>>> carregaSessao: cliente NULL");
        }
    }

    /**
     * Every button is routed to this activity's onClick, which switches on the view id.
     */
    private void inicializarVariaveis() {
        etLogin = findViewById(R.id.editText_login_email_cpf);
        etSenha = findViewById(R.id.editText_login_senha);
        cb_lembrar_dados = findViewById(R.id.cb_lembrar_dados);
        // Botões
        findViewById(R.id.bt_login_entrar).setOnClickListener(this);
        findViewById(R.id.iv_fast_acess_back).setOnClickListener(this);
        findViewById(R.id.textView_login_esqueceusenha).setOnClickListener(this);
        findViewById(R.id.textView_login_cadastro).setOnClickListener(this);
        findViewById(R.id.tv_login_fast_acess).setOnClickListener(this);
        findViewById(R.id.tv_login_termos_uso).setOnClickListener(this);
        findViewById(R.id.tv_login_politica).setOnClickListener(this);
        findViewById(R.id.bt_login_facebook).setOnClickListener(this);
        findViewById(R.id.bt_login_google).setOnClickListener(this);
        findViewById(R.id.login_act_img_help).setOnClickListener(this);

        EditText tfSenha = findViewById(R.id.editText_login_senha);
        tfSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // Pressing Done on the password keyboard runs the same checks as the Entrar
                // button; other IME actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Shows a non-cancelable progress dialog, then sends the credentials as XML on a worker
     * thread.
     */
    private void doLogin(final String login, final String senha) {

        pDialog = ProgressDialog.show(LoginActivity.this, "Acessando sistema", "Por favor, aguarde", true, false);

        new Thread() {
            @Override
            public void run() {

                // Both user inputs pass through escapeXml before being put between tags; origem is
                // a fixed 7 in every request.
                String xml = "<xml><clientes><cliente>"
                        + "<email>" + Utils.getInstance().escapeXml(login) + "</email>"
                        + "<senha>" + Utils.getInstance().escapeXml(senha) + "</senha>"
                        + "<origem>7</origem>"
                        + "</cliente></clientes></xml>";

                final Webservice ws = new Webservice(LoginActivity.this);

                if (ws.login(xml, false)) {
                    //logado com sucesso
                    Sessao sessao = Sessao.shared(LoginActivity.this);
                    // After a successful login the client comes from the shared session; a missing
                    // or empty email is treated as an incomplete registration.
                    final Cliente cliente = sessao.getCliente();
                    if (cliente.getEmail() != null && !cliente.getEmail().isEmpty()) {
                        // The remember choice is stored as the strings "true" or "false" under
                        // "salvarDados", and the login is saved only when it is checked, otherwise
                        // blanked.
                        if (cb_lembrar_dados.isChecked()) {
                            cliente.salvarPreferencia("true", "salvarDados", LoginActivity.this);
                            cliente.salvarPreferencia(login, "login", LoginActivity.this);
                            // The password is not kept: nothing reads it back.
                            cliente.salvarPreferencia("", "senha", LoginActivity.this);
                        } else {
                            cliente.salvarPreferencia("false", "salvarDados", LoginActivity.this);
                            cliente.salvarPreferencia("", "login", LoginActivity.this);
                            cliente.salvarPreferencia("", "senha", LoginActivity.this);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This branch closes without dismissing the dialog here; onDestroy
                                // dismisses it when the activity goes away.
                                if (referencia) {
                                    Intent data = new Intent();
                                    if(placa != null){
                                        data.putExtra("placa",placa);
                                    }
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    Intent it = new Intent(LoginActivity.this, PrincipalActivity.class);
                                    if(mensagemId != null){
                                        it.putExtra("mensagemId", mensagemId);
                                    }
                                    LoginActivity.this.startActivity(it);
                                    if (LoginActivity.this.pDialog != null && LoginActivity.this.pDialog.isShowing()) {
                                        LoginActivity.this.pDialog.dismiss();
                                    }
                                    finish();
                                }
                            }
                        });

                    } else {
                        // Incomplete registration: the dialog is closed first, then OK opens
                        // CadastroActivity with the typed login under the "cpf" extra.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LoginActivity.this.pDialog != null && LoginActivity.this.pDialog.isShowing()) {
                                    LoginActivity.this.pDialog.dismiss();
                                }

                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle("Dados incompletos")
                                        .setMessage("Seus dados estão incompletos, por favor finalize seu cadastro")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                startActivity(new Intent(getApplicationContext(), CadastroActivity.class)
                                                        .putExtra("cpf", login));
                                            }
                                        }).show();
                            }
                        });
                    }

                } else {
                    // Shows the error code and message the web service recorded for the failed
                    // call.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.alerta(LoginActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Shared by both social providers; tipo is "facebook" or "google" and token is that provider's
     * credential.
     */
    private void doLoginWithFacebookGoogle(final String token, final String tipo) {
        pDialog = ProgressDialog.show(this, "Validando informações", "Por favor, aguarde", true, false);
        new Thread() {
            @Override
            public void run() {
                final Webservice webservice = new Webservice(LoginActivity.this);
                if (webservice.loginWithFacebookGoogle(token, tipo)) {
                    // A CPF of length 0 or 1 counts as missing, so the user is sent to
                    // registration to add it.
                    final Cliente c = new Cliente().getClienteValidandoCpf(getApplicationContext());
                    // Sem CPF cadastrado, abre o cadastro para completá-lo
                    if (c.getCpfCnpj() == null || c.getCpfCnpj().length() <= 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The "addCpf" flag opens registration in add-CPF mode; this
                                // activity stays open underneath.
                                startActivity(new Intent(getApplicationContext(), CadastroActivity.class)
                                        .putExtra("addCpf", true));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (referencia) {
                                    Intent data = new Intent();
                                    if(placa != null){
                                        data.putExtra("placa",placa);
                                    }
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    Intent it = new Intent(LoginActivity.this, PrincipalActivity.class);
                                    if(mensagemId != null){
                                        it.putExtra("mensagemId", mensagemId);
                                    }
                                    startActivity(it);
                                    finish();
                                }
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.alerta(LoginActivity.this, "Erro " + webservice.getCodigoErro(), webservice.getMensagemErro());
                        }
                    });
                }
                // Queued after the outcome Runnable, so the dialog closes on success, missing CPF
                // and failure alike.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("]]]>>> login onStart");
        // With referencia set, a stored session does not skip this screen, so the user logs in and
        // the caller gets its result.
        if(!referencia)
            carregaSessao();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the progress dialog from outliving its window.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Facebook's CallbackManager first, and only then is it checked for
        // the Google request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Interpreta resultados
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled; that case is
                // only printed and the user sees no message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                doLoginWithFacebookGoogle(account.getIdToken(), "google");
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Fechar a activity
            case R.id.iv_fast_acess_back: {
                finish();
                break;
            }
            case R.id.textView_login_esqueceusenha: {
                // Whatever is typed in the login field, when non-empty, prefills the recovery
                // screen's "email" extra.
                final String login = etLogin.getText().toString();
                Intent it = new Intent(LoginActivity.this, EsqueceuSenhaActivity.class);
                if (!login.isEmpty()) it.putExtra("email", login);
                startActivity(it);
                break;
            }
            case R.id.textView_login_cadastro: {
                Intent it = new Intent(LoginActivity.this, CadastroActivity.class);
                // The typed text is passed under "email" even though it is held in a variable
                // named cpf.
                final String cpf = etLogin.getText().toString();
                if (!cpf.isEmpty())
                    it.putExtra("email", cpf);
                startActivity(it);
                break;
            }
            //Acessar pela placa
            case R.id.tv_login_fast_acess: {
                startActivity(new Intent(this, AcessoRapidoActivity.class));
                break;
            }
            //Login normal via API Autoparque
            case R.id.bt_login_entrar: {
                login();
                break;
            }
            //Botão para Abrir o Suporte
            case R.id.login_act_img_help:
                startActivity(new Intent(this, SuporteActivity.class));
                break;
            //Termos e uso
            case R.id.tv_login_termos_uso:{
                abreSobreApp();
                break;
            }
            //Politicas e Privacidade
            case R.id.tv_login_politica:{
                abreSobreApp();
                break;
            }
            case R.id.bt_login_google: {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The result returns through onActivityResult, matched by RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            }
            case R.id.bt_login_facebook:
                // Asks for public_profile and email; the outcome arrives in the FacebookCallback
                // registered in onCreate.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                        Arrays.asList("public_profile", "email"));
                break;
            default:
                break;
        }
    }

    /**
     * Checks the email before the password, so only the first empty field gets a toast, and
     * doLogin runs only when both are filled.
     */
    private void login() {

        final String login = etLogin.getText().toString();
        final String senha = etSenha.getText().toString();
        // Verifica se o email foi digitado
        if (!login.isEmpty()) {
            // Verifica se a senha foi digitada
            if (!senha.isEmpty()) {
                doLogin(login, senha);
            } else {
                Toast.makeText(this, "Por favor preencha a senha!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Por favor preencha o email!", Toast.LENGTH_SHORT).show();
        }
    }

    private void abreSobreApp() {
        Intent it = new Intent(this, SobreActivity.class);
        startActivity(it);
    }

}
