/*
 * Lets a client whose authentication is not done in the app contact a company's support through
 * WhatsApp, phone or email, with a prefilled message. onCreate requires a stored Cliente; without
 * one, a dialog leads to LoginActivity. consultaEmpresas loads companies into the spinner on a
 * worker thread, and the contact buttons appear only when a real company is picked.
 * clicouEmAlgumMetodoAutenticacao records that a channel was launched. When the screen starts
 * again after that, onStart asks whether it worked, and leaving without any attempt asks for
 * confirmation. The close icon, Fechar button, back key and the cancel choices all end in fechar,
 * which returns RESULT_OK.
 */
package com.minenor.app.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.adapters.EmpresaArrayAdapter;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Empresa;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;
import java.util.List;

public class AutenticacaoEstrangeiro extends AppCompatActivity {

    /**
     * Loaded by checkSession; null means no stored session, and onCreate then stops before
     * building the layout.
     */
    private Cliente cliente;
    /**
     * Built once in onCreate from the client's code, name and document, then reused as the
     * WhatsApp text and the email body.
     */
    private String msg;

    private Button btnWhats, btnFone, btnEmail, btnFechar;
    private ImageView imgBtnPular;

    private Spinner spinnerCidade;

    private EmpresaArrayAdapter empresaAdapter;
    private ProgressDialog pDialog;
    /**
     * Starts as an empty list so the spinner has an adapter before the fetch; consultaEmpresas
     * replaces it with the fetched list.
     */
    private List<Empresa> empresas = new ArrayList<>();

    /**
     * True once a contact channel has actually been launched; onStart reads and resets it, and
     * pular uses it to decide whether to ask before closing.
     */
    private boolean clicouEmAlgumMetodoAutenticacao = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autenticacao_estrangeiro);

        checkSession();
        // Without a session the dialog from checkSession leads back to the login
        if (cliente == null) {
            return;
        }
        // The message is one sentence followed by three lines, Cod., Nome and CPF/CNPJ/Est.,
        // separated by newlines, so the receiving app shows each value on its own line.
        msg = "Sou estrangeiro e quero realizar a autenticação no app "+getApplicationContext().getString(R.string.app_name)+". Meus dados são:\nCod.: "+this.cliente.getCodigoCliente()+"\nNome: "+this.cliente.getNome()+"\nCPF/CNPJ/Est.: "+this.cliente.getCpfCnpj();

        this.initLayout();
    }

    private void checkSession() {
        // getCliente returns the stored client or null; on null the dialog cannot be dismissed
        // except by OK, which finishes this screen and opens LoginActivity.
        cliente = new Cliente().getCliente(this);
        if (cliente == null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_title_app34))
                    .setMessage(getString(R.string.alert_messenge_app34))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AutenticacaoEstrangeiro.this.finish();
                            startActivity(new Intent(AutenticacaoEstrangeiro.this, LoginActivity.class));
                        }
                    })
                    .show();

        }
    }

    private void initLayout() {

        imgBtnPular = this.findViewById(R.id.imageView_cadastro_autenticacao_header_close_estrangeiro);
        // The close icon and the Fechar button both go through pular, so both get the same
        // confirmation when nothing was tried.
        imgBtnPular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pular();
            }
        });

        btnFechar = findViewById(R.id.btnAuthExFechar);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pular();
            }
        });

        btnWhats = findViewById(R.id.btnAuthExWhats);
        btnWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each channel first checks that a company is selected; for WhatsApp the flag is
                // set only when openWhatsApp reports success, so a failed launch does not trigger
                // the question in onStart.
                if (!isCidadeSelecionada()) return;
                Empresa empresa =  empresaAdapter.getEmpresaSelecionada();
                boolean result = Utils.getInstance().openWhatsApp(AutenticacaoEstrangeiro.this, empresa.getSuporteWhats(), msg);
                if (!result) {
                    Utils.getInstance().showErro(AutenticacaoEstrangeiro.this, "Erro ao abrir Whatsapp", "Whatsapp não encontrado. Não é possível utilizar esse método de autenticação.");
                } else {
                    clicouEmAlgumMetodoAutenticacao=true;
                }
            }
        });

        btnFone = findViewById(R.id.btnAuthExFone);
        btnFone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isCidadeSelecionada()) return;
                // ACTION_DIAL only opens the dialer with the number filled in; the flag is set
                // before launching it, with no check for a dialer app.
                clicouEmAlgumMetodoAutenticacao=true;
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+empresaAdapter.getEmpresaSelecionada().getSuporteTelefone()));
                startActivity(callIntent);
            }
        });

        btnEmail = findViewById(R.id.btnAuthExEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isCidadeSelecionada()) return;

                // EXTRA_EMAIL takes an array of recipients, here only the selected company's
                // support address.
                String[] TO = {empresaAdapter.getEmpresaSelecionada().getSuporteEmail()};

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cliente Estrangeiro - Autenticação");
                emailIntent.putExtra(Intent.EXTRA_TEXT, msg);

                // resolveActivity returns null when no installed app can handle the send intent,
                // so the flag is set and the intent started only when one exists.
                if (emailIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    clicouEmAlgumMetodoAutenticacao=true;
                    startActivity(emailIntent);
                } else {
                    Utils.getInstance().showErro(view.getContext(), "E-mail erro", "Erro ao abrir app de email. Tente outra forma de autenticação.");
                }

            }
        });

        spinnerCidade = this.findViewById(R.id.spinner_auth_ext_cidade);
        empresaAdapter = new EmpresaArrayAdapter(this, R.layout.list_spinner_empresas_sm , (ArrayList) empresas, getResources());
        spinnerCidade.setAdapter(empresaAdapter);
        spinnerCidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the placeholder company, so choosing it hides the buttons; any later
                // row shows the buttons for that company's channels.
                if (position>0) {
                    showButtons();
                } else {
                    hideButtons();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Buttons start hidden until a real company is chosen; the fetch starts last because its
        // callback replaces the spinner adapter created just above.
        hideButtons();
        consultaEmpresas();
    }

    /**
     * Fechar is hidden too, so while no company is chosen the only exits are the close icon and
     * the back key.
     */
    private void hideButtons() {
        btnFechar.setVisibility(View.GONE);
        btnWhats.setVisibility(View.GONE);
        btnFone.setVisibility(View.GONE);
        btnEmail.setVisibility(View.GONE);
    }

    /**
     * Each channel button follows what the selected company offers; for example, a company with
     * WhatsApp and email but no phone shows Fechar, WhatsApp and Email.
     */
    private void showButtons() {
        Empresa empresa = empresaAdapter.getEmpresaSelecionada();
        btnFechar.setVisibility(View.VISIBLE);
        if (empresa.temSuporteWhats()) btnWhats.setVisibility(View.VISIBLE);
        else btnWhats.setVisibility(View.GONE);

        if (empresa.temSuporteTelefone()) btnFone.setVisibility(View.VISIBLE);
        else btnFone.setVisibility(View.GONE);

        if (empresa.temSuporteEmail()) btnEmail.setVisibility(View.VISIBLE);
        else btnEmail.setVisibility(View.GONE);

    }

    /**
     * Callers return early on false; the error dialog tells the user to pick a city.
     */
    private boolean isCidadeSelecionada() {
        Empresa empresa = empresaAdapter.getEmpresaSelecionada();
        if (empresa == null) {
            Utils.getInstance().showErro(this,"Erro ao obter cidade","Por favor, selecione uma cidade.");
            return false;
        }
        return true;
    }

    private void consultaEmpresas() {

        // Not cancelable, so the spinner and buttons cannot be used until the fetch ends with
        // success or the error dialog.
        pDialog = ProgressDialog.show(this, "Verificando autenticação", "Por favor, aguarde", true, false );
        Thread t = new Thread() {
            @Override
            public void run() {
                Webservice ws = new Webservice(AutenticacaoEstrangeiro.this);
                // Assigned on the worker thread before the UI runnable is posted, so that runnable
                // sees the fetched list.
                AutenticacaoEstrangeiro.this.empresas = ws.listarEmpresasDisponiveis();
                // A null and an empty result are handled alike, as a connection failure with a
                // retry dialog.
                if (AutenticacaoEstrangeiro.this.empresas==null || AutenticacaoEstrangeiro.this.empresas.size()<=0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            new AlertDialog.Builder(AutenticacaoEstrangeiro.this)
                            .setTitle("Erro ao verificar dados de autenticação")
                            .setMessage("Não possível conectar no servidor. Por favor, verifique a sua conexão de Internet e tente novamente.")
                            .setCancelable(false)
                            .setPositiveButton("Tentar Novamente", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retrying calls consultaEmpresas again, with a new progress
                                    // dialog and a new thread; this repeats until a fetch succeeds
                                    // or the user cancels.
                                    consultaEmpresas();
                                }
                            })
                            .setNegativeButton("Cancelar autenticação", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("]]]>>> CANCEL");
                                    // Cancelling ends the same way as skipping, through fechar
                                    // with RESULT_OK.
                                    fechar();
                                }
                            }).show();
                        }
                    });

                } else {
                    AutenticacaoEstrangeiro.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();

                            // A new adapter is built because empresas now points to the list just
                            // returned. The old adapter still holds the earlier empty list. Row 0
                            // is the adapter's prompt.
                            empresas.add(0, new Empresa());
                            empresaAdapter = new EmpresaArrayAdapter(AutenticacaoEstrangeiro.this, R.layout.list_spinner_empresas_sm , (ArrayList) empresas, getResources());
                            spinnerCidade.setAdapter(empresaAdapter);

                        }
                    });
                }
            }
        };
        t.start();

    }

    @Override
    public void onBackPressed() {
        // The back key goes through pular, so it gets the same confirmation as the close controls.
        this.pular();
    }

    private void pular() {
        // Without any contact attempt the user is warned first; "Não" has no listener, so it only
        // closes the dialog and the screen stays open.
        if (!clicouEmAlgumMetodoAutenticacao) {
            new AlertDialog.Builder(AutenticacaoEstrangeiro.this)
            .setTitle("Cancelar confirmação de telefone?")
            .setMessage("Sem a confirmação do seu número de telefone, você não conseguirá comprar créditos através do app. A confirmação pode ser realizada posteriormente no menu \"Autenticação\".")
            .setCancelable(true)
            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    fechar();
                }
            })
            .setNegativeButton("Não", null).show();
        } else {
            fechar();
        }
    }

    private void fechar() {
        // The result is RESULT_OK whether the user made contact, skipped, or cancelled the company
        // fetch.
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * "Sim, consegui!" closes the screen; the other answer keeps it open so another channel can be
     * tried.
     */
    private void clienteAutenticou() {
        new AlertDialog.Builder(AutenticacaoEstrangeiro.this)
            .setTitle("Conseguiu realizar a autenticação?")
            .setMessage("Você conseguiu realizar a operação através do canal selecionado?")
            .setCancelable(true)
            .setPositiveButton("Sim, consegui!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    fechar();
                }
            })
            .setNegativeButton("Não, quero tentar outro", null).show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the flag is false and nothing is asked; after the user returns from
        // WhatsApp, the dialer or the email app it is true, and the question appears.
        if (clicouEmAlgumMetodoAutenticacao) {
            clienteAutenticou();
        }
        // Reset on every start, so the question appears once per launched channel.
        clicouEmAlgumMetodoAutenticacao=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
