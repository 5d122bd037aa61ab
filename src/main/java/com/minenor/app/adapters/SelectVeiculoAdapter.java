/*
 * Lists vehicles by nickname and plate so the user can pick one. The list comes from the
 * constructor or from setVeiculos, and getVeiculos returns that same object. Selection works on
 * raw touch events: pressing records the vehicle, and lifting runs the callback from setClickRun,
 * which reads the vehicle through getItemClicado.
 */
package com.minenor.app.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Veiculo;

import java.util.ArrayList;

public class SelectVeiculoAdapter extends RecyclerView.Adapter<SelectVeiculoAdapter.ViewHolder>{
    private ArrayList<Veiculo> veiculos = new ArrayList<>();
    private Veiculo itemClicado = null;
    private Runnable run;

    public SelectVeiculoAdapter() {
        // Replaces the field's initial list with another empty one, so this constructor always
        // leaves veiculos non-null.
        this.veiculos = new ArrayList<>();
    }

    public SelectVeiculoAdapter(ArrayList<Veiculo> veiculos) {
        // Keeps the caller's list reference, so changes the caller later makes to it appear here
        // once the adapter is notified.
        this.veiculos = veiculos;
    }

    public ArrayList<Veiculo> getVeiculos() {
        return veiculos;
    }

    public void setVeiculos(ArrayList<Veiculo> veiculos) {
        // Swaps the list reference only; the adapter itself requests no redraw.
        this.veiculos = veiculos;
    }

    public Veiculo getItemClicado() {
        return itemClicado;
    }

    public void setClickRun(Runnable run){
        this.run = run;
    }

    @NonNull
    @Override
    public SelectVeiculoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sel_veiculo_item, parent, false);
        return new SelectVeiculoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectVeiculoAdapter.ViewHolder holder, int position) {
        final Veiculo veiculo = this.veiculos.get(position);

        holder.txtApelido.setText(veiculo.getApelido());
        holder.txtPlaca.setText(veiculo.getPlaca());

        // The listener is replaced on every bind, so it always refers to the vehicle currently in
        // this row.
        holder.selectVeiculoCell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        // The vehicle is recorded on press, so a gesture that is cancelled
                        // afterwards leaves it recorded without running the callback.
                        itemClicado = veiculo;
                        break;
                    }

                    ////// similare ao didselected
                    case MotionEvent.ACTION_UP:{
                        if(run != null) run.run();
                        break;
                    }
                }
                // Returning true consumes the press, and that is what makes this view receive the
                // matching ACTION_UP; it also means a click listener on this cell would not fire.
                return true;
            } //close on touch
        }); //close listener

    } // close func

    @Override
    public int getItemCount() {
        return this.veiculos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout selectVeiculoCell;
        TextView txtApelido;
        TextView txtPlaca;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            selectVeiculoCell = itemView.findViewById(R.id.selectVeiculoCell);
            txtApelido = itemView.findViewById(R.id.txtSelApelido);
            txtPlaca = itemView.findViewById(R.id.txtSelPlaca);
        }
    }
}// close class
