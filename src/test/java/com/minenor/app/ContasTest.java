/*
 * Drives the app's account flows end to end under Robolectric, through the real activities.
 * Robolectric only records the intents an activity starts, so the tests open each next screen
 * themselves and feed results back with receiveResult, as the system would. Network calls run on
 * worker threads against the local backend on port 8089, which is reset before every test. The
 * helpers therefore wait on the main looper, through Backend.esperar, for a toast, an alert or the
 * next started intent. Assertions check the screens, the account the server stored (read straight
 * from backend.Backend) and the client the app saved locally.
 */
package com.minenor.app;

import static android.os.Looper.getMainLooper;
import static com.minenor.app.CuponsTest.linha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.minenor.app.activitys.LoginActivity;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.activitys.VeiculosActivity;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Webservice;

import java.util.List;
import java.util.Map;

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

/** The account jobs (J1-J18) from the launcher, through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContasTest {
    /**
     * The masked form the CPF fields show for the digits 11144477735. It is also sent as-is in the
     * registration XML of the phone test.
     */
    private static final String CPF = "111.444.777-35";

    /**
     * Runs before each test, so every test starts from the seeded server state and none depends on
     * accounts that another test created.
     */
    @Before
    public void iniciar() {
        Backend.iniciar();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controlador(Intent intent) throws Exception {
        // The activity class is read from the intent's component name, so any intent a screen
        // started can be opened. The cast is unchecked because the caller picks T. setup() runs
        // create, start and resume before the controller is returned.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    private static <T extends Activity> T abrir(Intent intent) throws Exception {
        // Callers that need lifecycle steps later, such as the restart in the support test, keep
        // the controller from controlador instead.
        return ContasTest.<T>controlador(intent).get();
    }

    private static LoginActivity login() {
        // A fresh login screen with no intent. Its onCreate can forward straight to the home when
        // a client is already stored, as the first test checks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The next screen the activity opens, once its worker is done. */
    private static Intent proxima(Activity a) {
        // peekNextStartedActivity does not consume the intent, so polling it leaves it queued for
        // the getNextStartedActivity call that follows. The wait fails with an AssertionError
        // after about 15 seconds.
        Backend.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String tela(Intent intent) {
        // Strips everything up to the last dot, so ".activitys.PrincipalActivity" becomes
        // "PrincipalActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static void digitar(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * performClick only queues anything the click posts to the main looper. Idling here lets those
     * runnables run before the next assertion.
     */
    private static void clicar(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns null when no alert exists yet or the latest one was dismissed. This lets esperar
     * poll it until a dialog with the wanted title shows.
     */
    private static String alerta() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog without a title yields the string "null", which never matches an expected
        // title.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
    }

    private static void esperarToast(String texto) {
        Backend.esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Assumes an alert is showing: with none, getLatestAlertDialog is null and this throws.
     */
    private static void sim() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Map<String, Object> conta(String email) {
        // Looks up the server-side account whose "email" field matches, so the tests can check
        // what the app actually sent.
        return backend.Backend.achar(backend.Backend.lista("contas"), "email", email);
    }

    private static String codigoSms(String email) {
        // Reads the verification code the server generated for the account, rather than receiving
        // an SMS.
        return String.valueOf(((Map<?, ?>) conta(email).get("sms")).get("codigo"));
    }

    /** Waits for the list of cities, then picks the one at index 1 (index 0 reads "Selecione uma cidade"). */
    private static void escolherCidade(Activity a, int id, int itens) {
        // The itens count includes the placeholder row, so 3 is the placeholder plus two cities.
        // Selecting before the list loads would pick nothing.
        Spinner cidades = a.findViewById(id);
        Backend.esperar(() -> cidades.getCount() == itens);
        cidades.setSelection(1);
        shadowOf(getMainLooper()).idle();
    }

    /** Signs in through the stand-in account screen the button opens; the login's next screen. */
    private static void contaSocial(LoginActivity login, int botao, String email) throws Exception {
        // Expects the click to start the sign-in screen at once. The intent is consumed here so
        // the later proxima(login) sees only the screen opened after sign-in.
        clicar(login, botao);
        Intent pedido = shadowOf(login).getNextStartedActivity();
        Activity conta = abrir(pedido);
        digitar(conta, R.id.et_signin_email, email);
        clicar(conta, R.id.bt_signin_entrar);
        // Delivers the sign-in screen's result code and intent to the login's onActivityResult,
        // the step the system would perform when that screen finishes.
        shadowOf(login).receiveResult(pedido, shadowOf(conta).getResultCode(), shadowOf(conta).getResultIntent());
    }

    private static PrincipalActivity home(String email, String senha) {
        // Signs in through Webservice directly, so the client and token are stored before the home
        // is built. The home then opens as a signed-in user without the login screen.
        assertTrue(new Webservice(RuntimeEnvironment.getApplication()).login(Backend.xmlLogin(email, senha), false));
        return Robolectric.buildActivity(PrincipalActivity.class).setup().get();
    }

    // J6 + J8 + J9 + J1
    @Test
    public void cadastroConfirmaOTelefoneEAProximaAberturaEntraSozinha() throws Exception {
        // Email typed on the login screen carries over to the sign-up screen through the intent.
        LoginActivity login = login();
        digitar(login, R.id.editText_login_email_cpf, "bia@minenor.test");
        clicar(login, R.id.textView_login_cadastro);
        Activity cadastro = abrir(shadowOf(login).getNextStartedActivity());
        assertEquals("bia@minenor.test", texto(cadastro, R.id.editText_cadastro_email));

        clicar(cadastro, R.id.tv_cadastro_termos_de_uso);
        Activity termos = abrir(shadowOf(cadastro).getNextStartedActivity());
        assertEquals("Termos de uso", texto(termos, R.id.tv_termos_uso_titulo));
        // Robolectric's WebView loads nothing; the shadow only records the URL, so the test checks
        // its path.
        assertTrue(shadowOf((WebView) termos.findViewById(R.id.wv_termos_uso)).getLastLoadedUrl().endsWith("/termos_de_uso"));

        // The terms check comes before the field checks: with the box unticked the toast names the
        // terms, and once it is ticked the empty name is reported.
        clicar(cadastro, R.id.button_cadastro_cadastrar);
        assertEquals("Os termos de uso foram recusados!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) cadastro.findViewById(R.id.cb_termos_de_uso)).setChecked(true);
        clicar(cadastro, R.id.button_cadastro_cadastrar);
        assertEquals("Por favor preencha seu Nome completo", ShadowToast.getTextOfLatestToast());
        digitar(cadastro, R.id.editText_cadastro_nome, "Bia Lima");
        digitar(cadastro, R.id.editText_cadastro_cpf, "11144477735");
        // Typing raw digits into the CPF field shows them masked.
        assertEquals(CPF, texto(cadastro, R.id.editText_cadastro_cpf));
        digitar(cadastro, R.id.editText_cadastro_senha, "segredo1");
        digitar(cadastro, R.id.editText_cadastro_confirmacao_senha, "segredo1");
        clicar(cadastro, R.id.button_cadastro_cadastrar);

        Intent pedido = proxima(cadastro);
        // The server receives the digits without the mask.
        assertEquals("11144477735", conta("bia@minenor.test").get("cpfCnpj"));
        Activity sms = abrir(pedido);
        digitar(sms, R.id.editTextAuthFone, "11912345678");
        clicar(sms, R.id.button_cadastro_auth_confirmar);
        // Confirms the dialog that follows the phone confirmation button, which sends the SMS
        // request. The code layout only turns visible once the reply comes back.
        sim();
        Backend.esperar(() -> sms.findViewById(R.id.layout_cadastro_auth_codigo).getVisibility() == View.VISIBLE);
        digitar(sms, R.id.editTextAuthCodigo, codigoSms("bia@minenor.test"));
        clicar(sms, R.id.button_cadastro_auth_autenticar);
        Backend.esperar(sms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        // After the code is accepted, the server marks the account authenticated and records the
        // phone.
        assertEquals(1, ((Number) conta("bia@minenor.test").get("autenticado")).intValue());
        assertEquals(List.of("11912345678"), conta("bia@minenor.test").get("telefones"));
        // Passes the SMS screen's OK back to the sign-up screen, which then finishes.
        shadowOf(cadastro).receiveResult(pedido, Activity.RESULT_OK, null);
        assertTrue(cadastro.isFinishing());

        // A new login screen goes straight to the home, because the client stored after sign-up is
        // authenticated.
        LoginActivity deNovo = login();
        assertEquals("PrincipalActivity", tela(shadowOf(deNovo).getNextStartedActivity()));
        assertTrue(deNovo.isFinishing());
        assertEquals(1, new Cliente().getCliente(deNovo).getAutenticado());
    }

    // J6 (foreigner) + J10
    @Test
    public void estrangeiroSeAutenticaPeloSuporteDaCidade() throws Exception {
        LoginActivity login = login();
        clicar(login, R.id.textView_login_cadastro);
        Activity cadastro = abrir(shadowOf(login).getNextStartedActivity());
        ((Spinner) cadastro.findViewById(R.id.spinner_tipo_pessoa)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        digitar(cadastro, R.id.editText_cadastro_nome, "John Smith");
        // This first attempt uses the email of the seeded account, which other tests sign in with.
        // The alert appears, and after switching to a new email the sign-up goes through.
        digitar(cadastro, R.id.editText_cadastro_email, Backend.EMAIL);
        digitar(cadastro, R.id.editText_cadastro_cpf, "+1 555 0100");
        digitar(cadastro, R.id.editText_cadastro_senha, "secret1");
        digitar(cadastro, R.id.editText_cadastro_confirmacao_senha, "secret1");
        ((CheckBox) cadastro.findViewById(R.id.cb_termos_de_uso)).setChecked(true);
        clicar(cadastro, R.id.button_cadastro_cadastrar);
        Backend.esperar(() -> "ErroAPP.30".equals(alerta()));
        digitar(cadastro, R.id.editText_cadastro_email, "john@minenor.test");
        clicar(cadastro, R.id.button_cadastro_cadastrar);

        Intent pedido = proxima(cadastro);
        assertEquals("x", conta("john@minenor.test").get("tipoPessoa"));
        // The controller is kept so the screen can later be paused, stopped and restarted, as when
        // the user comes back from the messaging app.
        ActivityController<Activity> controle = controlador(pedido);
        Activity suporte = controle.get();
        // The city the server lists first, the one with WhatsApp support; WhatsApp is installed.
        escolherCidade(suporte, R.id.spinner_auth_ext_cidade, 3);
        // Opening the list draws every city's row; the chosen city stays the one used.
        suporte.findViewById(R.id.spinner_auth_ext_cidade).performClick();
        shadowOf(getMainLooper()).idle();
        // Registers an activity that handles https VIEW intents, so the support button's intent
        // resolves instead of finding no handler.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter abre = new IntentFilter(Intent.ACTION_VIEW);
        abre.addCategory(Intent.CATEGORY_DEFAULT);
        abre.addDataScheme("https");
        shadowOf(suporte.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(suporte.getPackageManager()).addIntentFilterForActivity(whatsapp, abre);
        clicar(suporte, R.id.btnAuthExWhats);
        // The link carries the support number of the city picked at index 1.
        assertTrue(shadowOf(suporte).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone=11930001000&text="));
        // Returning to the screen after the external app triggers the question dialog; confirming
        // it sets RESULT_OK.
        controle.pause().stop().restart();
        assertEquals("Conseguiu realizar a autenticação?", alerta());
        sim();
        assertEquals(Activity.RESULT_OK, shadowOf(suporte).getResultCode());
        shadowOf(cadastro).receiveResult(pedido, Activity.RESULT_OK, null);
        // Waited for rather than asserted, since the sign-up screen may finish only after work it
        // posts.
        Backend.esperar(cadastro::isFinishing);
        assertEquals("PrincipalActivity", tela(shadowOf(login()).getNextStartedActivity()));
    }

    // J2
    @Test
    public void entrarPorEmailOuCpfESenha() throws Exception {
        LoginActivity login = login();
        // The empty fields are reported one at a time: email first, then password.
        clicar(login, R.id.bt_login_entrar);
        assertEquals("Por favor preencha o email!", ShadowToast.getTextOfLatestToast());
        digitar(login, R.id.editText_login_email_cpf, Backend.EMAIL);
        clicar(login, R.id.bt_login_entrar);
        assertEquals("Por favor preencha a senha!", ShadowToast.getTextOfLatestToast());
        digitar(login, R.id.editText_login_senha, "errada");
        ((TextView) login.findViewById(R.id.editText_login_senha)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A wrong password leaves the login screen open with the error alert.
        Backend.esperar(() -> "Erro APP.03".equals(alerta()));
        assertFalse(login.isFinishing());

        // The masked CPF is accepted in place of the email for signing in.
        digitar(login, R.id.editText_login_email_cpf, "529.982.247-25");
        digitar(login, R.id.editText_login_senha, Backend.SENHA);
        ((CheckBox) login.findViewById(R.id.cb_lembrar_dados)).setChecked(true);
        clicar(login, R.id.bt_login_entrar);
        assertEquals("PrincipalActivity", tela(proxima(login)));
        assertTrue(login.isFinishing());
        Cliente cliente = new Cliente().getCliente(login);
        // With "remember" ticked the flag is saved as "true", while the stored password stays an
        // empty string.
        assertEquals("true", cliente.getPreferencia("salvarDados", login));
        assertEquals("", cliente.getPreferencia("senha", login));
        // The token the app stored locally is one of the tokens the server issued for the account.
        assertTrue(((List<?>) conta(Backend.EMAIL).get("tokens")).contains(cliente.getToken()));
    }

    // J3 + J7
    @Test
    public void entrarComGoogleECompletarOCpf() throws Exception {
        LoginActivity login = login();
        // The email has no account yet. The server creates one without a CPF, so the login sends
        // the user to the sign-up screen with addCpf set.
        contaSocial(login, R.id.bt_login_google, "caio@minenor.test");
        Intent completar = proxima(login);
        assertTrue(completar.getBooleanExtra("addCpf", false));
        Activity cadastro = abrir(completar);
        // In completion mode the button reads SALVAR and the name arrives prefilled.
        assertEquals("SALVAR", texto(cadastro, R.id.button_cadastro_cadastrar));
        assertEquals("caio", texto(cadastro, R.id.editText_cadastro_nome));
        digitar(cadastro, R.id.editText_cadastro_nome, "Caio Prado");
        digitar(cadastro, R.id.editText_cadastro_cpf, "11144477735");
        ((CheckBox) cadastro.findViewById(R.id.cb_termos_de_uso)).setChecked(true);
        clicar(cadastro, R.id.button_cadastro_cadastrar);
        Intent pedido = proxima(cadastro);
        assertEquals("Caio Prado", conta("caio@minenor.test").get("nome"));
        assertEquals("11144477735", conta("caio@minenor.test").get("cpfCnpj"));
        Activity sms = abrir(pedido);
        // Back on the SMS screen asks before leaving. Confirming cancels, and the sign-up screen
        // still finishes. The next login screen still opens the home, with the phone left
        // unconfirmed.
        sms.onBackPressed();
        assertEquals("Cancelar confirmação de telefone?", alerta());
        sim();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sms).getResultCode());
        shadowOf(cadastro).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertTrue(cadastro.isFinishing());
        assertEquals("PrincipalActivity", tela(shadowOf(login()).getNextStartedActivity()));
    }

    // J4 (with the Facebook button)
    @Test
    public void reloginPedidoPelaTelaDeVeiculos() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(new Webservice(ctx).login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        VeiculosActivity veiculos = Robolectric.buildActivity(VeiculosActivity.class).setup().get();
        RecyclerView lista = veiculos.findViewById(R.id.list_veiculos_veiculos);
        // Waits until the vehicle list has loaded its single row before acting on it.
        Backend.esperar(() -> lista.getChildCount() == 1);
        // Resetting after the list loads puts the server back to its seed state. The delete that
        // follows is then refused with "Autenticação inválida", which is what sends the screen to
        // login.
        backend.Backend.reset();
        lista.getChildAt(0).findViewById(R.id.image_delete_veiculos_item).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.esperar(() -> "Autenticação inválida".equals(alerta()));
        sim();

        Intent pedido = shadowOf(veiculos).getNextStartedActivity();
        // Built with the intent the vehicles screen started, so the login does not forward to the
        // home and finish on its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, pedido).setup().get();
        assertFalse(login.isFinishing());
        contaSocial(login, R.id.bt_login_facebook, Backend.EMAIL);
        Backend.esperar(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Handing the login's result back makes the vehicles screen carry out the delete, which
        // the toast and the emptied list confirm.
        shadowOf(veiculos).receiveResult(pedido, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        esperarToast("Veículo ABC1D23 removido com sucesso");
        assertTrue(((List<?>) conta(Backend.EMAIL).get("veiculos")).isEmpty());
    }

    // J5
    @Test
    public void telasQueOLoginAbre() throws Exception {
        LoginActivity login = login();
        clicar(login, R.id.tv_login_fast_acess);
        Activity rapido = abrir(shadowOf(login).getNextStartedActivity());
        // The plate is typed in lower case; the toast in the relogin test names the same vehicle
        // as ABC1D23.
        digitar(rapido, R.id.et_acesso_rapido_placa, "abc1d23");
        clicar(rapido, R.id.bt_acesso_rapido_consultar);
        Activity tickets = abrir(proxima(rapido));
        RecyclerView avisos = tickets.findViewById(R.id.rv_tickets);
        assertEquals(2, avisos.getAdapter().getItemCount());
        // linha, from CuponsTest, returns the view of the adapter's row at that position.
        View aviso = linha(avisos, 0);
        assertEquals("NOTIFICAÇÃO", ((TextView) aviso.findViewById(R.id.ticketTitulo)).getText().toString());
        assertEquals("0 MIN", ((TextView) aviso.findViewById(R.id.ticketTempo)).getText().toString());

        clicar(login, R.id.login_act_img_help);
        Activity suporte = abrir(shadowOf(login).getNextStartedActivity());
        // Once a city is picked, the messaging button becomes visible for it.
        escolherCidade(suporte, R.id.spinner_suporte_cidade, 3);
        assertEquals(View.VISIBLE, suporte.findViewById(R.id.bt_suporte_whats).getVisibility());
        clicar(suporte, R.id.bt_suporte_email);
        // The email button starts a mailto intent addressed to the chosen city's support.
        assertEquals("mailto:suporte@vilaserena.test", shadowOf(suporte).getNextStartedActivity().getDataString());

        clicar(login, R.id.tv_login_politica);
        Activity sobre = abrir(shadowOf(login).getNextStartedActivity());
        clicar(sobre, R.id.cl_sobre_politica);
        Activity politica = abrir(shadowOf(sobre).getNextStartedActivity());
        assertEquals("Política de privacidade", texto(politica, R.id.tv_termos_uso_titulo));
        assertTrue(shadowOf((WebView) politica.findViewById(R.id.wv_termos_uso)).getLastLoadedUrl().endsWith("/politica_de_privacidade"));

        // The back arrow finishes the login screen itself.
        clicar(login, R.id.iv_fast_acess_back);
        assertTrue(login.isFinishing());
    }

    // J11
    @Test
    public void esqueceuASenha() throws Exception {
        LoginActivity login = login();
        digitar(login, R.id.editText_login_email_cpf, Backend.EMAIL);
        clicar(login, R.id.textView_login_esqueceusenha);
        Activity esqueceu = abrir(shadowOf(login).getNextStartedActivity());
        // The email typed on login is prefilled on the recovery screen.
        assertEquals(Backend.EMAIL, texto(esqueceu, R.id.editText_email_esqueceu_senha));
        clicar(esqueceu, R.id.button_enviar_email_senha);
        esperarToast("O email será enviado dentro de alguns instantes");
        // The server records a recuperacaoSenha entry on the account.
        assertTrue(conta(Backend.EMAIL).containsKey("recuperacaoSenha"));

        digitar(esqueceu, R.id.editText_email_esqueceu_senha, "ze@minenor.test");
        clicar(esqueceu, R.id.button_enviar_email_senha);
        // An email with no account produces this alert. Confirming it starts another screen
        // carrying that email as an extra and closes the recovery screen.
        Backend.esperar(() -> "Email inválido".equals(alerta()));
        sim();
        assertEquals("ze@minenor.test", shadowOf(esqueceu).getNextStartedActivity().getStringExtra("email"));
        assertTrue(esqueceu.isFinishing());
    }

    // J12 + J13
    @Test
    public void confirmarEAdicionarTelefone() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String email = "dani@minenor.test";
        // Registers through Webservice directly, so the account exists and is stored locally but
        // its phone has not been confirmed.
        assertTrue(new Webservice(ctx).registrarCliente("<xml><clientes><cliente><email>" + email + "</email><nome>Dani Reis</nome><cpfCnpj>"
                + CPF + "</cpfCnpj><senha>segredo1</senha><tipoPessoa>f</tipoPessoa><origem>7</origem></cliente></clientes></xml>"));
        Activity boletos = Robolectric.buildActivity(com.minenor.app.activitys.BoletosActivity.class).setup().get();
        // The footer action needs an authenticated client, so it asks first and, once confirmed,
        // opens the add-phone screen in authentication mode.
        clicar(boletos, R.id.cl_creditos_boletos_footer);
        assertEquals("Autenticação necessária", alerta());
        sim();
        Activity telefone = abrir(shadowOf(boletos).getNextStartedActivity());
        assertEquals("Autenticação", texto(telefone, R.id.tv_add_telefone_title));
        digitar(telefone, R.id.et_numero_telefone, "11955554444");
        clicar(telefone, R.id.bt_add_telefone);
        Activity confirma = abrir(proxima(telefone));
        digitar(confirma, R.id.et_codigo_verificador, "12345");
        clicar(confirma, R.id.bt_confirma_telefone);
        // This code is refused at once with a toast, without waiting on the server.
        assertEquals("Código inválido!", ShadowToast.getTextOfLatestToast());
        String codigo = codigoSms(email);
        // Changes only the first digit, so the code keeps its length but is wrong. For example
        // "48213" becomes "18213" and "12345" becomes "22345". This one is refused only after a
        // wait, with the 2FA alert.
        digitar(confirma, R.id.et_codigo_verificador, (codigo.charAt(0) == '1' ? "2" : "1") + codigo.substring(1));
        clicar(confirma, R.id.bt_confirma_telefone);
        Backend.esperar(() -> "Erro 2FA.12".equals(alerta()));
        digitar(confirma, R.id.et_codigo_verificador, codigo);
        clicar(confirma, R.id.bt_confirma_telefone);
        esperarToast("Telefone autenticado com sucesso!");
        assertTrue(confirma.isFinishing());
        // Both the local client and the server account are marked authenticated.
        assertEquals(1, new Cliente().getCliente(ctx).getAutenticado());
        assertEquals(1, ((Number) conta(email).get("autenticado")).intValue());

        // Once authenticated, a further phone is added without a code and is appended after the
        // first.
        Activity outro = Robolectric.buildActivity(com.minenor.app.activitys.AddTelefoneActivity.class).setup().get();
        digitar(outro, R.id.et_numero_telefone, "11933332222");
        clicar(outro, R.id.bt_add_telefone);
        esperarToast("Telefone inserido com sucesso");
        assertEquals(List.of("11955554444", "11933332222"), conta(email).get("telefones"));
    }

    // J14 + J15: the home asks for the CPF and the address a social sign-in lacks
    @Test
    public void completarCpfEEnderecoPeloCep() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A social sign-in leaves the account without CPF and address, so the home at once asks
        // for both with tipoInfo "ambas".
        assertTrue(new Webservice(ctx).loginWithFacebookGoogle("google:caio@minenor.test", "google"));
        PrincipalActivity home = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        Intent pedido = shadowOf(home).getNextStartedActivity();
        assertEquals("ambas", pedido.getStringExtra("tipoInfo"));
        Activity info = abrir(pedido);
        // Ten digits are refused locally with a toast.
        digitar(info, R.id.editText_addinfo_cpf, "1114447773");
        clicar(info, R.id.button_add_info);
        assertEquals("CPF inválido", ShadowToast.getTextOfLatestToast());
        digitar(info, R.id.editText_addinfo_cpf, "11144477735");
        clicar(info, R.id.button_add_info);
        // The CEP field does not exist until the CPF step is saved, so findViewById stays null
        // until then.
        Backend.esperar(() -> info.findViewById(R.id.editText_addinfo_cep) != null);
        assertEquals("11144477735", conta("caio@minenor.test").get("cpfCnpj"));

        digitar(info, R.id.editText_addinfo_cep, "01001000");
        clicar(info, R.id.button_search_cep_info_endereco);
        // The CEP search fills the address fields from the server's lookup. Only the number is
        // left for the user.
        Backend.esperar(() -> texto(info, R.id.editText_addinfo_cidade).equals("Vila Serena"));
        assertEquals("Praça da Matriz", texto(info, R.id.editText_addinfo_logradouro));
        digitar(info, R.id.editText_addinfo_numero, "10");
        clicar(info, R.id.button_add_info);
        Backend.esperar(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Typed as "01001000", the CEP is stored with a hyphen, and the state from the lookup
        // reaches the local client.
        assertEquals("01001-000", conta("caio@minenor.test").get("cep"));
        assertEquals("10", conta("caio@minenor.test").get("numero"));
        assertEquals("SP", new Cliente().getCliente(ctx).getEstado());
    }

    // J16 + J17 + J18: the home's tabs
    @Test
    public void editarPerfilSenhaEEndereco() throws Exception {
        PrincipalActivity home = home(Backend.EMAIL, Backend.SENHA);
        TabLayout abas = home.findViewById(R.id.tl_principal);

        // Tab 1 holds the profile, tab 2 the password and tab 3 the address. Each select is
        // followed by idling so the tab's fragment is attached before its views are used.
        abas.getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertEquals("529.982.247-25", texto(home, R.id.et_meus_dados_perfil_cpf));
        digitar(home, R.id.et_meus_dados_perfil_nome, "");
        clicar(home, R.id.cl_meus_dados_perfil_footer);
        // An empty name is refused locally.
        assertEquals("Dados inválidos", ShadowToast.getTextOfLatestToast());
        digitar(home, R.id.et_meus_dados_perfil_nome, "Ana Lima");
        digitar(home, R.id.et_meus_dados_perfil_email, "ana.lima@minenor.test");
        clicar(home, R.id.cl_meus_dados_perfil_footer);
        esperarToast("Dados atualizados com sucesso!");
        // The account is then found by its new email, and the local client follows the change.
        assertEquals("Ana Lima", conta("ana.lima@minenor.test").get("nome"));
        assertEquals("ana.lima@minenor.test", new Cliente().getCliente(home).getEmail());

        abas.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        digitar(home, R.id.et_senha_nova_senha, "nova123");
        digitar(home, R.id.et_senha_confirma_nova_senha, "nova12");
        clicar(home, R.id.cl_senha_fragment_footer);
        assertEquals("A confirmação de senha deve ser igual à senha!", ShadowToast.getTextOfLatestToast());
        digitar(home, R.id.et_senha_confirma_nova_senha, "nova123");
        clicar(home, R.id.cl_senha_fragment_footer);
        esperarToast("Senha alterada com sucesso!");
        // The password fields are cleared after success, and the new password signs in with the
        // new email.
        assertEquals("", texto(home, R.id.et_senha_nova_senha));
        assertTrue(new Webservice(home).login(Backend.xmlLogin("ana.lima@minenor.test", "nova123"), false));

        abas.getTabAt(3).select();
        shadowOf(getMainLooper()).idle();
        digitar(home, R.id.editText_addinfo_cep, "88010-000");
        clicar(home, R.id.button_search_cep_info_endereco);
        Backend.esperar(() -> texto(home, R.id.editText_addinfo_estado).equals("SC"));
        digitar(home, R.id.editText_addinfo_numero, "5");
        clicar(home, R.id.cl_endereco_fragment_footer);
        esperarToast("Endereço atualizado com sucesso");
        assertEquals("Rua do Porto", conta("ana.lima@minenor.test").get("logradouro"));
        assertEquals("88010-000", new Cliente().getCliente(home).getCep());

        // Recreated (a rotation), the address tab still loads the stored address to be saved.
        ActivityController<PrincipalActivity> girada = Robolectric.buildActivity(PrincipalActivity.class).setup();
        ((TabLayout) girada.get().findViewById(R.id.tl_principal)).getTabAt(3).select();
        shadowOf(getMainLooper()).idle();
        girada.recreate();
        assertEquals("88010-000", texto(girada.get(), R.id.editText_addinfo_cep));
        assertEquals(View.VISIBLE, girada.get().findViewById(R.id.cl_endereco_fragment_footer).getVisibility());
    }

    // Completing the CPF with no client stored: the server's refusal is shown
    @Test
    public void completarCpfSemClienteGuardado() throws Exception {
        // Opened directly with addCpf and without signing in, so no client is stored and the
        // server refuses the save with the alert.
        Activity cadastro = abrir(new Intent(RuntimeEnvironment.getApplication(), com.minenor.app.activitys.CadastroActivity.class).putExtra("addCpf", true));
        digitar(cadastro, R.id.editText_cadastro_nome, "Caio Prado");
        digitar(cadastro, R.id.editText_cadastro_cpf, "11144477735");
        ((CheckBox) cadastro.findViewById(R.id.cb_termos_de_uso)).setChecked(true);
        clicar(cadastro, R.id.button_cadastro_cadastrar);
        Backend.esperar(() -> "ErroAPP.36".equals(alerta()));
    }

    // P8: the CPF the login hands over ("Dados incompletos") survives the spinner's first selection
    @Test
    public void cpfDoLoginFicaNoCadastro() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Activity cadastro = abrir(new Intent(ctx, com.minenor.app.activitys.CadastroActivity.class).putExtra("cpf", "11144477735"));
        // The raw digits handed over in the "cpf" extra arrive masked in the field.
        assertEquals(CPF, texto(cadastro, R.id.editText_cadastro_cpf));
    }
}
