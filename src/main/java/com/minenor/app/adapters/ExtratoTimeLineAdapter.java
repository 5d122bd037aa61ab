/*
 * Renders a statement timeline in which each Movimentacao becomes one row. A row shows the date
 * with an optional company nickname, a type label, icon and timeline colour chosen from its
 * description, the amount, and the updated balance. The public movimentacoes list feeds both
 * getItemCount and onBindViewHolder. A tap stores the row's Movimentacao and its company code in
 * adapter fields and then runs the callback set with setClickRun, so that callback reads them back
 * through getItemClicado and getEmpresa. context is captured when a holder is created, and binding
 * uses it for the company lookup.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Movimentacao;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;

public class ExtratoTimeLineAdapter extends RecyclerView.Adapter<ExtratoTimeLineAdapter.MyViewHolder> {

    private Context context;
    /**
     * Starts as an empty Movimentacao rather than null, so getItemClicado returns an object even
     * before any tap.
     */
    private Movimentacao itemClicado = new Movimentacao();
    /**
     * Company code of the last tapped row; it stays 0 until the first tap.
     */
    private int empresa;
    private Runnable run;

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Movimentacao getItemClicado(){
        return this.itemClicado;
    }

    public int getEmpresa() { return empresa; }

    public ArrayList<Movimentacao> getMovimentacoes() {
        return movimentacoes;
    }

    public void setMovimentacoes(ArrayList<Movimentacao> movimentacoes) {
        this.movimentacoes = movimentacoes;
    }

    public ArrayList<Movimentacao> movimentacoes = new ArrayList<>();

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here because onBindViewHolder needs a Context for the company lookup, and binding
        // only happens after a holder has been created.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_extrato_timeline_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Movimentacao finalMovimentacao = movimentacoes.get(position);
        // Marks the holder as not recyclable, so when it leaves the screen RecyclerView drops it
        // instead of rebinding it to another position.
        holder.setIsRecyclable(false);

        // The text starts as the registration date and time in that pattern; when the row has a
        // company code above zero and the lookup finds the company, " - " and its nickname are
        // appended.
        String dataCidade = Utils.formatDataHoraToString(finalMovimentacao.getDataRegistro(), "yyyy-MM-dd HH:mm");
        if (finalMovimentacao.getEmpresa() > 0) {
            // This local is scoped to the if-block, so the click listener below still writes the
            // int field empresa and not this object.
            Empresa empresa = new Empresa().getEmpresaByCodigo(finalMovimentacao.getEmpresa(), context);
            if (empresa != null) {
                dataCidade += " - " + empresa.getApelido();
            }
        }
        holder.txtDataCidade.setText(dataCidade);
        holder.txtValor.setText(Utils.getInstance().convertDoubleToReais(finalMovimentacao.getValor()));
        holder.txtSaldo.setText("Saldo: " + Utils.getInstance().convertDoubleToReais(finalMovimentacao.getSaldoAtualizado()));

        // Hidden first so that only the two branches below that carry a plate can show it; every
        // other description leaves it gone.
        holder.txtPlaca.setVisibility(View.GONE);

        // The description is compared case-insensitively against the known types, and each branch
        // sets the label with accents, the icon and the line colour. For example, "bonus" matches
        // the next branch and shows "BÔNUS" on a black line.
        if ("COMPRA DE CREDITOS".equalsIgnoreCase(finalMovimentacao.getDescricao())) {
            holder.txtTipo.setText("COMPRA DE CRÉDITOS");
            holder.imgIcon.setImageResource(R.drawable.compra_tl);
            holder.viewTimeLine.setBackgroundColor(Color.parseColor("#f5a430"));
        } else if ("BONUS".equalsIgnoreCase(finalMovimentacao.getDescricao())) {
            holder.txtTipo.setText("BÔNUS");
            holder.imgIcon.setImageResource(R.drawable.gift_tl);
            holder.viewTimeLine.setBackgroundColor(Color.parseColor("#000000"));
        } else if ("QUITACAO AI".equalsIgnoreCase(finalMovimentacao.getDescricao())) {
            holder.txtTipo.setText("QUITAÇÃO DE AI");
            holder.imgIcon.setImageResource(R.drawable.tpu_tl);
            holder.viewTimeLine.setBackgroundColor(Color.parseColor("#fe1717"));

            if (finalMovimentacao.getItens() != null && finalMovimentacao.getItens().size() > 0) {
                // Only the first item's plate is shown.
                holder.txtPlaca.setText(finalMovimentacao.getItens().get(0).getPlaca());
                holder.txtPlaca.setVisibility(View.VISIBLE);
            }
        } else if ("ESTACIONAMENTO".equalsIgnoreCase(finalMovimentacao.getDescricao())) {
            holder.txtTipo.setText("ESTACIONAMENTO");
            holder.imgIcon.setImageResource(R.drawable.estacionamento_tl);
            holder.viewTimeLine.setBackgroundColor(Color.parseColor("#119924"));

            if (finalMovimentacao.getItens() != null && finalMovimentacao.getItens().size() > 0) {
                holder.txtPlaca.setText(finalMovimentacao.getItens().get(0).getPlaca());
                holder.txtPlaca.setVisibility(View.VISIBLE);
            }
        } else if ("ESTORNO".equalsIgnoreCase(finalMovimentacao.getDescricao()) ||
                "CANCELAMENTO".equalsIgnoreCase(finalMovimentacao.getDescricao())) {
            holder.txtTipo.setText(finalMovimentacao.getDescricao().toUpperCase());
            holder.imgIcon.setImageResource(R.drawable.cancelamento_tl);
            holder.viewTimeLine.setBackgroundColor(Color.parseColor("#bd0eb8"));
        } else if ("CONTESTACAO".equalsIgnoreCase(finalMovimentacao.getDescricao())) {
            holder.txtTipo.setText("CONTESTAÇÃO / ESTORNO");
            holder.imgIcon.setImageResource(R.drawable.icon_contestacao_tl);
            holder.viewTimeLine.setBackgroundColor(Color.parseColor("#a7a7a7"));
        } else {
            holder.txtTipo.setText(finalMovimentacao.getDescricao().toUpperCase());
            holder.imgIcon.setImageResource(R.drawable.alerta_tl);
            holder.viewTimeLine.setBackgroundColor(Color.parseColor("#a7a7a7"));
        }

        // The item and its company code are stored before the callback runs so that the callback
        // can read them; with no callback set, a tap only updates these fields.
        holder.cl_extrato_timeline_item.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                itemClicado = finalMovimentacao;
                empresa = finalMovimentacao.getEmpresa();
                if(run != null) run.run();
            }
        });
    }

    @Override
    public int getItemCount() {
        return movimentacoes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_extrato_timeline_item;
        ImageView imgIcon;
        View viewTimeLine;
        TextView txtDataCidade;
        TextView txtTipo;
        TextView txtPlaca;
        TextView txtValor;
        TextView txtSaldo;

        public MyViewHolder(View view) {
            super(view);

            cl_extrato_timeline_item = view.findViewById(R.id.cl_extrato_timeline_item);
            imgIcon = view.findViewById(R.id.imgIcon);
            viewTimeLine = view.findViewById(R.id.viewTimeLine);
            txtDataCidade = view.findViewById(R.id.txtDataCidade);
            txtTipo = view.findViewById(R.id.txtTipo);
            txtPlaca = view.findViewById(R.id.txtPlaca);
            txtValor = view.findViewById(R.id.txtValor);
            txtSaldo = view.findViewById(R.id.txtSaldo);
        }

    }

}
