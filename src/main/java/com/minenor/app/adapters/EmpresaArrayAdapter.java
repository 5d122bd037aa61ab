/*
 * Backs a Spinner of companies, inflating a fresh row for each position in both the closed view
 * and the drop-down. Position 0 is shown as a prompt instead of its company's name. getView
 * records the company in the Spinner's selected position, so getEmpresaSelecionada reflects a
 * selection only after the Spinner has drawn its selected view.
 */
package com.minenor.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minenor.app.R;
import com.minenor.app.classes.Empresa;

import java.util.ArrayList;

public class EmpresaArrayAdapter extends ArrayAdapter<Empresa> {

    private Context context;
    LayoutInflater flater;
    public Resources res;
    /**
     * Null until getView first runs for the selected position; when the selection is position 0 it
     * holds the placeholder entry.
     */
    private Empresa empresaSelecionada;

    private ArrayList<Empresa> empresas;

    public EmpresaArrayAdapter(Context context, int resource, ArrayList<Empresa> empresas, Resources resLocal) {
        super(context, resource, empresas);

        this.context = context;
        this.empresas = empresas;
        res = resLocal;
        // Fetched once and reused by every getCustomView call.
        flater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and text as the closed Spinner but never update
        // empresaSelecionada.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = getCustomView(position, convertView, parent);
        // The parent is the Spinner, which also builds other rows to measure itself; only its
        // selected row is the company the user chose.
        if (position == ((AdapterView<?>) parent).getSelectedItemPosition()) {
            empresaSelecionada = empresas.get(position);
        }
        return row;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and ignores convertView, so no row is reused; the lint
        // warning for that is suppressed.
        @SuppressLint("ViewHolder") View row = flater.inflate(R.layout.list_spinner_empresas_sm, parent, false);
        // Read even for position 0, so the list must hold an element at index 0 for the prompt.
        Empresa empresa = empresas.get(position);

        TextView titulo = row.findViewById(R.id.list_empresa_sm_titulo);

        // The first entry acts as the placeholder prompt
        if (position == 0) {
            titulo.setText("Selecione uma cidade");
        } else {
            titulo.setText(empresa.getApelido());
        }

        return row;
    }

    public Empresa getEmpresaSelecionada() {
        return empresaSelecionada;
    }
}
