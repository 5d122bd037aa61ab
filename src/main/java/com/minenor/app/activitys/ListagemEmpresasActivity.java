/*
 * Fetches the list of available companies from the web service and shows it so the user can pick
 * one, which is handed back to the calling screen. onCreate builds the adapter and gives it a
 * click Runnable. That Runnable returns the adapter's clicked item as the "empresa" extra with
 * RESULT_OK and closes the screen. onStart calls initEmpresas every time the screen becomes
 * visible. initEmpresas does the network call on a worker thread and posts every view change back
 * to the UI thread.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.adapters.EmpresasAdapter;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ListagemEmpresasActivity extends AppCompatActivity implements View.OnClickListener {


    private EmpresasAdapter empresasAdapter;
    private ProgressBar pb_list_empresas;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listagem_empresas);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_list_empresas" ,null);
        findViewById(R.id.iv_list_citys_back).setOnClickListener(this);

        pb_list_empresas = findViewById(R.id.pb_list_empresas);
        empresasAdapter = new EmpresasAdapter();
        // The clicked item is read from the adapter when the Runnable runs, not when it is
        // created, so it reflects the row just tapped.
        empresasAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent();
                it.putExtra("empresa",empresasAdapter.getItemClicado());
                setResult(RESULT_OK, it);
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.list_empresas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        recyclerView.setAdapter(empresasAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_list_citys_back:{
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen from another one reloads the list.
        initEmpresas();
    }

    private void initEmpresas(){
        pb_list_empresas.setVisibility(View.VISIBLE);
        new Thread(){
            @Override
            public void run() {
                super.run();
                Webservice wb = new Webservice(getApplicationContext());
                // This call runs off the main thread; a null result counts as a connection failure
                // and leaves the current rows in place.
                final List empresas = wb.listarEmpresasDisponiveis();
                if(empresas != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before adding replaces the rows, so repeated onStart
                            // reloads never duplicate entries; the adapter list is only touched on
                            // the UI thread.
                            empresasAdapter.empresas.clear();
                            empresasAdapter.empresas.addAll(empresas);
                            empresasAdapter.notifyDataSetChanged();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ListagemEmpresasActivity.this, "Verifique sua conexão!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Posted on both outcomes and after the data or toast Runnable, so the spinner
                // hides only once that work has been queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_list_empresas.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }
}
