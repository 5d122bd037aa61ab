/*
 * Registers a new client, or in addCpf mode attaches a CPF, CNPJ or phone to the client being
 * validated. It builds an XML document and sends it through Webservice on a worker thread. The
 * spinner position picks the person type: 0 is "f" with a CPF mask, 1 is "j" with a CNPJ mask and
 * 2 is "x" with no mask, and each selection clears the document field and resets its mask and
 * hints. cadastrar validates the visible fields before doRegister runs. On success the next screen
 * opens for a result, and onActivityResult either finishes directly or refreshes the login first.
 */
package com.minenor.app.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CadastroActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Button button_cadastro_cadastrar;
    /**
     * The watcher currently formatting the document field; onItemSelected detaches it before
     * attaching a new one, so two masks never act at once. Selecting position 2 attaches none and
     * leaves this pointing at the detached watcher.
     */
    private TextWatcher maskCpfCnpj;
    private EditText editText_cadastro_email, editText_cadastro_nome, editText_cadastro_cpf, editText_cadastro_senha, editText_cadastro_confirmacao_senha;
    private ProgressDialog pDialog;
    private CheckBox cb_termos_de_uso;
    private Spinner spinner_tipo_pessoa;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * From the "addCpf" extra; when true the form only collects name and document, the button
     * reads SALVAR, and cadastrar takes the email from the stored client being validated and sends
     * an empty password.
     */
    private boolean addCpf = false;
    private TextView tv_cadastro_texto_cpf;
    /**
     * CPF passed in the extras and consumed once by onItemSelected; it is null afterwards, so
     * later type changes leave the field empty.
     */
    private String cpfInicial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_cadastro", null);

        // The keyboard stays closed until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        button_cadastro_cadastrar = findViewById(R.id.button_cadastro_cadastrar);
        editText_cadastro_email = findViewById(R.id.editText_cadastro_email);
        editText_cadastro_nome = findViewById(R.id.editText_cadastro_nome);
        editText_cadastro_cpf = findViewById(R.id.editText_cadastro_cpf);
        editText_cadastro_senha = findViewById(R.id.editText_cadastro_senha);
        editText_cadastro_confirmacao_senha = findViewById(R.id.editText_cadastro_confirmacao_senha);
        tv_cadastro_texto_cpf = findViewById(R.id.tv_cadastro_texto_cpf);
        cb_termos_de_uso = findViewById(R.id.cb_termos_de_uso);

        findViewById(R.id.imageView_cadastro_header_close).setOnClickListener(this);
        findViewById(R.id.tv_cadastro_termos_de_uso).setOnClickListener(this);
        findViewById(R.id.tv_cadastro_politica).setOnClickListener(this);

        button_cadastro_cadastrar.setOnClickListener(this);

        // Only addCpf mode shows this text.
        tv_cadastro_texto_cpf.setVisibility(View.GONE);

        //Muda a cor do checkbox
        cb_termos_de_uso.setButtonTintList(ColorStateList.valueOf(Color.WHITE));

        //Ajustando mascara de CPF
        maskCpfCnpj = Utils.MaskEditUtil.mask(editText_cadastro_cpf, "###.###.###-##");
        // This CPF mask is replaced when the spinner reports its selection, since onItemSelected
        // clears the field and installs the mask for the chosen type.
        editText_cadastro_cpf.addTextChangedListener(maskCpfCnpj);

        // Tapping the field moves the cursor to the end (see onClick), so typing continues after
        // the mask's separators.
        editText_cadastro_cpf.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if ( extras != null ){
            try {
                // The CPF is kept and filled in by the spinner's first onItemSelected. The email is
                // copied only when isEmailValid accepts it.
                cpfInicial = extras.getString("cpf");

                if ( Utils.getInstance().isEmailValid(extras.getString("email"))){
                    editText_cadastro_email.setText(extras.getString("email"));
                }

            }catch ( Exception e ){
                // A failure reading the extras is only logged; addCpf is still read after the try
                // block either way.
                e.printStackTrace();
            }
            addCpf = extras.getBoolean("addCpf");
        }

        if ( addCpf ){
            editText_cadastro_nome.setVisibility(View.VISIBLE);

            // The stored client under validation is used here only to prefill the name; if the
            // client or its name is missing, the field stays empty for the user to fill.
            Cliente clienteValidandoCpf = new Cliente().getClienteValidandoCpf(getApplicationContext());
            if ( clienteValidandoCpf != null && clienteValidandoCpf.getNome() != null ){
                editText_cadastro_nome.setText(clienteValidandoCpf.getNome());
            }

            tv_cadastro_texto_cpf.setVisibility(View.VISIBLE);
            button_cadastro_cadastrar.setText("SALVAR");
            editText_cadastro_email.setVisibility(View.GONE);
            editText_cadastro_senha.setVisibility(View.GONE);
            editText_cadastro_confirmacao_senha.setVisibility(View.GONE);
        }

        //Spinner para tipo de pessoa
        spinner_tipo_pessoa = findViewById(R.id.spinner_tipo_pessoa);
        // Entries come from tipos_pessoas_array; cadastrar and onItemSelected both rely on
        // positions 0, 1 and 2 meaning CPF, CNPJ and phone entry.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipos_pessoas_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tipo_pessoa.setAdapter(adapter);
        spinner_tipo_pessoa.setOnItemSelectedListener(this);

        // Done on the confirmation field submits the form the same way the button does; any other
        // action returns false so the default handling runs.
        editText_cadastro_confirmacao_senha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("]]]>>> action: " + actionId);
                if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                    cadastrar();
                    return true;
                }
                return false;
            }

        });

        // Next on the document field moves focus to the email field explicitly, whatever the view
        // order would otherwise pick.
        editText_cadastro_cpf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("]]]>>> action: " + actionId);
                if ( actionId == EditorInfo.IME_ACTION_NEXT ) {
                    editText_cadastro_email.requestFocus();
                    return true;
                }
                return false;
            }

        });

    }

    /**
     * Shows a non-cancelable dialog, builds a single-client XML document and sends it with
     * registrarCliente on a worker thread. Email, name, document and password pass through
     * escapeXml. tipoPessoa goes in unescaped, being one of "f", "j" or "x" as chosen by
     * cadastrar, and origem is always 7. Either outcome dismisses the dialog on the UI thread.
     */
    private void doRegister(final String tipoPessoa, final String nome, final String email, final String cpfCnpj, final String senha){
        pDialog = ProgressDialog.show(CadastroActivity.this, "Cadastrando usuário", "Por favor, aguarde", true, false);

        final Thread thread = new Thread(){
            @Override
            public void run() {
                String xml =    "<xml>" +
                        "<clientes>" +
                        "<cliente>" +
                        "<email>" + Utils.getInstance().escapeXml(email) + "</email>" +
                        "<nome>" + Utils.getInstance().escapeXml(nome) + "</nome>"+
                        "<cpfCnpj>" + Utils.getInstance().escapeXml(cpfCnpj) + "</cpfCnpj>" +
                        "<senha>" + Utils.getInstance().escapeXml(senha) + "</senha>" +
                        "<tipoPessoa>" + tipoPessoa + "</tipoPessoa>" +
                        "<origem>7</origem>" +
                        "</cliente>" +
                        "</clientes>" +
                        "</xml>";


                // Kept final so the failure runnable can read the error code and message left in
                // this same instance by the call.
                final Webservice ws = new Webservice(CadastroActivity.this);
                // Registra o cliente
                if( ws.registrarCliente(xml)) {

                    // Registo validado, segue para a autenticação
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();

                            //Esconder o teclado
                            Utils.hideKeyboard(CadastroActivity.this);

                            // Type "x" (spinner position 2) continues to AutenticacaoEstrangeiro
                            // with request 1001, and every other type to
                            // CadastroAutenticacaoActivity with 1000; onActivityResult branches on
                            // these codes.
                            if ( tipoPessoa.equalsIgnoreCase("x") ){
                                //Se for um estrangeiro
                                startActivityForResult( new Intent(CadastroActivity.this, AutenticacaoEstrangeiro.class), 1001 );
                            } else {
                                startActivityForResult( new Intent(CadastroActivity.this, CadastroAutenticacaoActivity.class), 1000 );
                            }

                        }
                    });

                } else {

                    // Não foi possível registar o Cliente
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if( pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();

                            Utils.getInstance().alerta(CadastroActivity.this,"Erro" + ws.getCodigoErro(), ws.getMensagemErro() );
                        }
                    });


                }

            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the close icon, both legal links, the submit button and taps on the
        // document field.
        switch (v.getId()){

            case R.id.editText_cadastro_cpf:
                // Puts the cursor after the last character, so new digits are appended rather than
                // inserted among the mask's separators.
                editText_cadastro_cpf.setSelection(editText_cadastro_cpf.getText().toString().length());
                break;

            case R.id.tv_cadastro_termos_de_uso:
                // Both links open TermosUsoActivity and differ only in the Links value passed as
                // "link".
                startActivity( new Intent(this, TermosUsoActivity.class).putExtra("link", TermosUsoActivity.Links.TERMOS ));
                break;

            case R.id.tv_cadastro_politica:
                startActivity( new Intent(this, TermosUsoActivity.class).putExtra("link", TermosUsoActivity.Links.POLITICA ));
                break;

            case R.id.button_cadastro_cadastrar:
                cadastrar();
                break;

            case R.id.imageView_cadastro_header_close:
                finish();
                break;

        }
    }

    /**
     * Acts only when the terms box is checked, then tests the required fields in order and shows a
     * toast for the first one that fails; doRegister runs only when all pass. Document lengths
     * match the masks' full output: "###.###.###-##" is 14 characters and "##.###.###/####-##" is
     * 18, so a partial CPF such as "123.456.789" (11 characters) is refused.
     */
    private void cadastrar(){
        if ( cb_termos_de_uso.isChecked() ) {
            String cpfCnpj = editText_cadastro_cpf.getText().toString();
            // Position 1 gives "j", position 2 gives "x", and any other position, 0 included,
            // gives "f".
            String tipoPessoa = spinner_tipo_pessoa.getSelectedItemPosition() == 1 ?
                    "j" : (spinner_tipo_pessoa.getSelectedItemPosition() == 2) ? "x" : "f";

            String nome = editText_cadastro_nome.getText().toString();

            if ( addCpf ) {
                //Adicionando CPF ao cliente em validação
                Cliente clienteValidandoCpf = new Cliente().getClienteValidandoCpf(getApplicationContext());

                // addCpf mode skips the email and password checks, since those fields are hidden.
                if (nome.length() < 3) {
                    Toast.makeText(this, "Por favor preencha seu Nome completo", Toast.LENGTH_SHORT).show();
                } else if (spinner_tipo_pessoa.getSelectedItemPosition() == 0 && cpfCnpj.length() < 14) {
                    Toast.makeText(this, "Por favor preencha seu CPF", Toast.LENGTH_SHORT).show();
                } else if (spinner_tipo_pessoa.getSelectedItemPosition() == 1 && cpfCnpj.length() < 18) {
                    Toast.makeText(this, "Por favor preencha seu CNPJ", Toast.LENGTH_SHORT).show();
                } else if (spinner_tipo_pessoa.getSelectedItemPosition() == 2 && !(cpfCnpj.trim().length() > 0) ) {
                    // Position 2 has no mask, so any non-blank text is accepted as the phone.
                    Toast.makeText(this, "Por favor preencha seu Telefone", Toast.LENGTH_SHORT).show();
                } else {
                    // In this mode the email comes from the stored client (none without one, which
                    // the server refuses) and the password is sent empty.
                    doRegister(tipoPessoa, nome, clienteValidandoCpf != null ? clienteValidandoCpf.getEmail() : null, cpfCnpj, "");
                }
            } else{

                String email = editText_cadastro_email.getText().toString();
                String senha = editText_cadastro_senha.getText().toString();
                String confirmacaoSenha = editText_cadastro_confirmacao_senha.getText().toString();

                if (nome.length() < 3) {
                    Toast.makeText(this, "Por favor preencha seu Nome completo", Toast.LENGTH_SHORT).show();
                } else if (email.length() < 3) {
                    // Only a length of at least 3 is required here, not an email format; for
                    // example, "a@b" passes.
                    Toast.makeText(this, "Por favor preencha seu E-mail", Toast.LENGTH_SHORT).show();
                } else if (spinner_tipo_pessoa.getSelectedItemPosition() == 0 && cpfCnpj.length() < 14) {
                    Toast.makeText(this, "Por favor preencha seu CPF", Toast.LENGTH_SHORT).show();
                } else if (spinner_tipo_pessoa.getSelectedItemPosition() == 1 && cpfCnpj.length() < 18) {
                    Toast.makeText(this, "Por favor preencha seu CNPJ", Toast.LENGTH_SHORT).show();
                } else if (spinner_tipo_pessoa.getSelectedItemPosition() == 2 && !(cpfCnpj.trim().length() > 0) ) {
                    Toast.makeText(this, "Por favor preencha seu Telefone", Toast.LENGTH_SHORT).show();
                } else if (senha.isEmpty()) {
                    Toast.makeText(this, "Por favor preencha sua Senha", Toast.LENGTH_SHORT).show();
                } else if (!confirmacaoSenha.equals(senha)) {
                    // Compared exactly, case included; apart from being non-empty, the password
                    // has no length rule here.
                    Toast.makeText(this, "A Confirmação da senha deve ser igual a Senha", Toast.LENGTH_LONG).show();
                } else {
                    doRegister(tipoPessoa, nome, email, cpfCnpj, senha);
                }
            }
        } else {
            //Warning, termos de uso não aceitos
            Toast.makeText(this, "Os termos de uso foram recusados!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reconfigures the document field for the chosen type: the old mask is detached first, the
     * field is cleared, and then the matching mask and hints are installed. Position 1 uses the
     * 18-character CNPJ mask with a company-name hint, 0 uses the CPF mask, and 2 uses no mask
     * with a phone hint.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        System.out.println("]]]>>> SELECT: " + position);

        if ( maskCpfCnpj != null )
            editText_cadastro_cpf.removeTextChangedListener(maskCpfCnpj);

        // The field is cleared on every change, so digits typed for one type never carry into
        // another type's mask.
        editText_cadastro_cpf.setText("");

        if ( position == 1 ){
            //CNPJ
            maskCpfCnpj = Utils.MaskEditUtil.mask(editText_cadastro_cpf, "##.###.###/####-##");
            editText_cadastro_cpf.addTextChangedListener(maskCpfCnpj);
            editText_cadastro_cpf.setHint("CNPJ");

            editText_cadastro_nome.setHint("Razão social");
        }else if( position == 0 ){
            //CPF
            maskCpfCnpj = Utils.MaskEditUtil.mask(editText_cadastro_cpf, "###.###.###-##");
            editText_cadastro_cpf.addTextChangedListener(maskCpfCnpj);
            editText_cadastro_cpf.setHint("CPF");

            editText_cadastro_nome.setHint("Nome completo");
        }else{
            editText_cadastro_cpf.setHint("Telefone");
            editText_cadastro_nome.setHint("Nome completo");
        }
        // Writes the preset CPF through the mask just attached, whatever type was selected, then
        // drops it; setText with null leaves the field empty.
        editText_cadastro_cpf.setText(cpfInicial);
        cpfInicial = null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ( requestCode == 1000 ){
            //Retorno da autenticação, encerra o cadastro
            finish();
        } else if ( requestCode == 1001 ){
            //Atualizar dados do login do cliente
            refreshLoginCliente();
        }

    }

    /**
     * If a client is stored, calls the service's refreshLoginCliente on a worker thread behind a
     * dialog and finishes on the UI thread afterwards, whatever the call returned; with no stored
     * client it finishes immediately.
     */
    private void refreshLoginCliente(){
        System.out.println("]]]>>> refreshLoginCliente...");
        if ( new Cliente().getCliente(CadastroActivity.this) != null ){
            pDialog = ProgressDialog.show(this, "Verificando usuário", "Por favor, aguarde", true, false);
            System.out.println("]]]>>> refreshLoginCliente cliente");
            new Thread(){
                @Override
                public void run() {

                    Webservice ws = new Webservice(CadastroActivity.this);
                    ws.refreshLoginCliente();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();

                            finish();
                        }
                    });
                }
            }.start();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
