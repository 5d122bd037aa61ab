/*
 * Lists messages with their title and start date, and gives rows with status 0 a light green
 * background. The public mensagens list feeds getItemCount and binding. A tap stores that message
 * and runs the callback from setClickRun, which reads it through getItemClicado.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Mensagem;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MensagemAdapter extends RecyclerView.Adapter<MensagemAdapter.MyViewHolder> {

    private Context context;

    private Runnable run;
    /**
     * Null until the first tap, so a caller reading it earlier gets null.
     */
    private Mensagem itemClicado;

    public void setClickRun(Runnable run){
        this.run = run;
    }

    public Mensagem getItemClicado(){
        return this.itemClicado;
    }

    /**
     * Filled or replaced by the caller; getItemCount reads its size, so a change shows only after
     * the adapter is notified.
     */
    public List<Mensagem> mensagens = new ArrayList<>();

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listagem_mensagens_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Mensagem mensagem = mensagens.get(position);

        // Writes each bound title and id to standard output; it has no effect on the row.
        System.out.println("TEST " + mensagem.getTitulo() + " - " + mensagem.getId());
        holder.tv_mensagem_titulo_item.setText(mensagem.getTitulo());

        // The start date is turned into display text by Utils.convertDataToString.
        String data = Utils.convertDataToString(mensagem.getDataInicio());
        holder.tv_mensagem_data_item.setText(data);

        // Rows with status 0 get a light green background; any other status clears the colour a
        // recycled row may keep.
        if(mensagem.getStatus() == 0){
            holder.cl_mensagem_item.setBackgroundColor(Color.parseColor("#BBFFB3"));
        } else {
            holder.cl_mensagem_item.setBackgroundColor(Color.TRANSPARENT);
        }

        // A new listener is set on every bind and replaces the one from the holder's previous
        // position, so a tap always reports the message now shown in that row.
        holder.cl_mensagem_item.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                itemClicado = mensagem;
                if(run != null) run.run();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mensagens.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_mensagem_item;
        TextView tv_mensagem_titulo_item;
        TextView tv_mensagem_data_item;

        public MyViewHolder(View view) {
            super(view);

            cl_mensagem_item = view.findViewById(R.id.cl_mensagem_item);
            tv_mensagem_titulo_item = view.findViewById(R.id.tv_mensagem_titulo_item);
            tv_mensagem_data_item = view.findViewById(R.id.tv_mensagem_data_item);
        }

    }

}
