/*
 * Renders a statement of account movements in a RecyclerView. onBindViewHolder compares each
 * movement's description, ignoring case, against a fixed set of kinds to choose icon, title,
 * colours and whether the vehicle and ticket fields appear. It formats amounts through
 * valorCalculado and adds a balance line when one is present. Tapping a row stores the movement's
 * first item (only for "QUITACAO AI" and "ESTACIONAMENTO" movements that have one, otherwise null)
 * and its company code, then runs the Runnable from setClickRun. The callback reads both through
 * getItemClicado and getEmpresa.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Item;
import com.minenor.app.classes.Movimentacao;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;

public class ExtratoAdapter extends RecyclerView.Adapter<ExtratoAdapter.MyViewHolder> {

    public ArrayList<Movimentacao> movimentacoes = new ArrayList<>();
    private Context context;
    private Runnable run;
    /**
     * Starts as an empty Item, but each tap overwrites it, with null when the movement has no
     * vehicle item.
     */
    private Item itemClicado =  new Item();
    /**
     * Company code of the last tapped movement; 0 until the first tap.
     */
    private int empresa;

    public ExtratoAdapter() {
    }

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Item getItemClicado() {
        return itemClicado;
    }

    public int getEmpresa() {
        return empresa;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Captured here because onBindViewHolder needs it to look up the company name.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_extrato_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int i) {

        final Movimentacao movimentacao = movimentacoes.get(i);
        // Keeps this holder out of the recycled pool, so its views are not handed to another
        // movement. The branches below set only some properties (padding, colour filter,
        // visibility, colours), and leftovers from a previous movement would otherwise carry over.
        holder.setIsRecyclable(false);
        // The city label comes from the movement's company code, resolved through
        // Empresa.getEmpresaByCodigo with the captured context.
        holder.tv_extrato_cidade_item.setText( new Empresa().getEmpresaByCodigo(movimentacao.getEmpresa(), context).getApelido() );
        holder.tv_extrato_data_item.setText( Utils.convertDataToString(movimentacao.getData()) );

        // Stays null unless a branch below finds a first item; the click listener passes this
        // value on.
        Item itemEstacionamento = null;

        // The first matching description wins, and matching ignores case, so "bonus" and "BONUS"
        // take the same branch.
        if ( "COMPRA DE CREDITOS".equalsIgnoreCase(movimentacao.getDescricao()) ) {

            holder.iv_extrato_descricao_item.setImageResource( R.drawable.ic_add_circle_outline_orange_48dp );
            holder.tv_extrato_titulo_descricao_item.setText( "COMPRA DE CR\u00c9DITOS" );
            holder.tv_extrato_titulo_descricao_item.setTextColor( Color.parseColor("#F7AD1B") );
            holder.tv_extrato_valor_item.setText( valorCalculado(movimentacao.getValor()) );
            holder.tv_extrato_valor_item.setTextColor( Color.parseColor("#F7AD1B") );

            holder.tv_extrato_titulo_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_nro_ticket.setVisibility(View.GONE);

        } else if ( "BONUS".equalsIgnoreCase(movimentacao.getDescricao()) ) {

            holder.iv_extrato_descricao_item.setImageResource( R.drawable.ic_gift );
            // Padding in pixels, set only for the gift icon.
            holder.iv_extrato_descricao_item.setPadding(16, 16, 16,16);
            holder.tv_extrato_titulo_descricao_item.setText( "B\u00d4NUS" );
            holder.tv_extrato_titulo_descricao_item.setTextColor( Color.parseColor("#003099") );
            holder.iv_extrato_descricao_item.setColorFilter(Color.parseColor("#003099"));

            holder.tv_extrato_valor_item.setText( valorCalculado(movimentacao.getValor()) );
            holder.tv_extrato_valor_item.setTextColor( Color.parseColor("#003099") );

            holder.tv_extrato_titulo_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_nro_ticket.setVisibility(View.GONE);

        } else if ( "QUITACAO AI".equalsIgnoreCase(movimentacao.getDescricao()) ) {

            // A "QUITACAO AI" movement with no items sets nothing in this branch. Its icon, title,
            // amount and colours keep the layout defaults, and the click later passes a null item.
            if (movimentacao.getItens().size() > 0) {

                itemEstacionamento = movimentacao.getItens().get(0);

                holder.iv_extrato_descricao_item.setImageResource( R.drawable.ic_do_not_disturb_alt_red_48dp );
                holder.tv_extrato_titulo_descricao_item.setText( "QUITA\u00c7\u00c3O AI" );
                holder.tv_extrato_titulo_descricao_item.setTextColor( Color.parseColor("#FF0D00") );
                // The amount comes from the first item rather than the movement, with its sign
                // flipped: an item valued 10.0 is shown as the formatted -10.0.
                holder.tv_extrato_valor_item.setText( valorCalculado((itemEstacionamento.getValor()*-1)) );
                holder.tv_extrato_valor_item.setTextColor( Color.parseColor("#FF0D00") );

                // Only the vehicle title's visibility is set here; the plate and ticket views keep
                // the visibility they have from the layout.
                holder.tv_extrato_titulo_alteravel_item.setVisibility(View.VISIBLE);
                holder.tv_extrato_titulo_alteravel_item.setText("Ve\u00edculo:");
                holder.tv_extrato_alteravel_item.setText( itemEstacionamento.getPlaca() );
                holder.tv_extrato_nro_ticket.setText( itemEstacionamento.getDescricao() );

            }

        } else if ( "ESTACIONAMENTO".equalsIgnoreCase(movimentacao.getDescricao()) ) {

            holder.iv_extrato_descricao_item.setImageResource( R.drawable.ic_directions_car_green_48dp );
            holder.tv_extrato_titulo_descricao_item.setText( "ESTACIONAMENTO" );
            holder.tv_extrato_titulo_descricao_item.setTextColor( Color.parseColor("#00A40B") );
            holder.tv_extrato_valor_item.setText( valorCalculado(movimentacao.getValor()) );
            holder.tv_extrato_valor_item.setTextColor( Color.parseColor("#00A40B") );

            // An empty item list makes get(0) throw IndexOutOfBoundsException. The catch hides the
            // vehicle and ticket fields instead of failing the bind, and itemEstacionamento stays
            // null.
            try {

                itemEstacionamento = movimentacao.getItens().get(0);

                holder.tv_extrato_titulo_alteravel_item.setVisibility(View.VISIBLE);
                holder.tv_extrato_titulo_alteravel_item.setText("Ve\u00edculo:");
                holder.tv_extrato_alteravel_item.setText( itemEstacionamento.getPlaca() );
                holder.tv_extrato_nro_ticket.setText( itemEstacionamento.getDescricao() );

            } catch (IndexOutOfBoundsException iibe) {

                iibe.printStackTrace();

                holder.tv_extrato_titulo_alteravel_item.setVisibility(View.GONE);
                holder.tv_extrato_alteravel_item.setVisibility(View.GONE);
                holder.tv_extrato_nro_ticket.setVisibility(View.GONE);

            }

        } else if ( "ESTORNO".equalsIgnoreCase(movimentacao.getDescricao()) || "CANCELAMENTO".equalsIgnoreCase(movimentacao.getDescricao()) ) {

            holder.iv_extrato_descricao_item.setImageResource( R.drawable.ic_settings_backup_restore_pink_48dp );
            // The title is the description upper-cased, so "estorno" shows as "ESTORNO".
            holder.tv_extrato_titulo_descricao_item.setText( movimentacao.getDescricao().toUpperCase() );
            holder.tv_extrato_titulo_descricao_item.setTextColor( Color.parseColor("#C600C4") );
            holder.tv_extrato_valor_item.setText( valorCalculado(movimentacao.getValor()) );
            holder.tv_extrato_valor_item.setTextColor( Color.parseColor("#C600C4") );

            holder.tv_extrato_titulo_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_nro_ticket.setVisibility(View.GONE);

        } else if ( "CONTESTACAO".equalsIgnoreCase(movimentacao.getDescricao()) ) {

            System.out.println("]]]>>> MOV:" + movimentacao.getDescricao());
            holder.iv_extrato_descricao_item.setImageResource( R.drawable.contestacao );
            holder.tv_extrato_titulo_descricao_item.setText("CONTESTA\u00c7\u00c3O / ESTORNO" );
            holder.tv_extrato_titulo_descricao_item.setTextColor( Color.parseColor("#525252") );
            holder.tv_extrato_valor_item.setText( valorCalculado(movimentacao.getValor()) );
            holder.tv_extrato_valor_item.setTextColor( Color.parseColor("#525252"));

            holder.tv_extrato_titulo_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_alteravel_item.setVisibility(View.GONE);
            holder.tv_extrato_nro_ticket.setVisibility(View.GONE);

        } else {

            // Unknown kinds get a white icon background and the raw description. The amount comes
            // from String.valueOf without currency formatting (12.5 shows "12.5"), and colours and
            // field visibility stay at the layout defaults.
            holder.iv_extrato_descricao_item.setBackgroundColor(Color.WHITE);
            holder.tv_extrato_titulo_descricao_item.setText( movimentacao.getDescricao() );
            holder.tv_extrato_valor_item.setText( String.valueOf(movimentacao.getValor()) );

        }

        // The balance line appears only when the movement carries an updated balance, formatted as
        // currency.
        if (movimentacao.getSaldoAtualizado() != null) {

            holder.txtSaldoFinal.setText("Saldo: " + Utils.getInstance().convertDoubleToReais(movimentacao.getSaldoAtualizado()));
            holder.txtSaldoFinal.setVisibility(View.VISIBLE);

        } else {

            holder.txtSaldoFinal.setVisibility(View.GONE);

        }

        // Copied into a final local so the anonymous listener can capture this bind's value.
        final Item finalItemEstacionamento = itemEstacionamento;
        holder.cl_extrato_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are set before the callback so it reads this row's values;
                // itemClicado becomes null for movements without a vehicle item.
                itemClicado = finalItemEstacionamento;
                empresa = movimentacao.getEmpresa();
                if (run != null) {
                    run.run();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return movimentacoes.size();
    }

    /**
     * Every branch except the unknown-kind fallback formats money through this single helper.
     */
    public String valorCalculado(Double valor) {
        return Utils.getInstance().convertDoubleToReais( valor );
    }

    /**
     * Looks up each row view once per holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_extrato_descricao_item;
        ConstraintLayout cl_extrato_item;
        TextView tv_extrato_titulo_descricao_item, tv_extrato_valor_item, tv_extrato_nro_ticket, tv_extrato_titulo_alteravel_item, tv_extrato_alteravel_item, tv_extrato_cidade_item, tv_extrato_data_item, txtSaldoFinal;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_extrato_descricao_item = itemView.findViewById(R.id.iv_extrato_descricao_item);
            cl_extrato_item = itemView.findViewById(R.id.cl_extrato_item);
            tv_extrato_titulo_descricao_item = itemView.findViewById(R.id.tv_extrato_titulo_descricao_item);
            tv_extrato_valor_item = itemView.findViewById(R.id.tv_extrato_valor_item);
            tv_extrato_nro_ticket = itemView.findViewById(R.id.tv_extrato_nro_ticket);
            tv_extrato_titulo_alteravel_item = itemView.findViewById(R.id.tv_extrato_titulo_alteravel_item);
            tv_extrato_alteravel_item = itemView.findViewById(R.id.tv_extrato_alteravel_item);
            tv_extrato_cidade_item = itemView.findViewById(R.id.tv_extrato_cidade_item);
            tv_extrato_data_item = itemView.findViewById(R.id.tv_extrato_data_item);
            txtSaldoFinal = itemView.findViewById(R.id.txtSaldoFinal);
        }
    }
}
