/*
 * Lets the user pick a vehicle type and returns it to the calling activity. onStart reloads the
 * types from TipoVeiculo into the adapter. A row click puts the clicked item in the result Intent
 * as "tipoVeiculo", sets RESULT_OK and finishes. The back image behaves like the system back
 * button, which leaves without setting a result.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.adapters.TiposVeiculosAdapter;
import com.minenor.app.classes.TipoVeiculo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class TiposVeiculoActivity extends AppCompatActivity {

    private FirebaseAnalytics firebaseAnalytics;

    private RecyclerView lista_tiposveiculos;
    private TiposVeiculosAdapter tiposveiculosAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipos_veiculo);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_list_tipos_de_veiculo", null);

        lista_tiposveiculos = findViewById(R.id.lista_tiposveiculos);

        ImageView img_tiposveiculos_voltar = findViewById(R.id.imageView_tiposveiculos_voltar);
        img_tiposveiculos_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tiposveiculosAdapter = new TiposVeiculosAdapter();
        // Callers read the chosen type from the result Intent under the "tipoVeiculo" key.
        tiposveiculosAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("tipoVeiculo", tiposveiculosAdapter.getItemClicado());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lista_tiposveiculos.setLayoutManager(linearLayoutManager);
        lista_tiposveiculos.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        lista_tiposveiculos.setAdapter(tiposveiculosAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refreshes the list each time the screen becomes
        // visible again.
        carregarTipos();
    }

    private void carregarTipos(){
        List<TipoVeiculo> veiculos = new TipoVeiculo().getTiposVeiculo(this);

        // The list is cleared first because onStart can run many times; without this, each return
        // to the screen would append the same types again.
        tiposveiculosAdapter.tipos.clear();
        for(TipoVeiculo tipoVeiculo : veiculos){
            tiposveiculosAdapter.tipos.add(tipoVeiculo);
        }

        tiposveiculosAdapter.notifyDataSetChanged();
    }
}
