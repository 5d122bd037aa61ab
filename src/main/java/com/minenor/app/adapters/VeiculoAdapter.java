/*
 * Shows the user's vehicles in a RecyclerView, with one row per entry of the public veiculos list
 * giving the nickname and the plate. A touch on a row, or a tap on its edit icon, records that
 * row's vehicle as itemClicado and then runs the Runnable set through setClickRun, so the callback
 * reads getItemClicado() to learn which vehicle was chosen. The delete icon asks for confirmation
 * and then calls removerVeiculo. That method asks the webservice on a background thread, then,
 * back on the UI thread, deletes the local record, drops the vehicle from the list and refreshes
 * the rows.
 */
package com.minenor.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.activitys.LoginActivity;
import com.minenor.app.activitys.VeiculosActivity;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;

public class VeiculoAdapter extends RecyclerView.Adapter<VeiculoAdapter.ViewHolder> {

    /**
     * Host activity. Its result flag hides the row actions, and it owns the progress dialog and
     * runs the UI-thread callbacks of removerVeiculo.
     */
    private VeiculosActivity veiculosActivity;

    /**
     * Progress dialog for the removal in flight; it is reassigned on each removerVeiculo call.
     */
    private ProgressDialog pDialog;

    /**
     * Rows shown, in order. setVeiculos stores the caller's list object itself, so later changes
     * to it by either side affect the rows.
     */
    public ArrayList<Veiculo> veiculos = new ArrayList<Veiculo>();
    private Runnable run;
    /**
     * Vehicle of the row last touched or whose edit icon was tapped; it stays null until the first
     * such event.
     */
    private Veiculo itemClicado = null;
    /**
     * Request code passed when the login screen is started after an authentication error, so the
     * returned result can be told apart.
     */
    private final int CHAMADA = 200;
    /**
     * Taken from the RecyclerView parent when a row is inflated, so it stays null until the first
     * onCreateViewHolder call. removerVeiculo uses it for the webservice, the local delete and the
     * dialogs.
     */
    private Context context;

    public VeiculoAdapter(VeiculosActivity veiculosActivity) {
        this.veiculosActivity = veiculosActivity;
    }

    @Override
    public VeiculoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_veiculos_item, parent, false);
        return new ViewHolder(view);
    }

    public Veiculo getItemClicado() {
        return itemClicado;
    }

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    /**
     * Appends without notifying the RecyclerView; the caller must refresh it for the new row to
     * appear.
     */
    public void addVeiculo(Veiculo veiculo) {
        veiculos.add(veiculo);
    }

    public void setVeiculos(ArrayList<Veiculo> veiculos) {
        this.veiculos = veiculos;
    }

    @Override
    public void onBindViewHolder(final VeiculoAdapter.ViewHolder holder, int position) {
        final Veiculo item = veiculos.get(position);

        // When the host activity's result flag is set, rows offer no delete or edit action.
        if (veiculosActivity.result) {
            holder.img_delete_veiculos.setVisibility(View.GONE);
            holder.image_edit_veiculos_item.setVisibility(View.GONE);
        }

        holder.veiculoID = item.getId();

        holder.txtApelido.setText(item.getApelido());
        holder.placa.setText(item.getPlaca());

        // Returning true consumes every event, so this row also receives ACTION_UP. The vehicle is
        // recorded on ACTION_DOWN so that it is already set when the callback runs on ACTION_UP;
        // other actions, such as move or cancel, do nothing.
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

        holder.img_delete_veiculos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                alertDialogBuilder.setTitle("Remover veículo");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setMessage("Você realmente deseja remover este veículo?");
                alertDialogBuilder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The vehicle is looked up again in local storage by the plate text shown
                        // in this row, rather than taken from the bound item.
                        Veiculo veiculo = new Veiculo().getVeiculoByPlaca(v.getContext(), holder.placa.getText().toString());
                        removerVeiculo(veiculo);
                        // Runs as soon as removerVeiculo has started its thread, so the session
                        // timers end before the server has answered.
                        Sessao.shared(context).finishAllTimers();
                    }
                });

                alertDialogBuilder.setNegativeButton("CANCELAR", null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        holder.image_edit_veiculos_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("]]]>>> EDIT: " + holder.veiculoID);

                // Same selection as a row tap: record the vehicle, then run the callback.
                itemClicado = item;
                if (run != null) {
                    run.run();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return veiculos.size();
    }

    /**
     * Precondition: context must already be set by onCreateViewHolder. On server success the local
     * record is deleted, and only if that works is the first list entry with an equal id removed,
     * comparing the double values of the two ids. Example: list ids 3, 7, 9 and a veiculo id of 7
     * remove index 1, leaving 3, 9.
     */
    public void removerVeiculo(final Veiculo veiculo) {
        // Indeterminate and not cancelable (last argument false). It is dismissed only from the
        // UI-thread callbacks below, whatever the outcome.
        pDialog = ProgressDialog.show(veiculosActivity, "Removendo veículo", "Por favor, aguarde", true, false);
        Thread th = new Thread() {
            public void run() {
                final Webservice ws = new Webservice(context);
                if (ws.removerVeiculo(veiculo.getPlaca())) {

                    // The list change, the toast and notifyDataSetChanged must run on the UI
                    // thread, hence the hop back from the worker thread.
                    veiculosActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (veiculo.deletar(context)) {
                                for (int i = 0; i < veiculos.size(); i++) {
                                    System.out.println("]]]>>> " + veiculos.get(i).getId() + " == " + veiculo.getId());
                                    if (veiculos.get(i).getId().doubleValue() == veiculo.getId().doubleValue()) {
                                        System.out.println("]]]>>> REMOVIDO!!");
                                        veiculos.remove(i);
                                        break;
                                    }
                                }
                                Toast.makeText(context, "Veículo " + veiculo.getPlaca() + " removido com sucesso", Toast.LENGTH_LONG).show();
                                VeiculoAdapter.this.notifyDataSetChanged();
                            }
                            // Dismissed even when the local delete fails; in that case the row
                            // stays and no message is shown.
                            pDialog.dismiss();
                        }
                    });


                } else {

                    veiculosActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error code APP.34 gets a dialog that cannot be dismissed and leads
                            // to the login screen, passing this plate and the referencia flag. The
                            // cast requires context to be an Activity.
                            if (ws.getCodigoErro().equals("APP.34")) {
                                new android.app.AlertDialog.Builder(context).setTitle("Autenticação inválida")
                                        .setMessage("Necessário efetuar Login novamente").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        intent.putExtra("referencia", "true");
                                        intent.putExtra("placa", veiculo.getPlaca());
                                        ActivityCompat.startActivityForResult((Activity) context, intent, CHAMADA, new Bundle());
                                    }
                                }).show();
                            } else {
                                // Any other error shows the server's code and message.
                                Utils.getInstance().alerta(context, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                            }

                            pDialog.dismiss();
                        }
                    });

                }

            }
        };

        th.start();
    }

    /**
     * Holds a row's views, looked up once per inflated row; veiculoID is refreshed on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_item;
        TextView txtApelido;
        TextView placa;
        ImageView img_delete_veiculos;
        ImageView image_edit_veiculos_item;
        int veiculoID = 0;

        public ViewHolder(View view) {
            super(view);
            txtApelido = view.findViewById(R.id.txtApelido);
            placa = view.findViewById(R.id.textView_veiculo_item_placa);
            cl_item = view.findViewById(R.id.cl_veiculo_item);
            img_delete_veiculos = view.findViewById(R.id.image_delete_veiculos_item);
            image_edit_veiculos_item = view.findViewById(R.id.image_edit_veiculos_item);
        }
    }

}
