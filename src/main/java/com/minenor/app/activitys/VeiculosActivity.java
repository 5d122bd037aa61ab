/*
 * Lists the user's vehicles in one of two modes, set by the "result" extra. In picker mode, a
 * click returns the vehicle's plate with RESULT_OK; otherwise, a click opens AddVeiculoActivity to
 * edit that vehicle. Each onStart loads the locally stored vehicles on a worker thread and shows
 * them. It then calls Webservice.listarVeiculos and, when that returns true, reads the local list
 * again. The footer opens AddVeiculoActivity for a new vehicle, and a RESULT_OK from that screen
 * triggers the same two-step load.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.adapters.VeiculoAdapter;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class VeiculosActivity extends AppCompatActivity {

    /**
     * Request code whose RESULT_OK reply carries a "placa" extra; the vehicle with that plate is
     * looked up locally and removed from the adapter.
     */
    private final int CHAMADA = 200;
    /**
     * Request code for AddVeiculoActivity, used both when adding and when editing.
     */
    private final int CALL_CADASTRO = 300;

    private FirebaseAnalytics firebaseAnalytics;

    private ImageView img_veiculos_voltar;
    private ConstraintLayout cl_footer;
    private RecyclerView lista_veiculos;
    private VeiculoAdapter veiculoAdapter;
    public boolean result = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veiculos);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_list_veiculos", null);

        Bundle extras = getIntent().getExtras();
        if(extras != null){

            // The extra is read as a String, and Boolean.parseBoolean returns true only for "true"
            // in any letter case, so a missing extra or any other text leaves picker mode off.
            result = Boolean.parseBoolean(extras.getString("result"));
        }

        img_veiculos_voltar = findViewById(R.id.imageView_veiculos_voltar);
        cl_footer = findViewById(R.id.cl_veiculos_footer);
        lista_veiculos = findViewById(R.id.list_veiculos_veiculos);

        img_veiculos_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        veiculoAdapter = new VeiculoAdapter(this);
        veiculoAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                // Picker mode hands back only the plate, under the "placa" key, and closes the
                // list.
                if(result){
                    Intent intent = new Intent();
                    intent.putExtra("placa", veiculoAdapter.getItemClicado().getPlaca());
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // Edit mode passes the whole vehicle as "veiculo", and a RESULT_OK from the
                    // editor reloads the list through onActivityResult.
                    if(veiculoAdapter.getItemClicado() != null) {
                        System.out.println("]]]>>> EDIT VEICULO: " + veiculoAdapter.getItemClicado().getId());
                        Intent intent = new Intent(VeiculosActivity.this, AddVeiculoActivity.class);
                        intent.putExtra("veiculo", veiculoAdapter.getItemClicado());
                        startActivityForResult(intent, CALL_CADASTRO);
                    }
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lista_veiculos.setLayoutManager(linearLayoutManager);
        lista_veiculos.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        lista_veiculos.setAdapter(veiculoAdapter);

        cl_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddVeiculoActivity.class);
                startActivityForResult(intent, CALL_CADASTRO);
            }
        });

    }

    private void carregaVeiculosLocais(){
        new Thread(){
            @Override
            public void run() {
                final ArrayList<Veiculo> veiculos = new Veiculo().getVeiculos(VeiculosActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        veiculoAdapter.setVeiculos(veiculos);
                        veiculoAdapter.notifyDataSetChanged();
                    }
                });

                // Started only after the local list is posted, so local data appears before the
                // remote refresh.
                carregaVeiculos();
            }
        }.start();
    }

    private void carregaVeiculos(){
        new Thread(){
            @Override
            public void run() {
                Webservice webservice = new Webservice(VeiculosActivity.this);
                // On true, the list is refreshed by reading the local store again rather than from
                // a return value. On false, the local list already shown stays as it is.
                if(webservice.listarVeiculos()){

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Veiculo> veiculos = new Veiculo().getVeiculos(VeiculosActivity.this);

                            veiculoAdapter.setVeiculos(veiculos);
                            veiculoAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the local read and the remote refresh are
        // repeated each time.
        carregaVeiculosLocais();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == CHAMADA){
            if(resultCode == RESULT_OK){
                String placa = data.getStringExtra("placa");
                Veiculo veiculo = new Veiculo().getVeiculoByPlaca(this, placa);

                veiculoAdapter.removerVeiculo(veiculo);
            }
        }
        else if(requestCode == CALL_CADASTRO)
        {
            if(resultCode == RESULT_OK){
                // After a successful add or edit, the local-then-remote load runs again. onStart
                // may also run on the same return, which starts a second load.
                carregaVeiculosLocais();
            }
        }
    }
}
