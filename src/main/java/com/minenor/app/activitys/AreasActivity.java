/*
 * Lets the user pick one area of the company stored in the session and returns it to the caller.
 * Each onStart reloads the list through Area.getAreasByEmpresa, using the company code from
 * Sessao. Tapping an item runs the adapter's click runnable, which puts the tapped item under
 * "area" and finishes with RESULT_OK.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.AreasAdapter;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.classes.Area;
import com.minenor.app.utils.Sessao;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AreasActivity extends AppCompatActivity {

    private AreasAdapter areasAdapter;
    private FirebaseAnalytics firebaseAnalytics;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areas);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        firebaseAnalytics.logEvent("acess_list_areas", null);

        findViewById(R.id.iv_areas_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreasActivity.this.onBackPressed();
            }
        });

        RecyclerView listaAreas = findViewById(R.id.list_areas);

        areasAdapter = new AreasAdapter();
        // The adapter runs this on an item tap; getItemClicado returns the item the adapter
        // recorded, and the caller reads it from the result Intent under "area".
        areasAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("area", areasAdapter.getItemClicado());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listaAreas.setLayoutManager(new LinearLayoutManager(this));
        listaAreas.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));

        listaAreas.setAdapter(areasAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, not just in onCreate, so the list follows the session's current
        // company each time the screen becomes visible.
        initAreas();
    }

    private void initAreas() {

        // Clearing before addAll keeps repeated onStart calls from stacking duplicate rows.
        areasAdapter.areas.clear();
        // Reads the company code from the session, so a company must be set in Sessao before this
        // screen starts.
        areasAdapter.areas.addAll(new Area().getAreasByEmpresa(this, Sessao.shared(this).getEmpresa().getCodigoEmpresa()));

        areasAdapter.notifyDataSetChanged();
    }

}
