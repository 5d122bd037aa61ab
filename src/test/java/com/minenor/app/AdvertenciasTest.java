/*
 * Exercises the warnings screens reached from the home menu, against the local Backend. It covers
 * the plate list, one plate's warnings with date and ticket filters, and paying one or all
 * warnings from the balance with a receipt. It also covers refusal for a low balance and a payment
 * the server rejects. Every test logs in first. abrirLista and abrirAdvertencias walk the same
 * taps a user would, and abrir holds each screen at onCreate until its worker threads end. Results
 * are checked on screen, in the app's stored preferences and balance, and in backend.Backend's
 * stored tickets and account balances.
 */
package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.activitys.AdvertenciasActivity;
import com.minenor.app.activitys.AdvertenciasVeiculosList;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.activitys.TicketAdvertenciaActivity;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Tabela;
import com.minenor.app.classes.TipoVeiculo;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J30-J33: warnings from the home's entry, against the stand-in (9000003 R$ 15 in 2025, 9000004 R$ 20 today). */
@RunWith(RobolectricTestRunner.class)
public class AdvertenciasTest {
    private Context ctx;

    @Before
    public void entrar() {
        // Backend.iniciar comes first. The session's request key is generated next, and login must
        // succeed before any screen opens.
        Backend.iniciar();
        ctx = RuntimeEnvironment.getApplication();
        Sessao.shared(ctx).geraChaveRequest();
        assertTrue(new Webservice(ctx).login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent proxima(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // in order.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Home → tv_menu_advertencias → the plates list, loaded (or closed). */
    private AdvertenciasVeiculosList abrirLista() {
        PrincipalActivity home = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // Starts made by the home during setup are dropped, so proxima returns the one from the
        // menu tap.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.tv_menu_advertencias).performClick();
        AdvertenciasVeiculosList lista = Robolectric.buildActivity(AdvertenciasVeiculosList.class, proxima(home)).setup().get();
        RecyclerView rv = lista.findViewById(R.id.listAdvertenciasVeiculos);
        // The list either fills or, when there are no plates, finishes itself; either one ends the
        // wait.
        Backend.esperar(() -> lista.isFinishing() || rv.getChildCount() > 0);
        return lista;
    }

    /** The list's only plate, tapped (the row reacts to touch down/up). */
    private AdvertenciasActivity abrirAdvertencias() {
        AdvertenciasVeiculosList lista = abrirLista();
        View linha = ((RecyclerView) lista.findViewById(R.id.listAdvertenciasVeiculos)).getChildAt(0).findViewById(R.id.cl_veiculo_item);
        for (int acao : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at (1, 1) with the same timestamp make a tap. The list then
            // finishes, and its next intent opens the plate's warnings.
            linha.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), acao, 1, 1, 0));
        }
        assertTrue(lista.isFinishing());
        AdvertenciasActivity adv = abrir(AdvertenciasActivity.class, proxima(lista));
        esperar(adv);
        return adv;
    }

    /**
     * Waits, without running the main looper, for the screen's worker threads to end: they fill
     * the adapters' lists off the main thread (left as it is), which a layout pass must not see.
     */
    private static void esperarTrabalho(Class<?> tela) {
        // The limit is 15 s, checked every 20 ms. Only threads whose class is nested in the
        // screen's class (its name starting with the screen's name plus $) are waited for.
        long limite = System.currentTimeMillis() + 15000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(tela.getName() + "$"))) {
            assertTrue(System.currentTimeMillis() < limite);
            LockSupport.parkNanos(20_000_000);
        }
    }

    private static <T extends Activity> T abrir(Class<T> tela, Intent it) {
        ActivityController<T> controle = Robolectric.buildActivity(tela, it).create();
        esperarTrabalho(tela);
        // create starts the worker threads. start, postCreate, resume and visible, which lay out
        // the lists, run only after those threads end.
        return controle.start().postCreate(null).resume().visible().get();
    }

    private static void esperar(AdvertenciasActivity adv) {
        esperarTrabalho(AdvertenciasActivity.class);
        Backend.esperar(() -> adv.findViewById(R.id.pb_advertencias).getVisibility() == View.GONE);
    }

    /** The tickets listed on screen. */
    private static List<String> tickets(AdvertenciasActivity adv) {
        // Only child views laid out in the RecyclerView are read, so rows scrolled out of view
        // would be missing.
        RecyclerView rv = adv.findViewById(R.id.list_advertencias);
        List<String> nros = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) nros.add(texto(rv.getChildAt(i), R.id.tv_nro_ticket_advertencia_item));
        return nros;
    }

    private static List<String> clicar(AdvertenciasActivity adv, int id) {
        adv.findViewById(id).performClick();
        esperar(adv);
        return tickets(adv);
    }

    /**
     * Dates are typed as eight digits (day, month, year) into the custom-period fields. An empty
     * string leaves that field blank, and the search icon runs the query.
     */
    private static List<String> buscar(AdvertenciasActivity adv, String inicio, String fim, String ticket) {
        ((TextView) adv.findViewById(R.id.et_advertencias_data_inicio)).setText(inicio);
        ((TextView) adv.findViewById(R.id.et_advertencias_data_termino)).setText(fim);
        ((TextView) adv.findViewById(R.id.et_advertencias_nro_ticket)).setText(ticket);
        return clicar(adv, R.id.iv_advertencia_search_data_personalizado);
    }

    /** Confirms the payment dialog; returns the receipt the screen opened. */
    private static TicketAdvertenciaActivity confirmar(AdvertenciasActivity adv, String saldoFuturo) {
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        // Saldo Futuro is the balance after payment: 50 − 15 gives 35 for one warning, then 35 −
        // 20 gives 15 for the rest.
        assertTrue(shadowOf(confirma).getMessage().toString().contains("Saldo Futuro: " + saldoFuturo));
        confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a confirmed payment the warnings screen finishes and starts the receipt, which
        // proxima picks up.
        Backend.esperar(adv::isFinishing);
        return abrir(TicketAdvertenciaActivity.class, proxima(adv));
    }

    private static Map<String, Object> ticketNoServidor(String nro) {
        // Looks up a ticket by nroTicket in the server's stored list; an absent number fails with
        // that number as the message.
        for (Map<String, Object> t : backend.Backend.lista("tickets")) if (nro.equals(t.get("nroTicket"))) return t;
        throw new AssertionError(nro);
    }

    private static Object saldoNoServidor() {
        // Reads the balance under key "1" of the first stored account.
        return backend.Backend.mapa(backend.Backend.lista("contas").get(0), "saldos").get("1");
    }

    private static String reais(double valor) {
        // String.format uses the default locale, so 35 becomes 35.00 or 35,00 depending on the
        // locale the test runs in.
        return String.format("%.2f", valor);
    }

    @Test
    public void j30VeiculosComAdvertenciasAbremAsDaPlaca() {
        AdvertenciasVeiculosList lista = abrirLista();
        RecyclerView rv = lista.findViewById(R.id.listAdvertenciasVeiculos);
        assertEquals(1, rv.getChildCount());
        assertEquals("ABC1D23", texto(rv.getChildAt(0), R.id.textView_veiculo_item_placa));
        // txtQtdTPUs shows the plate's count of open warnings, here 2.
        assertEquals("2", texto(rv.getChildAt(0), R.id.txtQtdTPUs));

        AdvertenciasActivity adv = abrirAdvertencias();
        assertEquals("ABC1D23", adv.getIntent().getStringExtra("placa"));
        // The plate travels in the intent extra placa, and both warnings are listed, older first.
        assertEquals(Arrays.asList("9000003", "9000004"), tickets(adv));
    }

    @Test
    public void j31FiltraPorDiaMesAnoPeriodoETicket() {
        AdvertenciasActivity adv = abrirAdvertencias();
        List<String> hoje = Arrays.asList("9000004");
        // The day, month and year filters each keep only today's warning.
        assertEquals(hoje, clicar(adv, R.id.bt_advertencias_periodo_dia));
        assertEquals(hoje, clicar(adv, R.id.bt_advertencias_periodo_mes));
        assertEquals(hoje, clicar(adv, R.id.bt_advertencias_periodo_ano));

        adv.findViewById(R.id.bt_advertencias_periodo_personalizado).performClick();
        assertEquals(View.VISIBLE, adv.findViewById(R.id.cl_advertencias_periodo_personalizado).getVisibility());
        assertEquals(Arrays.asList("9000003"), buscar(adv, "01012025", "31012025", ""));
        assertEquals(hoje, buscar(adv, "", "", "9000004"));
        // A period with no warnings gives an empty list and a toast naming the city.
        assertEquals(Arrays.asList(), buscar(adv, "01032025", "31032025", ""));
        assertEquals("Não há advertências em Vila Serena para este período", ShadowToast.getTextOfLatestToast());
        assertEquals("Datas inválidas!", buscarInvalida(adv));
    }

    private static String buscarInvalida(AdvertenciasActivity adv) {
        ((TextView) adv.findViewById(R.id.et_advertencias_data_inicio)).setText("31022025");
        // Only the start date is changed, to a day its month does not have; the end date and
        // ticket keep what the last buscar typed.
        adv.findViewById(R.id.iv_advertencia_search_data_personalizado).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void j32j33QuitaUmaEDepoisTodasDoSaldoComComprovante() {
        AdvertenciasActivity adv = abrirAdvertencias();
        RecyclerView rv = adv.findViewById(R.id.list_advertencias);
        rv.getChildAt(0).findViewById(R.id.cl_advertencia_item).performClick();
        // Tapping the first row pays only that warning, the R$ 15 one.
        TicketAdvertenciaActivity recibo = confirmar(adv, reais(35));

        // After the first payment, preferences hold one open warning, the local and server
        // balances are both 35, and only the paid ticket is marked q.
        assertEquals("1", new Cliente().getPreferencia("quantidadesAi", ctx));
        assertEquals(35.0, new Empresa().getTotalSaldo(ctx, "Vila Serena"), 0.001);
        assertEquals("q", ticketNoServidor("9000003").get("status"));
        assertEquals("a", ticketNoServidor("9000004").get("status"));
        assertEquals(35.0, saldoNoServidor());

        RecyclerView linhas = recibo.findViewById(R.id.rv_ticket_advs);
        // The receipt fills its rows after it opens, so the wait is on the row count.
        Backend.esperar(() -> linhas.getChildCount() == 1);
        assertEquals("Vila Serena", texto(recibo.getWindow().getDecorView(), R.id.tv_ticket_adv_cidade));
        assertEquals("R$ " + reais(15), texto(recibo.getWindow().getDecorView(), R.id.tv_ticket_adv_valor));
        assertEquals("52998224725", texto(recibo.getWindow().getDecorView(), R.id.textView_ticket_cpfcnpj_advs));
        assertEquals("Vila Serena Estacionamento Rotativo", texto(recibo.getWindow().getDecorView(), R.id.textView_ticket_empresa_advs));
        assertEquals("11.222.333/0001-81", texto(recibo.getWindow().getDecorView(), R.id.textView_ticket_empresa_cnpj_advs));
        assertEquals("9000003", texto(linhas.getChildAt(0), R.id.tv_nro_ticket_advs));
        assertEquals("ABC1D23", texto(linhas.getChildAt(0), R.id.tv_placa_ticket_advs));
        assertEquals("15/01/2025 10:30", texto(linhas.getChildAt(0), R.id.tv_dt_ocorrido_ticket_advs));

        adv = abrirAdvertencias();
        assertEquals(Arrays.asList("9000004"), tickets(adv));
        // The footer pays every listed warning, here the remaining R$ 20.
        adv.findViewById(R.id.cl_footer_advertencias).performClick();
        recibo = confirmar(adv, reais(15));
        assertEquals("0", new Cliente().getPreferencia("quantidadesAi", ctx));
        assertEquals("q", ticketNoServidor("9000004").get("status"));
        assertEquals(15.0, saldoNoServidor());
        RecyclerView pagas = recibo.findViewById(R.id.rv_ticket_advs);
        Backend.esperar(() -> pagas.getChildCount() == 1);
        assertEquals("9000004", texto(pagas.getChildAt(0), R.id.tv_nro_ticket_advs));

        // With no warnings left, the plate list closes itself and shows a toast.
        assertTrue(abrirLista().isFinishing());
        assertEquals("Até o momento, nenhuma TPU encontrada.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saldoInsuficienteRecusaComAMensagemEFecha() {
        // Three 2-hour parkings in Vila Serena leave R$ 32, less than the R$ 35 of both warnings.
        Webservice ws = new Webservice(ctx);
        Empresa empresa = Sessao.shared(ctx).getEmpresa();
        Area area = new Area().getAreasByEmpresa(ctx, empresa.getCodigoEmpresa()).get(0);
        TipoVeiculo carro = new TipoVeiculo().getTipoVeiculoByDescricao("CARRO", ctx);
        Tabela duasHoras = new Tabela().getTabelas(ctx, carro.getCodigoTipoVeiculo(), area.getCodigoArea()).get(2);
        Veiculo veiculo = new Veiculo().getVeiculoByPlaca(ctx, "ABC1D23");
        // Three parkings on the third table cost R$ 18 in all, taking the balance from 50 to 32.
        for (int i = 0; i < 3; i++) ws.estacionar(area, carro, veiculo, duasHoras, "", null);
        assertTrue(ws.login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));

        AdvertenciasActivity adv = abrirAdvertencias();
        adv.findViewById(R.id.cl_footer_advertencias).performClick();
        AlertDialog recusa = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saldo insuficiente", shadowOf(recusa).getTitle().toString());
        recusa.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.esperar(adv::isFinishing);
        // R$ 32 is below the R$ 35 for both warnings, so after the refusal the ticket status, the
        // server balance and the stored count all stay as they were.
        assertEquals("a", ticketNoServidor("9000003").get("status"));
        assertEquals(32.0, saldoNoServidor());
        assertEquals("2", new Cliente().getPreferencia("quantidadesAi", ctx));
    }

    @Test
    public void quitacaoRecusadaPeloServidorMostraOErroENaoDebita() {
        AdvertenciasActivity adv = abrirAdvertencias();
        // Paid meanwhile elsewhere (another device of the account).
        new Webservice(ctx).quitarAi("<xml><ais><ai><ticket>9000003</ticket><placa>ABC1D23</placa><valor>15.0</valor></ai></ais></xml>");
        ((RecyclerView) adv.findViewById(R.id.list_advertencias)).getChildAt(0).findViewById(R.id.cl_advertencia_item).performClick();
        // The list still shows the warning that was paid just above, so the server refuses the
        // confirmed payment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.esperar(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Erro"));
        assertEquals("Erro APP.60", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The app's balance stays at 50, while the server's is 35 because the 15 of the direct
        // payment was already taken.
        assertEquals(50.0, new Empresa().getTotalSaldo(ctx, "Vila Serena"), 0.001);
        assertEquals(35.0, saldoNoServidor());
    }
}
