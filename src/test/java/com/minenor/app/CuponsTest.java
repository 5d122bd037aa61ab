/*
 * Drives the coupon, invite and terms screens under Robolectric, starting from a logged-in home
 * screen, and checks what they show and what the server keeps. Before each test, entrar logs in
 * through Webservice and builds the login activity. It then follows that activity's started
 * intents to PrincipalActivity and waits for the home's worker thread to end. Taps go through
 * tocar, which drains queued starts, clicks a view and hands over to abrir. abrir builds the
 * activity of the wanted class from the next matching intent. aba and linha reach a tab's
 * RecyclerView and lay it out so its rows exist, and codigos reads each row's coupon code.
 */
package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minenor.app.activitys.ConvideAmigosActivity;
import com.minenor.app.activitys.CupomScanner;
import com.minenor.app.activitys.CupomTermosUsoActivity;
import com.minenor.app.activitys.CuponsActivity;
import com.minenor.app.activitys.LoginActivity;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.adapters.TabAdapter;
import com.minenor.app.classes.Cupom;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Coupons and invitations (J45-J50), from the home of a logged-in client. */
@RunWith(RobolectricTestRunner.class)
public class CuponsTest {
    /**
     * The Robolectric application, shared by the Webservice calls, the clipboard lookup and the
     * camera permission grant.
     */
    private Application app;
    /**
     * The home screen reached after login, rebuilt before each test; every test starts its first
     * tap from here.
     */
    private PrincipalActivity home;

    @Before
    public void entrar() {
        app = RuntimeEnvironment.getApplication();
        // The intent is the login screen's, as the launcher would send it; entrar follows it
        // through to the home.
        home = entrar(app, new Intent(app, LoginActivity.class));
    }

    /** Logs the client in (the login screen's call), then the app starts as the host would with that intent. */
    static PrincipalActivity entrar(Application app, Intent inicio) {
        // Backend and Firebase are prepared before the session key and the login request, which go
        // through them.
        Backend.iniciar();
        Backend.iniciarFirebase(app);
        Sessao.shared(app).geraChaveRequest();
        // The second argument is false as the tests pass it; a refused login fails the test here,
        // before any screen is built.
        assertTrue(new Webservice(app).login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        // The login screen is set up with the given intent, and abrir skips any screen it starts
        // before the home.
        PrincipalActivity home = abrir(Robolectric.buildActivity(LoginActivity.class, inicio).setup().get(), PrincipalActivity.class);
        // The home's refresh from the server (a worker thread) ends first.
        Backend.esperar(() -> Thread.getAllStackTraces().values().stream().noneMatch(pilha -> Arrays.stream(pilha)
                .anyMatch(f -> f.getClassName().startsWith(PrincipalActivity.class.getName() + "$"))));
        // The wait above polls until no live thread has a frame in a PrincipalActivity inner class
        // (class name starting with PrincipalActivity$), so the home is returned only after its
        // background refresh has finished.
        return home;
    }

    /** Builds the next activity the screen started (skipping others, e.g. the profile completion). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrir(Activity tela, Class<T> classe) {
        Intent intent;
        // Pops one started intent per pass and drops it unless it targets the wanted class. For
        // example, a profile-completion start followed by the home start: the first is discarded
        // and the second is built. If the queue runs out, assertNotNull fails and names the class.
        do {
            intent = shadowOf(tela).getNextStartedActivity();
            assertNotNull("no " + classe.getSimpleName() + " started", intent);
        } while (!classe.getName().equals(intent.getComponent().getClassName()));
        // setup() runs create, start and resume before get() returns the instance, so its views
        // and listeners are ready to tap.
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Looks up the view by id in the given screen and delegates to the view overload.
     */
    static <T extends Activity> T tocar(Activity tela, int id, Class<T> classe) {
        return tocar(tela, tela.findViewById(id), classe);
    }

    /**
     * The empty loop drains starts queued earlier, so the intent abrir finds is one caused by this
     * click and not a leftover.
     */
    static <T extends Activity> T tocar(Activity tela, View view, Class<T> classe) {
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        view.performClick();
        return abrir(tela, classe);
    }

    static RecyclerView aba(CuponsActivity cupons, int i) {
        // The ViewPager's adapter is cast to TabAdapter. Tab 0 is the available list and tab 1 the
        // unavailable one. The fragment's view must already exist, which holds once the activity
        // has been set up.
        TabAdapter abas = (TabAdapter) ((ViewPager) cupons.findViewById(R.id.vp_cupons)).getAdapter();
        return abas.getItem(i).getView().findViewById(R.id.rv_cupons);
    }

    /** The list laid out on a phone-sized screen; row i's view. */
    static View linha(RecyclerView lista, int i) {
        // Rows are bound only on layout: it is measured unbounded and laid out 1080 by 4000
        // pixels. Without this, findViewHolderForAdapterPosition returns null. A row beyond the
        // 4000-pixel height would also have no holder.
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 4000);
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> codigos(RecyclerView lista) {
        List<String> codigos = new ArrayList<>();
        // Reads every row's code in adapter order; an empty adapter gives an empty list.
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            codigos.add(((TextView) linha(lista, i).findViewById(R.id.tv_cupom_code)).getText().toString());
        }
        return codigos;
    }

    private static String texto(View raiz, int id) {
        // Casts the found view to TextView, so the id must name a text view inside the given root.
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    @Test
    public void carteiraCupomPorCodigoCodigoErradoETermos() {
        CuponsActivity cupons = tocar(home, R.id.tv_menu_cupons, CuponsActivity.class);
        // The progress bar going to GONE marks the end of the coupon load, which runs off the main
        // thread.
        Backend.esperar(() -> cupons.findViewById(R.id.pb_cupons).getVisibility() == View.GONE);
        TabLayout abas = cupons.findViewById(R.id.tl_cupons);
        assertEquals("DISPONÍVEIS", abas.getTabAt(0).getText().toString());
        assertEquals("INDISPONÍVEIS", abas.getTabAt(1).getText().toString());
        // Before any redeem, the available tab is empty and the unavailable tab holds one expired
        // coupon.
        assertEquals(List.of(), codigos(aba(cupons, 0)));
        assertEquals(List.of("VERAO2020"), codigos(aba(cupons, 1)));
        // Recreated (a rotation), the screen shows the coupons again.
        ActivityController<CuponsActivity> girada = Robolectric.buildActivity(CuponsActivity.class, cupons.getIntent()).setup();
        // The recreated activity is a second instance built from the same intent. The check below
        // reads girada.get(), the new instance after recreate, not the original screen.
        girada.recreate();
        Backend.esperar(() -> girada.get().findViewById(R.id.pb_cupons).getVisibility() == View.GONE);
        assertEquals(List.of("VERAO2020"), codigos(aba(girada.get(), 1)));

        // The field is still empty here. The dialog is read at once without waiting, so this title
        // comes from the screen's own check of the input.
        cupons.findViewById(R.id.bt_cupons_confirmar).performClick();
        assertEquals("Código do cupom inválido", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) cupons.findViewById(R.id.et_cupons_cupom)).setText("NAOEXISTE");
        cupons.findViewById(R.id.bt_cupons_confirmar).performClick();
        // The server's answer arrives off the main thread. Polling for a title starting with
        // "Erro" tells this dialog apart from the earlier local one, even though that one was
        // dismissed.
        Backend.esperar(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Erro"));
        AlertDialog erro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erro CUP.01", shadowOf(erro).getTitle().toString());
        assertEquals("Cupom inválido.", shadowOf(erro).getMessage().toString());
        erro.dismiss();

        ((EditText) cupons.findViewById(R.id.et_cupons_cupom)).setText("bemvindo10");
        // Entered in lower case; the list below shows it in upper case.
        cupons.findViewById(R.id.bt_cupons_confirmar).performClick();
        Backend.esperar(() -> aba(cupons, 0).getAdapter().getItemCount() == 1);
        // After a successful redeem the field is cleared.
        assertEquals("", ((EditText) cupons.findViewById(R.id.et_cupons_cupom)).getText().toString());
        RecyclerView disponiveis = aba(cupons, 0);
        assertEquals(List.of("BEMVINDO10"), codigos(disponiveis));
        // Row 0 is already bound, because codigos above laid the list out.
        View cartao = disponiveis.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Boas-vindas", texto(cartao, R.id.tv_cupom_nome_campanha));
        assertEquals("31/12/2099", texto(cartao, R.id.tv_cupom_validade));
        // String.format uses the default locale, so the expected amount follows the same decimal
        // separator the screen uses. A fixed-value coupon shows "R$" and two decimals, while the
        // expired percentage coupon below shows "20 %".
        assertEquals(String.format("R$ %.2f", 10.0), texto(cartao, R.id.tv_cupom_valor));
        assertEquals("20 %", texto(aba(cupons, 1).findViewHolderForAdapterPosition(0).itemView, R.id.tv_cupom_valor));
        // Tapping the rules header expands the rules block on the same card.
        cartao.findViewById(R.id.cl_cupom_exibir_regras).performClick();
        assertEquals(View.VISIBLE, cartao.findViewById(R.id.cl_cupom_regras).getVisibility());
        assertEquals("R$ 10,00 de bônus na compra de créditos.", texto(cartao, R.id.tv_cupom_regras));

        // Kept for the client by the server too.
        assertTrue(new Webservice(app).listarCupons());
        // After listarCupons syncs, the Cupom model's available list has the redeemed code first.
        assertEquals("BEMVINDO10", new Cupom().getCuponsDisponiveis(app).get(0).getCodigo());

        // The terms link sits on the coupon card itself, so tocar is given the card's view rather
        // than an id.
        CupomTermosUsoActivity termos = tocar(cupons, cartao.findViewById(R.id.tv_cupom_termos_uso), CupomTermosUsoActivity.class);
        assertEquals("Uso único por conta.", texto(termos.getWindow().getDecorView(), R.id.tv_cupom_termos_uso));
    }

    /** An NV21 preview frame of that size showing the text as a QR code. */
    private static byte[] quadro(String texto, Camera.Size tamanho) throws Exception {
        // The QR square's side is half the preview height. For example, a 640 by 480 preview gives
        // 240 by 240 modules. NV21 holds a full-size luma plane plus half as many chroma bytes,
        // hence width*height*3/2. All bytes start at 255, a white luma. Each dark module is
        // written as 0 into the luma plane, shifted 40 pixels right and 20 down.
        BitMatrix qr = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, tamanho.height / 2, tamanho.height / 2);
        byte[] nv21 = new byte[tamanho.width * tamanho.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) if (qr.get(x, y)) nv21[(y + 20) * tamanho.width + x + 40] = 0;
        }
        return nv21;
    }

    @Test
    public void cupomPorQrCodeLidoNaCamera() throws Exception {
        CuponsActivity cupons = tocar(home, R.id.tv_menu_cupons, CuponsActivity.class);
        Backend.esperar(() -> cupons.findViewById(R.id.pb_cupons).getVisibility() == View.GONE);
        // With the camera permission not yet granted, the QR button asks for it instead of opening
        // the scanner.
        cupons.findViewById(R.id.bt_cupons_qrcode).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(cupons).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, pedido.requestedPermissions[0]);
        // The denial is delivered straight to the activity's callback, as the system would after
        // the prompt.
        cupons.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog negado = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Escanear QR Code", shadowOf(negado).getTitle().toString());
        while (shadowOf(cupons).getNextStartedActivity() != null) ;
        // Starts queued earlier were drained, so the next start read below is the one made by the
        // dialog's positive button, which opens the app's details in Settings.
        negado.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.esperar(() -> true);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(cupons).getNextStartedActivity().getAction());

        // Granted now, the same button starts the scanner for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cupons.findViewById(R.id.bt_cupons_qrcode).performClick();
        Intent leitura = shadowOf(cupons).getNextStartedActivityForResult().intent;
        CupomScanner scanner = Robolectric.buildActivity(CupomScanner.class, leitura).setup().get();
        // The scanner's camera is a private field, read by reflection to get its preview size and
        // feed it frames.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size tamanho = camera.getParameters().getPreviewSize();
        // A blank frame of the right size decodes no code, so the scanner keeps running.
        shadowOf(camera).invokePreviewCallback(new byte[tamanho.width * tamanho.height * 3 / 2]);
        assertFalse(scanner.isFinishing());
        // The frame carrying the code makes the scanner set its result and finish.
        shadowOf(camera).invokePreviewCallback(quadro("BEMVINDO10", tamanho));
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass the result back by itself, so the scanner's result code and
        // intent are handed to the coupon screen against the request intent.
        shadowOf(cupons).receiveResult(leitura, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("BEMVINDO10", ((EditText) cupons.findViewById(R.id.et_cupons_cupom)).getText().toString());

        // The scanned code goes through the same confirm path as a typed one.
        cupons.findViewById(R.id.bt_cupons_confirmar).performClick();
        Backend.esperar(() -> aba(cupons, 0).getAdapter().getItemCount() == 1);
        assertEquals(List.of("BEMVINDO10"), codigos(aba(cupons, 0)));
    }

    @Test
    public void convidarAmigos() {
        ConvideAmigosActivity convite = tocar(home, R.id.tv_menu_convide, ConvideAmigosActivity.class);
        View tela = convite.getWindow().getDecorView();
        assertEquals("Indique e ganhe", texto(tela, R.id.tv_convide_amigos_nome));
        assertEquals("ANA1", texto(tela, R.id.tv_convide_amigos_codigo));
        // One expected string is checked against both the clipboard copy and the share intent. The
        // amount uses the default locale's decimal format, as the screen does.
        String mensagem = "Ana Souza lhe enviou um cupom de R$ " + String.format("%.2f", 5.0) + " para experimentar o Rek Pay!"
                + " Insira o cupom ANA1 ou clique no link http://127.0.0.1:8089/convite?codigo=ANA1";

        // Tapping the code card copies the whole invite text and shows a toast.
        convite.findViewById(R.id.cv_convide_amigos_codigo).performClick();
        assertEquals("Copiado!", ShadowToast.getTextOfLatestToast());
        ClipboardManager area = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mensagem, area.getPrimaryClip().getItemAt(0).getText().toString());

        convite.findViewById(R.id.bt_convide_amigos_compartilhar).performClick();
        // The share button starts a chooser whose title and wrapped intent are read from its
        // extras.
        Intent escolha = shadowOf(convite).getNextStartedActivity();
        assertEquals("Enviar para", escolha.getStringExtra(Intent.EXTRA_TITLE));
        // The text to share is inside the chooser's EXTRA_INTENT, not on the chooser intent
        // itself.
        assertEquals(mensagem, ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The invite screen's terms link opens the same terms activity the coupon card uses, with
        // its own text.
        CupomTermosUsoActivity termos = tocar(convite, R.id.tv_convide_amigos_termos_uso, CupomTermosUsoActivity.class);
        assertEquals("Válido uma vez por conta.", texto(termos.getWindow().getDecorView(), R.id.tv_cupom_termos_uso));
    }
}
