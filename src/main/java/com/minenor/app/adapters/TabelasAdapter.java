/*
 * Lists price tables with their time and value, and highlights the one equal to the last tapped
 * table. A tap stores the table and runs the setClickRun callback. The highlight itself moves only
 * when rows are bound again.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Tabela;

import java.util.ArrayList;
import java.util.List;

public class TabelasAdapter extends RecyclerView.Adapter<TabelasAdapter.MyViewHolder> {

    private Context context;

    private Runnable run;
    /**
     * Starts as an empty Tabela, so the equality check during binding has an object to call before
     * any tap.
     */
    private Tabela itemClicado = new Tabela();

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Tabela getItemClicado(){
        return this.itemClicado;
    }

    public List<Tabela> tabelas = new ArrayList<>();

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listagem_tabela_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Tabela tabela = tabelas.get(position);

        holder.tv_time_time.setText(tabela.getTempo());
        // Formatted with two decimals in the default locale: 2.5 gives "R$ 2.50", or "R$ 2,50"
        // where the comma is the decimal mark.
        holder.tv_time_value.setText("R$ " + String.format("%.2f",tabela.getValor()));

        // Uses Tabela.equals, so whether two distinct objects holding the same data match depends
        // on that method.
        if (getItemClicado().equals(tabela)) {
            holder.cl_tabela.setBackgroundResource(R.drawable.button_selected);
        }
        else {
            holder.cl_tabela.setBackgroundResource(R.drawable.button_not_selected);
        }

        // The click only stores the item and does not rebind here, so the callback has to notify
        // the adapter for the selected background to move.
        holder.cl_tabela.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                itemClicado = tabela;
                if(run != null) run.run();
            }
        });
    }



    @Override
    public int getItemCount() {
        return tabelas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout cl_tabela;
        TextView tv_time_time;
        TextView tv_time_value;

        public MyViewHolder(View view) {
            super(view);

            tv_time_time = view.findViewById(R.id.tv_time_time);
            tv_time_value = view.findViewById(R.id.tv_time_value);
            cl_tabela = view.findViewById(R.id.cl_tabela);
        }

    }

}
