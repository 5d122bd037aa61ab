/*
 * Lets the user choose a parking area and whether to use GPS, then opens MapsActivity with that
 * choice. onCreate loads the areas of the session's company. With more than one area, a grid lets
 * the user pick; with exactly one, it is chosen directly and the picker stays hidden. The GPS
 * switch stays on only when the permission check passes. The footer starts the map with the area
 * code and the GPS flag and closes this screen. An intro activity is started on top when
 * Introducao.getPorTela returns false for this screen's name.
 */
package com.minenor.app.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.AreasAdapter;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Introducao;
import com.minenor.app.utils.Permissao;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class VagasLivresActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This key is looked up in Introducao and passed to IntroActivity as "tela".
     */
    private final String NOME_TELA = "vagas_livres";

    private FirebaseAnalytics firebaseAnalytics;

    private TextView tv_vagas_livres_area;

    private RecyclerView rv_areas_vagas_livres;

    /**
     * Sent to MapsActivity as "gps"; it becomes true only after the permission check returns true.
     */
    private boolean gps;
    /**
     * The selected area stays null when no areas load or none is clicked, and goToCluster then
     * sends code 0.
     */
    private Area area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vagas_livres);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_vagas_livres", null);

        tv_vagas_livres_area = findViewById(R.id.tv_vagas_livres_area);

        rv_areas_vagas_livres = findViewById(R.id.rv_areas_vagas_livres);

        findViewById(R.id.iv_vagas_livres_voltar).setOnClickListener(this);
        findViewById(R.id.cl_vagas_livres_footer).setOnClickListener(this);

        final Switch sw_vagas_livres_gps = findViewById(R.id.sw_vagas_livres_gps);
        sw_vagas_livres_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Asks for both fine and coarse location under request code 1 and uses only
                    // the boolean result here.
                    boolean permission = Permissao.validarPermissoes(VagasLivresActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);

                    if(permission) {
                        gps = isChecked;
                    }else{
                        // Unchecking fires this listener again with isChecked false, which takes
                        // the else branch and keeps gps false.
                        sw_vagas_livres_gps.setChecked(false);
                        Toast.makeText(VagasLivresActivity.this, "Sem permissão para acessar sua localização", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    gps = isChecked;
                }
            }
        });

        carregaAreas();

        carregaIntro();
    }

    private void carregaIntro(){
        Introducao introducao = new Introducao(this);

        boolean check = introducao.getPorTela(NOME_TELA);

        // Three intro images are passed as drawable ids, together with the screen name.
        if(!check) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(R.drawable.intro_iv_vagas_livres_1);
            ids.add(R.drawable.intro_iv_vagas_livres_2);
            ids.add(R.drawable.intro_iv_vagas_livres_3);

            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("ids", ids);
            intent.putExtra("tela", NOME_TELA);

            startActivity(intent);
        }
    }

    private void carregaAreas(){
        // This needs a company in the session. With a null or empty result, no visibility is
        // changed and area stays null.
        final List<Area> areas = new Area().getAreasByEmpresa(this, Sessao.shared(this).getEmpresa().getCodigoEmpresa());

        if(areas != null && areas.size() > 0){
            if(areas.size() > 1) {

                tv_vagas_livres_area.setVisibility(View.VISIBLE);

                final AreasAdapter adapter = new AreasAdapter();
                // On a click, the clicked area is stored and the grid is refilled from the same
                // list and redrawn.
                adapter.setClickRun(new Runnable() {
                    @Override
                    public void run() {
                        area = adapter.getItemClicado();
                        adapter.areas.clear();
                        adapter.areas.addAll(areas);
                        adapter.notifyDataSetChanged();
                    }
                });

                // If the screen fits more columns than there are areas, all areas go in one row: 4
                // fit and 3 areas give 3 columns. Otherwise the areas are split over two rows,
                // rounding up: 5 areas give 5/2 + 1 = 3 columns, and 4 areas give 2.
                int colunas = Utils.calculateNoOfColumns(this, 100);

                if(colunas > areas.size()){
                    colunas = areas.size();
                }else{
                    int qtd = areas.size();
                    if(qtd % 2 == 0) {
                        colunas = qtd / 2;
                    }else{
                        colunas = qtd / 2;
                        colunas = colunas + 1;
                    }
                }

                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, colunas);
                rv_areas_vagas_livres.setLayoutManager(gridLayoutManager);
                rv_areas_vagas_livres.setAdapter(adapter);

                adapter.areas.addAll(areas);
                adapter.notifyDataSetChanged();
                rv_areas_vagas_livres.setVisibility(View.VISIBLE);
            }else{
                // The single area is selected automatically, so its label and grid are hidden.
                area = areas.get(0);

                tv_vagas_livres_area.setVisibility(View.GONE);
                rv_areas_vagas_livres.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_vagas_livres_voltar:
                finish();
                break;

            case R.id.cl_vagas_livres_footer:
                goToCluster();
                break;

        }
    }

    public void goToCluster() {

        // Stays 0 when no area has been selected.
        int areaCode = 0;

        if(area != null) {
            areaCode = area.getCodigoArea();
        }

        Intent intent = new Intent(VagasLivresActivity.this, MapsActivity.class)
                .putExtra("codigoArea", areaCode)
                .putExtra("gps", gps);

        startActivity(intent);
        // Finishing here means going back from the map does not return to this screen.
        finish();
    }

}
