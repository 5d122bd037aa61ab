/*
 * Shows a receipt built from the advertencias list held by Sessao. A background thread reads that
 * list, sums the value of each entry and builds the payment-date line. It then posts to the UI
 * thread, which fills the header views from the first entry and the adapter from all entries. A
 * modal progress dialog is opened before the thread starts and is dismissed by a later post, and
 * onDestroy also closes it if the screen goes away first.
 */
package com.minenor.app.activitys;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.TicketAdvertenciaAdapter;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;

public class TicketAdvertenciaActivity extends AppCompatActivity {

    TextView tv_ticket_adv_cidade, tv_ticket_adv_valor, tv_dt_pagamento_ticket_advs, textView_ticket_cpfcnpj_advs;
    TextView textView_ticket_empresa_advs, textView_ticket_empresa_cnpj_advs;
    ScrollView scrollViewAdvertencias;
    ProgressDialog pDialog;
    TicketAdvertenciaAdapter advertenciaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_advertencia);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        tv_ticket_adv_cidade = findViewById(R.id.tv_ticket_adv_cidade);
        tv_ticket_adv_valor = findViewById(R.id.tv_ticket_adv_valor);
        tv_dt_pagamento_ticket_advs = findViewById(R.id.tv_dt_pagamento_ticket_advs);
        RecyclerView rv_ticket_advs = findViewById(R.id.rv_ticket_advs);

        textView_ticket_cpfcnpj_advs = findViewById(R.id.textView_ticket_cpfcnpj_advs);
        textView_ticket_empresa_advs = findViewById(R.id.textView_ticket_empresa_advs);
        textView_ticket_empresa_cnpj_advs = findViewById(R.id.textView_ticket_empresa_cnpj_advs);

        // The adapter starts empty and loadAdvertencias appends rows to its advertencias list
        // without clearing it, which works because that method is called once, from onCreate.
        advertenciaAdapter = new TicketAdvertenciaAdapter();
        rv_ticket_advs.setLayoutManager(new LinearLayoutManager(this));
        rv_ticket_advs.setAdapter(advertenciaAdapter);

        scrollViewAdvertencias = findViewById(R.id.scrollViewAdvertencias);

        loadAdvertencias();

        findViewById(R.id.iv_ticket_adv_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void loadAdvertencias(){
        // The dialog is indeterminate and not cancelable, so it stays up until the dismiss posted
        // at the end of the worker thread runs.
        pDialog = ProgressDialog.show(this, "Carregando...", "Por favor, aguarde", true, false);

        new Thread(){
            @Override
            public void run() {
                super.run();

                final ArrayList<Estacionamento> advertencias = Sessao.shared(TicketAdvertenciaActivity.this.getApplicationContext()).advertencias;

                // With a null or empty list no view is filled in, but the dismiss posted below
                // still runs, so the dialog does not stay up.
                if(advertencias != null && !advertencias.isEmpty()){
                    final double valorTotal = getValorTotal(advertencias);

                    // The date line uses only the first entry; when its payment hour is null or
                    // empty, Utils.dataHoraHoje() is shown instead.
                    final String dataPagamento = "Data Pagto: " + (advertencias.get(0).getHoraPagamentoAdvertencia() != null && !advertencias.get(0).getHoraPagamentoAdvertencia().isEmpty() ? Utils.formatDataHoraToString(advertencias.get(0).getHoraPagamentoAdvertencia(), "yyyy-MM-dd HH:mm") : Utils.dataHoraHoje());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(advertencias.get(0).getEmpresa() != null) {
                                tv_ticket_adv_cidade.setText(advertencias.get(0).getEmpresa().getApelido());
                            }
                            tv_dt_pagamento_ticket_advs.setText(dataPagamento);

                            // The total is a plain double sum, so values 2.5 and 3.0 give 5.5,
                            // shown as "R$ 5.50". %.2f follows the device locale, so the decimal
                            // separator may be a comma.
                            tv_ticket_adv_valor.setText("R$ " + String.format("%.2f", valorTotal));

                            String cpfCnpj = advertencias.get(0).getCpfCnpj() != null ? advertencias.get(0).getCpfCnpj() : "Não informado";

                            textView_ticket_cpfcnpj_advs.setText(cpfCnpj);

                            // The company name falls back to the app name when there is no company
                            // or it has no name. The CNPJ below falls back to "N/A" only when the
                            // company itself is missing.
                            if(advertencias.get(0).getEmpresa() != null && advertencias.get(0).getEmpresa().getNome() != null) {
                                textView_ticket_empresa_advs.setText(advertencias.get(0).getEmpresa().getNome());
                            }else{
                                textView_ticket_empresa_advs.setText(getResources().getString(R.string.app_name));
                            }

                            if(advertencias.get(0).getEmpresa() != null) {
                                textView_ticket_empresa_cnpj_advs.setText(advertencias.get(0).getEmpresa().getCnpj());
                            }else{
                                textView_ticket_empresa_cnpj_advs.setText("N/A");
                            }

                            advertenciaAdapter.advertencias.addAll(advertencias);
                            advertenciaAdapter.notifyDataSetChanged();
                            // Scrolling is reset after the list grows so the receipt opens at its
                            // top.
                            scrollViewAdvertencias.scrollTo(0, 0);

                        }
                    });
                }

                // This post comes after the fill post, and the UI thread runs posts in order, so
                // the views are filled before the dialog closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * Adds getValor over the whole list; an empty list gives 0.
     */
    private double getValorTotal(ArrayList<Estacionamento> list){
        double valor = 0;
        for(Estacionamento advertencia : list){
            valor += advertencia.getValor();
        }

        return valor;
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
