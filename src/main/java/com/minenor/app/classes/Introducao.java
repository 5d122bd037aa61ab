/*
 * Records screen names (tela) in the introducao table and checks for them later. salvar inserts
 * the tela field, and getPorTela reports whether any row holds a given name; each call opens and
 * closes its own helper.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

public class Introducao {

    private Context context;
    private String tela;

    public Introducao(Context context) {
        this.context = context;
    }

    public Introducao(Context context, String tela) {
        this.context = context;
        this.tela = tela;
    }

    /**
     * Inserts the tela field, which stays null unless the two-argument constructor or setTela
     * supplied it. A failed insert is only printed.
     */
    public void salvar() {
        DatabaseHelper db = DatabaseHelper.getHelper(this.context);

        ContentValues cv = new ContentValues();
        cv.put("tela", tela);

        try {
            db.inserirTransacao("introducao", cv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
    }

    /**
     * Checks the argument, not the field, and returns true when at least one row matches.
     * String.valueOf turns a null argument into the text null.
     */
    public boolean getPorTela(String tela) {
        boolean ret = false;

        DatabaseHelper db = DatabaseHelper.getHelper(this.context);

        // single quotes are doubled so the value cannot break out of the SQL literal
        String sql = "SELECT * FROM introducao WHERE tela = '" + String.valueOf(tela).replace("'", "''") + "'";

        Cursor c = db.execRawQuery(sql);
        if (c != null) {
            ret = c.moveToNext();
            c.close();
        }

        db.close();

        return ret;
    }

    public String getTela() {
        return tela;
    }

    public void setTela(String tela) {
        this.tela = tela;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
