/*
 * Shows suggestions as toggle buttons. Each tap flips a button between selected and not selected,
 * stores its suggestion, and runs the setClickRun callback. The selected state lives only in the
 * button's tag and background, not in the Sugestao data, so binding a row again clears it.
 */
package com.minenor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Sugestao;

import java.util.ArrayList;
import java.util.List;

public class SugestoesAdapter extends RecyclerView.Adapter<SugestoesAdapter.MyViewHolder> {

    /**
     * An empty Sugestao until the first tap, so getItemClicado never returns null.
     */
    private Sugestao itemClicado = new Sugestao();
    private Runnable run;

    public void setClickRun(Runnable run) {
        this.run = run;
    }

    public Sugestao getItemClicado(){
        return this.itemClicado;
    }

    public List<Sugestao> sugestoes = new ArrayList<>();

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listagem_sugestoes, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vHolder, int position) {
        final Sugestao sugestao = sugestoes.get(position);

        vHolder.bt_dialog_item.setText(sugestao.getSugestao());
        // The tag holds the toggle state: "" for not selected, "Clicked" for selected. Each bind
        // resets it, and the background with it, to not selected.
        vHolder.bt_dialog_item.setTag("");
        vHolder.bt_dialog_item.setBackgroundResource(R.drawable.button_not_selected);

        vHolder.bt_dialog_item.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View V) {
                // A null tag is treated the same as "", meaning not selected.
                String flag = (String) vHolder.bt_dialog_item.getTag();
                if (flag == null || flag.isEmpty()) {
                    vHolder.bt_dialog_item.setTag("Clicked");
                    vHolder.bt_dialog_item.setBackgroundResource(R.drawable.button_selected);
                } else {
                    vHolder.bt_dialog_item.setTag("");
                    vHolder.bt_dialog_item.setBackgroundResource(R.drawable.button_not_selected);
                }

                // Set on both select and deselect, so the callback cannot tell from getItemClicado
                // alone which way the button flipped.
                itemClicado = sugestao;
                if(run != null) run.run();
            }
        });
    }

    @Override
    public int getItemCount() {
        return sugestoes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        Button bt_dialog_item;

        public MyViewHolder(View view) {
            super(view);

            bt_dialog_item = view.findViewById(R.id.bt_dialog_item);
        }

    }

}
