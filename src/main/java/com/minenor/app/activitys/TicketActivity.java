/*
 * Lists the tickets passed in "estacionamentos". All actions apply to the last ticket in that
 * list. Extending sends it to EstacionarActivity and closes this screen. Freeing the space calls
 * checkoutBox, copies the returned exit time and status onto the matching tickets, validates them
 * and closes the screen. Button visibility is worked out once in onCreate from the header flag,
 * the last ticket's warning and its company.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.TicketsListAdapter;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.rest.ParkingWS;
import com.minenor.app.rest.callbacks.CheckoutBoxCallback;
import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.Parking;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;

/**
 * Shows the parking tickets passed in "estacionamentos". With "header" (the default) the screen
 * opens after a parking or from the home, and its last ticket can be extended or, in a city that
 * allows box checkout, ended now (the space is freed).
 */
public class TicketActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Never null after onCreate; a missing extra becomes an empty list.
     */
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
        // Without the extra, header is taken as true.
        boolean header = getIntent().getBooleanExtra("header", true);
        System.out.println("]]]>>> tickets: " + estacionamentos.size() + " header: " + header);

        findViewById(R.id.iv_ticket_voltar).setOnClickListener(this);
        findViewById(R.id.tv_ticket_header).setVisibility(header ? View.VISIBLE : View.GONE);
        View btEstender = findViewById(R.id.bt_ticket_estender);
        btEstender.setOnClickListener(this);
        // Extend shows only with the header on, a non-empty list and a last ticket whose
        // advertencia is 0. For example, two tickets where the last has advertencia 1 hides the
        // button.
        btEstender.setVisibility(header && !estacionamentos.isEmpty()
                && estacionamentos.get(estacionamentos.size() - 1).getAdvertencia() == 0 ? View.VISIBLE : View.GONE);
        View btLiberar = findViewById(R.id.bt_ticket_liberar);
        btLiberar.setOnClickListener(this);
        // Free shows only when Extend is visible and the last ticket's company allows box
        // checkout. Because && short-circuits, get(size - 1) runs only when the list is known to
        // be non-empty.
        btLiberar.setVisibility(btEstender.getVisibility() == View.VISIBLE
                && estacionamentos.get(estacionamentos.size() - 1).getEmpresa().permiteCheckoutVaga() ? View.VISIBLE : View.GONE);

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
                // The last ticket goes as "estacionamento" to EstacionarActivity, and this screen
                // finishes so Back does not return to it.
                startActivity(new Intent(this, EstacionarActivity.class)
                        .putExtra("estacionamento", estacionamentos.get(estacionamentos.size() - 1)));
                finish();
                break;
            case R.id.bt_ticket_liberar:
                liberarVaga(estacionamentos.get(estacionamentos.size() - 1));
                break;
            default:
                break;
        }
    }

    /**
     * Ends the parking at its box now (ParkingWS.checkoutBox); the ended tickets are stored with
     * their new exit time, so the home's timer stops.
     */
    private void liberarVaga(Estacionamento ticket) {
        Sessao sessao = Sessao.shared(this);
        Cliente cliente = sessao.getCliente();
        System.out.println("]]]>>> liberar vaga: " + ticket.getNroTicket());
        // The button stays disabled while the request runs, which blocks repeat taps. Only onError
        // enables it again; success finishes the screen.
        findViewById(R.id.bt_ticket_liberar).setEnabled(false);
        new ParkingWS(getString(R.string.url_webservice), sessao.getCodigoDispositivo(), sessao.getChave())
                .checkoutBox(this, cliente.getEmail(), cliente.getToken(), ticket.getEmpresa().getCodigoEmpresa(),
                        ticket.getCodigoEstacionamento(), ticket.getVeiculo().getPlaca(), new CheckoutBoxCallback() {
                            @Override
                            public void onSuccess(ArrayList<Parking> parkings) {
                                // A null list is treated as empty, so the toast still appears and
                                // the screen still closes.
                                for (Parking parking : parkings != null ? parkings : new ArrayList<Parking>()) {
                                    for (Estacionamento estacionamento : estacionamentos) {
                                        // Tickets are matched by their codigoEstacionamento, and
                                        // every match takes the server's exit time and status
                                        // before valida runs on it.
                                        if (parking.getCodigoEstacionamento().equals(estacionamento.getCodigoEstacionamento())) {
                                            estacionamento.setHoraSaida(parking.getHoraSaida());
                                            estacionamento.setStatus(parking.getStatus());
                                            estacionamento.valida(TicketActivity.this);
                                        }
                                    }
                                }
                                Toast.makeText(TicketActivity.this, "Vaga liberada", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onError(Error error) {
                                findViewById(R.id.bt_ticket_liberar).setEnabled(true);
                                // A missing code leaves "Erro " with nothing after it, and a
                                // missing description falls back to a fixed message.
                                Utils.alerta(TicketActivity.this, "Erro " + (error != null && error.getCodigo() != null ? error.getCodigo() : ""),
                                        error != null && error.getDescricao() != null ? error.getDescricao() : "Não foi possível liberar a vaga.");
                            }
                        });
    }
}
