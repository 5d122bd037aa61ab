/*
 * Collects a CPF, an address, or both for the logged-in client and saves them to the webservice
 * first, then to the local client record and the session. onCreate reads the "tipoInfo" extra,
 * places the matching fragment in the container and sets a button handler that checks that
 * fragment's fields before calling atualizarCpf or registrarEndereco. Both methods show a blocking
 * progress dialog, run the request on a new thread and post the outcome back to the UI thread. On
 * success the screen returns RESULT_OK and closes, except after the CPF step of the "ambas" flow,
 * which switches to the address fragment instead. pDialog is shared by both methods and onDestroy.
 */
package com.minenor.app.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.fragments.CpfFragment;
import com.minenor.app.fragments.EnderecoFragment;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AddInformacoesActivity extends AppCompatActivity {

    private ImageView imageView_addinfo_voltar;
    private Button button_add_info;
    private CpfFragment cpfFragment;
    private EnderecoFragment enderecoFragment;
    private ProgressDialog pDialog;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Step of the "ambas" flow: 0 means the button submits the CPF, 1 means it submits the
     * address. Only atualizarCpf moves it from 0 to 1, after the server accepts the CPF.
     */
    private int stateFragment = 0;
    /**
     * Holds one of the three codes below, set in onCreate from the extra. atualizarCpf reads it to
     * choose between moving on to the address step and finishing.
     */
    private int tipoInfo = 0;
    private final int CODEADDCPF = 0;
    private final int CODEADDENDERECO = 1;
    private final int CODEADDAMBASINFO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_informacoes);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_add_informacoes", null);

        imageView_addinfo_voltar = findViewById(R.id.imageView_addinfo_voltar);
        button_add_info = findViewById(R.id.button_add_info);
        // Both fragments are built up front so the "ambas" flow can swap to the address fragment
        // later without recreating it. The handlers read the fragments' EditText fields directly.
        cpfFragment = new CpfFragment();
        enderecoFragment = new EnderecoFragment(false);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Bundle bundle = getIntent().getExtras();
        // With no extras, no fragment is shown and the submit button gets no listener, so only the
        // back arrow does anything. A value not matched by any case leaves the screen in the same
        // state.
        if(bundle != null){
            String tipo = bundle.getString("tipoInfo");
            switch (tipo){
                case "cpf":
                    tipoInfo = CODEADDCPF;
                    ft.replace(R.id.viewPager_informacoes,cpfFragment).commit();
                    button_add_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String cpf = cpfFragment.editText_addinfo_cpf.getText().toString();
                            // The text is rejected with a toast and no request when it has fewer
                            // than 14 characters. For example, "12345678901" has 11 characters, so
                            // it is refused.
                            if(cpf.length() < 14){
                                Toast.makeText(AddInformacoesActivity.this, "CPF inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            atualizarCpf(cpf);
                        }
                    });
                    break;
                case "endereco":
                    tipoInfo = CODEADDENDERECO;
                    Sessao.shared(this).getCliente();
                    ft.replace(R.id.viewPager_informacoes,enderecoFragment).commit();
                    button_add_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String cep = enderecoFragment.editText_addinfo_cep.getText().toString();
                            String estado = enderecoFragment.editText_addinfo_estado.getText().toString();
                            String cidade = enderecoFragment.editText_addinfo_cidade.getText().toString();
                            String bairro = enderecoFragment.editText_addinfo_bairro.getText().toString();
                            String logradouro = enderecoFragment.editText_addinfo_logradouro.getText().toString();
                            String numero = enderecoFragment.editText_addinfo_numero.getText().toString();
                            String complemento = enderecoFragment.editText_addinfo_complemento.getText().toString();

                            // In this flow the CEP must be exactly 9 characters and the state
                            // exactly 2. City, district, street and number must be non-empty. The
                            // complement is never checked and may be empty.
                            if(cep == null || cep.length() != 9){
                                Toast.makeText(AddInformacoesActivity.this, "CEP inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(estado == null || estado.length() != 2){
                                Toast.makeText(AddInformacoesActivity.this, "Estado inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(cidade == null || cidade.isEmpty()){
                                Toast.makeText(AddInformacoesActivity.this, "Cidade inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(bairro == null || bairro.isEmpty()){
                                Toast.makeText(AddInformacoesActivity.this, "Bairro inválidos", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(logradouro == null || logradouro.isEmpty()){
                                Toast.makeText(AddInformacoesActivity.this, "Logradouro inválidos", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(numero == null || numero.isEmpty()){
                                Toast.makeText(AddInformacoesActivity.this, "Numero inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The current client is loaded fresh and only its address fields are
                            // overwritten. registrarEndereco then sends the whole object and saves
                            // it locally.
                            Cliente clienteWS = new Cliente().getCliente(AddInformacoesActivity.this);
                            clienteWS.setCep(cep);
                            clienteWS.setEstado(estado);
                            clienteWS.setCidade(cidade);
                            clienteWS.setBairro(bairro);
                            clienteWS.setLogradouro(logradouro);
                            clienteWS.setNumero(numero);
                            clienteWS.setComplemento(complemento);

                            registrarEndereco(clienteWS);
                        }
                    });
                    break;
                case "ambas":
                    tipoInfo = CODEADDAMBASINFO;
                    ft.replace(R.id.viewPager_informacoes,cpfFragment).commit();
                    button_add_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same button serves both steps, and stateFragment picks which
                            // fields it reads and which request it sends.
                            if(stateFragment == 0){
                                final String cpf = cpfFragment.editText_addinfo_cpf.getText().toString();
                                if(cpf.length() < 14){
                                    Toast.makeText(AddInformacoesActivity.this, "CPF inválido", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                atualizarCpf(cpf);
                            }else if (stateFragment == 1){
                                String cep = enderecoFragment.editText_addinfo_cep.getText().toString();
                                String estado = enderecoFragment.editText_addinfo_estado.getText().toString();
                                String cidade = enderecoFragment.editText_addinfo_cidade.getText().toString();
                                String bairro = enderecoFragment.editText_addinfo_bairro.getText().toString();
                                String logradouro = enderecoFragment.editText_addinfo_logradouro.getText().toString();
                                String numero = enderecoFragment.editText_addinfo_numero.getText().toString();
                                String complemento = enderecoFragment.editText_addinfo_complemento.getText().toString();

                                // The rules here are looser than in the "endereco" flow. The CEP
                                // needs at least 9 characters, so "12345-678" (9) passes and
                                // "12345678" (8) is rejected. The state only has to be non-empty.
                                if(cep.length() <= 8){
                                    Toast.makeText(AddInformacoesActivity.this, "CEP inválido", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(estado.isEmpty()){
                                    Toast.makeText(AddInformacoesActivity.this, "Estado inválido", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(cidade.isEmpty()){
                                    Toast.makeText(AddInformacoesActivity.this, "Cidade inválida", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(bairro.isEmpty()){
                                    Toast.makeText(AddInformacoesActivity.this, "Bairro inválido", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(logradouro.isEmpty()){
                                    Toast.makeText(AddInformacoesActivity.this, "Logradouro inválido", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(numero.isEmpty()){
                                    Toast.makeText(AddInformacoesActivity.this, "Número inválido", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                Cliente clienteWS = new Cliente().getCliente(AddInformacoesActivity.this);
                                clienteWS.setCep(cep);
                                clienteWS.setEstado(estado);
                                clienteWS.setCidade(cidade);
                                clienteWS.setBairro(bairro);
                                clienteWS.setLogradouro(logradouro);
                                clienteWS.setNumero(numero);
                                clienteWS.setComplemento(complemento);

                                registrarEndereco(clienteWS);
                            }else{
                                Toast.makeText(AddInformacoesActivity.this, "Algo inválido", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
        }
        // Closing here sets no result, so the caller receives the default RESULT_CANCELED.
        imageView_addinfo_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the CPF to the server first. The local client record and the session are changed only
     * after the server accepts it and the local save succeeds. Once the server accepts it the screen
     * goes on, as registrarEndereco does, even if the local save fails.
     */
    private void atualizarCpf(final String cpf){
        // The dialog is indeterminate and not cancelable, so it blocks the screen until one of the
        // UI-thread callbacks below dismisses it.
        pDialog = ProgressDialog.show(this, "Atualizando informações", "Por favor, aguarde", true, false);
        new Thread(){
            @Override
            public void run() {
                final Webservice ws = new Webservice(AddInformacoesActivity.this);
                // Only the CPF argument is given; the other two are passed as null.
                if(ws.atualizarPessoa(null, cpf, null)){
                    Cliente cliente = new Cliente().getCliente(AddInformacoesActivity.this);
                    cliente.setCpfCnpj(cpf);
                    // The local save result only decides whether the session copy is replaced. The
                    // screen goes on either way.
                    if(cliente.atualizar(AddInformacoesActivity.this)){
                        Sessao.shared(AddInformacoesActivity.this).setCliente(cliente);
                    }
                    // Fragment changes, the result and the dialog must be handled on the UI
                    // thread, not the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No fluxo "ambas", após o CPF segue para o endereço
                            if(tipoInfo == CODEADDAMBASINFO && stateFragment < 1){
                                stateFragment = 1;
                                // The dialog is dismissed and no result is set. The activity stays
                                // open, and because stateFragment is now 1, the next press submits
                                // the address.
                                getSupportFragmentManager().beginTransaction().replace(R.id.viewPager_informacoes,enderecoFragment).commit();
                                pDialog.dismiss();
                                return;
                            }
                            // The empty Intent carries no data; the caller only learns the update
                            // succeeded through RESULT_OK.
                            Intent data = new Intent();
                            setResult(RESULT_OK,data);
                            pDialog.dismiss();
                            finish();
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            // The screen stays open with the user's input, so the same button can
                            // retry. The title is "Erro " followed by the server's error code.
                            Utils.alerta(AddInformacoesActivity.this,"Erro "+ws.getCodigoErro(),ws.getMensagemErro());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Sends the whole Cliente to the server and, on acceptance, saves it locally and in the
     * session. The "endereco" and "ambas" flows both call it, and it finishes with RESULT_OK
     * whatever tipoInfo is, because the address is the last step in both.
     */
    private void registrarEndereco(final Cliente cliente){
        pDialog = ProgressDialog.show(AddInformacoesActivity.this, "Atualizando informações", "Por favor, aguarde", true, false);
        new Thread(){
            @Override
            public void run() {
                final Webservice ws = new Webservice(AddInformacoesActivity.this);
                if(ws.atualizarEndereco(cliente)){
                    // As in atualizarCpf, a failed local save only skips the session update. The
                    // success path still runs.
                    if(cliente.atualizar(AddInformacoesActivity.this)){
                        Sessao.shared(AddInformacoesActivity.this).setCliente(cliente);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent data = new Intent();
                            setResult(RESULT_OK,data);
                            pDialog.dismiss();
                            finish();
                        }
                    });
                }else{
                    // On failure nothing is saved locally, and the screen stays open for another
                    // try.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            Utils.alerta(AddInformacoesActivity.this,"Erro "+ws.getCodigoErro(),ws.getMensagemErro());
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
