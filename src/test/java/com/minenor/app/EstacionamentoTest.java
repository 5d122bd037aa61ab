/*
 * Runs parking flows through the real screens, starting from a home built directly after a
 * Webservice login. Before each test the login and home build run, then the test waits for the
 * home's refresh; after each test the home is paused. Started screens are found by polling the
 * application's queue of started intents and built from the match, and picker results are handed
 * back by devolver. Views are found by their visible text in a screen laid out at 1080 by 4000
 * pixels, and taps climb to the nearest clickable parent. Each flow is checked on screen and then
 * on the server through fresh Webservice queries.
 */
package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.activitys.AddVeiculoActivity;
import com.minenor.app.activitys.AreasActivity;
import com.minenor.app.activitys.EstacionarActivity;
import com.minenor.app.activitys.ListagemEmpresasActivity;
import com.minenor.app.activitys.LoginActivity;
import com.minenor.app.activitys.MapsActivity;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.activitys.TicketActivity;
import com.minenor.app.activitys.TiposVeiculoActivity;
import com.minenor.app.activitys.VeiculosActivity;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.layout.RatingDialog;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Parking from the home (J19-J24, J44, J55-J57) through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EstacionamentoTest {
    private Context ctx;
    /**
     * Kept as a controller, not an instance, so tests can pause and resume the home.
     */
    private ActivityController<PrincipalActivity> home;

    @Before
    public void entrar() {
        Backend.iniciar();
        ctx = RuntimeEnvironment.getApplication();
        Backend.iniciarFirebase(RuntimeEnvironment.getApplication());
        // The login happens before the home is built, so the home starts with a session and skips
        // the login screen.
        assertTrue(new Webservice(ctx).login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        home = Robolectric.buildActivity(PrincipalActivity.class);
        home.setup();
        Backend.ocioso(PrincipalActivity.class); // the home's refresh from the server
    }

    @After
    public void sair() {
        home.pause(); // stops the carousel's ClockTimerThread
    }

    /** The next start of a screen of that class. */
    private static Intent proxima(Class<?> classe) {
        // A one-slot array carries the match out of the lambda. Each poll pops one started intent
        // and keeps it only if its class matches, so starts of other screens met on the way are
        // discarded.
        Intent[] achado = new Intent[1];
        Backend.esperar(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(classe.getName())) achado[0] = i;
            return achado[0] != null;
        });
        return achado[0];
    }

    /** The next screen started of that class, created from its intent. */
    private static <T extends Activity> T abrir(Class<T> classe) {
        return Robolectric.buildActivity(classe, proxima(classe)).setup().get();
    }

    /** Hands the result of a picker back to the screen that started it. */
    private static void devolver(Activity escolha, Activity quem) {
        // The picker must already be finishing, or its result code and intent would not be final
        // yet.
        assertTrue(escolha.isFinishing());
        // The picker's own intent stands as the request intent the result answers.
        shadowOf(quem).receiveResult(escolha.getIntent(), shadowOf(escolha).getResultCode(), shadowOf(escolha).getResultIntent());
    }

    private static View tela(View raiz) {
        // The main looper is run first so that posted work, such as list updates, lands before the
        // views are measured and laid out at an exact 1080 by 4000 pixels.
        shadowOf(Looper.getMainLooper()).idle();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 4000);
        return raiz;
    }

    private static View tela(Activity a) {
        return tela(a.getWindow().getDecorView());
    }

    /** The shown view with that text, in a laid out screen. */
    private static View achar(View v, String texto) {
        // Depth-first in child order; the first shown TextView whose whole text equals the string
        // wins, and hidden or off-layout views are skipped.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View achado = achar(((ViewGroup) v).getChildAt(i), texto);
            if (achado != null) return achado;
        }
        return null;
    }

    /** Taps the view showing that text (or its clickable parent). */
    private static void tocar(View raiz, String texto) {
        // The screen is laid out first so that isShown and list rows hold. Starting from the
        // matching text, the walk climbs to the first ancestor with a click listener. For example,
        // a label inside a tappable row clicks the row.
        View v = achar(tela(raiz), texto);
        assertNotNull(texto, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static String textos(View v) {
        // Joins every shown text in depth-first order, each followed by "|"; EditTexts count as
        // TextViews, so typed values appear too. Example: "Porto Claro|Saldo: R$ ...|".
        if (v instanceof TextView && v.isShown()) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static String textos(Activity a) {
        return textos(tela(a));
    }

    private EstacionarActivity estacionar() {
        // The home's parking button opens a fresh parking screen, found through the
        // started-activity queue.
        home.get().findViewById(R.id.bt_principal_estacionar).performClick();
        return abrir(EstacionarActivity.class);
    }

    /** Iniciar and SIM: the dialog (not the request's progress), or the ticket screen that follows. */
    private static AlertDialog iniciar(EstacionarActivity tela) {
        tela.findViewById(R.id.bt_estacionar_iniciar).performClick();
        // The confirmation is taken as the latest alert dialog and accepted with its positive
        // button.
        AlertDialog confirmacao = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // && binds tighter than ||. The wait ends on a new alert that is neither the confirmation
        // nor a progress dialog, or on the screen finishing. Finishing means the parking went
        // through and the ticket screen was started, so null is returned.
        Backend.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != confirmacao
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) || tela.isFinishing());
        return tela.isFinishing() ? null : (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<Estacionamento> ticketsNoServidor(String placa) {
        List<Estacionamento> ativos = new ArrayList<>();
        // Only tickets with advertencia 0 count, so warnings on the same plate are left out.
        for (Estacionamento e : new Webservice(ctx).consultarPlaca(placa)) if (e.getAdvertencia() == 0) ativos.add(e);
        return ativos;
    }

    private double saldoNoServidor(int empresa) {
        Webservice ws = new Webservice(ctx);
        // The balance comes from a fresh company list on the server. A company code that is not
        // listed fails with that code.
        assertTrue(ws.listarEmpresas());
        for (Empresa e : ws.getSincronizacao().getEmpresas()) if (e.getCodigoEmpresa() == empresa) return e.getSaldo();
        throw new AssertionError(empresa);
    }

    // J19, J23, J57 (P2, P3, P4): a parking with each vehicle type, one price table or several.
    @Test
    public void estacionaCadaTipoDeVeiculo() {
        // As the map starts it, with only the space (P2); the car's type comes preselected.
        EstacionarActivity tela = Robolectric.buildActivity(EstacionarActivity.class,
                new Intent(home.get(), EstacionarActivity.class).putExtra("vaga", "102")).setup().get();
        // The space comes from the "vaga" extra, as the map would pass it.
        assertEquals("102", ((EditText) tela.findViewById(R.id.et_estacionar_vaga)).getText().toString());
        tocar(tela.getWindow().getDecorView(), "ÁREA AZUL");
        tocar(tela.getWindow().getDecorView(), "120");
        // Null means the screen finished, so the parking was accepted.
        assertNull(iniciar(tela));
        String ticket = textos(abrir(TicketActivity.class));
        assertTrue(ticket, ticket.contains("ABC1D23|") && ticket.contains("ÁREA AZUL|") && ticket.contains("102|") && ticket.contains("120 MIN|"));

        // One table for motorcycles (P3).
        tela = estacionar();
        tocar(tela.getWindow().getDecorView(), "ÁREA VERDE");
        tela.findViewById(R.id.cl_estacionar_tipo_moto).performClick();
        // After the motorcycle type is picked, no shown text reads "120", so the car-only tables
        // are no longer offered.
        assertNull(achar(tela(tela), "120")); // the car's tables are gone
        assertNull(iniciar(tela));
        assertTrue(textos(abrir(TicketActivity.class)).contains("ÁREA VERDE|"));

        tela = estacionar();
        tocar(tela.getWindow().getDecorView(), "ÁREA AZUL");
        tela.findViewById(R.id.cl_estacionar_tipo_caminhao).performClick();
        tocar(tela.getWindow().getDecorView(), "60");
        assertNull(iniciar(tela));
        abrir(TicketActivity.class);

        // "Outros" picks a detailed type, whose single table is then used (P4).
        tela = estacionar();
        tocar(tela.getWindow().getDecorView(), "ÁREA VERDE");
        tela.findViewById(R.id.cl_estacionar_tipo_outros).performClick();
        TiposVeiculoActivity tipos = abrir(TiposVeiculoActivity.class);
        tocar(tipos.getWindow().getDecorView(), "UTILITARIO");
        // The type picker's choice goes back to the parking screen before Iniciar.
        devolver(tipos, tela);
        assertNull(iniciar(tela));
        abrir(TicketActivity.class);

        List<Integer> tiposNoServidor = new ArrayList<>();
        for (Estacionamento e : ticketsNoServidor("ABC1D23")) tiposNoServidor.add(e.getTipoVeiculo());
        // The server lists the four tickets in parking order, one per vehicle type: 1, 2, 3 and 4.
        assertEquals(List.of(1, 2, 3, 4), tiposNoServidor);
        assertEquals("102", ticketsNoServidor("ABC1D23").get(0).getDescricaoBox());
        // The four parkings cost 6, 1, 5 and 4 in the order made, so 50 becomes 34. The same sum
        // is checked on the server and in the session.
        assertEquals(50 - 6 - 1 - 5 - 4, saldoNoServidor(1), 0.001);
        assertEquals(50 - 6 - 1 - 5 - 4, Sessao.shared(ctx).getEmpresa().getSaldo(), 0.001);
    }

    // J20, J56, J57: extending from the ticket chains a ticket on the same plate and area; the
    // home's page of that plate and area counts down to the end of both and opens their tickets.
    @Test
    public void estendeEOCarrosselContaEAbreOsTickets() {
        EstacionarActivity tela = estacionar();
        tocar(tela.getWindow().getDecorView(), "ÁREA AZUL");
        tocar(tela.getWindow().getDecorView(), "30");
        iniciar(tela);
        TicketActivity ticket = abrir(TicketActivity.class);
        // Extending opens a parking screen already tied to this ticket's vehicle, so the vehicle
        // field cannot be tapped.
        ticket.findViewById(R.id.bt_ticket_estender).performClick();

        tela = abrir(EstacionarActivity.class);
        assertFalse(tela.findViewById(R.id.cl_estacionar_veiculo).isClickable());
        tocar(tela.getWindow().getDecorView(), "60");
        iniciar(tela);
        ticket = abrir(TicketActivity.class);
        assertTrue(textos(ticket).contains("30 MIN|") && textos(ticket).contains("60 MIN|"));

        List<Estacionamento> servidor = ticketsNoServidor("ABC1D23");
        assertEquals(2, servidor.size());
        // Chaining: the second ticket's arrival is the first one's exit.
        assertEquals(servidor.get(0).getHoraSaida(), servidor.get(1).getHoraChegada());
        // 30 minutes cost 1.5 and 60 minutes cost 3.
        assertEquals(50 - 1.5 - 3, saldoNoServidor(1), 0.001);

        // Pausing and resuming makes the home reload, so the carousel picks up both tickets.
        home.pause().resume();
        Backend.ocioso(PrincipalActivity.class);
        // Together the tickets run 90 minutes, so the countdown starts near 01:30 (01:2x or
        // 01:3x).
        Backend.esperar(() -> contador().matches("01:[23]\\d:\\d\\d"));
        assertEquals("2", ((TextView) home.get().findViewById(R.id.txt_numero_tickets_placa)).getText().toString());
        String antes = contador();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The countdown is a fixed-width HH:MM:SS string, so a string compare gives time order,
        // and a smaller value means it ticked down.
        Backend.esperar(() -> contador().compareTo(antes) < 0);

        home.get().findViewById(R.id.cl_main_estacionamento).performClick();
        ticket = abrir(TicketActivity.class);
        assertTrue(textos(ticket).contains("30 MIN|") && textos(ticket).contains("60 MIN|"));

        // Once its time is up, the page leaves the carousel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        RecyclerView carrossel = home.get().findViewById(R.id.rv_principal_estacionamentos);
        // tela() never returns null; it is called inside the poll only to run the looper and lay
        // the home out before each count.
        Backend.esperar(() -> tela(home.get()) != null && carrossel.getAdapter().getItemCount() == 0);
    }

    /** The countdown shown on the home's carousel page. */
    private String contador() {
        // The home is laid out first; an empty string stands for "no page shown" while the view is
        // missing.
        TextView texto = tela(home.get()).findViewById(R.id.tv_timer_item);
        return texto == null ? "" : texto.getText().toString();
    }

    // J22, J21: two vehicles added and one removed in "Meus veículos"; the parking screen picks one.
    @Test
    public void adicionaDoisVeiculosRemoveUmEEscolheOutro() {
        home.get().findViewById(R.id.tv_menu_veiculos).performClick();
        VeiculosActivity lista = abrir(VeiculosActivity.class);
        // Plates are typed in lower case, and the list is then searched for them in upper case.
        for (String placa : new String[]{"DEF2G34", "GHI3J45"}) {
            lista.findViewById(R.id.cl_veiculos_footer).performClick();
            AddVeiculoActivity novo = abrir(AddVeiculoActivity.class);
            ((EditText) novo.findViewById(R.id.et_add_veiculo_placa)).setText(placa.toLowerCase());
            Spinner tipo = novo.findViewById(R.id.spinner_add_veiculo_tipo);
            // The type is chosen by the spinner adapter's position of "MOTO", not by a fixed
            // index.
            tipo.setSelection(((android.widget.ArrayAdapter<String>) tipo.getAdapter()).getPosition("MOTO"));
            novo.findViewById(R.id.bt_add_veiculo_salvar).performClick();
            // Saving finishes the form once the server answers; only then is its result handed
            // back.
            Backend.esperar(novo::isFinishing);
            devolver(novo, lista);
            Backend.esperar(() -> achar(tela(lista), placa) != null);
        }
        // Any list refresh still running is waited out before rows are looked up for deleting.
        Backend.ocioso(VeiculosActivity.class);
        ((View) achar(tela(lista), "DEF2G34").getParent()).findViewById(R.id.image_delete_veiculos_item).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast confirms the removal, which runs off the main thread.
        Backend.esperar(() -> "Veículo DEF2G34 removido com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(achar(tela(lista), "DEF2G34"));

        ((View) achar(tela(lista), "GHI3J45").getParent()).findViewById(R.id.image_edit_veiculos_item).performClick();
        AddVeiculoActivity edicao = abrir(AddVeiculoActivity.class);
        // The edit form opens with its title and the plate filled in, in that order.
        assertTrue(textos(edicao).startsWith("Editar veículo|GHI3J45|"));
        ((EditText) edicao.findViewById(R.id.et_add_veiculo_apelido)).setText("Moto da Ana");
        edicao.findViewById(R.id.bt_add_veiculo_salvar).performClick();
        Backend.esperar(edicao::isFinishing);
        devolver(edicao, lista);
        Backend.esperar(() -> achar(tela(lista), "Moto da Ana") != null);
        Webservice ws = new Webservice(ctx);
        assertTrue(ws.listarVeiculos());
        List<String> servidor = new ArrayList<>();
        for (Veiculo v : ws.getSincronizacao().getVeiculos()) servidor.add(v.getPlaca() + " " + v.getTipoVeiculo() + " " + v.getApelido());
        // The server keeps the original car and the edited motorcycle; the deleted plate is
        // absent.
        assertEquals(List.of("ABC1D23 CARRO Meu carro", "GHI3J45 MOTO Moto da Ana"), servidor);

        EstacionarActivity tela = estacionar();
        tela.findViewById(R.id.cl_estacionar_veiculo).performClick();
        VeiculosActivity escolha = abrir(VeiculosActivity.class);
        Backend.esperar(() -> achar(tela(escolha), "GHI3J45") != null);
        View linha = (View) achar(tela(escolha), "GHI3J45").getParent();
        // The row is tapped with a raw down and up touch pair at (1,1) with equal times, as a tap
        // would deliver it.
        long t = SystemClock.uptimeMillis();
        linha.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        linha.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        devolver(escolha, tela);
        assertEquals("GHI3J45", ((TextView) tela.findViewById(R.id.tv_estacionar_placa_veiculo)).getText().toString());
    }

    // J44, J24, loginCidade, APP.54: another city from the home (its areas synced on the parking
    // screen), its areas, and a parking there refused for want of balance.
    @Test
    public void escolheCidadeEAreaESemSaldoNaoEstaciona() {
        home.get().findViewById(R.id.tv_principal_cidade).performClick();
        ListagemEmpresasActivity cidades = abrir(ListagemEmpresasActivity.class);
        Backend.esperar(() -> achar(tela(cidades), "Porto Claro") != null);
        tocar(cidades.getWindow().getDecorView(), "Porto Claro");
        // Picking a city is a result handed back to the home, which then refreshes from the
        // server.
        devolver(cidades, home.get());
        Backend.ocioso(PrincipalActivity.class);
        String topo = textos(home.get());
        // The new city starts with a zero balance.
        assertTrue(topo, topo.startsWith("Porto Claro|Saldo: R$") && topo.contains("0,00|"));

        home.get().findViewById(R.id.tv_menu_areas).performClick();
        AreasActivity areas = abrir(AreasActivity.class);
        tocar(areas.getWindow().getDecorView(), "ZONA AZUL CENTRO");
        devolver(areas, home.get());
        // Choosing an area starts the map for that area, with code 21.
        assertEquals(21, proxima(MapsActivity.class).getIntExtra("codigoArea", 0));

        // The new city's areas are deleted locally, so the parking screen has to sync them from
        // the server.
        com.minenor.app.utils.DatabaseHelper.getHelper(ctx).deleteTransacao("areas", "empresa = ?", new String[]{"2"});
        EstacionarActivity tela = estacionar();
        Backend.ocioso(EstacionarActivity.class);
        String campos = textos(tela);
        // In this city the space is required, as the label shows.
        assertTrue(campos, campos.contains("Porto Claro|") && campos.contains("Vaga (obrigatório):|"));
        tocar(tela.getWindow().getDecorView(), "60");
        ((EditText) tela.findViewById(R.id.et_estacionar_vaga)).setText("1");
        AlertDialog recusa = iniciar(tela);
        // The server refuses for lack of balance, and the dialog shows this title.
        assertEquals("Saldo insuficiente", shadowOf(recusa).getTitle());
        recusa.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the refusal closes the parking screen.
        assertTrue(tela.isFinishing());
        assertTrue(ticketsNoServidor("ABC1D23").isEmpty());
        // No ticket was made and the balance stays at zero.
        assertEquals(0, saldoNoServidor(2), 0.001);
    }

    // The parking refused with an expired session (APP.34: back to login) and without a vehicle (P5).
    @Test
    public void recusaSemSessaoESemVeiculo() {
        EstacionarActivity tela = estacionar();
        tocar(tela.getWindow().getDecorView(), "ÁREA AZUL");
        tocar(tela.getWindow().getDecorView(), "60");
        backend.Backend.reset(); // the stand-in forgets the session
        AlertDialog alerta = iniciar(tela);
        // The server's expired-session error shows the resource title for that code.
        assertEquals(ctx.getString(R.string.alert_title_app34), shadowOf(alerta).getTitle());
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button starts the login screen with "referencia" set to "true".
        assertEquals("true", proxima(LoginActivity.class).getStringExtra("referencia"));

        Webservice ws = new Webservice(ctx);
        assertTrue(ws.login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        // After logging in again, the client's only vehicle is removed and the list is synced, so
        // the parking screen has no vehicle.
        assertTrue(ws.removerVeiculo("ABC1D23") && ws.listarVeiculos());
        tela = estacionar();
        tocar(tela.getWindow().getDecorView(), "ÁREA AZUL");
        tela.findViewById(R.id.cl_estacionar_tipo_carro).performClick();
        tocar(tela.getWindow().getDecorView(), "60");
        tela.findViewById(R.id.bt_estacionar_iniciar).performClick();
        // Without a vehicle the screen stops at a toast before any request.
        assertEquals("Por favor selecione um de seus veículos", ShadowToast.getTextOfLatestToast());
        // The latest alert is still the earlier one, so no new dialog opened.
        assertEquals(alerta, ShadowAlertDialog.getLatestAlertDialog());
    }

    // A city without areas on the server too: the parking screen syncs it once and settles.
    @Test
    public void cidadeSemAreasSincronizaUmaVez() {
        // Company 1's areas are emptied on the server and then locally, so the sync finds nothing
        // to add.
        backend.Backend.lista(backend.Backend.achar(backend.Backend.lista("empresas"), "codigoEmpresa", 1), "areas").clear();
        com.minenor.app.utils.DatabaseHelper.getHelper(ctx).deleteTransacao("areas", "empresa = ?", new String[]{"1"});
        estacionar();
        Backend.ocioso(EstacionarActivity.class);
        // The screen settles with no progress dialog left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    // J55: the home asks for the pending rating; stars, a suggestion and a comment are sent.
    @Test
    public void avaliaOApp() {
        // The home shows the pending rating dialog on start, so it is already up when the test
        // begins.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo instanceof RatingDialog && dialogo.isShowing());
        View raiz = dialogo.getWindow().getDecorView();
        assertTrue(textos(tela(raiz)).contains("O que você achou do aplicativo?|"));
        // Sending with no stars only shows a toast and leaves the dialog open.
        dialogo.findViewById(R.id.bt_enviar).performClick();
        assertEquals("Avalie-nos, obrigado!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) dialogo.findViewById(R.id.ratingBar)).setRating(4.5f);
        // A rating of 4.5 is labelled "Excelente".
        assertEquals("Excelente", ((TextView) dialogo.findViewById(R.id.tv_rating_dialog_result)).getText().toString());
        tocar(raiz, "Rápido");
        ((EditText) dialogo.findViewById(R.id.et_observacao)).setText("Prático");
        dialogo.findViewById(R.id.bt_enviar).performClick();
        Backend.esperar(() -> !dialogo.isShowing());
        // A fresh login returns no pending questions, so the rating was recorded.
        assertTrue(new Webservice(ctx).login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        assertNull(Sessao.shared(ctx).perguntas);
    }

    // J55, "Adiar": the postponement is sent and the dialog closes.
    @Test
    public void adiaAAvaliacao() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.bt_adiar).performClick();
        Backend.esperar(() -> !dialogo.isShowing());
        // The postponement is stored on the server account as avaliacaoAdiadaAte.
        assertNotNull(backend.Backend.achar(backend.Backend.lista("contas"), "email", Backend.EMAIL).get("avaliacaoAdiadaAte"));
    }
}
