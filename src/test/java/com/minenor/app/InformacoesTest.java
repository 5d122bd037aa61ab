/*
 * Drives a logged-in client's home screen under Robolectric through its help, city-information,
 * message and alert-settings entries, and checks each screen against data served by the Backend
 * test class. Each test logs in with CuponsTest's entrar. It then moves between screens with
 * tocar, which returns the opened screen of the requested class, and reads rendered RecyclerView
 * rows with linha. Lists that load from the server are awaited with Backend.esperar before any row
 * is read. The alert tests read this device's push registration out of Backend's static state by
 * reflection, and the last test follows a parking ticket through its scheduled alarm to the
 * notification it posts.
 */
package com.minenor.app;

import static com.minenor.app.CuponsTest.abrir;
import static com.minenor.app.CuponsTest.entrar;
import static com.minenor.app.CuponsTest.linha;
import static com.minenor.app.CuponsTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.minenor.app.activitys.AjudaActivity;
import com.minenor.app.activitys.AjudaRespostaActivity;
import com.minenor.app.activitys.ConfiguracoesActivity;
import com.minenor.app.activitys.EstacionarActivity;
import com.minenor.app.activitys.InformacoesActivity;
import com.minenor.app.activitys.LoginActivity;
import com.minenor.app.activitys.MensagemActivity;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.classes.Alerta;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Notificacao;
import com.minenor.app.classes.Tabela;
import com.minenor.app.classes.TipoVeiculo;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.NotificationPublisher;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Mensagem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/** FAQ, the city's page, messages and alert settings (J51-J54), from the home of a logged-in client. */
@RunWith(RobolectricTestRunner.class)
public class InformacoesTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets the application
     * Robolectric prepared for that run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String texto(android.app.Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void perguntasFrequentesEUmaResposta() {
        AjudaActivity ajuda = tocar(entrar(app, new Intent(app, LoginActivity.class)), R.id.tv_menu_ajuda, AjudaActivity.class);
        RecyclerView lista = ajuda.findViewById(R.id.lista_ajuda_lista);
        // The FAQ arrives asynchronously, so the test waits until the adapter holds all three
        // questions; reading a row any earlier would find an empty list.
        Backend.esperar(() -> lista.getAdapter().getItemCount() == 3);
        // Position 1 is the second question, and its text must carry through unchanged to the
        // answer screen that opens when its row container is tapped.
        View segunda = linha(lista, 1);
        assertEquals("Como compro créditos?", ((TextView) segunda.findViewById(R.id.textView_ajudaitem_pergunta)).getText().toString());
        AjudaRespostaActivity resposta = tocar(ajuda, segunda.findViewById(R.id.cl_itemcomp), AjudaRespostaActivity.class);
        assertEquals("Como compro créditos?", texto(resposta, R.id.textView_ajudaresposta_pergunta));
        assertEquals("Em Comprar créditos, pague com cartão, boleto ou Pix.", texto(resposta, R.id.textView_ajudaresposta_resposta));
    }

    @Test
    public void paginaDaCidadeVemDoServidor() throws Exception {
        PrincipalActivity home = entrar(app, new Intent(app, LoginActivity.class));
        InformacoesActivity info = tocar(home, R.id.tv_menu_informacoes, InformacoesActivity.class);
        WebView pagina = info.findViewById(R.id.wv_info);
        String url = shadowOf(pagina).getLastLoadedUrl();
        // The expected URL is the webservice base from resources, plus the informacoes path, plus
        // the session company's id 1 as the cidade parameter.
        assertEquals(app.getString(R.string.url_webservice) + "informacoes?cidade=1", url);
        // A city without a page: the screen says so and closes.
        Empresa cidade = Sessao.shared(app).getEmpresa();
        // The empty link is saved, not only set, so that the next opening of the screen reads it
        // and must finish with an error toast instead of loading a page.
        cidade.setLink("");
        cidade.salvar(app);
        InformacoesActivity semPagina = tocar(home, R.id.tv_menu_informacoes, InformacoesActivity.class);
        assertTrue(semPagina.isFinishing());
        assertEquals("Erro ao carregar informações!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mensagemLidaNaHomeOuAbertaPeloAviso() {
        PrincipalActivity home = entrar(app, new Intent(app, LoginActivity.class));
        RecyclerView lista = home.findViewById(R.id.rv_principal_mensagens);
        View linha = linha(lista, 0);
        // The first row holds the seeded message titled "Novas áreas".
        assertEquals("Novas áreas", ((TextView) linha.findViewById(R.id.tv_mensagem_titulo_item)).getText().toString());
        MensagemActivity mensagem = tocar(home, linha.findViewById(R.id.cl_mensagem_item), MensagemActivity.class);
        // The message body is loaded as HTML data rather than from a URL, so the check reads the
        // data passed to loadDataWithBaseURL and looks for the bold area name.
        assertTrue(shadowOf((WebView) mensagem.findViewById(R.id.wv_mensagem)).getLastLoadDataWithBaseURL().data.contains("<b>Área Verde</b>"));
        // Opening a message marks it read, which stores status 1 for it.
        assertEquals(1, (int) new Mensagem().getMensagens(app).get(0).getStatus());
        // Back on the home, the read message's row loses the unread green.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // The row is looked up again after the resume instead of reusing the earlier view, because
        // the list may have rebound its rows.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) linha(lista, 0).getBackground()).getColor());

        // A push notice's tap starts the app with the message's id.
        PrincipalActivity aviso = entrar(app, new Intent(app, LoginActivity.class).putExtra("mensagemId", "1"));
        // The second login carries the mensagemId extra, and this test passes only if the message
        // screen is started from the home that login reached.
        abrir(aviso, MensagemActivity.class);
    }

    @Test
    public void lembretesEAlertasPush() throws Exception {
        PrincipalActivity home = entrar(app, new Intent(app, LoginActivity.class));
        ConfiguracoesActivity conf = tocar(home, R.id.tv_menu_alertas, ConfiguracoesActivity.class);
        // Each pair is a reminder switch and its time SeekBar; every reminder must start off, and
        // switching one on must enable its bar.
        for (int[] ids : new int[][]{{R.id.sw_conf_alert_1, R.id.sb_conf_alert_1}, {R.id.sw_conf_alert_2, R.id.sb_conf_alert_2},
                {R.id.sw_conf_alert_3, R.id.sb_conf_alert_3}}) {
            Switch lembrete = conf.findViewById(ids[0]);
            assertFalse(lembrete.isChecked());
            lembrete.setChecked(true);
            assertTrue(conf.findViewById(ids[1]).isEnabled());
        }
        SeekBar tempo = conf.findViewById(R.id.sb_conf_alert_2);
        // setProgress alone does not store the time, so onStopTrackingTouch is called by hand to
        // end the drag, as a real touch would.
        tempo.setProgress(7);
        conf.onStopTrackingTouch(tempo);
        ((Switch) conf.findViewById(R.id.sw_conf_alert_3)).setChecked(false);
        // Entries read id:tempo:ativo, so reminder 1 kept 0, reminder 2 took the 7 just set, and
        // reminder 3 keeps 10 but is inactive after being switched off.
        assertEquals("[1:0:1, 2:7:1, 3:10:0]", alertas());

        ((Switch) conf.findViewById(R.id.sw_configuracoes_alerta)).setChecked(false);
        // Turning push off reaches the server as ativo "0" on the device; String.valueOf compares
        // whatever type the map holds as text.
        Backend.esperar(() -> "0".equals(String.valueOf(dispositivo().get("ativo"))));
        // The push choice is also kept locally, as the string preference "alerta".
        assertEquals("false", new Cliente().getPreferencia("alerta", app));

        // Reopening restores the saved "false" without re-registering the device with no token.
        dispositivo().put("tokenFirebase", "t1");
        // If reopening the screen registered the device again, it would replace the token t1 that
        // was just planted.
        ConfiguracoesActivity denovo = tocar(home, R.id.tv_menu_alertas, ConfiguracoesActivity.class);
        Backend.ocioso(ConfiguracoesActivity.class);
        assertEquals("t1", dispositivo().get("tokenFirebase"));
        // Minutes show padded to two digits, so the saved 7 reads "07 Min".
        assertEquals("07 Min", texto(denovo, R.id.tv_conf_alert_2));
        // Reminder 3 must come back off with its bar disabled, matching the ativo 0 saved earlier.
        assertFalse(((Switch) denovo.findViewById(R.id.sw_conf_alert_3)).isChecked() || denovo.findViewById(R.id.sb_conf_alert_3).isEnabled());
        Switch push = denovo.findViewById(R.id.sw_configuracoes_alerta);
        assertFalse(push.isChecked());
        push.setChecked(true);
        // Switching push back on must set the device's ativo to "1" on the server.
        Backend.esperar(() -> "1".equals(String.valueOf(dispositivo().get("ativo"))));
    }

    @Test
    public void lembretesLigadosSaoAgendadosAoEstacionarEAvisam() {
        PrincipalActivity home = entrar(app, new Intent(app, LoginActivity.class));
        ConfiguracoesActivity conf = tocar(home, R.id.tv_menu_alertas, ConfiguracoesActivity.class);
        ((Switch) conf.findViewById(R.id.sw_conf_alert_2)).setChecked(true);
        // The sound row opens the system settings for the app's notification channel, identified
        // by the id NotificationPublisher reports.
        conf.findViewById(R.id.cl_conf_alert_sound).performClick();
        assertEquals(NotificationPublisher.getChannelID(app), shadowOf(conf).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));

        EstacionarActivity tela = tocar(home, R.id.bt_principal_estacionar, EstacionarActivity.class);
        Webservice ws = new Webservice(app);
        Area area = new Area().getAreasByEmpresa(app, 1).get(0);
        TipoVeiculo carro = new TipoVeiculo().getTipoVeiculoByDescricao("CARRO", app);
        Tabela hora = new Tabela().getTabelas(app, carro.getCodigoTipoVeiculo(), area.getCodigoArea()).get(1);
        // The ticket is bought directly through Webservice for the first area of company 1, a car,
        // the second price table and plate ABC1D23, with an empty box.
        Estacionamento ticket = ws.estacionar(area, carro, new Veiculo().getVeiculoByPlaca(app, "ABC1D23"), hora, "", null);
        // Only reminder 2 was switched on in this test, so exactly one alarm is expected from this
        // ticket.
        tela.sendNotifications(ticket);
        AlarmManager alarmes = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> agendados = shadowOf(alarmes).getScheduledAlarms();
        assertEquals(1, agendados.size());
        long saida = Timestamp.valueOf(ticket.getHoraSaida()).getTime();
        // The alarm fires 5 minutes before the exit time; for example, an exit at 10:30:00
        // triggers at 10:25:00, which is the exit minus 300000 ms.
        assertEquals(saida - 5 * 60000, agendados.get(0).getTriggerAtMs());

        // Robolectric does not fire scheduled alarms by itself, so the saved intent inside the
        // alarm's PendingIntent is handed to the receiver by hand.
        new NotificationPublisher().onReceive(app, shadowOf(agendados.get(0).operation).getSavedIntent());
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("O estacionamento do veículo ABC1D23 termina em 5 minutos",
                shadowOf(shadowOf(avisos).getAllNotifications().get(0)).getContentText().toString());
        // Once the reminder has been posted, no stored notification remains for the plate.
        assertTrue(new Notificacao(app).getNotificacoesByVeiculo("ABC1D23").isEmpty());
    }

    private String alertas() {
        StringBuilder s = new StringBuilder();
        // Builds "[1:0:1, 2:7:1]"-style text in the order getAlertas returns the alerts, putting
        // "[" before the first entry and ", " before each later one.
        for (Alerta a : new Alerta(app).getAlertas()) s.append(s.length() == 0 ? "[" : ", ").append(a.getId() + ":" + a.getTempo() + ":" + a.getAtivo());
        return s.append("]").toString();
    }

    /** The stand-in's push registration of this device. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> dispositivo() {
        // Reads Backend's private static "estado" map, takes the first account under "contas" and
        // returns its first device registration, or an empty immutable map if it has none; the
        // casts assume that nesting.
        try {
            java.lang.reflect.Field estado = backend.Backend.class.getDeclaredField("estado");
            estado.setAccessible(true);
            Map<String, Object> conta = ((List<Map<String, Object>>) ((Map<String, Object>) estado.get(null)).get("contas")).get(0);
            Map<String, Object> dispositivos = (Map<String, Object>) conta.getOrDefault("dispositivos", Map.of());
            // values().iterator().next() takes the first registration in the map's iteration
            // order.
            return dispositivos.isEmpty() ? Map.of() : (Map<String, Object>) dispositivos.values().iterator().next();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access becomes an AssertionError, so the test fails
            // without a checked exception in every caller's signature.
            throw new AssertionError(e);
        }
    }
}
