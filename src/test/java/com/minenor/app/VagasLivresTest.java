/*
 * Walks the free-spaces flow: the home's Vagas livres entry, the tutorial shown on the first
 * visit, the choice of area and GPS, and MapsActivity's rows for the camera, the heat map, boxes,
 * sale points and meters, then a box's action sheet. Before each test, entrar starts Backend and
 * logs in through Webservice, so every screen is built for a logged-in client. On the map, each
 * test reads rows through lista and linhas and clicks them by exact text through tocar, so map
 * state is checked as strings. Screen changes go through proxima, which asserts the next started
 * intent's target class before the test builds that activity itself.
 */
package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minenor.app.activitys.EstacionarActivity;
import com.minenor.app.activitys.IntroActivity;
import com.minenor.app.activitys.MapsActivity;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.activitys.VagasLivresActivity;
import com.minenor.app.classes.Area;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Free spaces (J25-J29): from the home's entry to the tutorial, the area and GPS, the map and a box. */
@RunWith(RobolectricTestRunner.class)
public class VagasLivresTest {
    private Application app;

    @Before
    public void entrar() {
        // The order matters: Backend.iniciar, then geraChaveRequest on the session, then a login
        // that must succeed, because every screen below expects a logged-in client.
        Backend.iniciar();
        app = RuntimeEnvironment.getApplication();
        Sessao.shared(app).geraChaveRequest();
        assertTrue(new Webservice(app).login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
    }

    /** The home's "Vagas livres" entry; returns the screen it opens. */
    private VagasLivresActivity abrirVagasLivres() {
        // Building the home may start other screens, so the loop drains them all; the next intent
        // read is then the one the menu click started.
        PrincipalActivity home = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.tv_menu_vagas).performClick();
        // The screen is built from the intent the click produced, so its extras arrive as they
        // would on a real launch.
        return Robolectric.buildActivity(VagasLivresActivity.class, proxima(home, VagasLivresActivity.class)).setup().get();
    }

    private static Intent proxima(Activity activity, Class<?> tela) {
        // Consumes the next started intent; a different target fails the assert, and when nothing
        // was started getComponent throws NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MapsActivity abrirMapa(int codigoArea, boolean gps) {
        // Opens the map directly with the codigoArea and gps extras, skipping the area screen.
        Intent intent = new Intent(app, MapsActivity.class).putExtra("codigoArea", codigoArea).putExtra("gps", gps);
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    /** The map stand-in's list of rows. */
    private static ViewGroup lista(MapsActivity mapa) {
        // The casts assume that the fragment's root view holds the row list as its first child.
        return (ViewGroup) ((ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.map_cluster_box).getView()).getChildAt(0);
    }

    /** The map stand-in's rows: the camera, the overlays and the markers. */
    private static List<String> linhas(MapsActivity mapa) {
        List<String> linhas = new ArrayList<>();
        ViewGroup lista = lista(mapa);
        for (int i = 0; i < lista.getChildCount(); i++) linhas.add(((TextView) lista.getChildAt(i)).getText().toString());
        return linhas;
    }

    private static void tocar(MapsActivity mapa, String linha) {
        // An unknown text gives indexOf -1, so getChildAt returns null and the click throws
        // NullPointerException.
        lista(mapa).getChildAt(linhas(mapa).indexOf(linha)).performClick();
        Backend.esperar(() -> true);
    }

    @Test
    public void tutorialApareceSoNaPrimeiraVez() {
        VagasLivresActivity vagas = abrirVagasLivres();
        ActivityController<IntroActivity> tutorial = Robolectric.buildActivity(IntroActivity.class, proxima(vagas, IntroActivity.class)).setup();
        // Recreated (a rotation), the pages keep their images.
        tutorial.recreate();
        IntroActivity intro = tutorial.get();
        ImageView imagem = intro.findViewById(R.id.iv_intro_info);
        // The shown image's resource id must be one of those in the intent's "ids" extra, which
        // proves the recreated page still received its image.
        assertTrue(intro.getIntent().getIntegerArrayListExtra("ids").contains(shadowOf(imagem.getDrawable()).getCreatedFromResId()));
        ViewPager paginas = intro.findViewById(R.id.vp_intro);
        assertEquals(3, paginas.getAdapter().getCount());
        // There are three pages, and Next moves 0 to 1 to 2 and then wraps around to 0. Idling the
        // main looper for a second runs the scroll's queued work before the page is read.
        for (int esperada : new int[]{1, 2, 0}) {
            intro.findViewById(R.id.ib_intro_next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            paginas.computeScroll(); // the frame that ends the smooth scroll
            assertEquals(esperada, paginas.getCurrentItem());
        }
        intro.findViewById(R.id.bt_intro_ok).performClick();
        assertTrue(intro.isFinishing());

        // Opening the screen a second time starts nothing, so after OK the tutorial is not shown
        // again.
        assertNull(shadowOf(abrirVagasLivres()).getNextStartedActivity());
    }

    @Test
    public void areaEGpsEscolhidosChegamAoMapa() {
        VagasLivresActivity vagas = abrirVagasLivres();
        // The first visit starts the tutorial, and consuming that intent here lets proxima later
        // find the map intent.
        proxima(vagas, IntroActivity.class);
        RecyclerView areas = vagas.findViewById(R.id.rv_areas_vagas_livres);
        assertEquals(View.VISIBLE, areas.getVisibility());
        // Position 1 picks the second area, whose map below lists boxes 201 and 202.
        areas.findViewHolderForAdapterPosition(1).itemView.performClick();

        Switch gps = vagas.findViewById(R.id.sw_vagas_livres_gps);
        gps.setChecked(true);
        // Without location permission the switch flips back off, a toast explains why, and a
        // permission request is made; after both location permissions are granted, the switch
        // stays on.
        assertFalse(gps.isChecked());
        assertEquals("Sem permissão para acessar sua localização", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(vagas).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps.setChecked(true);
        assertTrue(gps.isChecked());

        vagas.findViewById(R.id.cl_vagas_livres_footer).performClick();
        assertTrue(vagas.isFinishing());
        Intent intent = proxima(vagas, MapsActivity.class);

        // The position is next to box 202: the nearest box comes first, the camera goes to the middle one.
        LocationManager gerente = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The position is placed in the location service before the map is built.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-23.55202);
        aqui.setLongitude(-46.63434);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(gerente).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gerente).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        Backend.esperar(() -> linhas(mapa).size() > 1);
        // Order is camera, then the heat map, here 2 points for two boxes, then boxes nearest
        // first, so 202 comes before 201.
        assertEquals(List.of("Câmera: -23.551900, -46.634200 (zoom 16)", "Mapa de calor: 2 pontos", "202 - 202", "201 - 201"), linhas(mapa));
    }

    @Test
    public void mapaMostraVagasPontosDeVendaEParquimetrosEDetalhesDoPonto() {
        MapsActivity mapa = abrirMapa(11, false);
        Backend.esperar(() -> linhas(mapa).size() > 1);
        // Without GPS, area 11 lists boxes 101 to 103 in number order, with 3 heat-map points.
        assertEquals(List.of("Câmera: -23.550610, -46.633450 (zoom 16)", "Mapa de calor: 3 pontos", "101 - 101", "102 - 102", "103 - 103"), linhas(mapa));

        ((CheckBox) mapa.findViewById(R.id.cb_pdvs)).setChecked(true);
        // The meters checkbox stays disabled until its data arrives, so the test waits for it to
        // become enabled before checking it.
        CheckBox parquimetros = mapa.findViewById(R.id.cb_pas);
        Backend.esperar(parquimetros::isEnabled);
        parquimetros.setChecked(true);
        ((CheckBox) mapa.findViewById(R.id.cb_vagas)).setChecked(false);
        // With vagas unchecked the heat-map row disappears but the box rows stay, followed by the
        // sale point and then the two meters.
        assertEquals(List.of("Câmera: -23.550610, -46.633450 (zoom 16)", "101 - 101", "102 - 102", "103 - 103", "Banca Central - (11) 3000-1111",
                "PA01 - Rua das Flores, 100", "PA02 - Rua do Comércio, 58"), linhas(mapa));
        // Each meter's icon, downloaded from the server, shows in its row.
        assertNotNull(((TextView) lista(mapa).getChildAt(5)).getCompoundDrawables()[0]);

        // The row text is matched exactly, and the point's dialog splits it into name and phone
        // and adds the address.
        tocar(mapa, "Banca Central - (11) 3000-1111");
        Dialog ponto = ShadowDialog.getLatestDialog();
        assertEquals("Banca Central", ((TextView) ponto.findViewById(R.id.tv_lojista_nome)).getText().toString());
        assertEquals("Fone: (11) 3000-1111", ((TextView) ponto.findViewById(R.id.tv_lojista_fone)).getText().toString());
        assertEquals("Rua das Flores, 120 - Loja 2 - Centro", ((TextView) ponto.findViewById(R.id.tv_lojista_endereco)).getText().toString());
    }

    @Test
    public void acoesDoBox() {
        MapsActivity mapa = abrirMapa(11, false);
        Backend.esperar(() -> linhas(mapa).size() > 1);
        tocar(mapa, "102 - 102");
        Dialog folha = ShadowDialog.getLatestDialog();
        assertEquals("Box 102", ((TextView) folha.findViewById(R.id.tv_box)).getText().toString());

        folha.findViewById(R.id.cl_waze).performClick();
        // The navigation link carries the box coordinates with the comma URL-encoded as %2C, plus
        // zoom 17.
        assertEquals("https://waze.com/ul?ll=-23.55061%2C-46.63345&navigate=yes&zoom=17", shadowOf(mapa).getNextStartedActivity().getDataString());
        // An activity is registered for the geo intent so the package manager can resolve it; the
        // started intent must carry the box's geo URI with six decimals.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:-23.550610,-46.633450"));
        ResolveInfo mapas = new ResolveInfo();
        mapas.activityInfo = new ActivityInfo();
        mapas.activityInfo.packageName = "mapas";
        mapas.activityInfo.name = "Mapas";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(geo, mapas);
        folha.findViewById(R.id.cl_maps).performClick();
        assertEquals(geo.getData(), shadowOf(mapa).getNextStartedActivity().getData());

        folha.findViewById(R.id.cl_estacionar).performClick();
        // Parking from the sheet passes the box number as the "vaga" extra and closes the map.
        assertEquals("102", proxima(mapa, EstacionarActivity.class).getStringExtra("vaga"));
        assertTrue(mapa.isFinishing());
    }

    @Test
    public void areaSemVagasLivresMostraOMapa() {
        // Ana's car takes both boxes of the green area.
        Webservice ws = new Webservice(app);
        // Both boxes of area 12 are taken with its first price table, which leaves the area with
        // no free space.
        Area verde = new Area().getAreaById(12, app);
        TipoVeiculo carro = new TipoVeiculo().getTipoVeiculoByDescricao("CARRO", app);
        Tabela tabela = new Tabela().getTabelas(app, carro.getCodigoTipoVeiculo(), 12).get(0);
        Veiculo veiculo = new Veiculo().getVeiculoByPlaca(app, "ABC1D23");
        for (String box : new String[]{"201", "202"}) assertNotNull(ws.estacionar(verde, carro, veiculo, tabela, box, null));

        MapsActivity mapa = abrirMapa(12, false);
        // The map counts as loaded once its progress bar is gone.
        Backend.esperar(() -> mapa.findViewById(R.id.pb_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.map_cluster_box).getVisibility());
        CheckBox vagas = mapa.findViewById(R.id.cb_vagas);
        // Toggling vagas off and on redraws the boxes; with none free there is no heat-map row,
        // while the map itself stays visible.
        vagas.setChecked(false);
        vagas.setChecked(true);
        assertFalse(String.valueOf(linhas(mapa)).contains("Mapa de calor"));
    }

    @Test
    public void consultaQueFalhaMostraOErro() {
        // Inside Backend.semServidor the query fails, so the map shows an alert titled with "Erro"
        // and the code WS.01 and still keeps the map view visible.
        Backend.semServidor(() -> {
            MapsActivity mapa = abrirMapa(11, false);
            Backend.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Erro WS.01", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals(View.VISIBLE, mapa.findViewById(R.id.map_cluster_box).getVisibility());
        });
    }
}
