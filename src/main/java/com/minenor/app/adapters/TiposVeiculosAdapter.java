/*
 * Shows vehicle types as tappable rows, each with an icon chosen by its description. A tap stores
 * the tapped type and then runs the Runnable set through setClickRun, which can read that type
 * through getItemClicado.
 */
package com.minenor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.TipoVeiculo;

import java.util.ArrayList;
import java.util.List;

public class TiposVeiculosAdapter extends RecyclerView.Adapter<TiposVeiculosAdapter.MyViewHolder> {

    /**
     * Public list read directly by getItemCount and the binder, so callers must notify after
     * changing it.
     */
    public List<TipoVeiculo> tipos = new ArrayList<>();
    private Runnable run;
    /**
     * Starts as an empty TipoVeiculo, so getItemClicado returns that placeholder rather than null
     * before the first tap.
     */
    private TipoVeiculo itemClicado = new TipoVeiculo();

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public TipoVeiculo getItemClicado() {
        return itemClicado;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listagem_tiposveiculos_item, parent, false);

        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final TipoVeiculo tipoVeiculo = tipos.get(position);

        // Matches the exact uppercase text of the description; any other value gets the generic
        // icon. A null description throws NullPointerException, as a switch on a null String does.
        switch(tipoVeiculo.getDescricao()) {
            case "MOTO" : holder.image_tipoveiculo.setImageResource(R.drawable.ic_motorbyke_white); break;
            case "CAMINHAO" : holder.image_tipoveiculo.setImageResource(R.drawable.ic_truck_white); break;
            case "CARRO" : holder.image_tipoveiculo.setImageResource(R.drawable.ic_directions_car_white_48dp); break;
            default: holder.image_tipoveiculo.setImageResource(R.drawable.ic_more_horiz_white_24dp);
        }

        holder.tv_nome_tipoveiculo.setText(tipoVeiculo.getDescricao());

        holder.cl_tipoveiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the callback runs, so the callback sees the type that was just
                // tapped.
                itemClicado = tipoVeiculo;

                if(run != null)
                    run.run();
            }
        });

    }

    @Override
    public int getItemCount() {
        return tipos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout cl_tipoveiculo;
        ImageView image_tipoveiculo;
        TextView tv_nome_tipoveiculo;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            cl_tipoveiculo = itemView.findViewById(R.id.cl_tipoveiculo);
            image_tipoveiculo = itemView.findViewById(R.id.image_tipoveiculo);
            tv_nome_tipoveiculo = itemView.findViewById(R.id.tv_nome_tipoveiculo);

        }
    }

}
