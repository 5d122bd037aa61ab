/*
 * Binds a public list of Estacionamento records to rows showing plate, ticket number, value,
 * company nickname, arrival time, area and box, and hands row taps to one caller-supplied
 * Runnable. A tap first stores the tapped record in itemClicado and then runs the Runnable, so
 * code inside the Runnable reads the tapped record through getItemClicado. The list is read
 * directly on every bind and count, so a caller that changes it must notify the adapter itself.
 */
package com.minenor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Estacionamento;

import java.util.ArrayList;
import java.util.List;

public class AdvertenciasAdapter extends RecyclerView.Adapter<AdvertenciasAdapter.MyViewHolder> {

    /**
     * Optional tap callback; when it is null, taps still update itemClicado but nothing else
     * happens.
     */
    private Runnable run;

    /**
     * Starts as an empty record, so getItemClicado returns an object even before any tap.
     */
    private Estacionamento itemClicado = new Estacionamento();

    public List<Estacionamento> estacionamentos = new ArrayList<>();

    public void setClickRun(Runnable run){
        this.run = run;
    }

    public Estacionamento getItemClicado(){
        return itemClicado;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View adView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_listagem_advertencias_item, parent, false);

        return new MyViewHolder(adView);
    }



    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Estacionamento adv = this.estacionamentos.get(position);

        holder.tv_placa_advertencia_item.setText(adv.getPlaca());
        holder.tv_nro_ticket_advertencia_item.setText(adv.getNroTicket());

        // %.2f formats with the device's default locale, so 12.5 shows as "R$ 12.50" under an
        // English locale and as "R$ 12,50" under a Brazilian one.
        String valor = String.format("%.2f", adv.getValor());
        holder.tv_valor_advertencia_item.setText("R$ " + valor );

        // getEmpresa must be non-null or binding this row throws.
        holder.tv_nome_empresa_advertencia_item.setText(adv.getEmpresa().getApelido());
        holder.tv_data_ocorrido_advertencia_item.setText(adv.getHoraChegada());

        holder.tv_area_advertencia_item.setText(adv.getDescArea());
        holder.tv_box_advertencia_item.setText(adv.getDescricaoBox());

        holder.cl_advertencia_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // adv is the record bound when this listener was set, and a rebind replaces the
                // listener, so the stored record matches the row currently shown.
                itemClicado = adv;

                if( run != null ){
                    run.run();
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return this.estacionamentos.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_advertencia_item;

        TextView tv_placa_advertencia_item;
        TextView tv_valor_advertencia_item;
        TextView tv_nro_ticket_advertencia_item;
        TextView tv_data_ocorrido_advertencia_item;
        TextView tv_nome_empresa_advertencia_item;
        TextView tv_area_advertencia_item;
        TextView tv_box_advertencia_item;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.cl_advertencia_item = itemView.findViewById(R.id.cl_advertencia_item);
            this.tv_placa_advertencia_item = itemView.findViewById(R.id.tv_placa_advertencia_item);
            this.tv_valor_advertencia_item = itemView.findViewById(R.id.tv_valor_advertencia_item);
            this.tv_nro_ticket_advertencia_item = itemView.findViewById(R.id.tv_nro_ticket_advertencia_item);
            this.tv_data_ocorrido_advertencia_item = itemView.findViewById(R.id.tv_data_ocorrido_advertencia_item);
            this.tv_nome_empresa_advertencia_item = itemView.findViewById(R.id.tv_nome_empresa_advertencia_item);
            this.tv_area_advertencia_item = itemView.findViewById(R.id.tv_area_advertencia_item);
            this.tv_box_advertencia_item = itemView.findViewById(R.id.tv_box_advertencia_item);

        }
    }




}
