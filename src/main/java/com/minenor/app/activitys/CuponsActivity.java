/*
 * Shows the user's coupons in two tabs, available and unavailable, each a CuponsFragment paged by
 * a TabAdapter, and lets the user register a new coupon either by typing its code or by scanning a
 * QR code. On creation a background thread asks Webservice to list coupons. On success, loadCupons
 * reads both lists through Cupom and copies them into the fragments' adapters on the UI thread; on
 * failure, an alert shows the error code and message. Registering sends the code through
 * Webservice and reloads the lists the same way. Scanning first checks the camera permission, then
 * launches CupomScanner and puts the returned code into the text field.
 */
package com.minenor.app.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.minenor.app.R;
import com.minenor.app.adapters.TabAdapter;
import com.minenor.app.classes.Cupom;
import com.minenor.app.fragments.CuponsFragment;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CuponsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The first fragment gets the isCredito extra and the second is always built with false;
     * loadCupons fills both through their cupomAdapter fields, so both must exist before any load
     * finishes.
     */
    private CuponsFragment disponiveisFragment, indisponiveisFragment;
    private TabLayout tl_cupons;
    private ViewPager vp_cupons;
    private TabAdapter tabAdapter;
    private EditText et_cupons_cupom;
    private ProgressBar pb_cupons;
    private ProgressDialog pDialog;

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to tell the scanner
     * result and the camera permission answer apart from other callbacks.
     */
    private final int QR_CODE_SCAN = 1;
    private final int CAMERA_PERMISSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupons);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        // Defaults to false when the launching intent carries no such extra; the value only
        // reaches the first tab's fragment.
        boolean isCredito = getIntent().getBooleanExtra("isCredito", false);

        findViewById(R.id.iv_cupons_back).setOnClickListener(this);
        findViewById(R.id.bt_cupons_qrcode).setOnClickListener(this);
        findViewById(R.id.bt_cupons_confirmar).setOnClickListener(this);

        tl_cupons = findViewById(R.id.tl_cupons);
        vp_cupons = findViewById(R.id.vp_cupons);
        et_cupons_cupom = findViewById(R.id.et_cupons_cupom);
        pb_cupons = findViewById(R.id.pb_cupons);

        // After a recreation the system has restored the old fragments, which the pager would show
        // (empty) instead of the two built here, whose adapters loadCupons fills: they are dropped.
        for (Fragment restaurado : getSupportFragmentManager().getFragments())
            getSupportFragmentManager().beginTransaction().remove(restaurado).commitNow();
        disponiveisFragment = new CuponsFragment(isCredito);
        indisponiveisFragment = new CuponsFragment(false);

        // Tabs follow the order of addFragment, with index 0 for available and index 1 for
        // unavailable; setupWithViewPager takes the tab titles from the pager adapter's page
        // titles.
        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(disponiveisFragment, "DISPONÍVEIS");
        tabAdapter.addFragment(indisponiveisFragment, "INDISPONÍVEIS");
        vp_cupons.setAdapter(tabAdapter);
        tl_cupons.setupWithViewPager(vp_cupons);

        setUpCupons();
    }

    private void setUpCupons(){
        // The spinner stays visible until loadCupons posts its update or the failure branch hides
        // it.
        pb_cupons.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Webservice ws = new Webservice(getApplicationContext());
                // The network call runs off the UI thread; when listarCupons returns false,
                // getCodigoErro and getMensagemErro carry the details shown in the alert.
                if (ws.listarCupons()){
                    // Called on this worker thread, so the two Cupom reads happen here and only
                    // the adapter updates are posted to the UI thread.
                    loadCupons();
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the alert when the activity is already closing, since a dialog
                            // needs a live window; the spinner is hidden either way.
                            if (!isFinishing()) {
                                Utils.alerta(CuponsActivity.this, "ERRO " + ws.getCodigoErro(), ws.getMensagemErro());
                            }
                            pb_cupons.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    private void loadCupons(){
        // Each list comes from a fresh Cupom, and the reads run on whichever thread calls
        // loadCupons: the worker thread from setUpCupons, or the UI thread from registrarCupom.
        List<Cupom> disponiveis = new Cupom().getCuponsDisponiveis(getApplicationContext());
        List<Cupom> indisponiveis = new Cupom().getCuponsIndisponiveis(getApplicationContext());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing before addAll replaces the rows instead of appending, so a reload after
                // a registration leaves no duplicates; both adapters are then notified so the
                // visible pages redraw.
                disponiveisFragment.cupomAdapter.cupons.clear();
                disponiveisFragment.cupomAdapter.cupons.addAll(disponiveis);
                indisponiveisFragment.cupomAdapter.cupons.clear();
                indisponiveisFragment.cupomAdapter.cupons.addAll(indisponiveis);

                disponiveisFragment.cupomAdapter.notifyDataSetChanged();
                indisponiveisFragment.cupomAdapter.notifyDataSetChanged();

                pb_cupons.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each of the three views registered in onCreate has its own case; any other id does
        // nothing.
        switch(v.getId()){
            case R.id.iv_cupons_back:
                finish();
                break;
            case R.id.bt_cupons_confirmar:
                registrarCupom();
                break;
            case R.id.bt_cupons_qrcode:
                // When camera permission is already granted the scanner opens at once; otherwise
                // the request is made and onRequestPermissionsResult continues the flow.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    lerQrcode();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                }
                break;
        }
    }

    private void lerQrcode(){
        Intent intent = new Intent(getActivity(), CupomScanner.class);
        startActivityForResult(intent, QR_CODE_SCAN);
    }

    /**
     * Returns this activity, so anonymous classes below can pass the activity where a plain this
     * would mean the inner object.
     */
    private Activity getActivity(){
        return this;
    }
    private void registrarCupom(){
        String cupom = et_cupons_cupom.getText().toString();
        // Only an empty string is rejected here; any other text, including spaces alone, is sent
        // to salvarCupom.
        if (cupom.isEmpty()){
            Utils.alerta(getActivity(), "Código do cupom inválido", "Verifique o código do cupom digitado e tente novamente");
            return;
        }

        // The dialog is indeterminate and not cancelable, so the user cannot close it; it closes
        // only in one of the two UI-thread callbacks below or in onDestroy.
        pDialog = ProgressDialog.show(getActivity(), "Salvando Cupom", "Por favor, aguarde", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Webservice webservice = new Webservice(getActivity());
                // On success the field is cleared and the lists are rebuilt through loadCupons
                // without calling listarCupons again.
                if(webservice.salvarCupom(cupom)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            et_cupons_cupom.setText("");
                            loadCupons();
                        }
                    });
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            Utils.alerta(getActivity(), "Erro " + webservice.getCodigoErro(), webservice.getMensagemErro());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and leads to the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                lerQrcode();
            }
            else{
                new AlertDialog.Builder(getActivity())
                        .setTitle("Escanear QR Code")
                        .setMessage("O aplicativo não possui permissão para acessar sua câmera. Por favor, verifique suas configurações")
                        .setPositiveButton("CONFIGURAÇÕES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package URI holding this app's name opens its system details
                                // page, where the camera permission can be granted by hand.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("CANCELAR", null)
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code, a null intent or a missing codigoCupom extra all
        // leave the field untouched.
        if (resultCode == RESULT_OK && requestCode == QR_CODE_SCAN){
            if (data != null){
                String cupom = data.getStringExtra("codigoCupom");
                if (cupom != null){
                    et_cupons_cupom.setText(cupom);
                    // Moves the cursor past the scanned code, for example to index 8 for an
                    // eight-character code, so further typing appends to it.
                    et_cupons_cupom.setSelection(et_cupons_cupom.getText().length());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
