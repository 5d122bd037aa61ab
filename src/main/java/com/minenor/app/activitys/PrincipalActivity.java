/*
 * Runs the home screen. onCreate wires the menu entries, the horizontal parking carousel and its
 * page indicator, the message list and the tabs. It then asks the server for its time and opens
 * AddInformacoesActivity when the client's CPF/CNPJ or CEP is blank. Each onResume redraws the
 * city, balance, carousel and messages from stored data, then starts a background refresh that
 * redraws the city and carousel again when it ends. A ClockTimerThread bound to the current
 * carousel adapter runs only while the screen is visible. The company and area pickers report back
 * through onActivityResult, matched by their request codes.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.minenor.app.R;
import com.minenor.app.adapters.MensagemAdapter;
import com.minenor.app.adapters.TimerMainMultiplosAdapter;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.ClockTimerThread;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Mensagem;
import com.minenor.app.fragments.EnderecoFragment;
import com.minenor.app.fragments.PerfilFragment;
import com.minenor.app.fragments.SenhaFragment;
import com.minenor.app.layout.RatingDialog;
import com.minenor.app.rest.ParkingWS;
import com.minenor.app.rest.callbacks.ServerTimeCallback;
import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.ServerTime;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.List;

import de.zalrilor.android.library.pageindicatorview.PageIndicatorView;

/**
 * The home: the carousel of active parkings, the entries to the app's screens, the client's data
 * (profile, password, address), the messages and the rating of the app.
 */
public class PrincipalActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These request codes are how onActivityResult tells a picked company from a picked area, so
     * the two values must stay different.
     */
    private static final int ESCOLHER_EMPRESA = 100;
    private static final int ESCOLHER_AREA = 101;

    private Sessao sessao;
    private RecyclerView rv_principal_estacionamentos;
    private PageIndicatorView pg_principal;
    private TimerMainMultiplosAdapter timerAdapter;
    /**
     * Holds the one timer thread that drives the carousel. carregaEstacionamentos replaces it, and
     * onPause stops it and sets it back to null.
     */
    private ClockTimerThread clockTimerThread;
    private MensagemAdapter mensagemAdapter;
    private TextView tv_principal_cidade, tv_principal_saldo;
    /**
     * Limits the rating dialog to one showing per activity instance, although onResume runs many
     * times. As a plain field it is not saved, so a recreated activity starts at false again.
     */
    private boolean avaliacaoMostrada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));
        System.out.println("]]]>>> loading principal");

        sessao = Sessao.shared(this);
        tv_principal_cidade = findViewById(R.id.tv_principal_cidade);
        tv_principal_saldo = findViewById(R.id.tv_principal_saldo);
        pg_principal = findViewById(R.id.pg_principal);

        // onClick dispatches every id in this array. An id added here without a matching case in
        // onClick is clickable but does nothing.
        int[] entradas = {R.id.tv_principal_cidade, R.id.bt_principal_estacionar, R.id.tv_menu_vagas, R.id.tv_menu_veiculos,
                R.id.tv_menu_advertencias, R.id.tv_menu_extrato, R.id.tv_menu_boletos, R.id.tv_menu_pagamentos, R.id.tv_menu_cupons,
                R.id.tv_menu_convide, R.id.tv_menu_areas, R.id.tv_menu_informacoes, R.id.tv_menu_alertas, R.id.tv_menu_ajuda};
        for (int id : entradas) {
            findViewById(id).setOnClickListener(this);
        }

        // Carrossel dos estacionamentos ativos: uma página por placa/área
        rv_principal_estacionamentos = findViewById(R.id.rv_principal_estacionamentos);
        rv_principal_estacionamentos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper makes the carousel come to rest on a whole page, so the scroll listener
        // below can read the current page from the first fully visible item.
        new PagerSnapHelper().attachToRecyclerView(rv_principal_estacionamentos);
        rv_principal_estacionamentos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This returns -1 when no item is fully visible, for example with an empty
                    // carousel; the guard then leaves the indicator alone.
                    int pagina = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (pagina >= 0) pg_principal.setCurrentPage(pagina, true);
                }
            }
        });

        mensagemAdapter = new MensagemAdapter();
        // The adapter records the tapped message before running this callback, and getItemClicado
        // hands it back.
        mensagemAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                abrirMensagem(mensagemAdapter.getItemClicado());
            }
        });
        RecyclerView rv_principal_mensagens = findViewById(R.id.rv_principal_mensagens);
        rv_principal_mensagens.setLayoutManager(new LinearLayoutManager(this));
        rv_principal_mensagens.setAdapter(mensagemAdapter);

        configuraAbas();

        // The message id arrives as a string, so it is compared with String.valueOf of each stored
        // id. Every stored message that matches is opened.
        String mensagemId = getIntent().getStringExtra("mensagemId");
        if (mensagemId != null) {
            for (Mensagem mensagem : new Mensagem().getMensagens(this)) {
                if (String.valueOf(mensagem.getId()).equals(mensagemId)) abrirMensagem(mensagem);
            }
        }

        Cliente cliente = sessao.getCliente();
        // The request is asynchronous and nothing in this method waits for it. Only a non-null
        // result is stored in the session; on failure the code just logs.
        new ParkingWS(getString(R.string.url_webservice), sessao.getCodigoDispositivo(), sessao.getChave())
                .getServerTime(this, cliente.getEmail(), cliente.getToken(), new ServerTimeCallback() {
                    @Override
                    public void onSuccess(ServerTime serverTime) {
                        if (serverTime != null) sessao.setServerTime(serverTime);
                    }

                    @Override
                    public void onError(Error error) {
                        System.out.println("]]]>>> server time indisponível");
                    }
                });

        // Sem CPF ou endereço, o cadastro é completado antes de usar o app
        boolean semCpf = cliente.getCpfCnpj() == null || cliente.getCpfCnpj().isEmpty();
        boolean semEndereco = cliente.getCep() == null || cliente.getCep().isEmpty();
        // tipoInfo names what is missing: "ambas" when both are blank, "cpf" when only the
        // CPF/CNPJ is blank, "endereco" when only the CEP is blank. For example, a filled CPF and
        // an empty CEP gives "endereco". The home is not finished, so it stays underneath.
        if (semCpf || semEndereco) {
            startActivity(new Intent(this, AddInformacoesActivity.class)
                    .putExtra("tipoInfo", semCpf && semEndereco ? "ambas" : semCpf ? "cpf" : "endereco"));
        }
    }

    /**
     * Tab 0 shows the home scroll view. Tabs 1 to 3 hide it and put a fresh fragment into the
     * content frame each time they are selected. Reselecting the current tab does nothing.
     */
    private void configuraAbas() {
        TabLayout tl_principal = findViewById(R.id.tl_principal);
        // The order of these titles must match the positions in the switch below: 0 home, 1
        // profile, 2 password, 3 address.
        for (String titulo : new String[]{"Início", "Perfil", "Senha", "Endereço"}) {
            tl_principal.addTab(tl_principal.newTab().setText(titulo));
        }
        tl_principal.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Staying null means the home tab was chosen; the two visibility lines below
                // depend on this.
                Fragment fragment = null;
                switch (tab.getPosition()) {
                    case 1:
                        fragment = new PerfilFragment();
                        break;
                    case 2:
                        fragment = new SenhaFragment();
                        break;
                    case 3:
                        fragment = new EnderecoFragment(true);
                        break;
                    default:
                        break;
                }
                findViewById(R.id.sv_principal_inicio).setVisibility(fragment == null ? View.VISIBLE : View.GONE);
                findViewById(R.id.fl_principal_conteudo).setVisibility(fragment == null ? View.GONE : View.VISIBLE);
                if (fragment != null) {
                    // replace keeps at most one fragment in the frame. No back-stack entry is
                    // added, so Back does not step between tabs.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_principal_conteudo, fragment).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored data is drawn first, so the screen fills right away. atualizaDados then refreshes
        // from the server and draws city and carousel a second time.
        atualizaEmpresa();
        carregaEstacionamentos();
        carregaMensagens();
        atualizaDados();

        // Avaliação do app pendente
        if (!avaliacaoMostrada && sessao.perguntas != null && !sessao.perguntas.isEmpty()) {
            avaliacaoMostrada = true;
            new RatingDialog(this).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // setRodar(false) signals the timer to stop. Dropping the reference lets
        // carregaEstacionamentos in the next onResume start a fresh thread.
        if (clockTimerThread != null) {
            clockTimerThread.setRodar(false);
            clockTimerThread = null;
        }
    }

    private void atualizaEmpresa() {
        Empresa empresa = sessao.getEmpresa();
        // A company with a null code means none is chosen, and the city and balance labels keep
        // their previous text.
        if (empresa.getCodigoEmpresa() != null) {
            tv_principal_cidade.setText(empresa.getApelido());
            // The balance comes from getTotalSaldo for the company's apelido and is formatted by
            // convertDoubleToReais after the "Saldo: " prefix.
            tv_principal_saldo.setText("Saldo: " + Utils.getInstance().convertDoubleToReais(
                    empresa.getTotalSaldo(this, empresa.getApelido())));
        }
    }

    /**
     * Refreshes balances and vehicles from the server, then the city and the carousel.
     */
    private void atualizaDados() {
        // Both server calls run off the UI thread, one after the other. Only after both return is
        // the screen redrawn, on the UI thread.
        new Thread() {
            @Override
            public void run() {
                Webservice ws = new Webservice(PrincipalActivity.this);
                ws.listarEmpresas();
                ws.listarVeiculos();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This skips the redraw when the activity is already closing by the time
                        // the calls return.
                        if (!isFinishing()) {
                            atualizaEmpresa();
                            carregaEstacionamentos();
                        }
                    }
                });
            }
        }.start();
    }

    private void carregaEstacionamentos() {
        // The old timer is stopped first so that two threads never tick the carousel at the same
        // time.
        if (clockTimerThread != null) clockTimerThread.setRodar(false);

        // A new adapter is built on every call instead of updating the old one, so the click
        // callback below reads the adapter that is current.
        timerAdapter = new TimerMainMultiplosAdapter(this);
        timerAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                // The tapped page's parkings go to TicketActivity as "estacionamentos", which that
                // screen reads as an ArrayList<Estacionamento>.
                startActivity(new Intent(PrincipalActivity.this, TicketActivity.class)
                        .putExtra("estacionamentos", timerAdapter.getEstacionamentosClicados()));
            }
        });
        Empresa empresa = sessao.getEmpresa();
        if (empresa.getCodigoEmpresa() != null) {
            List<Estacionamento> estacionamentos = new Estacionamento().getEstacionamentos(this, empresa.getCodigoEmpresa());
            for (Estacionamento estacionamento : estacionamentos) {
                // Only parkings for which obterDiferencaDeHoras of the exit time is positive get a
                // page; the others are left out.
                if (Utils.obterDiferencaDeHoras(estacionamento.getHoraSaida()) > 0) timerAdapter.adicionarEstacionamento(estacionamento, this);
            }
        }
        rv_principal_estacionamentos.setAdapter(timerAdapter);
        // The "no parkings" text shows only when the adapter ended up with zero pages.
        findViewById(R.id.tv_principal_sem_estacionamentos).setVisibility(timerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // The page count follows the new adapter. The indicator jumps to page 0 without animation
        // because a new adapter starts at its first item.
        pg_principal.setPageCount(timerAdapter.getItemCount());
        pg_principal.setCurrentPage(0, false);

        // The thread gets the list view, the adapter and the indicator; onPause and the next call
        // to this method stop it.
        clockTimerThread = new ClockTimerThread(this, rv_principal_estacionamentos, timerAdapter, pg_principal);
        clockTimerThread.start();
    }

    private void carregaMensagens() {
        // Clearing before refilling keeps repeated onResume calls from duplicating messages.
        mensagemAdapter.mensagens.clear();
        mensagemAdapter.mensagens.addAll(new Mensagem().getMensagens(this));
        mensagemAdapter.notifyDataSetChanged();
        findViewById(R.id.tv_principal_mensagens).setVisibility(mensagemAdapter.mensagens.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void abrirMensagem(Mensagem mensagem) {
        // Status 1 is written before MensagemActivity opens, so the next carregaMensagens reads
        // this message back with that status.
        mensagem.atualizaStatus(this, 1);
        startActivity(new Intent(this, MensagemActivity.class).putExtra("mensagem", mensagem));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_principal_cidade:
                // The picked company comes back as the "empresa" extra under ESCOLHER_EMPRESA.
                startActivityForResult(new Intent(this, ListagemEmpresasActivity.class), ESCOLHER_EMPRESA);
                break;
            case R.id.bt_principal_estacionar:
                startActivity(new Intent(this, EstacionarActivity.class));
                break;
            case R.id.tv_menu_vagas:
                startActivity(new Intent(this, VagasLivresActivity.class));
                break;
            case R.id.tv_menu_veiculos:
                startActivity(new Intent(this, VeiculosActivity.class));
                break;
            case R.id.tv_menu_advertencias:
                startActivity(new Intent(this, AdvertenciasVeiculosList.class));
                break;
            case R.id.tv_menu_extrato:
                startActivity(new Intent(this, ExtratoActivity.class));
                break;
            case R.id.tv_menu_boletos:
                startActivity(new Intent(this, BoletosActivity.class));
                break;
            case R.id.tv_menu_pagamentos:
                startActivity(new Intent(this, MeiosPagamentoActivity.class));
                break;
            case R.id.tv_menu_cupons:
                startActivity(new Intent(this, CuponsActivity.class));
                break;
            case R.id.tv_menu_convide:
                startActivity(new Intent(this, ConvideAmigosActivity.class));
                break;
            case R.id.tv_menu_areas:
                // The picked area comes back as the "area" extra under ESCOLHER_AREA.
                startActivityForResult(new Intent(this, AreasActivity.class), ESCOLHER_AREA);
                break;
            case R.id.tv_menu_informacoes:
                startActivity(new Intent(this, InformacoesActivity.class));
                break;
            case R.id.tv_menu_alertas:
                startActivity(new Intent(this, ConfiguracoesActivity.class));
                break;
            case R.id.tv_menu_ajuda:
                startActivity(new Intent(this, AjudaActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == ESCOLHER_EMPRESA) {
            // A cidade escolhida passa a ser a da sessão
            Empresa empresa = (Empresa) data.getSerializableExtra("empresa");
            // The company is saved locally only when no stored company with that apelido has a
            // code.
            if (new Empresa().getEmpresaByApelido(this, empresa.getApelido()).getCodigoEmpresa() == null) {
                empresa.salvar(this);
            }
            // The choice is kept as the client's "empresa" preference, by apelido. Then the labels
            // are redrawn and a server refresh starts.
            sessao.getCliente().salvarPreferencia(empresa.getApelido(), "empresa", this);
            atualizaEmpresa();
            atualizaDados();
        } else if (requestCode == ESCOLHER_AREA) {
            // As vagas livres da área escolhida
            Area area = (Area) data.getSerializableExtra("area");
            // The map opens for the picked area's code with gps false.
            startActivity(new Intent(this, MapsActivity.class).putExtra("codigoArea", area.getCodigoArea()).putExtra("gps", false));
        }
    }
}
