/*
 * Lists boletos loaded by Webservice and summarizes how many have status "a" against the total.
 * consultarBoletos runs once from onCreate on a worker thread behind a progress dialog. It
 * replaces the shared boletos field with the service result, which is null on failure, hands it to
 * the adapter on the UI thread and then starts countBoletosPendentes. onStart also starts
 * countBoletosPendentes. Tapping a row acts on the adapter's clicked item according to its status.
 * The footer leads to adding credits only for a client with getAutenticado equal to 1 and both
 * vehicle and company preferences stored.
 */
package com.minenor.app.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.BoletosAdapter;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.classes.Boleto;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class BoletosActivity extends AppCompatActivity {

    /**
     * Blocking progress dialog for the load in consultarBoletos; the worker thread dismisses it
     * once the result has been handled.
     */
    private ProgressDialog pDialog;
    private BoletosAdapter boletosAdapter;
    private RecyclerView list_boletos_boletos;
    /**
     * Starts as an empty list, so a count that runs before the load finishes shows no pending
     * boletos and "0/0"; consultarBoletos replaces it with the service result.
     */
    private List<Boleto> boletos = new ArrayList<Boleto>();
    private FirebaseAnalytics firebaseAnalytics;
    private ConstraintLayout cl_creditos_boletos_footer;
    private ImageView imageView_listagem_boletos_header_voltar;
    private TextView textView_num_boletos, textView_num_total_boletos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listagem_boletos);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_list_boletos", null);
        cl_creditos_boletos_footer = findViewById(R.id.cl_creditos_boletos_footer);
        imageView_listagem_boletos_header_voltar = findViewById(R.id.imageView_listagem_boletos_header_voltar);
        list_boletos_boletos = findViewById(R.id.list_boletos_boletos);
        textView_num_boletos = findViewById(R.id.textView_num_boletos);
        textView_num_total_boletos = findViewById(R.id.textView_num_total_boletos);

        boletosAdapter = new BoletosAdapter();
        // Callback handed to the adapter; when run, it posts to the UI thread, since it starts
        // activities and shows toasts, and acts on whatever getItemClicado returns at that moment.
        boletosAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Boleto itemClicado = boletosAdapter.getItemClicado();
                        // A null item, or a status other than a, b or q, does nothing; only status
                        // a opens BoletoActivity, passing the Boleto object itself as the "boleto"
                        // extra.
                        if( itemClicado != null ){
                            if ( itemClicado.getStatus().equalsIgnoreCase("a")){
                                //STATUS A, podemos visualizar o boleto
                                startActivity(new Intent(BoletosActivity.this, BoletoActivity.class).putExtra("boleto", itemClicado));
                            }else if ( itemClicado.getStatus().equalsIgnoreCase("b")){
                                //STATUS B, boleto anulado
                                Toast.makeText(BoletosActivity.this, "Boleto anulado", Toast.LENGTH_SHORT).show();
                            }else if ( itemClicado.getStatus().equalsIgnoreCase("q")){
                                //Status Q, boleto pago
                                Toast.makeText(BoletosActivity.this, "Boleto pago", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        list_boletos_boletos.setHasFixedSize(true);
        list_boletos_boletos.setLayoutManager(new LinearLayoutManager(this));
        list_boletos_boletos.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        list_boletos_boletos.setAdapter(boletosAdapter);
        // Called after the adapter is attached, so the notify at the end of the load always
        // reaches the adapter shown on screen.
        consultarBoletos();

        cl_creditos_boletos_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client is read from the session on each tap; getAutenticado must equal 1,
                // and then both the "veiculo" and "empresa" preferences must be non-null before
                // AddCreditosActivity opens, otherwise an info alert is shown.
                Cliente cliente = Sessao.shared(BoletosActivity.this).getCliente();

                //Possui permissao validada?
                if ( cliente.getAutenticado() == 1 ){

                    //Usuario possui veiculo e empresa nas preferencias
                    if ( cliente.getPreferencia("veiculo", BoletosActivity.this) != null &&
                            Sessao.shared(BoletosActivity.this).getCliente().getPreferencia("empresa", BoletosActivity.this) != null )
                    {
                        startActivity( new Intent(BoletosActivity.this, AddCreditosActivity.class));
                        // Finishing removes the list from the back stack, so backing out of
                        // AddCreditosActivity does not return here.
                        finish();
                    } else {
                        new AlertDialog.Builder(BoletosActivity.this)
                                .setTitle(getString(R.string.alert_title_transacoes_info))
                                .setMessage(getString(R.string.alert_messenge_transacoes_info))
                                .setCancelable(true)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(BoletosActivity.this)
                            .setTitle("Autenticação necessária")
                            .setMessage("É necessário confirmar o número do seu telefone para continuar!\n\nConfirmar agora?")
                            .setCancelable(true)
                            .setNegativeButton("CANCELAR", null)
                            .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // This path leaves the list open underneath; when it comes
                                    // back to the front, onStart recounts the pending boletos.
                                    startActivity( new Intent(getApplicationContext(), AddTelefoneActivity.class));
                                }
                            }).show();
                }
            }
        });

        imageView_listagem_boletos_header_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void consultarBoletos(){
        // Indeterminate and not cancelable, so the screen is blocked until the worker thread
        // dismisses it, which happens after both success and failure.
        pDialog = ProgressDialog.show(BoletosActivity.this, "Carregando boletos", "Por favor, aguarde", true, false);
        final Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();

                final Webservice ws = new Webservice(BoletosActivity.this);
                // The service call runs on this worker thread, and its result is written straight
                // to the shared field read by countBoletosPendentes.
                boletos = ws.consultarBoletos("");

                // On failure the error code and message come from the same ws instance, and the
                // adapter keeps whatever rows it already had.
                if(boletos == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.getInstance().alerta(BoletosActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    });
                }else{
                    // The list is handed to the adapter on the UI thread, just before the notify.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boletosAdapter.boletos = boletos;
                            boletosAdapter.notifyDataSetChanged();

                            //Numero de boleto pendentes
                            countBoletosPendentes();
                        }
                    });
                }

                // Posted after the branch above, and posts to the UI thread run in order, so the
                // dialog closes only after the list or error alert has been handled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * Counts boletos whose status is "a", ignoring case, on a worker thread, and posts two texts:
     * a sentence with wording for none, one or several, and a pending/total ratio. With 5 boletos
     * of which 2 are "a", the texts become "Você possui 2 boletos pendentes" and "2/5".
     */
    private void countBoletosPendentes(){
        new Thread(){
            @Override
            public void run() {
                super.run();

                // A lista fica nula quando a consulta falhou
                final List<Boleto> lista = boletos;
                // The loop and the ratio runnable both use lista, so they see one list even if the
                // load replaces the field meanwhile; on null neither text changes.
                if ( lista == null ){
                    return;
                }

                int count = 0;

                for ( Boleto boleto : lista ){
                    if ( boleto.getStatus().equalsIgnoreCase("a") ){
                        count ++;
                    }
                }

                if ( count == 0 ){
                    //Zero boletos pendentes
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_num_boletos.setText("Você não possui boletos pendentes");
                        }
                    });
                } else if ( count == 1 ){
                    //Um boleto pendente
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_num_boletos.setText("Você possui 1 boleto pendente");
                        }
                    });
                } else if (  count > 1 ){
                    //Mais de um boleto pendente
                    final int finalCount = count;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_num_boletos.setText("Você possui " + finalCount + " boletos pendentes");
                        }
                    });
                }

                final int finalCount = count;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The total is the size of the whole list, all statuses included; for
                        // example, one paid and one pending boleto give "1/2".
                        textView_num_total_boletos.setText(finalCount + "/" + lista.size());
                    }
                });


            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, the first included, when the load started in onCreate may not yet
        // have stored its result, so this count may read the empty start list.
        countBoletosPendentes();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

}
