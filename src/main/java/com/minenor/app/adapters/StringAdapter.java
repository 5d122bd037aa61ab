/*
 * Shows plain strings as tappable rows using list_spinner_item. Strings come from addString or
 * from direct changes to textos. Touch handling greys a row while it is pressed, records its text
 * on press, and runs the setClickRun callback on release, when getItemClicado returns that text.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;

import java.util.ArrayList;

public class StringAdapter extends RecyclerView.Adapter<StringAdapter.ViewHolder>{
    public ArrayList<String> textos = new ArrayList<>();
    /**
     * Empty string until the first press, so getItemClicado does not return null before a touch.
     */
    private String itemClicado = "";
    RecyclerView list;
    private Runnable run;
    private Context context;

    public StringAdapter() {}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // Inside RecyclerView the parent passed to onCreateViewHolder is the RecyclerView itself,
        // so this cast holds while the adapter is attached to one.
        this.list = (RecyclerView) parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_spinner_item, parent, false);
        return new ViewHolder(view);
    }

    public String getItemClicado(){
        return itemClicado;
    }

    public void setClickRun(Runnable run){
        this.run = run;
    }

    public void addString(String texto){
        // Only appends to the list; the caller must notify the adapter before the new row appears.
        textos.add(texto);
    }

    @Override
    public void onBindViewHolder(@NonNull final StringAdapter.ViewHolder holder, int position) {
        final String item = textos.get(position);
        holder.texto.setText(item);
        holder.cl_item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // A press records the text and greys the row as touch feedback.
                    case MotionEvent.ACTION_DOWN:{
                        itemClicado = item;
                        holder.cl_item.setBackgroundColor(Color.parseColor( "#d1d1d1"));
                        break;
                    }

                    // Release clears the grey and runs the callback; because this view took the
                    // press, the release arrives here even if the finger moved off the row.
                    case MotionEvent.ACTION_UP:{
                        holder.cl_item.setBackgroundColor(Color.TRANSPARENT);
                        if(run != null) run.run();
                        break;
                    }

                    // A cancelled gesture, such as one taken over by a scroll, clears the grey
                    // without running the callback, though itemClicado already holds the pressed
                    // text.
                    case MotionEvent.ACTION_CANCEL:{
                        holder.cl_item.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return textos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView texto;
        ConstraintLayout cl_item;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            texto = itemView.findViewById(R.id.textView_lista_spinner_texto);
            cl_item = itemView.findViewById(R.id.cl_item);
        }
    }
}
