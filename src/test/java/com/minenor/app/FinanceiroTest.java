/*
 * Runs the app's money screens end to end under Robolectric, against a backend the tests control
 * through the Backend and backend.Backend helpers. Each test starts from the home screen that
 * entrar reaches after a real login. It moves between screens by clicking views, and tocar, abrir
 * and devolver build each started activity and hand results back, since Robolectric does not do
 * this on its own. Balances are checked on two sides: saldoNoServidor reads the backend's account
 * records and saldoLocal reads the app's stored company. The tests share the app, home and ws
 * fields, and some also set the static backend.Financeiro.aprovarCartoes switch.
 */
package com.minenor.app;

import static com.minenor.app.CuponsTest.abrir;
import static com.minenor.app.CuponsTest.linha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.activitys.AddCreditosActivity;
import com.minenor.app.activitys.BoletoActivity;
import com.minenor.app.activitys.BoletosActivity;
import com.minenor.app.activitys.CartaoDebitoViewActivity;
import com.minenor.app.activitys.CuponsActivity;
import com.minenor.app.activitys.ExtratoActivity;
import com.minenor.app.activitys.ListagemCartoesActivity;
import com.minenor.app.activitys.LoginActivity;
import com.minenor.app.activitys.MeiosPagamentoActivity;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.activitys.TicketActivity;
import com.minenor.app.activitys.TicketAdvertenciaActivity;
import com.minenor.app.activitys.ccactivity.CheckOutActivity;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Boleto;
import com.minenor.app.classes.Cartao;
import com.minenor.app.classes.Compra;
import com.minenor.app.classes.Cupom;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Movimentacao;
import com.minenor.app.classes.Tabela;
import com.minenor.app.classes.TipoVeiculo;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Money (J34-J43, J58): statement, slips, buying credits, cards, 3-D Secure, box checkout, from the home. */
@RunWith(RobolectricTestRunner.class)
public class FinanceiroTest {
    /**
     * Set fresh in entrar before each test; ws stays logged in, so tests can call the server
     * directly alongside the UI.
     */
    private Application app;
    private PrincipalActivity home;
    private Webservice ws;

    @Before
    public void entrar() {
        // The order matters: the backend and Firebase are started and a request key is generated
        // before ws.login, and the login must succeed before LoginActivity is built, so that the
        // login screen leads to PrincipalActivity, which abrir returns.
        Backend.iniciar();
        app = RuntimeEnvironment.getApplication();
        Backend.iniciarFirebase(app);
        Sessao.shared(app).geraChaveRequest();
        ws = new Webservice(app);
        assertTrue(ws.login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        home = abrir(login, PrincipalActivity.class);
    }

    /**
     * Drains every intent already started from tela, so the wait below can only be met by the
     * activity this click starts; a stale intent from an earlier navigation would otherwise end
     * the wait at once and the wrong screen could be built.
     */
    private static <T extends Activity> T tocar(Activity tela, View view, Class<T> classe) {
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        view.performClick();
        Backend.esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        return abrir(tela, classe);
    }

    private static <T extends Activity> T tocar(Activity tela, int id, Class<T> classe) {
        // The id is looked up in tela's own layout; an id missing there gives null and the click
        // throws NullPointerException.
        return tocar(tela, tela.findViewById(id), classe);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void devolver(Activity tela, Activity filha) {
        // Waits until the child calls finish, then passes the child's starting intent with its
        // result code and data to tela, so tela's onActivityResult sees what the child set.
        Backend.esperar(filha::isFinishing);
        shadowOf(tela).receiveResult(filha.getIntent(), shadowOf(filha).getResultCode(), shadowOf(filha).getResultIntent());
    }

    private static String texto(View raiz, int id) {
        // The cast throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    private static void esperarToast(String texto) {
        // Only the latest toast is compared, so a later toast hides an earlier one; callers must
        // wait before anything else can show a toast.
        Backend.esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String tituloDoErro() {
        // Waits for a dialog whose title begins with "Erro" and returns the whole title, for
        // example "Erro CAR.02", so callers can check the exact code.
        Backend.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Erro"));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** The balance the stand-in keeps for Ana in Vila Serena. */
    private static double saldoNoServidor() {
        // Looks up the account by Backend.EMAIL in the "contas" list and reads its "saldos" entry
        // under the key "1"; the tests start this balance at 50.
        Map<String, Object> conta = backend.Backend.achar(backend.Backend.lista("contas"), "email", Backend.EMAIL);
        return backend.Backend.num(backend.Backend.mapa(conta, "saldos"), "1");
    }

    private double saldoLocal() {
        // Asks the session's company for its total balance under its own apelido, that is, the
        // value the app itself shows.
        Empresa empresa = Sessao.shared(app).getEmpresa();
        return empresa.getTotalSaldo(app, empresa.getApelido());
    }

    /** The bank's notice (GET), as the bank would send it. */
    private String get(String caminho) throws Exception {
        // The path is appended to the url_webservice resource, and the whole body is read as
        // UTF-8; try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(app.getString(R.string.url_webservice) + caminho).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private Estacionamento estacionar() {
        // Parks vehicle ABC1D23 as a CARRO in the company's first area with the first table for
        // that type and area, passing "101" and null; get(0) throws if the session has no area or
        // table.
        Empresa empresa = Sessao.shared(app).getEmpresa();
        Veiculo veiculo = new Veiculo().getVeiculoByPlaca(app, "ABC1D23");
        Area area = new Area().getAreasByEmpresa(app, empresa.getCodigoEmpresa()).get(0);
        TipoVeiculo carro = new TipoVeiculo().getTipoVeiculoByDescricao("CARRO", app);
        Tabela tabela = new Tabela().getTabelas(app, carro.getCodigoTipoVeiculo(), area.getCodigoArea()).get(0);
        return ws.estacionar(area, carro, veiculo, tabela, "101", null);
    }

    /** Live threads of Volley's dispatchers: each request queue starts five. */
    private static long despachantesVolley() {
        // Counts by class name prefix, so any thread class in Volley's package is included.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    private static int filtrar(ExtratoActivity extrato, int botao) {
        // Clicks the period button, waits until the progress bar is GONE, then returns the row
        // count the adapter now holds.
        extrato.findViewById(botao).performClick();
        Backend.esperar(() -> extrato.findViewById(R.id.pb_extrato).getVisibility() == View.GONE);
        return ((RecyclerView) extrato.findViewById(R.id.list_extrato)).getAdapter().getItemCount();
    }

    @Test
    public void extratoPorDiaMesAnoEPeriodoEOsTicketsDeUmMovimento() {
        ExtratoActivity extrato = tocar(home, R.id.tv_menu_extrato, ExtratoActivity.class);
        Backend.semServidor(() -> filtrar(extrato, R.id.bt_extrato_periodo_dia));
        assertEquals("Erro ao realizar consulta!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, extrato.findViewById(R.id.list_extrato).getVisibility());
        assertEquals(0, filtrar(extrato, R.id.bt_extrato_periodo_dia));
        assertEquals("Nenhuma transação foi realizada neste período!", ShadowToast.getTextOfLatestToast());

        // Parking and then settling warning 9000004 for the same plate add two movements, so day,
        // month and year each list 2 rows: row 0 is the payment and row 1 the parking.
        estacionar();
        assertTrue(ws.quitarAi("<xml><ais><ai><ticket>9000004</ticket><placa>ABC1D23</placa><valor>20.0</valor></ai></ais></xml>"));
        RecyclerView lista = extrato.findViewById(R.id.list_extrato);
        assertEquals(2, filtrar(extrato, R.id.bt_extrato_periodo_dia));
        assertEquals(2, filtrar(extrato, R.id.bt_extrato_periodo_mes));
        assertEquals(2, filtrar(extrato, R.id.bt_extrato_periodo_ano));
        View pagamento = linha(lista, 0);
        assertEquals("QUITAÇÃO DE AI", texto(pagamento, R.id.txtTipo));
        assertEquals("ABC1D23", texto(pagamento, R.id.txtPlaca));
        View parking = linha(lista, 1);
        assertEquals("ESTACIONAMENTO", texto(parking, R.id.txtTipo));
        // The balance column is formatted with a decimal comma, so the check looks for 48,50 and
        // not 48.50.
        assertTrue(texto(parking, R.id.txtSaldo).contains("48,50"));

        // The custom range is typed as digits with no separators; the search icon runs the query,
        // which yields one credit purchase row.
        extrato.findViewById(R.id.bt_extrato_periodo_personalizado).performClick();
        ((EditText) extrato.findViewById(R.id.et_extrato_data_inicio)).setText("01012025");
        ((EditText) extrato.findViewById(R.id.et_extrato_data_termino)).setText("31012025");
        assertEquals(1, filtrar(extrato, R.id.iv_extrato_search_data_personalizado));
        assertEquals("COMPRA DE CRÉDITOS", texto(linha(lista, 0), R.id.txtTipo));

        // The day filter runs again to restore both rows before tapping them: the parking row
        // opens TicketActivity with its header hidden and one ticket, and the payment row opens
        // TicketAdvertenciaActivity.
        assertEquals(2, filtrar(extrato, R.id.bt_extrato_periodo_dia));
        TicketActivity tickets = tocar(extrato, linha(lista, 1).findViewById(R.id.cl_extrato_timeline_item), TicketActivity.class);
        assertEquals(View.GONE, tickets.findViewById(R.id.tv_ticket_header).getVisibility());
        assertEquals(1, ((RecyclerView) tickets.findViewById(R.id.rv_tickets)).getAdapter().getItemCount());
        tocar(extrato, linha(lista, 0).findViewById(R.id.cl_extrato_timeline_item), TicketAdvertenciaActivity.class);
        // The session's first warning is the one settled above, so its ticket number matches the
        // one sent to quitarAi.
        assertEquals("9000004", Sessao.shared(app).advertencias.get(0).getNroTicket());
    }

    @Test
    public void cartoesResumoAdicionarExcluirEEscolher() {
        // The summary on the payments screen counts the cards already stored for the account: one,
        // ending 1111.
        MeiosPagamentoActivity meios = tocar(home, R.id.tv_menu_pagamentos, MeiosPagamentoActivity.class);
        assertEquals("1 cartão adicionado", texto(meios.getWindow().getDecorView(), R.id.textView_numero_cartao_item));
        ListagemCartoesActivity cartoes = tocar(meios, R.id.cardView_list_listagem_cartoes_item, ListagemCartoesActivity.class);
        RecyclerView lista = cartoes.findViewById(R.id.list_cartoes_cartoes);
        Backend.esperar(() -> lista.getAdapter().getItemCount() == 1);
        assertEquals("°°°° 1111", texto(linha(lista, 0), R.id.textView_numero_cartao_item));

        CheckOutActivity novo = tocar(cartoes, R.id.cl_add_card_footer, CheckOutActivity.class);
        ((EditText) novo.findViewById(R.id.et_checkout_numero)).setText("4111111111111112");
        ((EditText) novo.findViewById(R.id.et_checkout_nome)).setText("ANA SOUZA");
        ((EditText) novo.findViewById(R.id.et_checkout_validade)).setText("122030");
        ((EditText) novo.findViewById(R.id.et_checkout_cvv)).setText("123");
        // The first number is refused with dialog code CAR.02 and the screen stays open; the
        // second number, typed with spaces, is accepted and returned to the list as a second row.
        novo.findViewById(R.id.bt_checkout_salvar).performClick();
        assertEquals("Erro CAR.02", tituloDoErro());
        ((EditText) novo.findViewById(R.id.et_checkout_numero)).setText("5555 5555 5555 4444");
        novo.findViewById(R.id.bt_checkout_salvar).performClick();
        devolver(cartoes, novo);
        Backend.esperar(() -> lista.getAdapter().getItemCount() == 2);
        assertEquals("°°°° 4444", texto(linha(lista, 1), R.id.textView_numero_cartao_item));
        ImageView logo = linha(lista, 1).findViewById(R.id.imageView_bandeira_cartao_item);
        // The row's logo must come from the mastercard drawable resource, so the brand is worked
        // out from the new number.
        assertEquals(R.drawable.bandeira_cartao_mastercard_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // Deletes row 0 and confirms with the positive button of the latest appcompat dialog; both
        // the failing and the working attempt below use it.
        Runnable excluir = () -> {
            linha(lista, 0).findViewById(R.id.image_delete_cartao_item).performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        };
        // A removal the server can't confirm keeps the card and says so.
        Backend.semServidor(() -> {
            excluir.run();
            Backend.esperar(() -> "Erro WS.01".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        });
        // After the WS.01 error the list still holds both cards.
        assertEquals(2, lista.getAdapter().getItemCount());

        // With the server back, the same steps remove card 1111: the list drops to one row, the
        // app's local card store is empty, and the server account keeps only the card ending 4444.
        excluir.run();
        esperarToast("Cartão removido com sucesso");
        assertEquals(1, lista.getAdapter().getItemCount());
        assertTrue(new Cartao().getCartoes(app).isEmpty());
        Map<String, Object> conta = backend.Backend.achar(backend.Backend.lista("contas"), "email", Backend.EMAIL);
        assertEquals(List.of("4444"), List.of(backend.Backend.lista(conta, "cartoes").stream().map(c -> c.get("ultimosDigitos")).toArray()));

        // Tapping a row picks that card: the list finishes with RESULT_OK and puts the Cartao in
        // the "cartao" extra.
        linha(lista, 0).findViewById(R.id.cl_list_cards_iten).performClick();
        Backend.esperar(cartoes::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cartoes).getResultCode());
        assertEquals("4444", ((Cartao) shadowOf(cartoes).getResultIntent().getSerializableExtra("cartao")).getUltimosDigitos());
    }

    /** From the slips' footer to the purchase screen, with the active payment types listed (rest/). */
    private AddCreditosActivity comprarCreditos(String valor, int tipo) {
        // Opening the purchase screen from the slips' footer finishes the slips screen, which is
        // why the boleto test later builds a fresh BoletosActivity.
        BoletosActivity boletos = tocar(home, R.id.tv_menu_boletos, BoletosActivity.class);
        AddCreditosActivity compra = tocar(boletos, R.id.cl_creditos_boletos_footer, AddCreditosActivity.class);
        assertTrue(boletos.isFinishing());
        RadioGroup tipos = compra.findViewById(R.id.rg_add_creditos_pagamento);
        // The radio buttons are filled in once the payment types arrive, so the value and choice
        // are set only after all four exist; tipo is a button id, where 1 is labelled "Cartão de
        // crédito" and the debit, slip and Pix tests pass 2, 3 and 4.
        Backend.esperar(() -> tipos.getChildCount() == 4);
        ((EditText) compra.findViewById(R.id.et_add_creditos_valor)).setText(valor);
        tipos.check(tipo);
        return compra;
    }

    private static void escolherCartao(AddCreditosActivity compra) {
        // The account holds one card, so row 0 is the VISA ending 1111 that the label then shows.
        ListagemCartoesActivity cartoes = tocar(compra, R.id.tv_add_creditos_cartao, ListagemCartoesActivity.class);
        RecyclerView lista = cartoes.findViewById(R.id.list_cartoes_cartoes);
        Backend.esperar(() -> lista.getAdapter().getItemCount() == 1);
        linha(lista, 0).findViewById(R.id.cl_list_cards_iten).performClick();
        devolver(compra, cartoes);
        assertEquals("VISA final 1111", texto(compra.getWindow().getDecorView(), R.id.tv_add_creditos_cartao));
    }

    @Test
    public void compraPorCartaoDeCreditoComCupomCreditaSaldoEExtrato() {
        // The coupon is saved through ws before the UI opens, so the coupon list opened from the
        // purchase has exactly one entry.
        assertTrue(ws.salvarCupom("BEMVINDO10"));
        AddCreditosActivity compra = comprarCreditos("20", 1);
        assertEquals("Cartão de crédito", ((TextView) compra.findViewById(1)).getText().toString());
        compra.findViewById(R.id.bt_add_creditos_comprar).performClick();
        // Buying with no card chosen only shows a toast and sends nothing.
        assertEquals("Por favor selecione um cartão!", ShadowToast.getTextOfLatestToast());
        escolherCartao(compra);
        CuponsActivity cupons = tocar(compra, R.id.tv_add_creditos_cupom, CuponsActivity.class);
        assertTrue(cupons.getIntent().getBooleanExtra("isCredito", false));
        Backend.esperar(() -> CuponsTest.aba(cupons, 0).getAdapter().getItemCount() == 1);
        linha(CuponsTest.aba(cupons, 0), 0).findViewById(R.id.cl_cupom_item).performClick();
        devolver(compra, cupons);
        assertEquals("Cupom BEMVINDO10", texto(compra.getWindow().getDecorView(), R.id.tv_add_creditos_cupom));

        // The card processor refuses unless approving is switched on.
        compra.findViewById(R.id.bt_add_creditos_comprar).performClick();
        // The first attempt is refused while the switch is off, and the local balance stays at 50.
        Backend.esperar(() -> "Compra não aprovada".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(50.0, saldoLocal(), 0.001);
        backend.Financeiro.aprovarCartoes = true;
        compra.findViewById(R.id.bt_add_creditos_comprar).performClick();
        esperarToast("Créditos adicionados com sucesso");
        assertTrue(compra.isFinishing());
        // Worked numbers: 50 at the start, plus 20 bought, plus 10 from the coupon gives 80, both
        // locally and on the server.
        assertEquals(80.0, saldoLocal(), 0.001);
        assertEquals(80.0, saldoNoServidor(), 0.001);
        // The coupon is used up, and the statement lists the BONUS row before the 20.00 purchase.
        assertTrue(new Cupom().getCuponsDisponiveis(app).isEmpty());
        List<Movimentacao> extrato = ws.extrato("", "");
        assertEquals("BONUS", extrato.get(0).getDescricao());
        assertEquals("COMPRA DE CREDITOS", extrato.get(1).getDescricao());
        assertEquals(20.0, extrato.get(1).getValor(), 0.001);
    }

    @Test
    public void boletoPendenteListadoAbertoESoCreditadoQuandoPago() throws Exception {
        BoletosActivity vazia = tocar(home, R.id.tv_menu_boletos, BoletosActivity.class);
        // With no slips the counter reads 0/0.
        Backend.esperar(() -> "0/0".equals(texto(vazia.getWindow().getDecorView(), R.id.textView_num_total_boletos)));
        assertEquals("Você não possui boletos pendentes", texto(vazia.getWindow().getDecorView(), R.id.textView_num_boletos));

        AddCreditosActivity compra = comprarCreditos("30", 3);
        compra.findViewById(R.id.bt_add_creditos_comprar).performClick();
        // A slip purchase does not credit at once: the screen moves on to the slips list, which
        // shows 1/1 pending while both balances stay at 50.
        esperarToast("Boleto gerado: os créditos entram após o pagamento");
        BoletosActivity boletos = abrir(compra, BoletosActivity.class);
        View tela = boletos.getWindow().getDecorView();
        Backend.esperar(() -> "1/1".equals(texto(tela, R.id.textView_num_total_boletos)));
        assertEquals("Você possui 1 boleto pendente", texto(tela, R.id.textView_num_boletos));
        View linha = linha(boletos.findViewById(R.id.list_boletos_boletos), 0);
        assertEquals("Pendente", texto(linha, R.id.textView_status_boleto_item));
        assertEquals(50.0, saldoNoServidor(), 0.001);
        assertEquals(50.0, saldoLocal(), 0.001);

        // The pending slip is also fetched through ws so its linhaDigitavel and nossoNumero can be
        // checked against what the screen does.
        Boleto pendente = ws.consultarBoletos("a").get(0);
        BoletoActivity boleto = tocar(boletos, linha.findViewById(R.id.cl_boleto_item), BoletoActivity.class);
        boleto.findViewById(R.id.cl_copy_code_boleto).performClick();
        assertEquals("Código copiado!", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pendente.getLinhaDigitavel(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        boleto.findViewById(R.id.cl_download_boleto).performClick();
        // Download writes boleto.pdf to the cache directory and opens it with ACTION_VIEW through
        // the app's FileProvider authority; the file must start with the %PDF header.
        Backend.esperar(() -> shadowOf(boleto).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(boleto).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("com.minenor.app.fileprovider", pdf.getData().getAuthority());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(app.getCacheDir(), "boleto.pdf").toPath()), "US-ASCII").startsWith("%PDF"));

        // Confirming payment with the slip's nossoNumero credits 30, taking the server from 50 to
        // 80.
        assertTrue(get("confirmarPagamento?nossoNumero=" + pendente.getNossoNumero()).contains("30.00 creditados"));
        assertEquals(80.0, saldoNoServidor(), 0.001);
        BoletosActivity depois = tocar(home, R.id.tv_menu_boletos, BoletosActivity.class);
        // The counter goes from 1/1 to 0/1, and tapping the paid slip only shows a toast instead
        // of opening it.
        Backend.esperar(() -> "0/1".equals(texto(depois.getWindow().getDecorView(), R.id.textView_num_total_boletos)));
        linha(depois.findViewById(R.id.list_boletos_boletos), 0).findViewById(R.id.cl_boleto_item).performClick();
        esperarToast("Boleto pago");
    }

    @Test
    public void compraPorPixMostraOQrCodeECreditaQuandoPago() throws Exception {
        AddCreditosActivity compra = comprarCreditos("2", 4);
        compra.findViewById(R.id.bt_add_creditos_comprar).performClick();
        // A value of 2 is refused with dialog code APP.70 and no purchase is made.
        assertEquals("Erro APP.70", tituloDoErro());
        ((EditText) compra.findViewById(R.id.et_add_creditos_valor)).setText("15");
        compra.findViewById(R.id.bt_add_creditos_comprar).performClick();
        // A value of 15 shows the Pix panel with a QR bitmap and a non-empty code text, while the
        // server balance stays at 50 until payment.
        Backend.esperar(() -> compra.findViewById(R.id.ll_add_creditos_pix).getVisibility() == View.VISIBLE);
        assertNotNull(((BitmapDrawable) ((ImageView) compra.findViewById(R.id.iv_add_creditos_pix)).getDrawable()).getBitmap());
        List<Map<String, Object>> pendentes = backend.Backend.lista("compras");
        assertTrue(!texto(compra.getWindow().getDecorView(), R.id.tv_add_creditos_pix).isEmpty());
        assertEquals(50.0, saldoNoServidor(), 0.001);

        get("confirmarPagamento?pix=" + pendentes.get(0).get("paymentId"));
        assertEquals(65.0, saldoNoServidor(), 0.001);
    }

    @Test
    public void compraPorDebitoAutenticadaNaPaginaDoBancoVoltaAoApp() throws Exception {
        backend.Financeiro.aprovarCartoes = true;
        AddCreditosActivity compra = comprarCreditos("25", 2);
        escolherCartao(compra);
        compra.findViewById(R.id.bt_add_creditos_comprar).performClick();
        // A debit purchase opens the bank screen with the Compra in its intent, and its WebView
        // loads that purchase's authentication URL.
        Backend.esperar(() -> shadowOf(compra).peekNextStartedActivity() != null);
        CartaoDebitoViewActivity banco = abrir(compra, CartaoDebitoViewActivity.class);
        Compra pendente = (Compra) banco.getIntent().getSerializableExtra("compra");
        WebView pagina = banco.findViewById(R.id.wv_debit_card_view);
        assertEquals(pendente.getUrlAutenticacao(), shadowOf(pagina).getLastLoadedUrl());

        // The page's button, then the page loads and the app's script is injected.
        get(pendente.getUrlAutenticacao().substring(app.getString(R.string.url_webservice).length()) + "&autorizar=1");
        // onPageFinished is called by hand, and the client answers by loading a javascript: URL.
        shadowOf(pagina).getWebViewClient().onPageFinished(pagina, pendente.getUrlAutenticacao() + "&autorizar=1");
        String injetado = shadowOf(pagina).getLastLoadedUrl();
        assertTrue(injetado.startsWith("javascript:"));
        // The script arrives Base64-encoded inside atob('...'); the regex pulls out that argument
        // and flag 0 decodes it with Base64.DEFAULT.
        String script = new String(android.util.Base64.decode(injetado.replaceAll(".*atob\\('([^']*)'.*", "$1"), 0), "UTF-8");
        assertTrue(script.contains("Android.voltarApp(resultado.getAttribute('data-resultado')"));

        // What the script calls: the "Android" interface's voltarApp.
        Object ponte = shadowOf(pagina).getJavascriptInterface("Android");
        // Calls voltarApp by reflection with "aprovado", as the page's script would, which makes
        // the bank screen set RESULT_OK.
        ponte.getClass().getMethod("voltarApp", String.class).invoke(ponte, "aprovado");
        assertEquals(Activity.RESULT_OK, shadowOf(banco).getResultCode());
        devolver(compra, banco);
        esperarToast("Pagamento autenticado");
        // After the result comes back the balance is 50 plus 25, that is 75.
        assertEquals(75.0, saldoLocal(), 0.001);

        // A second bank screen from the same intent is closed with the X and confirmed, and ends
        // with RESULT_CANCELED instead of a result.
        CartaoDebitoViewActivity fechar = Robolectric.buildActivity(CartaoDebitoViewActivity.class, banco.getIntent()).setup().get();
        fechar.findViewById(R.id.iv_debit_view_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.esperar(fechar::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fechar).getResultCode());
    }

    @Test
    public void liberarVagaEncerraOEstacionamentoOndeACidadePermite() {
        // The Volley thread count is taken before any request in this test, as the baseline for
        // the last wait.
        long despachantes = despachantesVolley();
        Estacionamento ticket = estacionar();
        ArrayList<Estacionamento> tickets = new ArrayList<>(List.of(ticket));
        // TicketActivity takes the tickets as an ArrayList extra; the release button shows while
        // the ticket's company allows releasing the space.
        TicketActivity tela = Robolectric.buildActivity(TicketActivity.class,
                new Intent(app, TicketActivity.class).putExtra("estacionamentos", tickets)).setup().get();
        View liberar = tela.findViewById(R.id.bt_ticket_liberar);
        assertEquals(View.VISIBLE, liberar.getVisibility());
        liberar.performClick();
        esperarToast("Vaga liberada");
        assertTrue(tela.isFinishing());
        // Releasing finishes the screen, sets the ticket's status to "f" on the server, and leaves
        // every stored parking record under argument 1 with obterDiferencaDeHoras of its exit time
        // not above zero.
        assertEquals("f", backend.Backend.achar(backend.Backend.lista("tickets"), "nroTicket", ticket.getNroTicket()).get("status"));
        for (Estacionamento guardado : new Estacionamento().getEstacionamentos(app, 1)) {
            assertTrue(com.minenor.app.utils.Utils.obterDiferencaDeHoras(guardado.getHoraSaida()) <= 0);
        }

        // The change is made on the company of the ticket object inside the list passed in the
        // extra, so the second screen shows the release button as GONE.
        ticket.getEmpresa().setPermiteCheckoutVaga(0);
        TicketActivity outra = Robolectric.buildActivity(TicketActivity.class,
                new Intent(app, TicketActivity.class).putExtra("estacionamentos", tickets)).setup().get();
        assertEquals(View.GONE, outra.findViewById(R.id.bt_ticket_liberar).getVisibility());

        // J58's queues (the home's server time, the checkout, the payment types) stop once answered.
        Robolectric.buildActivity(PrincipalActivity.class).setup();
        comprarCreditos("2", 4);
        // The check passes only once the Volley thread count falls back to the baseline taken
        // before parking.
        Backend.esperar(() -> despachantesVolley() <= despachantes);
    }
}
