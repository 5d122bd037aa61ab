/*
 * Lists phone numbers, each with a delete icon. Each number is formatted for display at bind time,
 * and the number stored on the Telefone keeps its original form. Tapping the icon stores that
 * phone and runs the setClickRun callback, which reads it through getItemClicado.
 */
package com.minenor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Telefone;

import java.util.ArrayList;
import java.util.List;

public class TelefoneAdapter extends RecyclerView.Adapter<TelefoneAdapter.MyViewHolder> {

    /**
     * An empty Telefone until the first tap, so getItemClicado never returns null.
     */
    private Telefone itemClicado = new Telefone();
    private Runnable run;

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Telefone getItemClicado() {
        return itemClicado;
    }
    public List<Telefone> telefones = new ArrayList<>();

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_listagem_telefone_item,viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Telefone telefone = telefones.get(position);
        String numero   = telefone.getNumero();

        // Splits the first run of at least eight digits into groups of 2, 1, 4 and the rest, so
        // "11987654321" becomes "(11) 9 8765-4321". Text with no run of eight digits in a row is
        // left as it was.
        numero = numero.replaceFirst("(\\d{2})(\\d{1})(\\d{4})(\\d+)", "($1) $2 $3-$4");

        holder.tv_telefone_item_numero.setText(numero);

        // Only the delete icon takes taps; the rest of the row gets no listener here.
        holder.iv_telefone_item_delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                itemClicado = telefone;
                if(run != null) run.run();
            }
        });

    }

    @Override
    public int getItemCount() {
        return telefones.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView     tv_telefone_item_numero;
        ImageView    iv_telefone_item_delete;
        ConstraintLayout cl_telefone_item;

        MyViewHolder(View itemView) {
            super(itemView);

            cl_telefone_item          = itemView.findViewById(R.id.cl_telefone_item);
            iv_telefone_item_delete    = itemView.findViewById(R.id.iv_telefone_item_delete);
            tv_telefone_item_numero      = itemView.findViewById(R.id.tv_telefone_item_numero);

        }

    }

}
