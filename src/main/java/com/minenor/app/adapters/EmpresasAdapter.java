/*
 * Lists companies by apelido in a RecyclerView and reports taps. The owner fills the public
 * empresas list and registers a Runnable with setClickRun. On a tap the adapter stores that
 * company in itemClicado and then runs the callback, which reads it through getItemClicado.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Empresa;

import java.util.ArrayList;
import java.util.List;

public class EmpresasAdapter extends RecyclerView.Adapter<EmpresasAdapter.MyViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder; this class calls no notify method, so
     * callers that change it must notify the adapter.
     */
    public List<Empresa> empresas = new ArrayList<>();
    private Runnable run;
    /**
     * Starts as an empty Empresa, so getItemClicado returns an object before the first tap.
     */
    private Empresa itemClicado =  new Empresa();

    public EmpresasAdapter() {
    }

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Empresa getItemClicado() {
        return itemClicado;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_listagem_empresas_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int i) {

        final Empresa empresa = empresas.get(i);

        holder.tv_cidade_item.setText( empresa.getApelido() );

        // Only the text view takes clicks. The listener is replaced on each bind, so a reused view
        // reports the company it currently shows.
        holder.tv_cidade_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicado = empresa;
                if (run != null) {
                    run.run();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return empresas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_cidade_item;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_cidade_item = itemView.findViewById(R.id.tv_cidade_item);
        }
    }
}
