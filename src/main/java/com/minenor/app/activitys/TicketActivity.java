package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.TicketsListAdapter;
import com.minenor.app.classes.Estacionamento;

import java.util.ArrayList;

/**
 * Shows the parking tickets passed in "estacionamentos". With "header" (the default) the screen
 * opens after a parking or from the home, and its last ticket can be extended.
 */
public class TicketActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<Estacionamento> estacionamentos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        estacionamentos = (ArrayList<Estacionamento>) getIntent().getSerializableExtra("estacionamentos");
        if (estacionamentos == null) {
            estacionamentos = new ArrayList<>();
        }
        boolean header = getIntent().getBooleanExtra("header", true);
        System.out.println("]]]>>> tickets: " + estacionamentos.size() + " header: " + header);

        findViewById(R.id.iv_ticket_voltar).setOnClickListener(this);
        findViewById(R.id.tv_ticket_header).setVisibility(header ? View.VISIBLE : View.GONE);
        View btEstender = findViewById(R.id.bt_ticket_estender);
        btEstender.setOnClickListener(this);
        btEstender.setVisibility(header && !estacionamentos.isEmpty()
                && estacionamentos.get(estacionamentos.size() - 1).getAdvertencia() == 0 ? View.VISIBLE : View.GONE);

        RecyclerView rv_tickets = findViewById(R.id.rv_tickets);
        rv_tickets.setLayoutManager(new LinearLayoutManager(this));
        rv_tickets.setAdapter(new TicketsListAdapter(estacionamentos, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ticket_voltar:
                finish();
                break;
            case R.id.bt_ticket_estender:
                startActivity(new Intent(this, EstacionarActivity.class)
                        .putExtra("estacionamento", estacionamentos.get(estacionamentos.size() - 1)));
                finish();
                break;
            default:
                break;
        }
    }
}
