/*
 * Renders a list of Boleto records as rows with company nickname, value in Brazilian currency, due
 * date, and a status icon, label and color, and hands row taps to a caller-supplied Runnable after
 * storing the tapped boleto in itemClicado. Each field is set only when its getter is non-null,
 * and status is mapped only for the codes "a", "b" and "q". Because holders are recycled, a
 * skipped field or an unmapped status keeps whatever the holder showed for its previous row.
 */
package com.minenor.app.adapters;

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
import com.minenor.app.classes.Boleto;
import com.minenor.app.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BoletosAdapter extends RecyclerView.Adapter<BoletosAdapter.MyViewHolder> {

    private Runnable run;

    private Boleto itemClicado = new Boleto();

    public List<Boleto> boletos = new ArrayList<>();

    public void setClickRun(Runnable run){
        this.run = run;
    }

    public Boleto getItemClicado(){
        return itemClicado;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View adView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_listagem_boletos_item, parent, false);

        return new MyViewHolder(adView);
    }



    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Boleto boleto = this.boletos.get(position);

        if (boleto.getApelidoEmpresa() != null) {
            holder.textView_nome_empresa_boleto_item.setText(boleto.getApelidoEmpresa());
        }

        if (boleto.getValor() != null) {

            // A pt-BR currency instance prints comma decimals and dot grouping, so 1234.5 becomes
            // "R$ 1.234,50".
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
            String valor = format.format(boleto.getValor());
            holder.textView_valor_boleto_item.setText(valor);

        }

        // Date formatting is delegated to the Utils singleton, so the displayed pattern is decided
        // there.
        if (boleto.getDataVencimento() != null) {

            // formatar a data de vencimento
            holder.textView_data_vencimento_boleto_item.setText(Utils.getInstance().convertDataToString(boleto.getDataVencimento()));

        }

        if (boleto.getStatus() != null) {
            // A switch on a String compares with equals, so codes are case-sensitive: "A" matches
            // no case and leaves the icon and label as they were.
            switch(boleto.getStatus()) {
                // "a" maps to Pendente in yellow, "b" to Anulado in red and "q" to Quitado in
                // green; each case sets icon, text and color together, so moving a recycled row
                // between these codes replaces all three.
                case "a":

                    holder.image_boleto_item.setImageResource(R.drawable.ic_receipt_yellow_48dp);
                    holder.textView_status_boleto_item.setText("Pendente");
                    holder.textView_status_boleto_item.setTextColor(Color.parseColor("#F7AD1B"));
                    break;

                case "b":

                    holder.image_boleto_item.setImageResource(R.drawable.ic_receipt_red_48dp);
                    holder.textView_status_boleto_item.setText("Anulado");
                    holder.textView_status_boleto_item.setTextColor(Color.parseColor("#ff0000"));
                    break;

                case "q":

                    holder.image_boleto_item.setImageResource(R.drawable.ic_receipt_green_48dp);
                    holder.textView_status_boleto_item.setText("Quitado");
                    holder.textView_status_boleto_item.setTextColor(Color.parseColor("#339900"));
                    break;

            }

        }



        holder.cl_boleto_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored boleto is the one captured at bind time, and a rebind replaces this
                // listener, so it matches the row on screen.
                itemClicado = boleto;

                if( run != null ){
                    run.run();
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return this.boletos.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_boleto_item;

        ImageView image_boleto_item;

        TextView textView_status_boleto_item;
        TextView textView_data_vencimento_boleto_item;
        TextView textView_nome_empresa_boleto_item;
        TextView textView_valor_boleto_item;



        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.cl_boleto_item = itemView.findViewById(R.id.cl_boleto_item);

            this.image_boleto_item = itemView.findViewById(R.id.image_boleto_item);

            this.textView_status_boleto_item = itemView.findViewById(R.id.textView_status_boleto_item);
            this.textView_data_vencimento_boleto_item = itemView.findViewById(R.id.textView_data_vencimento_boleto_item);
            this.textView_nome_empresa_boleto_item = itemView.findViewById(R.id.textView_nome_empresa_boleto_item);
            this.textView_valor_boleto_item = itemView.findViewById(R.id.textView_valor_boleto_item);

        }
    }




}
