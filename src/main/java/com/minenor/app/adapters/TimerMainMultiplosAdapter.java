/*
 * Shows active parkings grouped by plate/area key, one row per key, with a running timer, a count
 * badge when a key holds more than one ticket, and the area color. adicionarEstacionamento fills
 * the insertion-ordered map, and atualizaContadores rebinds every row so the timers refresh from
 * Sessao. While binding, the key of any finished timer is stored in key2delete, where the caller
 * reads it through getKey2delete and clears it with setKey2delete. A row click stores that row's
 * key and position, then runs the Runnable given to setClickRun.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.TimerSimple;
import com.minenor.app.utils.Sessao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimerMainMultiplosAdapter extends RecyclerView.Adapter<TimerMainMultiplosAdapter.MyViewHolder> {

    private boolean encerrar = false;
    private boolean temVencido = false;
    /**
     * Holds the last finished key seen during binding. Each later finished row overwrites it, so
     * it holds at most one key at a time.
     */
    private String key2delete = null;
    /**
     * Key of the last clicked row; stays null until the first click.
     */
    private String placaClicada = null;
    private Runnable run;
    private Sessao sessao;
    /**
     * Adapter position of the last clicked row, read through getPosition; it is 0 before any
     * click.
     */
    private int position;
    // chave placa/area - estacionamentos
    public Map<String, List<Estacionamento>> estacionamentos = new LinkedHashMap<>();
    private PrincipalActivity activity;

    public TimerMainMultiplosAdapter(PrincipalActivity activity) {
        this.activity = activity;
    }

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    /**
     * Returns null before any click. The cast holds for lists created by adicionarEstacionamento,
     * which are always ArrayLists.
     */
    public ArrayList<Estacionamento> getEstacionamentosClicados() {
        if(placaClicada == null) return null;
        return (ArrayList<Estacionamento>) estacionamentos.get(placaClicada);
    }

    public int getPosition() {
        return position;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // onBindViewHolder reads sessao. RecyclerView creates a holder before binding it, so
        // sessao is already set when binding starts.
        sessao = Sessao.shared(parent.getContext());

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listagem_estacionamentos_main_item, parent, false);

        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // RECUPERA O ESTACIONAMENTO
        String placaAtual = "";
        // Walks the keys in insertion order up to the position-th key. For position 2 the loop
        // takes keys 0, 1 and 2 and stops on the third. Each bind therefore costs time linear in
        // the number of keys.
        int c = 0;
        Iterator<String> it = estacionamentos.keySet().iterator();
        while (it.hasNext() && c <= position) {
            placaAtual = it.next();
            c++;
        }

        // The newest ticket, the last one in the key's list, supplies the row's fields.
        final Estacionamento estacionamento = estacionamentos.get(placaAtual)
                .get(estacionamentos.get(placaAtual).size()-1);

        // getVeiculo is non-null for every ticket added through adicionarEstacionamento, because
        // that method skips tickets without a vehicle.
        holder.tv_placa_item.setText(estacionamento.getVeiculo().getApelido());


        // VALIDA MULTIPLO EM UMA MESMA PLACA
        if (estacionamentos.get(placaAtual) != null && estacionamentos.get(placaAtual).size() > 1) {
            holder.card_main_estacionamento_placa_multiplo.setVisibility(View.VISIBLE);
            holder.txt_numero_tickets_placa.setText("" + estacionamentos.get(placaAtual).size());
            holder.txt_numero_tickets_placa.setVisibility(View.VISIBLE);
        } else {
            holder.card_main_estacionamento_placa_multiplo.setVisibility(View.GONE);
            holder.txt_numero_tickets_placa.setVisibility(View.GONE);
        }


        // VALIDA SE É TPU (ADVERTENCIA MAIOR QUE ZERO)
        if (estacionamento.getAdvertencia() > 0) {
            holder.iv_tpu_item.setVisibility(View.VISIBLE);
            holder.image_cronometro_timer_item.setImageResource(R.drawable.ic_do_not_disturb_alt_white_24dp);
        } else {
            holder.iv_tpu_item.setVisibility(View.GONE);
            holder.image_cronometro_timer_item.setImageResource(R.drawable.timer_cronometro);
        }


        //////////// CRONOMETRO INICIO
        if (estacionamento != null && estacionamento.getPlacaAreaKey() != null) {
            // The timer runs from the first ticket's arrival to the newest ticket's departure for
            // this key, so adding a ticket with a later departure extends it.
            sessao.gerarNovoSimpleTimers(estacionamento.getPlacaAreaKey(), estacionamentos.get(placaAtual).get(0).getHoraChegada(), estacionamento.getHoraSaida());
            TimerSimple timer = sessao.getTimerSimpleByKey(estacionamento.getPlacaAreaKey());


            if (timer != null) {
                holder.tv_timer_item.setText(timer.getCurrentTimeFormat());

                // A finished timer only records its key here; removing the entry from the map is
                // left to whoever reads getKey2delete.
                if (timer.isFinished()) {
                    System.out.println("]]]>>> THR PRINC: removendo " + estacionamento.getPlacaAreaKey());
                    key2delete = estacionamento.getPlacaAreaKey();
                }
            }
        }
        /////////////  CRONOMETRO FIM

        if(estacionamento.getArea() != null && estacionamento.getArea().getCor() != null) {
            // parseColor needs getCor as hex digits without the '#'; any other text throws
            // IllegalArgumentException. A missing color gives a fixed default.
            holder.placaCor.setBackgroundColor(Color.parseColor("#" + estacionamento.getArea().getCor()));
            holder.placaCorMultiplos.setBackgroundColor(Color.parseColor("#" + estacionamento.getArea().getCor()));
        } else {
            holder.placaCor.setBackgroundColor(Color.parseColor("#00517c"));
            holder.placaCorMultiplos.setBackgroundColor(Color.parseColor("#00517c"));
        }

        // Copied to a final local so the click listener can capture it.
        final String placaClick = placaAtual;

        holder.cl_main_estacionamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("]]]>>> CLICADO " + placaClick);

                // The key and row are stored before the callback runs, so the callback can read
                // them through getEstacionamentosClicados and getPosition.
                placaClicada = placaClick;
                // Uses the position captured when this row was bound.
                TimerMainMultiplosAdapter.this.position = position;
                if(run != null) run.run();
            }
        });

    }

    @Override
    public int getItemCount() {
        return estacionamentos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_timer_item;
        TextView tv_placa_item;
        ConstraintLayout cl_main_estacionamento;
        ImageView image_cronometro_timer_item;
        ImageView iv_tpu_item;
        ConstraintLayout card_main_estacionamento_placa_multiplo;
        TextView txt_numero_tickets_placa;
        ConstraintLayout placaCor, placaCorMultiplos;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_timer_item = itemView.findViewById(R.id.tv_timer_item);
            tv_placa_item = itemView.findViewById(R.id.tv_placa_item);
            cl_main_estacionamento = itemView.findViewById(R.id.cl_main_estacionamento);
            image_cronometro_timer_item = itemView.findViewById(R.id.image_cronometro_timer_item);
            iv_tpu_item = itemView.findViewById(R.id.iv_tpu_item);
            card_main_estacionamento_placa_multiplo = itemView.findViewById(R.id.card_main_estacionamento_placa_multiplo);
            card_main_estacionamento_placa_multiplo.setVisibility(View.GONE);
            txt_numero_tickets_placa = itemView.findViewById(R.id.txt_numero_tickets_placa);
            txt_numero_tickets_placa.setVisibility(View.GONE);
            placaCor = itemView.findViewById(R.id.placaCor);
            placaCorMultiplos = itemView.findViewById(R.id.placaCorMultiplos);

        }
    }

    /**
     * Groups a ticket under its plate/area key, creating the list the first time the key is seen;
     * tickets without a vehicle are ignored. A ticket with no Area but with a description and a
     * positive company code gets an Area looked up by that description, attached only if its code
     * is positive. Nothing is shown until atualizaContadores or another notify call runs.
     */
    public void adicionarEstacionamento(Estacionamento estacionamento, Context context) {
        if(estacionamento.getVeiculo() != null){

            if(estacionamento.getArea() == null && estacionamento.getDescArea() != null && estacionamento.getEmpresa() != null && estacionamento.getEmpresa().getCodigoEmpresa() > 0) {
                Area area = new Area().getAreaByEmpresaDescricaoArea(estacionamento.getEmpresa().getCodigoEmpresa(), estacionamento.getDescArea(), context);
                if(area != null && area.getCodigoArea() != null && area.getCodigoArea() > 0)
                    estacionamento.setArea(area);
            }

            System.out.println("]]]>>> KEY: " + estacionamento.getPlacaAreaKey());

            if(!estacionamentos.containsKey(estacionamento.getPlacaAreaKey()))
                estacionamentos.put(estacionamento.getPlacaAreaKey(), new ArrayList<>());


            estacionamentos.get(estacionamento.getPlacaAreaKey()).add(estacionamento);
        }

    }

    /**
     * Rebinds every row. Calling it repeatedly is what refreshes the timer texts and key2delete.
     */
    public void atualizaContadores() {
        notifyDataSetChanged();
    }

    public String getKey2delete() {
        return key2delete;
    }

    /**
     * Pass null to clear the key once it has been handled.
     */
    public void setKey2delete(String key2delete) {
        this.key2delete = key2delete;
    }
}
