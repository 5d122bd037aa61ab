/*
 * Shows the plates that have pending items and opens the payment list for the one tapped. filtrar
 * queries consultarAi with every filter empty on a background thread under a blocking progress
 * dialog, then on the main thread hands each returned item's plate to the adapter. A tap starts
 * AdvertenciasActivity with a "placa" extra and closes this screen; an empty result or a failed
 * query shows a toast and closes it too.
 */
package com.minenor.app.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.adapters.VeiculosTPUSAdapter;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.utils.Webservice;

import java.util.List;

public class AdvertenciasVeiculosList extends AppCompatActivity {

    private ImageView imageView_listagem_advertencias_veiculos_header_voltar;

    private RecyclerView listVeiculosAdvertencias;
    private ProgressDialog pDialog;
    private VeiculosTPUSAdapter veiculoTPUSAdapter;
    private TextView lbIntro;
    private final int CALL_QUITACAO_TPU_VEICULO = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertencias_veiculos_list);

        findViewById(R.id.imageView_listagem_advertencias_veiculos_header_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lbIntro = findViewById(R.id.lbIntro);

        listVeiculosAdvertencias = findViewById(R.id.listAdvertenciasVeiculos);
        veiculoTPUSAdapter = new VeiculosTPUSAdapter(this);
        veiculoTPUSAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                // getItemClicado can return null, and then the tap does nothing.
                if (veiculoTPUSAdapter.getItemClicado() != null) {

                    Intent it = new Intent(AdvertenciasVeiculosList.this, AdvertenciasActivity.class);
                    it.putExtra("placa", veiculoTPUSAdapter.getItemClicado().getPlaca());
                    startActivity(it);

                    // Closed right after the start, so Back from the filtered payment list does
                    // not return here.
                    finish();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        listVeiculosAdvertencias.setLayoutManager(layoutManager);
        listVeiculosAdvertencias.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        listVeiculosAdvertencias.setAdapter(veiculoTPUSAdapter);

        filtrar();
    }

    private void filtrar() {
        pDialog = ProgressDialog.show(this, "Consultando notificações", "Por favor, aguarde", true, false);
        // Emptied before the request, so only plates from this response are shown.
        veiculoTPUSAdapter.limpar();

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                final Webservice ws = new Webservice(getApplicationContext());
                // Empty strings for dates, ticket and plate mean no filter, the same form
                // AdvertenciasActivity sends on its first load without a plate.
                final List<Estacionamento> estationamentos = ws.consultarAi("", "", "", "");
                if (estationamentos != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Plates are added one item at a time, in response order; how a
                            // repeated plate is handled is up to addVeiculoByPlaca.
                            if (estationamentos.size() > 0) {
                                for (int i = 0; i < estationamentos.size(); i++) {
                                    veiculoTPUSAdapter.addVeiculoByPlaca(estationamentos.get(i).getPlaca());
                                }
                            } else {
                                // An empty list is not treated as an error: the toast says nothing
                                // was found and the screen closes.
                                Toast.makeText(AdvertenciasVeiculosList.this, "Até o momento, nenhuma TPU encontrada.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            veiculoTPUSAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null list means the query failed; the toast appends the service's
                            // error message, then the screen closes.
                            Toast.makeText(AdvertenciasVeiculosList.this, "Erro ao consultar TPU: " + ws.getMensagemErro(), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }

                // Posted after the result runnable, so the dialog is dismissed after the list
                // updates or after finish() is requested.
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

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
