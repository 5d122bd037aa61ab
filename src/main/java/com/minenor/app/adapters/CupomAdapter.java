/*
 * Renders a list of coupons in a RecyclerView, each row showing campaign name, code, expiry date,
 * bonus value and a collapsible block of rules. The owner fills the public cupons list and
 * registers a Runnable with setClickRun. When a row is tapped, the adapter stores that coupon in
 * itemClicado before running the callback, so the callback reads it through getItemClicado. The
 * open or closed state of the rules lives only in each row's label text, and the terms link opens
 * a separate activity with the coupon's terms passed as an extra.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.activitys.CupomTermosUsoActivity;
import com.minenor.app.classes.Cupom;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class CupomAdapter extends RecyclerView.Adapter<CupomAdapter.MyViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder; nothing in this class calls a notify
     * method, so whoever changes the list must notify the adapter.
     */
    public ArrayList<Cupom> cupons = new ArrayList<>();
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row is created;
     * the terms-of-use click uses it to start the activity.
     */
    private Context context;
    private Runnable run;
    /**
     * Starts as an empty Cupom rather than null, so getItemClicado returns an object even before
     * any tap.
     */
    private Cupom itemClicado =  new Cupom();

    public CupomAdapter() {
    }

    /**
     * The Runnable takes no arguments; it learns which coupon was tapped by calling
     * getItemClicado.
     */
    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Cupom getItemClicado() {
        return itemClicado;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_listagem_cupons_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int i) {

        final Cupom cupom = cupons.get(i);

        myViewHolder.tv_cupom_nome_campanha.setText( cupom.getNomeCampanha() );
        myViewHolder.tv_cupom_code.setText( cupom.getCodigo() );
        myViewHolder.tv_cupom_validade.setText( Utils.convertDataToString(cupom.getDataValidade()) );

        // Bonus type 1 is shown as a percentage, truncated by intValue (12.9 shows "12 %"). Any
        // other type is shown as money with two decimals in the device locale, e.g. 5.5 shows "R$
        // 5.50" under an English locale.
        if (cupom.getTipoBonus() == 1) {
            myViewHolder.tv_cupom_valor.setText( cupom.getBonus().intValue() +" %" );
        } else {
            myViewHolder.tv_cupom_valor.setText( String.format(Locale.getDefault(), "R$ %.2f", cupom.getBonus()) );
        }

        myViewHolder.tv_cupom_regras.setText( cupom.getRegras() );
        // Each coupon starts with its rules hidden, also in a row recycled from an expanded one.
        myViewHolder.cl_cupom_regras.setVisibility(View.GONE);
        myViewHolder.tv_cupom_exibir_regras.setText("Exibir Regras");
        myViewHolder.iv_cupom_exibir_regras.setImageResource( R.drawable.ic_keyboard_arrow_down_24dp );

        // Inter-word justification exists only from API 26; older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myViewHolder.tv_cupom_regras.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        myViewHolder.cl_cupom_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned before the callback runs, so the callback sees this row's coupon.
                itemClicado = cupom;
                if (run != null) {
                    run.run();
                }
            }
        });

        myViewHolder.cl_cupom_exibir_regras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label text is the only record of the state: "Ocultar" means expanded, so
                // this branch collapses, and any other text expands. The strings here and in
                // onBindViewHolder must stay identical, or the toggle stops switching.
                if ( myViewHolder.tv_cupom_exibir_regras.getText().toString().equalsIgnoreCase("Ocultar") ) {
                    myViewHolder.cl_cupom_regras.setVisibility(View.GONE);
                    myViewHolder.tv_cupom_exibir_regras.setText("Exibir Regras");
                    myViewHolder.iv_cupom_exibir_regras.setImageResource( R.drawable.ic_keyboard_arrow_down_24dp );

                } else {
                    myViewHolder.cl_cupom_regras.setVisibility(View.VISIBLE);
                    myViewHolder.tv_cupom_exibir_regras.setText("Ocultar");
                    myViewHolder.iv_cupom_exibir_regras.setImageResource( R.drawable.ic_keyboard_arrow_up_24dp );
                }

            }
        });

        myViewHolder.tv_cupom_termos_uso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the context captured when the view was created; the terms text travels
                // under the extra key "termos".
                Intent intent = new Intent(context, CupomTermosUsoActivity.class);
                intent.putExtra("termos", cupom.getTermosDeUso());
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return cupons.size();
    }

    /**
     * Looks up every row view once per holder, so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_cupom_item, cl_cupom_regras, cl_cupom_exibir_regras;
        TextView tv_cupom_code, tv_cupom_validade, tv_cupom_valor, tv_cupom_nome_campanha, tv_cupom_regras, tv_cupom_termos_uso, tv_cupom_exibir_regras;
        ImageView iv_cupom_exibir_regras;

        public MyViewHolder(View itemView) {
            super(itemView);

            cl_cupom_item = itemView.findViewById(R.id.cl_cupom_item);
            cl_cupom_regras = itemView.findViewById(R.id.cl_cupom_regras);
            cl_cupom_exibir_regras = itemView.findViewById(R.id.cl_cupom_exibir_regras);
            tv_cupom_code = itemView.findViewById(R.id.tv_cupom_code);
            tv_cupom_validade = itemView.findViewById(R.id.tv_cupom_validade);
            tv_cupom_valor = itemView.findViewById(R.id.tv_cupom_valor);
            tv_cupom_nome_campanha = itemView.findViewById(R.id.tv_cupom_nome_campanha);
            tv_cupom_regras = itemView.findViewById(R.id.tv_cupom_regras);
            tv_cupom_termos_uso = itemView.findViewById(R.id.tv_cupom_termos_uso);
            tv_cupom_exibir_regras = itemView.findViewById(R.id.tv_cupom_exibir_regras);
            iv_cupom_exibir_regras = itemView.findViewById(R.id.iv_cupom_exibir_regras);
        }
    }
}
