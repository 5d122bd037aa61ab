/*
 * Lists saved payment cards with a brand logo and the last four digits, lets a row tap run a
 * caller-supplied Runnable, and lets the delete icon remove a card after a confirmation dialog.
 * Both taps first store the card in itemClicado, which removerCartao then reads to choose the card
 * to drop. Removal runs off the UI thread, trying the session's creditCards list first and the
 * Webservice second, and posts the list update, dialog dismissal and feedback back through the
 * Activity passed to the constructor.
 */
package com.minenor.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Cartao;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;
import java.util.List;

public class CartoesAdapter extends RecyclerView.Adapter<CartoesAdapter.MyViewHolder> {

    private Runnable run;
    private Cartao itemClicado = new Cartao();
    public List<Cartao> cartoes = new ArrayList<>();
    /**
     * Used for runOnUiThread and for the application context that reaches Sessao, so it must be
     * non-null before any delete is confirmed.
     */
    private Activity activity;
    /**
     * Captured from the parent in onCreateViewHolder and used for the Webservice, the progress
     * dialog, the toast and the error alert.
     */
    private Context context;
    /**
     * removerCartao is called from the dialog's button on the UI thread, so runOnUiThread runs the
     * show at once and this field is set before the worker starts and before the second runnable
     * dismisses it.
     */
    private ProgressDialog pDialog;

    public CartoesAdapter(Activity activity){
        this.activity = activity;
    }


    public void setClickRun(Runnable run){
        this.run = run;
    }

    public Cartao getItemClicado(){
        return itemClicado;
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();

        View adView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_listagem_cartoes_item, parent, false);

        return new MyViewHolder(adView);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final Cartao cartao = this.cartoes.get(position);

        // getBandeira must be non-null, and matching ignores case. A brand not listed here shows
        // no logo.
        if (cartao.getBandeira().equalsIgnoreCase("VISA")) {
            holder.bandeira_cartao_item.setImageResource(R.drawable.bandeira_cartao_visa_logo);
        } else if (cartao.getBandeira().equalsIgnoreCase("MASTER")){
            holder.bandeira_cartao_item.setImageResource(R.drawable.bandeira_cartao_mastercard_logo);
        } else if (cartao.getBandeira().equalsIgnoreCase("AMEX")) {
            holder.bandeira_cartao_item.setImageResource(R.drawable.bandeira_cartao_americanexpress_logo);
        } else if (cartao.getBandeira().equalsIgnoreCase("MAESTRO")) {
            holder.bandeira_cartao_item.setImageResource(R.drawable.bandeira_cartao_maestro_logo);
        } else if (cartao.getBandeira().equalsIgnoreCase("VISA_ELECTRON")) {
            holder.bandeira_cartao_item.setImageResource(R.drawable.ic_visaelectron);
        } else if (cartao.getBandeira().equalsIgnoreCase("ELO")) {
            holder.bandeira_cartao_item.setImageResource(R.drawable.elo);
        } else {
            holder.bandeira_cartao_item.setImageDrawable(null);
        }

        holder.image_delete_cartao_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored before the dialog opens; removerCartao reads the card back through
                // getItemClicado rather than receiving it as an argument.
                itemClicado  = cartao;

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Excluir Cartão");
                builder.setCancelable(true);
                builder.setMessage("Você realmente deseja excluir este cartão?");
                builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removerCartao();
                    }
                });
                // A null listener on the negative button just closes the dialog, leaving
                // itemClicado set to this card.
                builder.setNegativeButton("CANCELAR",null);
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });


        // Keeps only the last four characters of longer values, so "1234567" becomes "4567" and
        // shows as "°°°° 4567"; values of four or fewer characters are shown whole, and
        // getUltimosDigitos must be non-null.
        if (cartao.getUltimosDigitos().length() > 4) {
            holder.numero_cartao_item.setText("°°°° " + cartao.getUltimosDigitos().substring(cartao.getUltimosDigitos().length() - 4).trim());
        } else {
            holder.numero_cartao_item.setText("°°°° " + cartao.getUltimosDigitos());
        }


        holder.cl_list_cards_iten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                itemClicado = cartao;

                if( run != null ){
                    run.run();
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return this.cartoes.size();
    }


    
    /**
     * Shows a non-cancelable progress dialog on the UI thread and does the removal on a worker
     * thread. Back on the UI thread it dismisses the dialog, then takes the card out of the list
     * with a toast, or shows the server's error and keeps it.
     */
    private void removerCartao() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = ProgressDialog.show(context, "Removendo cartão", "Por favor, aguarde", true, false);
            }
        });

        new Thread(){
            public void run() {

                Webservice w = new Webservice(context);

                // The || short-circuits: when the card is found and removed from the session's
                // creditCards, inativarCartaoToken is not called, and the Webservice is asked to
                // deactivate the token only when the session list did not contain it.
                final boolean removido = Sessao.shared(activity.getApplicationContext()).creditCards.remove(getItemClicado())
                        || w.inativarCartaoToken(getItemClicado().getId());

                // The list, notifyDataSetChanged and the dialog calls must be touched on the UI
                // thread, where the RecyclerView reads the list, so they are posted back through
                // the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        if (removido) {
                            // List.remove matches with equals, not by identity.
                            cartoes.remove(getItemClicado());
                            // Rebinds every row, since the removed position is not tracked.
                            notifyDataSetChanged();
                            Toast.makeText(context, "Cartão removido com sucesso", Toast.LENGTH_SHORT).show();
                        } else {
                            // getCodigoErro and getMensagemErro are read from the same Webservice
                            // instance that made the call.
                            Utils.alerta(context, "Erro " + w.getCodigoErro(), w.getMensagemErro());
                        }
                    }
                });


            }

        }.start();
        
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView bandeira_cartao_item;
        TextView numero_cartao_item;
        ConstraintLayout cl_list_cards_iten;
        ImageView image_delete_cartao_item;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.bandeira_cartao_item = itemView.findViewById(R.id.imageView_bandeira_cartao_item);
            this.numero_cartao_item = itemView.findViewById(R.id.textView_numero_cartao_item);
            this.cl_list_cards_iten = itemView.findViewById(R.id.cl_list_cards_iten);
            this.image_delete_cartao_item = itemView.findViewById(R.id.image_delete_cartao_item);

        }
    }




}
