/*
 * Shows each Ajuda question as a row and, on tap, opens AjudaRespostaActivity with the question
 * and answer passed as the "pergunta" and "resposta" string extras. The Context used to start that
 * activity is taken from the RecyclerView's parent when a row is created, so it is set before any
 * listener that uses it exists.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.activitys.AjudaRespostaActivity;
import com.minenor.app.classes.Ajuda;

import java.util.ArrayList;

public class AjudaAdapter extends RecyclerView.Adapter<AjudaAdapter.MyViewHolder> {

    public ArrayList<Ajuda> ajudas = new ArrayList<>();
    private Context context;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept so the click listener can start the activity; each new holder overwrites it with
        // the parent's context.
        this.context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ajuda_item, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull AjudaAdapter.MyViewHolder holder, int position) {

        Ajuda a = ajudas.get(position);

        holder.pergunta.setText(a.getPergunta());

        holder.cl_itemCompleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // a is captured at bind time and the listener is replaced on every rebind, so the
                // extras belong to the row currently shown.
                Intent intent = new Intent(context, AjudaRespostaActivity.class);
                intent.putExtra("pergunta", a.getPergunta());
                intent.putExtra("resposta", a.getResposta());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return ajudas.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView pergunta;
        CardView card_item;
        ConstraintLayout cl_itemCompleto;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            pergunta = itemView.findViewById(R.id.textView_ajudaitem_pergunta);
            card_item = itemView.findViewById(R.id.cardView_ajuda_item);
            cl_itemCompleto = itemView.findViewById(R.id.cl_itemcomp);

        }
    }


}
