/*
 * Shows the parking boxes of an area on a Google map as a clustered layer plus a green heatmap,
 * with optional point-of-sale and parking-meter markers toggled by three checkboxes. Once the map
 * is ready, start hooks marker taps and readAll fetches everything on a background thread, then
 * hands rendering to the UI thread. The activity fields boxes, lojistas and parquimetros are
 * filled by that load and read later by the checkbox handlers and the tap dialogs. Tapping a box
 * opens a bottom sheet that offers Waze, a geo: map app or the parking screen for that box.
 */
package com.minenor.app.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Box;
import com.minenor.app.classes.Lojista;
import com.minenor.app.classes.Parquimetro;
import com.minenor.app.classes.Xml;
import com.minenor.app.layout.CustomClusterRenderer;
import com.minenor.app.utils.DefaultLocation;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Set once, by the first onMapReady call, and used by every drawing method after that.
     */
    private GoogleMap mMap;
    private BottomSheetDialog mBottomDialogNotificationAction;
    private HeatmapTileProvider mProvider;
    /**
     * Stays null unless the intent asked for gps and both location permissions were already
     * granted, so readAll must tolerate its absence.
     */
    private DefaultLocation df;
    /**
     * Written on the background thread in readAll and read on the UI thread by the heatmap, tap
     * and lookup code; it stays null until a reply arrives.
     */
    private List<Box> boxes;
    private List<Lojista> lojistas;
    private List<Parquimetro> parquimetros;
    private TileOverlay mOverlay;
    /**
     * Holds the snippet of the last tapped marker; getBoxByDesc matches it against box
     * descriptions, and it is passed as the "vaga" extra when parking.
     */
    private String descVaga;
    private ProgressBar pbProgress;
    private CheckBox cb_vagas;
    private CheckBox cb_pdvs;
    private CheckBox cb_pas;
    private ConstraintLayout cl_pas;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Sent to consultaVagas; it is 0 when the intent carries no "codigoArea" extra or no extras at
     * all.
     */
    private int codigoArea;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_maps);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_vagas_livres_cluster",null);
        // The map stays hidden behind the progress bar until readAll gets a reply, whether or not
        // that reply succeeds.
        findViewById(R.id.map_cluster_box).setVisibility(View.INVISIBLE);

        pbProgress = findViewById(R.id.pb_progress);

        cb_vagas = findViewById(R.id.cb_vagas);
        cb_pdvs = findViewById(R.id.cb_pdvs);
        cb_pas = findViewById(R.id.cb_pas);
        cl_pas = findViewById(R.id.cl_pas);

        // The box is checked before the listener is attached, so this does not fire
        // onCheckedChanged and try to draw a heatmap before any boxes exist.
        cb_vagas.setChecked(true);
        cb_vagas.setOnCheckedChangeListener(this);
        cb_pdvs.setOnCheckedChangeListener(this);
        cb_pas.setOnCheckedChangeListener(this);
        // Parking meters can be shown only after readAll has fetched their icons, which is when
        // the UI thread re-enables this box.
        cb_pas.setEnabled(false);

        Bundle bundleIntent = getIntent().getExtras();
        if(bundleIntent!=null){
            if(bundleIntent.getBoolean("gps")){
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    df = DefaultLocation.instance(this);
                }
            }

            // Read even when gps is false, so the area filter works without location.
            codigoArea = bundleIntent.getInt("codigoArea", 0);
        }

        setUpMap();
    }

    /**
     * setUpMap runs again here; the guard in onMapReady keeps this from reloading data on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpMap();
    }

    /**
     * Only a location helper that onCreate actually created is stopped.
     */
    @Override
    protected void onStop() {
        if(df!=null)
            df.stop();
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        // getMapAsync is requested from both onCreate and onResume, so this callback can arrive
        // several times; only the first runs start and the data load.
        if(this.mMap!=null)
            return;

        this.mMap = mMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.mMap.setMyLocationEnabled(true);
        }

        start();
    }

    /**
     * Finds the map fragment by the same id that onCreate and readAll show and hide, and asks for
     * its map asynchronously, with this activity as the callback.
     */
    private void setUpMap(){
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_cluster_box);
        mapFragment.getMapAsync(this);
    }

    /**
     * Must run after mMap is set: it wires marker taps and then starts the network load that fills
     * the map.
     */
    private void start(){
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Any marker with a snippet, box or otherwise, is tried as a box; the action sheet
                // opens only if some box description equals the snippet.
                if(marker.getSnippet()!=null){
                    descVaga = marker.getSnippet();
                    showActionSheet();
                }

                Object object = marker.getTag();
                // Point-of-sale markers carry their Lojista as tag and open the detail dialog. Any
                // tagged marker clears descVaga so a stale value is not sent later.
                if(object != null){
                    if(object instanceof Lojista) {
                        Lojista lojista = (Lojista) marker.getTag();
                        showLojista(lojista);
                    }
                    descVaga = "";
                }
                // Returning false keeps the map's default tap behaviour, moving the camera to the
                // marker and showing its info window.
                return false;
            }
        });

        readAll();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Builds a bottom sheet for the box named by descVaga, with four actions. Any exception,
     * including one from getBoxByDesc while boxes is still null, is caught and only printed.
     */
    private void showActionSheet() {
        try{
            final Box box = getBoxByDesc();
            if(box != null) {
                View view = getLayoutInflater().inflate(R.layout.action_sheet, null);

                // The inflated view and the sheet's design_bottom_sheet container are both made
                // transparent, so only the layout's own shapes show over the map.
                view.setBackground(null);
                mBottomDialogNotificationAction = new BottomSheetDialog(this);
                mBottomDialogNotificationAction.setContentView(view);
                mBottomDialogNotificationAction.setCancelable(true);
                View container = mBottomDialogNotificationAction.getWindow().findViewById(R.id.design_bottom_sheet);
                container.setBackgroundResource(android.R.color.transparent);
                mBottomDialogNotificationAction.show();

                TextView tvBox = mBottomDialogNotificationAction.findViewById(R.id.tv_box);
                tvBox.setText("Box " + box.getDescricao());

                View vAppWaze = mBottomDialogNotificationAction.findViewById(R.id.cl_waze);
                vAppWaze.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // %2C is an encoded comma, so a box at -23.5, -46.6 gives
                            // ll=-23.5%2C-46.6 and navigation at zoom 17.
                            String urlWaze = "https://waze.com/ul?ll=" + box.getLatitude() + "%2C" + box.getLongitude() + "&navigate=yes&zoom=17";
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWaze));
                            startActivity(i);
                        } catch (ActivityNotFoundException ex) {
                            // When no app can open the Waze link, the Waze store page is opened
                            // instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            startActivity(intent);
                        }
                    }
                });

                View vAppMaps = mBottomDialogNotificationAction.findViewById(R.id.cl_maps);
                vAppMaps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Locale.ROOT forces a dot decimal separator, e.g.
                            // "geo:-23.500000,-46.600000"; a locale that uses commas would
                            // otherwise break the coordinate pair.
                            String strUri = String.format(Locale.ROOT, "geo:%f,%f", box.getLatitude(), box.getLongitude());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(strUri));
                            // Only starts the intent when some installed app handles geo: URIs, so
                            // a device without one does nothing.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                View viewEstacionar = mBottomDialogNotificationAction.findViewById(R.id.cl_estacionar);
                viewEstacionar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       // Hands the tapped box description to the parking screen and closes the
                       // map.
                       startActivity(new Intent(MapsActivity.this, EstacionarActivity.class).putExtra("vaga", descVaga));
                       finish();
                    }
                });

                View viewCancel = mBottomDialogNotificationAction.findViewById(R.id.cl_cancel);
                viewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomDialogNotificationAction.dismiss();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Network work runs on a plain thread; every view change is posted back with runOnUiThread.
     */
    private void readAll(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                final Webservice ws = new Webservice(getApplicationContext());
                // Without a helper or a fix, position 0,0 is sent in place of the user's location.
                LatLng localAtual = new LatLng(0,0);
                if(df != null && df.getLastLocation() != null)
                    localAtual = new LatLng(df.getLastLocation().getLatitude(), df.getLastLocation().getLongitude());

                final Xml xml = ws.consultaVagas(codigoArea, localAtual);

                if(xml!=null){
                    boxes = xml.getBoxes();
                    // Heatmap and cluster layers are built only when at least one box came back.
                    if (boxes != null && !boxes.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.map_cluster_box).setVisibility(View.VISIBLE);
                                pbProgress.setVisibility(View.GONE);
                                // Centres the camera on the middle element of the list at zoom 16,
                                // e.g. index 2 for both 4 and 5 boxes.
                                Box boxCenter = boxes.get((boxes.size()/2));
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(boxCenter.getLatitude(),boxCenter.getLongitude()),16f));

                                // Drawn regardless of the vagas checkbox, which starts checked.
                                addMapaCalor();

                                // Each box also gets a marker whose snippet is its description,
                                // which onMarkerClick turns into the box's action sheet.
                                ClusterManager<Box> clusterManager = new ClusterManager<>(MapsActivity.this, mMap);
                                clusterManager.setRenderer(new CustomClusterRenderer(MapsActivity.this, mMap, clusterManager));
                                clusterManager.addItems(boxes);
                                clusterManager.cluster();
                            }
                        });
                    }

                    lojistas = xml.getLojistas();
                    parquimetros = xml.getParquimetros();

                    String descricao;
                    Bitmap bitmap;
                    // Each meter icon is downloaded here, off the UI thread, so
                    // addMarkerParquimetro can later use it without network access. A failed
                    // download is printed and leaves that meter without a bitmap.
                    for(Parquimetro parquimetro : parquimetros){
                        try {
                            // The icon number is the description with every "PA" removed, e.g.
                            // "PA12" becomes "12"; a description without "PA" uses "00".
                            descricao = "00";
                            if(parquimetro.getDescricao().contains("PA")){
                                descricao = parquimetro.getDescricao().replaceAll("PA","");
                            }

                            bitmap = Utils.uriToBitmap(getString(R.string.url_webservice) + "ws/iconeParquimetro.php?nro=" + descricao);
                            parquimetro.setBitmap(bitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Enables the meter checkbox only now that the icons are fetched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The map is shown here too, for a reply without boxes.
                            findViewById(R.id.map_cluster_box).setVisibility(View.VISIBLE);
                            pbProgress.setVisibility(View.GONE);
                            cb_pas.setEnabled(true);
                            cb_pas.setVisibility(View.VISIBLE);
                            cl_pas.setVisibility(View.GONE);
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.map_cluster_box).setVisibility(View.VISIBLE);
                            pbProgress.setVisibility(View.GONE);
                            // The alert appears when the service reported both an error code
                            // and a message.
                            if(ws.getCodigoErro()!=null && ws.getMensagemErro()!=null)
                                Utils.alerta(MapsActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Case-insensitive linear search of boxes returning the first match, or null when none
     * matches.
     */
    private Box getBoxByDesc(){
        for(Box box : boxes){
            if(box.getDescricao().equalsIgnoreCase(descVaga))
                return box;
        }
        return null;
    }

    private void addMapaCalor(){
        // Without boxes (not loaded yet, a failed query or none free) there is no heatmap to add.
        if(boxes == null || boxes.isEmpty())
            return;
        List<LatLng> list = carregaVagas();

        // Heatmap intensity below 0.2 fades out, and colour runs from dark green at 0.2 to light
        // green at 1.0.
        int[] colors = {
                Color.rgb(39, 84, 1),
                Color.rgb(102, 225, 0) // green range
        };
        float[] startPoints = {
                0.2f, 1f
        };
        Gradient gradient = new Gradient(colors, startPoints);

        // One weighted point per box, so areas with many boxes glow brighter. The overlay is kept
        // in mOverlay so removeMapaCalor can take it off.
        HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder().data(list).gradient(gradient);
        mProvider = builder.build();
        mOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
    }

    /**
     * Copies each box position into a LatLng list in box order, for the heatmap builder.
     */
    private ArrayList<LatLng> carregaVagas(){
        ArrayList<LatLng> list = new ArrayList<>();

        for (Box box : boxes) {
            list.add(new LatLng(box.getLatitude(), box.getLongitude()));
        }

        return list;
    }

    /**
     * Removes the overlay when unchecking; a later check builds a new provider from boxes.
     */
    private void removeMapaCalor(){
        if(mOverlay != null)
            mOverlay.remove();
    }

    /**
     * Starts a fresh marker list on every check, after an uncheck removed the old markers. Before
     * any reply, lojistas is null and nothing is added.
     */
    private void carregaLojistas(){
        mLojistas = new ArrayList<>();
        if(lojistas!=null && !lojistas.isEmpty()){
            for(Lojista lojista : lojistas){
                addMarkerLojista(lojista);
            }
        }
    }

    private void addMarkerLojista(Lojista lojista) {
        // Red default pin with the nickname as title and the phone as snippet; the tag lets the
        // tap handler open this Lojista's dialog.
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lojista.getLatitude(), lojista.getLongitude())).title(lojista.getApelido()).snippet(lojista.getFone()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        marker.setTag(lojista);
        mLojistas.add(marker);
    }

    private void removeLojistas(){
        if(mLojistas != null){
            for(Marker marker : mLojistas){
                marker.remove();
            }
        }
    }

    /**
     * Same pattern as carregaLojistas for meters, reached only once cb_pas has been enabled after
     * the icons were fetched.
     */
    private void carregaParquimetros(){
        mParquimetros = new ArrayList<>();
        if(parquimetros!=null){
            for(Parquimetro parquimetro : parquimetros){
                addMarkerParquimetro(parquimetro);
            }
        }
    }

    private void addMarkerParquimetro(Parquimetro parquimetro) {
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(parquimetro.getLatitude(), parquimetro.getLongitude())).title(parquimetro.getDescricao()).snippet(parquimetro.getEndereco()));
        marker.setTag(parquimetro);
        // Meters whose icon could not be fetched fall back to the default pin tinted to hue 30.
        if(parquimetro.getBitmap()!=null)
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(parquimetro.getBitmap()));
        else
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(30));

        mParquimetros.add(marker);
    }

    private void removeParquimetros(){
        if(mParquimetros != null){
            for(Marker marker : mParquimetros){
                marker.remove();
            }
        }
    }

    /**
     * Markers currently on the map for each optional layer, kept so the remove methods can take
     * them off again.
     */
    private List<Marker> mLojistas;
    private List<Marker> mParquimetros;

    private void showLojista(Lojista lojista){
        if(lojista != null){
            final Dialog dlg = new Dialog(this);
            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dlg.getWindow().setTitle("Ponto de venda");
            dlg.setContentView(R.layout.dialog_pdv);
            dlg.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            ConstraintLayout clMain = dlg.findViewById(R.id.cl_dialog_main);
            TextView tvNome = dlg.findViewById(R.id.tv_lojista_nome);
            TextView tvFone = dlg.findViewById(R.id.tv_lojista_fone);
            TextView tvEndereco = dlg.findViewById(R.id.tv_lojista_endereco);

            // The address is built only when there is a street, e.g. "Rua A, 10 - Sala 2 -
            // Centro"; number, complement and district are each added only when non-empty.
            StringBuilder sb = new StringBuilder();
            if(lojista.getLogradouro()!=null && !lojista.getLogradouro().isEmpty()){
                sb.append(lojista.getLogradouro());
                if(lojista.getNumero()!=null && !lojista.getNumero().isEmpty()){
                    sb.append(", ");
                    sb.append(lojista.getNumero());
                }

                if(lojista.getComplemento()!=null && !lojista.getComplemento().isEmpty()){
                    sb.append(" - ");
                    sb.append(lojista.getComplemento());
                }

                if(lojista.getBairro()!=null && !lojista.getBairro().isEmpty()){
                    sb.append(" - ");
                    sb.append(lojista.getBairro());
                }
            }

            tvNome.setText(lojista.getNome());
            // With no phone the label keeps its layout text.
            if(lojista.getFone()!=null && !lojista.getFone().isEmpty())
                tvFone.setText("Fone: " + lojista.getFone());
            tvEndereco.setText(sb.toString());

            // Tapping anywhere on the dialog's main layout closes it.
            clMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Each checkbox adds its layer when checked and removes it when unchecked, keyed by the view
     * id.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.cb_vagas:
                if(b)
                    addMapaCalor();
                else
                    removeMapaCalor();
                break;
            case R.id.cb_pdvs:
                if(b)
                    carregaLojistas();
                else
                    removeLojistas();
                break;
            case R.id.cb_pas:
                if(b)
                    carregaParquimetros();
                else
                    removeParquimetros();
                break;
        }
    }
}
