/*
 * Lists Area descriptions as selectable rows and keeps one selected Area in itemClicado, which
 * callers may also set through setItemClicado. Each bind picks the row background from that
 * selection, and a tap stores the tapped Area and then runs the caller's Runnable. Rows show a new
 * selection only once they are bound again.
 */
package com.minenor.app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Area;

import java.util.ArrayList;
import java.util.List;

public class AreasAdapter extends RecyclerView.Adapter<AreasAdapter.MyViewHolder> {

    private Runnable run;
    private Area itemClicado = new Area();
    public List<Area> areas = new ArrayList<>();


    public void setClickRun(Runnable run){
        this.run = run;
    }

    public Area getItemClicado(){
        return itemClicado;
    }
    public void setItemClicado(Area area){ this.itemClicado = area; }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View adView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_listagem_area_item, parent, false);

        return new MyViewHolder(adView);
    }



    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Area area = this.areas.get(position);

        holder.tv_area_descricao.setText(area.getDescricao());

        // equals decides the highlight, so an Area set from outside matches a row whenever
        // Area.equals says so, not only by identity.
        if (getItemClicado().equals(area)) {
            holder.cl_area.setBackgroundResource(R.drawable.button_selected);
        } else if (getItemClicado().getCodigoArea() != null) {
            holder.cl_area.setBackgroundResource(R.drawable.button_not_selected);
        } else if (area.getCor() != null) {
            // Reached only while the selection has no codigoArea; cor is hex without the '#', so
            // "FF0000" becomes "#FF0000", and a value parseColor rejects throws
            // IllegalArgumentException.
            holder.cl_area.setBackgroundColor(Color.parseColor("#" + area.getCor()));
        } else {
            holder.cl_area.setBackgroundResource(R.drawable.button_not_selected);
        }

        holder.cl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                itemClicado = area;

                if( run != null ){
                    run.run();
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return this.areas.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_area_descricao;
        ConstraintLayout cl_area;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.tv_area_descricao = itemView.findViewById(R.id.tv_area_descricao);
            this.cl_area = itemView.findViewById(R.id.cl_area);

        }
    }




}
