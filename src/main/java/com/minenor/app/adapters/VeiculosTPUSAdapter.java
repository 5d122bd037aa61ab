/*
 * Lists vehicles in a RecyclerView with a per-vehicle count, built up one plate at a time through
 * addVeiculoByPlaca. A repeated plate raises the count of the existing entry instead of adding a
 * row, while a new plate is loaded from local storage. Touching a row records it as itemClicado
 * and runs the callback set with setClickRun. None of the list-changing methods notify the
 * RecyclerView, so the caller must refresh it.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Veiculo;

import java.util.ArrayList;

public class VeiculosTPUSAdapter extends RecyclerView.Adapter<VeiculosTPUSAdapter.ViewHolder> {

    public ArrayList<Veiculo> veiculos = new ArrayList<Veiculo>();
    private Runnable run;
    private Veiculo itemClicado = null;
    /**
     * Starts as the constructor's context and is replaced by the RecyclerView parent's context
     * once rows are inflated; addVeiculoByPlaca uses it for the local lookup.
     */
    private Context context;

    public VeiculosTPUSAdapter(Context context) {
        this.context = context;
    }

    @Override
    public VeiculosTPUSAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veiculos_tpu_item, parent, false);
        return new ViewHolder(view);
    }

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Veiculo getItemClicado() {
        return itemClicado;
    }

    public void setVeiculos(ArrayList<Veiculo> veiculos) {
        this.veiculos = veiculos;
    }

    /**
     * Replaces the list with a new empty one instead of clearing it, so a list handed in through
     * setVeiculos keeps its contents.
     */
    public void limpar() {
        this.veiculos = new ArrayList<Veiculo>();
    }

    /**
     * Plates match ignoring case, and every matching entry gets addTPU because the loop does not
     * stop at the first match. Example: with entries ABC1234 and XYZ9876,
     * addVeiculoByPlaca("abc1234") adds to the first and creates no row. A plate not found locally
     * leaves getId() null and is ignored.
     */
    public void addVeiculoByPlaca(String placa) {
        boolean isEncontrado = false;
        for (int i = 0; i < veiculos.size(); i++) {
            if (veiculos.get(i).getPlaca().equalsIgnoreCase(placa)) {
                isEncontrado = true;
                veiculos.get(i).addTPU();
            }
        }
        if (!isEncontrado) {
            Veiculo veiculo = new Veiculo().getVeiculoByPlaca(context, placa);
            if (veiculo.getId() != null) {
                veiculo.addTPU();
                veiculos.add(veiculo);
            }
        }
    }

    @Override
    public void onBindViewHolder(final VeiculosTPUSAdapter.ViewHolder holder, int position) {
        final Veiculo item = veiculos.get(position);

        holder.veiculoID = item.getId();

        holder.txtApelido.setText(item.getApelido());
        holder.placa.setText(item.getPlaca());
        // The count is turned into text by concatenation, because setText with a number would read
        // it as a resource id.
        holder.txtQtdTPUs.setText(item.getQtdTPUs() + "");

        // Records the vehicle on ACTION_DOWN, runs the callback on ACTION_UP, and consumes all
        // events so the up event arrives.
        holder.cl_item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        itemClicado = item;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        if (run != null) {
                            run.run();
                        }
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return veiculos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_item;

        TextView txtApelido;
        TextView placa;
        TextView txtQtdTPUs;

        int veiculoID = 0;

        public ViewHolder(View view) {
            super(view);
            txtApelido = view.findViewById(R.id.txtApelido);
            placa = view.findViewById(R.id.textView_veiculo_item_placa);
            txtQtdTPUs = view.findViewById(R.id.txtQtdTPUs);
            cl_item = view.findViewById(R.id.cl_veiculo_item);
        }
    }

}
