/*
 * Shows a list of help questions fetched from a web service. onCreate attaches an empty
 * AjudaAdapter to the RecyclerView, wires the back icon and logs an analytics event, then calls
 * loadData. loadData shows a blocking progress dialog and fetches the questions on a worker
 * thread. On the UI thread it appends them to the adapter's list, refreshes the view and dismisses
 * the dialog. pDialog is shared by loadData, its callback and onDestroy.
 */
package com.minenor.app.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.AjudaAdapter;
import com.minenor.app.classes.Ajuda;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class AjudaActivity extends Activity {

    private FirebaseAnalytics firebaseAnalytics;

    private RecyclerView lista;
    private AjudaAdapter ajudaAdapter;
    /**
     * Created by loadData and read later by the worker's UI callback and by onDestroy, so it may
     * still be showing when the screen closes.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajuda);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_ajuda", null);

        lista = findViewById(R.id.lista_ajuda_lista);
        // Starts with no items; its list is filled only by loadData's UI-thread callback.
        ajudaAdapter = new AjudaAdapter();
        lista.setLayoutManager(new LinearLayoutManager(this));
        lista.setAdapter(ajudaAdapter);

        findViewById(R.id.imageView_ajuda_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs after the adapter is attached, so the later notifyDataSetChanged refreshes a
        // RecyclerView that already has this adapter.
        loadData();
    }

    private void loadData() {
        // Indeterminate and not cancelable (true, false), so the user cannot close it while the
        // questions load.
        pDialog = ProgressDialog.show(this, "Carregando", "Por favor, aguarde", true, false );
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                Webservice ws = new Webservice(getApplicationContext());
                // Blocking web service call, kept on this worker thread off the main thread; the
                // result is final so the UI runnables can capture it.
                final List<Ajuda> ajudas = ws.consultarPerguntas();

                AjudaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AjudaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is filled and the RecyclerView told about the new items
                                // only on the UI thread.
                                ajudaAdapter.ajudas.addAll(ajudas);
                                ajudaAdapter.notifyDataSetChanged();
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                    }
                });

            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
