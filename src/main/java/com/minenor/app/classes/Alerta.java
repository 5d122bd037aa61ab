/*
 * Maps rows of the local alertas table, each with an id, a tempo value and an ativo value, to
 * Alerta objects. getAlertas reads every row, and atualizar writes tempo and ativo back to the row
 * with the same id. Both open the shared database helper and close it when done.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Alerta {

    /**
     * Needed for database access; getAlertas hands its own context to every object it builds.
     */
    private Context context;

    private Integer id;
    private Integer tempo;
    private Integer ativo;

    public Alerta(Context context) {
        this.context = context;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTempo() {
        return tempo;
    }

    public void setTempo(Integer tempo) {
        this.tempo = tempo;
    }

    public Integer getAtivo() {
        return ativo;
    }

    public void setAtivo(Integer ativo) {
        this.ativo = ativo;
    }

    /**
     * Returns true only when updateTransacao does not throw; otherwise the error is printed and
     * false is returned. A null tempo or ativo is stored as NULL.
     */
    public boolean atualizar() {
        boolean res = false;

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        // Preenche os campos da tabela
        ContentValues values = new ContentValues();

        values.put("tempo", tempo);
        values.put("ativo", ativo);

        try {
            db.updateTransacao("alertas", values, "id = " + id);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        return res;
    }

    /**
     * Returns an empty list when the table has no rows; the order is whatever the query returns.
     */
    public List<Alerta> getAlertas() {
        List<Alerta> list = new ArrayList<Alerta>();

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        String sql = "SELECT * FROM alertas";
        Cursor c = db.execRawQuery(sql);

        // Se não existir ninguém no banco retorna vazio
        while (c.moveToNext()) {
            Alerta alerta = new Alerta(context);
            alerta.setId(c.getInt(c.getColumnIndex("id")));
            alerta.setTempo(c.getInt(c.getColumnIndex("tempo")));
            alerta.setAtivo(c.getInt(c.getColumnIndex("ativo")));

            list.add(alerta);
        }

        c.close();
        db.close();

        return list;
    }
}
