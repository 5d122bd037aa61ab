/*
 * Shows warning tickets as a list, one row per Estacionamento in the public advertencias list,
 * with ticket number, plate and formatted arrival time. Callers fill that list directly and must
 * call a notify method afterwards, because nothing here reacts to changes in the list.
 */
package com.minenor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TicketAdvertenciaAdapter extends RecyclerView.Adapter<TicketAdvertenciaAdapter.MyViewHolder> {

    /**
     * Public and mutable, and both the row count and the row contents come straight from it, so
     * changes appear only after a notify call.
     */
    public List<Estacionamento> advertencias = new ArrayList<>();

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listagem_advertencias_item_ticket, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // RecyclerView passes only positions below getItemCount, so this get stays in range as
        // long as the list is not changed between notify calls.
        Estacionamento esta = advertencias.get(position);

        holder.tv_nro_ticket_advs.setText(esta.getNroTicket());
        holder.tv_placa_ticket_advs.setText(esta.getPlaca());
        holder.tv_dt_ocorrido_ticket_advs.setText(Utils.formatDataHoraToString(esta.getHoraChegada(), "yyyy-MM-dd HH:mm"));

    }

    @Override
    public int getItemCount() {
        return advertencias.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_nro_ticket_advs;
        TextView tv_placa_ticket_advs;
        TextView tv_dt_ocorrido_ticket_advs;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_nro_ticket_advs = itemView.findViewById(R.id.tv_nro_ticket_advs);
            tv_placa_ticket_advs = itemView.findViewById(R.id.tv_placa_ticket_advs);
            tv_dt_ocorrido_ticket_advs = itemView.findViewById(R.id.tv_dt_ocorrido_ticket_advs);

        }
    }
}
