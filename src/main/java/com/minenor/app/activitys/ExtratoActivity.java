/*
 * Shows a timeline of movements fetched from the webservice for a chosen date range, and opens the
 * parking tickets behind some of them. onCreate binds the views through inicializarVariaveis and
 * attaches the adapter. Each period choice in onClick builds a start and end timestamp and passes
 * them to filtrar. filtrar stores the range in dataInicial and dataFinal, fetches on a worker
 * thread, and updates the list on the UI thread. Tapping an ESTACIONAMENTO or QUITACAO AI item
 * calls consultaMovimentacao, which fetches that movement's tickets and opens either
 * TicketAdvertenciaActivity or TicketActivity.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.ExtratoTimeLineAdapter;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.InformacoesAdicionais;
import com.minenor.app.classes.Movimentacao;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ExtratoActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView lista_extrato;
    private ArrayList<Movimentacao> movimentacoes;
    private Button bt_extrato_periodo_dia, bt_extrato_periodo_mes, bt_extrato_periodo_ano, bt_extrato_periodo_personalizado, bt_extrato_filtrar;
    private ConstraintLayout cl_extrato_periodo_personalizado, cl_extrato_footer;
    private ImageView header_voltar, iv_extrato_search_data_personalizado;
    private ProgressBar pb_extrato, pb_extrato_all;
    private ExtratoTimeLineAdapter extratoTimeLineAdapter;
    private EditText et_extrato_data_inicio, et_extrato_data_termino;
    private TextView tv_extrato_contador_de_movimentacoes, tv_extrato_valor_total, tv_extrato_valor_utilizado, tv_extrato_ver_mais;

    private InformacoesAdicionais informacoesAdicionais;

    /**
     * Range of the latest filtrar call, as the full strings sent to the webservice with the time
     * appended. Worker replies compare their own range against these and are dropped on a
     * mismatch.
     */
    private String dataInicial, dataFinal;
    private int offset = 0;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs an analytics event with no parameters each time the screen is created.
        firebaseAnalytics.logEvent("acess_extrato", null);

        inicializarVariaveis();

        // The custom-range fields, list spinner, filter button and footer all start hidden.
        // Nothing is loaded until a period is chosen.
        cl_extrato_periodo_personalizado.setVisibility(View.GONE);

        pb_extrato.setVisibility(View.GONE);

        bt_extrato_filtrar.setVisibility(View.GONE);

        cl_extrato_footer.setVisibility(View.GONE);

        extratoTimeLineAdapter = new ExtratoTimeLineAdapter();
        // The adapter receives this runnable. Its body is posted with runOnUiThread, so the
        // clicked item is read and consultaMovimentacao shows its spinner on the UI thread,
        // whatever thread calls run.
        extratoTimeLineAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("]]]>>> CLICK ITEM!!");

                        final Movimentacao movItem = extratoTimeLineAdapter.getItemClicado();

                        // Only descriptions equal to ESTACIONAMENTO or QUITACAO AI, ignoring case,
                        // open tickets. For example, "estacionamento" passes, while any other
                        // text, a null item, or a null or empty description does nothing.
                        if (movItem == null || movItem.getDescricao() == null || movItem.getDescricao().isEmpty() || (!movItem.getDescricao().equalsIgnoreCase("ESTACIONAMENTO") && !movItem.getDescricao().equalsIgnoreCase("QUITACAO AI"))) {
                            System.out.println("]]]>>> SEM CLICK!");
                        } else {
                            System.out.println("]]]>>>  movItem.getId() = " + movItem.getId());
                            consultaMovimentacao(movItem);
                        }
                    }
                });
            }
        });

        // Tells RecyclerView that changes to the adapter's contents do not change the list view's
        // own size.
        lista_extrato.setHasFixedSize(true);
        lista_extrato.setLayoutManager(new LinearLayoutManager(this));
        lista_extrato.setAdapter(extratoTimeLineAdapter);

        movimentacoes = new ArrayList<>();

    }

    /**
     * Must run after setContentView, because every findViewById here searches the inflated layout
     * and onCreate uses these fields right after. The header back icon, the four period buttons
     * and the search icon all route their clicks to onClick by id.
     */
    private void inicializarVariaveis() {

        header_voltar = findViewById(R.id.imageView_extrato_header_voltar);

        lista_extrato = findViewById(R.id.list_extrato);

        cl_extrato_periodo_personalizado = findViewById(R.id.cl_extrato_periodo_personalizado);

        bt_extrato_periodo_dia = findViewById(R.id.bt_extrato_periodo_dia);
        bt_extrato_periodo_mes = findViewById(R.id.bt_extrato_periodo_mes);
        bt_extrato_periodo_ano = findViewById(R.id.bt_extrato_periodo_ano);
        bt_extrato_periodo_personalizado = findViewById(R.id.bt_extrato_periodo_personalizado);

        et_extrato_data_inicio = findViewById(R.id.et_extrato_data_inicio);
        et_extrato_data_termino = findViewById(R.id.et_extrato_data_termino);

        iv_extrato_search_data_personalizado = findViewById(R.id.iv_extrato_search_data_personalizado);

        pb_extrato = findViewById(R.id.pb_extrato);
        pb_extrato_all = findViewById(R.id.pb_extrato_all);

        cl_extrato_footer = findViewById(R.id.cl_extrato_footer);
        bt_extrato_filtrar = findViewById(R.id.bt_extrato_filtrar);

        header_voltar.setOnClickListener(this);

        bt_extrato_periodo_dia.setOnClickListener(this);
        bt_extrato_periodo_mes.setOnClickListener(this);
        bt_extrato_periodo_ano.setOnClickListener(this);
        bt_extrato_periodo_personalizado.setOnClickListener(this);

        iv_extrato_search_data_personalizado.setOnClickListener(this);

        // Each date field gets the ##/##/#### mask, so a complete entry is 8 digits plus two
        // slashes, 10 characters. onClick checks for exactly that length before searching.
        et_extrato_data_inicio.addTextChangedListener(Utils.MaskEditUtil.mask(et_extrato_data_inicio, "##/##/####"));
        et_extrato_data_termino.addTextChangedListener(Utils.MaskEditUtil.mask(et_extrato_data_termino, "##/##/####"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_extrato_header_voltar:
                onBackPressed();
                break;
            case R.id.bt_extrato_periodo_dia:
                // Resets all four buttons and hides the custom fields first, so only the button
                // set right after ends up highlighted.
                setButtonsNotClicked();
                bt_extrato_periodo_dia.setBackgroundResource(R.drawable.button_selected);
                String data = Utils.getInstance().getDataAtual();
                offset = 0;
                // Today's range uses the same date at both ends. For a date X it sends "X
                // 00:00:00" to "X 23:59:59".
                filtrar(data + " 00:00:00", data + " 23:59:59");
                break;
            case R.id.bt_extrato_periodo_mes:
                setButtonsNotClicked();
                bt_extrato_periodo_mes.setBackgroundResource(R.drawable.button_selected);
                offset = 0;
                // Runs from the start date Utils returns for "mes" up to the end of today. The
                // "ano" case below does the same with Utils' yearly start date.
                filtrar(Utils.getInstance().getDataInicial("mes") + " 00:00:00", Utils.getInstance().getDataAtual() + " 23:59:59");
                break;
            case R.id.bt_extrato_periodo_ano:
                setButtonsNotClicked();
                bt_extrato_periodo_ano.setBackgroundResource(R.drawable.button_selected);
                offset = 0;
                filtrar(Utils.getInstance().getDataInicial("ano") + " 00:00:00", Utils.getInstance().getDataAtual() + " 23:59:59");
                break;
            case R.id.bt_extrato_periodo_personalizado:
                setButtonsNotClicked();
                bt_extrato_periodo_personalizado.setBackgroundResource(R.drawable.button_selected);
                // Only reveals the date fields. The search itself starts when the search icon is
                // tapped.
                cl_extrato_periodo_personalizado.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_extrato_search_data_personalizado:

                String data_inicio = et_extrato_data_inicio.getText().toString();
                String data_termino = et_extrato_data_termino.getText().toString();

                // Both masked fields must be complete, at 10 characters each. A shorter entry in
                // either one shows a toast and fetches nothing.
                if (data_inicio.length() == 10 && data_termino.length() == 10) {
                    // Each typed date goes through Utils' parse and format pair before the
                    // day-start and day-end times are appended.
                    String formatedDateI = Utils.getInstance().convertDateToString(Utils.getInstance().convertStringToDate(data_inicio));
                    String formatedDateF = Utils.getInstance().convertDateToString(Utils.getInstance().convertStringToDate(data_termino));
                    offset = 0;
                    filtrar(formatedDateI + " 00:00:00", formatedDateF + " 23:59:59");
                    // Hides the soft keyboard that was open for typing the dates.
                    Utils.hideKeyboard(this);
                } else {
                    Toast.makeText(this, "Período inválido!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_extrato_filtrar:
                // Brings the four period buttons back and hides the filter button.
                bt_extrato_periodo_dia.setVisibility(View.VISIBLE);
                bt_extrato_periodo_mes.setVisibility(View.VISIBLE);
                bt_extrato_periodo_ano.setVisibility(View.VISIBLE);
                bt_extrato_periodo_personalizado.setVisibility(View.VISIBLE);
                bt_extrato_filtrar.setVisibility(View.GONE);

                break;
        }
    }

    private void setButtonsNotClicked() {
        cl_extrato_periodo_personalizado.setVisibility(View.GONE);
        bt_extrato_periodo_dia.setBackgroundResource(R.drawable.button_not_selected);
        bt_extrato_periodo_mes.setBackgroundResource(R.drawable.button_not_selected);
        bt_extrato_periodo_ano.setBackgroundResource(R.drawable.button_not_selected);
        bt_extrato_periodo_personalizado.setBackgroundResource(R.drawable.button_not_selected);
    }

    /**
     * Stores the range before starting the thread, so the UI-thread checks below can compare each
     * reply against the latest request. Every call starts its own thread, so several fetches may
     * be in flight at once. The list stays invisible and the spinner visible until a matching
     * reply arrives.
     */
    private void filtrar(final String dataInicial, final String dataFinal) {

        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;

        System.out.println("]]]>>> EXTRATO: " + dataInicial + " to " + dataFinal);

        lista_extrato.setVisibility(View.INVISIBLE);
        pb_extrato.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                super.run();
                Webservice webservice = new Webservice(getApplicationContext());
                // Runs on this worker thread, off the UI thread. A null result is handled as a
                // failure, and any non-null list, even an empty one, as a success.
                final ArrayList<Movimentacao> reqMovimentacoes = webservice.extrato(dataInicial, dataFinal);

                if (reqMovimentacoes != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply for a period that is no longer the chosen one is dropped.
                            if (!dataInicial.equals(ExtratoActivity.this.dataInicial) || !dataFinal.equals(ExtratoActivity.this.dataFinal)) return;
                            // The adapter now holds the reply list, and the size checks below read
                            // the adapter's own list.
                            extratoTimeLineAdapter.setMovimentacoes(reqMovimentacoes);
                            System.out.println("]]]>>> extratoTimeLineAdapter.movimentacoes.size() = " + extratoTimeLineAdapter.movimentacoes.size());

                            // An empty reply shows a toast and hides the footer. It still replaces
                            // and redraws the list, so movements from an earlier period are
                            // cleared.
                            if (extratoTimeLineAdapter.movimentacoes.size() <= 0) {
                                Toast.makeText(ExtratoActivity.this, "Nenhuma transação foi realizada neste período!", Toast.LENGTH_SHORT).show();

                                cl_extrato_footer.setVisibility(View.GONE);

                            }

                            // Needed after setMovimentacoes so the RecyclerView rebinds its rows
                            // to the new list.
                            extratoTimeLineAdapter.notifyDataSetChanged();

                            lista_extrato.setVisibility(View.VISIBLE);
                            pb_extrato.setVisibility(View.GONE);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!dataInicial.equals(ExtratoActivity.this.dataInicial) || !dataFinal.equals(ExtratoActivity.this.dataFinal)) return;
                            Toast.makeText(ExtratoActivity.this, "Erro ao realizar consulta!", Toast.LENGTH_SHORT).show();
                            // The list shown before the request comes back in place of the spinner.
                            lista_extrato.setVisibility(View.VISIBLE);
                            pb_extrato.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Shows the full-screen spinner, then fetches the tickets for the movement's id and empresa on
     * a worker thread. A null or empty result only hides the spinner. Otherwise the first ticket
     * decides which screen opens, and every UI change is posted back to the UI thread.
     */
    private void consultaMovimentacao(final Movimentacao movimentacao) {

        pb_extrato_all.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Webservice webservice = new Webservice(getApplicationContext());
                final ArrayList<Estacionamento> estacionamentos = webservice.consultarTicketsByMovimentacao(movimentacao.getId(), movimentacao.getEmpresa());

                if (estacionamentos != null && estacionamentos.size() > 0) {

                    // Only element 0 is checked. If the first ticket has advertencia 2, the whole
                    // list goes to the warning screen, even when later tickets have 0. A null
                    // advertencia counts the same as 0.
                    if (estacionamentos.get(0).getAdvertencia() != null && estacionamentos.get(0).getAdvertencia() > 0) {
                        Sessao.shared(getApplicationContext()).advertencias.clear();
                        // The result reaches TicketAdvertenciaActivity through the shared Sessao
                        // object rather than as an intent extra.
                        Sessao.shared(getApplicationContext()).advertencias = estacionamentos;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(ExtratoActivity.this, TicketAdvertenciaActivity.class));
                                pb_extrato_all.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pb_extrato_all.setVisibility(View.GONE);
                                // The list travels as an intent extra through ArrayList's
                                // Serializable form, so each Estacionamento in it must be
                                // serializable at runtime.
                                startActivity(new Intent(ExtratoActivity.this, TicketActivity.class).putExtra("estacionamentos", estacionamentos).putExtra("header", false));
                            }
                        });
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_extrato_all.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }
}
