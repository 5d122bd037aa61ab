/*
 * Lists pending items fetched with consultarAi, lets the user narrow them by day, month, year, a
 * custom date range or ticket number, and pays either one clicked item or the whole list. Every
 * search goes through filtrar, which calls the web service on a background thread and posts the
 * results back to the main thread into the adapter's public estacionamentos list. Both the footer
 * and a row click lead to quitar, which checks the company balance and asks for confirmation
 * before quitarAll sends the payment. When the launching intent carries a plate, every search is
 * restricted to it and four views are hidden.
 */
package com.minenor.app.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.AdvertenciasAdapter;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AdvertenciasActivity extends AppCompatActivity implements View.OnClickListener {

    private ConstraintLayout cl_footer_advertencias, cl_advertencia_veiculo,
            cl_advertencias_periodo_personalizado;
    private Button bt_advertencias_periodo_dia, bt_advertencias_periodo_mes, bt_advertencias_periodo_ano,
            bt_advertencias_periodo_personalizado;
    private TextView tv_advertencias_count_total, tv_advertencia_titulo_veiculo;
    private EditText et_advertencias_data_inicio, et_advertencias_data_termino, et_advertencias_nro_ticket;
    private ProgressBar pb_advertencias;
    private RecyclerView list_advertencias;
    private CardView cardView_listagem_advertencias_veiculo;
    private AdvertenciasAdapter advertenciasAdapter;
    private FirebaseAnalytics firebaseAnalytics;
    private ProgressDialog pDialog;
    /**
     * Plate filter passed to every search; an empty string means no vehicle filter, and it is only
     * replaced when the intent carries a "placa" extra.
     */
    private String placa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listagem_advertencias);

        placa = "";

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(AdvertenciasActivity.this);
        // Records one analytics event, with no parameters, each time the screen is created.
        firebaseAnalytics.logEvent("acess_quitacao_advertencias", null);

        // Must run after setContentView, since it looks every view up in that layout, and before
        // the visibility calls below, which would otherwise hit null fields.
        inicializaVariaveis();

        // Starts with the optional panels, the footer and the progress bar hidden; filtrar and the
        // period buttons reveal them as needed.
        tv_advertencia_titulo_veiculo.setVisibility(View.GONE);
        cardView_listagem_advertencias_veiculo.setVisibility(View.GONE);
        cl_advertencias_periodo_personalizado.setVisibility(View.GONE);
        cl_footer_advertencias.setVisibility(View.GONE);
        pb_advertencias.setVisibility(View.GONE);

        advertenciasAdapter = new AdvertenciasAdapter();
        // A row click wraps just the clicked item in a one-element list so it takes the same
        // quitar path as the footer, which passes the whole list.
        advertenciasAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                List<Estacionamento> estacionamentos = new ArrayList<>();
                estacionamentos.add(advertenciasAdapter.getItemClicado());
                quitar(estacionamentos);
            }
        });

        list_advertencias.setHasFixedSize(true);
        list_advertencias.setLayoutManager(new LinearLayoutManager(this));
        list_advertencias.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        list_advertencias.setAdapter(advertenciasAdapter);

        // When opened with a plate, as the vehicle list screen does, the screen filters by it and
        // hides four views that this mode does not use.
        final Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("placa")) {
            placa = extras.getString("placa");

            findViewById(R.id.textView8).setVisibility(View.GONE);
            findViewById(R.id.linearLayout7).setVisibility(View.GONE);
            findViewById(R.id.textView61).setVisibility(View.GONE);
            findViewById(R.id.tv_advertencias_count_total_resultado).setVisibility(View.GONE);
        }

        // The first load has no date range and no ticket: empty strings, so the query carries only
        // the plate, or nothing at all when placa is empty.
        filtrar("", "", placa);
    }

    /**
     * Binds every view field and registers this activity as the click listener for the back arrow,
     * the custom-search icon, the footer, the vehicle row and the four period buttons; onClick
     * tells them apart by id.
     */
    private void inicializaVariaveis() {
        tv_advertencia_titulo_veiculo = findViewById(R.id.tv_advertencia_titulo_veiculo);
        cl_footer_advertencias = findViewById(R.id.cl_footer_advertencias);
        cl_advertencia_veiculo = findViewById(R.id.cl_advertencia_veiculo);
        cardView_listagem_advertencias_veiculo = findViewById(R.id.cardView_listagem_advertencias_veiculo);
        bt_advertencias_periodo_dia = findViewById(R.id.bt_advertencias_periodo_dia);
        bt_advertencias_periodo_mes = findViewById(R.id.bt_advertencias_periodo_mes);
        bt_advertencias_periodo_ano = findViewById(R.id.bt_advertencias_periodo_ano);
        bt_advertencias_periodo_personalizado = findViewById(R.id.bt_advertencias_periodo_personalizado);
        et_advertencias_data_inicio = findViewById(R.id.et_advertencias_data_inicio);
        et_advertencias_data_termino = findViewById(R.id.et_advertencias_data_termino);
        et_advertencias_nro_ticket = findViewById(R.id.et_advertencias_nro_ticket);
        cl_advertencias_periodo_personalizado = findViewById(R.id.cl_advertencias_periodo_personalizado);
        pb_advertencias = findViewById(R.id.pb_advertencias);
        list_advertencias = findViewById(R.id.list_advertencias);
        tv_advertencias_count_total = findViewById(R.id.tv_advertencias_count_total_resultado);

        findViewById(R.id.imageView_listagem_advertencias_header_voltar).setOnClickListener(this);
        findViewById(R.id.iv_advertencia_search_data_personalizado).setOnClickListener(this);
        cl_footer_advertencias.setOnClickListener(this);
        cl_advertencia_veiculo.setOnClickListener(this);
        bt_advertencias_periodo_dia.setOnClickListener(this);
        bt_advertencias_periodo_mes.setOnClickListener(this);
        bt_advertencias_periodo_ano.setOnClickListener(this);
        bt_advertencias_periodo_personalizado.setOnClickListener(this);

        // Input masks: dates are typed as ten characters with two slashes and the ticket as up to
        // seven digits; the search branch relies on these lengths.
        et_advertencias_data_inicio.addTextChangedListener(Utils.MaskEditUtil.mask(et_advertencias_data_inicio,
                "##/##/####"));
        et_advertencias_data_termino.addTextChangedListener(Utils.MaskEditUtil.mask(et_advertencias_data_termino,
                "##/##/####"));
        et_advertencias_nro_ticket.addTextChangedListener(Utils.MaskEditUtil.mask(et_advertencias_nro_ticket,
                "#######"));
    }

    @Override
    public void onClick(View v) {
        String dataInicio, dataFim, nroTicket;

        switch (v.getId()) {
            case R.id.imageView_listagem_advertencias_header_voltar:
                onBackPressed();
                break;
            case R.id.cl_footer_advertencias:
                // The footer is only made visible when the last search returned at least one row,
                // so this pays the whole non-empty list shown.
                quitar(advertenciasAdapter.estacionamentos);
                break;
            // Each period button first resets all buttons, then marks itself; times are appended
            // so the range covers whole days, e.g. today 00:00:00 to today 23:59:59.
            case R.id.bt_advertencias_periodo_dia:
                setButtonsNotClicked();
                bt_advertencias_periodo_dia.setBackgroundResource(R.drawable.button_selected);

                dataInicio = Utils.getInstance().getDataAtual();
                dataFim = dataInicio;

                filtrar(dataInicio + " 00:00:00", dataFim + " 23:59:59", placa);
                break;
            case R.id.bt_advertencias_periodo_mes:
                setButtonsNotClicked();
                bt_advertencias_periodo_mes.setBackgroundResource(R.drawable.button_selected);

                // Month and year ranges run from the start date that Utils computes for that
                // period up to today.
                dataInicio = Utils.getInstance().getDataInicial("mes");
                dataFim = Utils.getInstance().getDataAtual();

                filtrar(dataInicio + " 00:00:00", dataFim + " 23:59:59", placa);
                break;
            case R.id.bt_advertencias_periodo_ano:
                setButtonsNotClicked();
                bt_advertencias_periodo_ano.setBackgroundResource(R.drawable.button_selected);

                dataInicio = Utils.getInstance().getDataInicial("ano");
                dataFim = Utils.getInstance().getDataAtual();

                filtrar(dataInicio + " 00:00:00", dataFim + " 23:59:59", placa);
                break;
            // The custom button only opens the date and ticket panel; the search itself runs when
            // the search icon in that panel is tapped.
            case R.id.bt_advertencias_periodo_personalizado:
                setButtonsNotClicked();
                bt_advertencias_periodo_personalizado.setBackgroundResource(R.drawable.button_selected);

                // Shown after setButtonsNotClicked, which hides this panel, so the order of these
                // calls matters.
                cl_advertencias_periodo_personalizado.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_advertencia_search_data_personalizado:
                dataInicio = et_advertencias_data_inicio.getText().toString();
                dataFim = et_advertencias_data_termino.getText().toString();
                nroTicket = et_advertencias_nro_ticket.getText().toString();

                // If either field is complete at ten characters, both go through isValidDate, and
                // one invalid value stops the search with a toast; otherwise both dates are
                // cleared and only the ticket and plate filter.
                if (dataInicio.length() == 10 || dataFim.length() == 10) {

                    if (!Utils.isValidDate(dataInicio) || !Utils.isValidDate(dataFim)) {
                        Toast.makeText(this, "Datas inválidas!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Parsed and re-formatted with Utils, so the service receives the format
                    // produced by convertDateToString rather than the typed text.
                    dataInicio = Utils.getInstance().convertDateToString(Utils.getInstance().convertStringToDate(
                            dataInicio));
                    dataFim = Utils.getInstance().convertDateToString(Utils.getInstance().convertStringToDate(dataFim));
                } else {
                    dataInicio = "";
                    dataFim = "";
                }

                Utils.hideKeyboard(this);

                // Suffixes are added only to non-empty dates, keeping the empty string as the "no
                // date" marker that filtrar's message logic checks.
                if (!dataInicio.isEmpty()) {
                    dataInicio += (" 00:00:00");
                }
                if (!dataFim.isEmpty()) {
                    dataFim += (" 23:59:59");
                }
                // A partly typed ticket is rejected, e.g. "12345" (5 < 7 digits); an empty one
                // means no ticket filter.
                if (!nroTicket.isEmpty() && nroTicket.length() < 7) {
                    Toast.makeText(this, "Número do Ticket inválido!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Unlike the period buttons, this uses the four-argument overload and passes the
                // typed ticket.
                filtrar(dataInicio, dataFim, nroTicket, placa);

                break;
        }
    }

    /**
     * Returns the four period buttons to their unselected background and hides the custom-range
     * panel; callers then highlight one button.
     */
    private void setButtonsNotClicked() {

        cl_advertencias_periodo_personalizado.setVisibility(View.GONE);
        bt_advertencias_periodo_dia.setBackgroundResource(R.drawable.button_not_selected);
        bt_advertencias_periodo_mes.setBackgroundResource(R.drawable.button_not_selected);
        bt_advertencias_periodo_ano.setBackgroundResource(R.drawable.button_not_selected);
        bt_advertencias_periodo_personalizado.setBackgroundResource(R.drawable.button_not_selected);

    }

    /**
     * Runs one search: the UI enters a loading state on the main thread, consultarAi runs on a new
     * thread, and each later UI change is posted back with runOnUiThread. A null result counts as
     * a failure and only shows a toast; any list, even an empty one, replaces the adapter
     * contents.
     */
    private void filtrar(final String dataInicial, final String dataFinal, final String nroTicket, final String placa) {
        cl_footer_advertencias.setVisibility(View.GONE);
        pb_advertencias.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while loading; it is
        // made visible again only on a non-null result.
        list_advertencias.setVisibility(View.INVISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                final Webservice ws = new Webservice(getApplicationContext());

                final List<Estacionamento> estacionamentos = ws.consultarAi(dataInicial, dataFinal, nroTicket, placa);
                if (estacionamentos != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The contents are replaced in place because the adapter reads this
                            // same list; notifyDataSetChanged below must follow for the rows to
                            // redraw.
                            advertenciasAdapter.estacionamentos.clear();
                            advertenciasAdapter.estacionamentos.addAll(estacionamentos);

                            tv_advertencias_count_total.setText(String.valueOf(advertenciasAdapter.estacionamentos.size()));

                            // The footer returns only for a non-empty result, so an empty search
                            // leaves nothing to pay.
                            if (advertenciasAdapter.estacionamentos.size() > 0) {
                                cl_footer_advertencias.setVisibility(View.VISIBLE);
                            } else {
                                String empresa = Sessao.shared(AdvertenciasActivity.this).getCliente().getPreferencia("empresa", getApplicationContext());

                                String mensagem;
                                // The message depends on the filters used: no dates and no ticket
                                // gives the "you have none" text, dates without a ticket the "this
                                // period" text, and any ticket the "these parameters" text.
                                if (dataInicial.isEmpty() && dataFinal.isEmpty()) {
                                    if (nroTicket.isEmpty()) {
                                        mensagem = "Você não possui advertências em " + empresa;
                                    } else {
                                        mensagem = "Não há advertências em " + empresa + " para estes parâmetros";
                                    }
                                } else {
                                    if (nroTicket.isEmpty()) {
                                        mensagem = "Não há advertências em " + empresa + " para este período";
                                    } else {
                                        mensagem = "Não há advertências em " + empresa + " para estes parâmetros";
                                    }
                                }

                                Toast.makeText(AdvertenciasActivity.this, mensagem, Toast.LENGTH_SHORT).show();
                            }

                            advertenciasAdapter.notifyDataSetChanged();
                            list_advertencias.setVisibility(View.VISIBLE);

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdvertenciasActivity.this, "Erro ao consultar TPU's", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Posted last, so on the main thread it runs after the result or error runnable
                // above and hides the progress bar in both cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_advertencias.setVisibility(View.GONE);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Overload with no ticket filter; its third argument is the plate, not a ticket.
     */
    private void filtrar(String dataInicial, String dataFinal, String placa) {
        filtrar(dataInicial, dataFinal, "", placa);
    }

    /**
     * Reads the company's stored balance and compares it with the sum of the items. A negative
     * remainder shows an alert whose OK closes the screen; otherwise a confirmation dialog with
     * the three amounts calls quitarAll on SIM.
     */
    private void quitar(final List<Estacionamento> estacionamentos) {
        String empresa = Sessao.shared(this).getCliente().getPreferencia("empresa", this);
        double saldoEmpresa = new Empresa().getTotalSaldo(this, empresa);

        double valorTotal = countValorTotal(estacionamentos);

        // Example: a balance of 20.00 with items of 7.50 and 5.00 gives a 12.50 total and a 7.50
        // future balance, so confirmation is shown; with a balance of 10.00 the future balance is
        // -2.50 and payment is refused.
        double saldoEmpresaFuturo = saldoEmpresa - valorTotal;

        if (saldoEmpresaFuturo < 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Saldo insuficiente")
                    .setMessage("Você não possui saldo suficiente para realizar essa operação. Adicione saldo para prosseguir!")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            // %.2f uses the device's default locale, so the decimal separator shown may be a
            // comma.
            String saldoAtual = (String.format("%.2f", saldoEmpresa));
            String valorTotalQuitado = String.format("%.2f", valorTotal);
            String novoSaldo = String.format("%.2f", saldoEmpresaFuturo);

            new AlertDialog.Builder(this)
                    .setTitle("Confirmação de pagamento")
                    .setMessage("Saldo Atual: " + saldoAtual + "\n" +
                            "Valor total da(s) TPU(s): " + valorTotalQuitado + "\n" +
                            "Saldo Futuro: " + novoSaldo + "\n\n" +
                            "Quitar TPU(s)?")
                    .setCancelable(true)
                    .setNegativeButton("CANCELAR", null)
                    .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitarAll(estacionamentos);
                        }
                    })
                    .show();
        }
    }

    /**
     * Sums getValor over the list; an empty list gives 0.0. quitarAll also uses it for the amount
     * deducted locally.
     */
    private Double countValorTotal(List<Estacionamento> estacionamentos) {
        Double valorTotal = 0.0;
        for (Estacionamento estacionamento : estacionamentos) {
            valorTotal += estacionamento.getValor();
        }

        return valorTotal;
    }

    /**
     * Sends one payment request for all given items on a background thread while a non-cancelable
     * progress dialog blocks the screen. On success it updates the local balance, the counter and
     * the session list, then opens TicketAdvertenciaActivity.
     */
    private void quitarAll(final List<Estacionamento> estacionamentos) {
        pDialog = ProgressDialog.show(this, "Quitando advertências", "Por favor, aguarde", true, false);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                final Webservice ws = new Webservice(getApplicationContext());

                // The payload is an xml root holding an ais element with one ai element per item,
                // each carrying ticket, placa and valor; values are appended as plain text, so
                // valor uses Java's default number text, not the %.2f form from the dialog.
                StringBuilder xml = new StringBuilder("<xml><ais>");
                for (Estacionamento estacionamento : estacionamentos) {
                    xml.append("<ai>")
                            .append("<ticket>")
                            .append(estacionamento.getNroTicket())
                            .append("</ticket>")
                            .append("<placa>")
                            .append(estacionamento.getPlaca())
                            .append("</placa>")
                            .append("<valor>")
                            .append(estacionamento.getValor())
                            .append("</valor>")
                            .append("</ai>");
                }
                xml.append("</ais></xml>");

                if (ws.quitarAi(xml.toString())) {
                    // The local balance is reduced only after the service accepts the payment, and
                    // by the same total shown in the confirmation dialog.
                    Sessao.shared(getApplicationContext()).getEmpresa().reduzSaldo(getApplicationContext(),
                            countValorTotal(estacionamentos));

                    // The stored quantidadesAi preference must hold an integer string for
                    // parseInt; it is lowered by the number of items paid and floored at zero,
                    // e.g. 3 stored and 5 paid gives 0.
                    int quantidadesAi = Integer.parseInt(Sessao.shared(getApplicationContext())
                            .getCliente()
                            .getPreferencia("quantidadesAi", getApplicationContext()));
                    quantidadesAi -= estacionamentos.size();
                    if (quantidadesAi < 0) {
                        quantidadesAi = 0;
                    }
                    System.out.println("]]]>>> QTD AI: " + Integer.valueOf(Sessao.shared(getApplicationContext())
                            .getCliente()
                            .getPreferencia("quantidadesAi", getApplicationContext())));
                    System.out.println("]]]>>> QTD AI PAGA: " + estacionamentos.size());
                    System.out.println("]]]>>> QTD AI NOVO: " + quantidadesAi);
                    Sessao.shared(getApplicationContext())
                            .getCliente()
                            .salvarPreferencia(Integer.toString(quantidadesAi), "quantidadesAi",
                                    getApplicationContext());

                    // The session's advertencias list is cleared and refilled with exactly the
                    // items just paid, before the next screen is started.
                    Sessao.shared(getApplicationContext()).advertencias.clear();

                    // When the sync response has multas, the first one's cpfCnpj is copied onto
                    // every paid item; otherwise the items keep their own value.
                    if (ws.getSincronizacao() != null && ws.getSincronizacao().getMultas() != null && ws.getSincronizacao().getMultas().size() > 0) {
                        System.out.println("]]]>>> Ok, temos multas: " + ws.getSincronizacao().getMultas().get(0).getCpfCnpj());
                        for (int i = 0; i < estacionamentos.size(); i++) {
                            estacionamentos.get(i).setCpfCnpj(ws.getSincronizacao().getMultas().get(0).getCpfCnpj());
                        }
                    } else {
                        System.out.println("]]]>>> sem multas!");
                    }

                    Sessao.shared(getApplicationContext()).advertencias.addAll(estacionamentos);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent it = new Intent(AdvertenciasActivity.this, TicketAdvertenciaActivity.class);
                            startActivity(it);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An alert appears only when both the error code and the message are
                            // set; otherwise a failure only closes the progress dialog.
                            if (ws.getCodigoErro() != null && ws.getMensagemErro() != null) {
                                Utils.alerta(AdvertenciasActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                            }
                        }
                    });
                }

                // Posted after the success or failure runnable, so on success finish() has already
                // been requested when the dialog is dismissed.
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
