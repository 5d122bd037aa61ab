/*
 * Holds one campaign, with its description, rules, link, terms of use and two bonus values, and
 * keeps it in the local campanha table. salvar writes the object by id, inserting or updating
 * depending on whether that id is present. getCampanha(Context) reads back the first stored row,
 * and deletar removes the row with this object's id. Each public database method opens the helper
 * and closes it before returning.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

public class Campanha {

    private Integer id;
    private String descricao;
    private String regras;
    private String link;
    private String termosDeUso;
    private Double bonusEmitente;
    private Double bonusConvidado;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRegras() {
        return regras;
    }

    public void setRegras(String regras) {
        this.regras = regras;
    }

    public String getTermosDeUso() {
        return termosDeUso;
    }

    public void setTermosDeUso(String termosDeUso) {
        this.termosDeUso = termosDeUso;
    }

    public Double getBonusEmitente() {
        return bonusEmitente;
    }

    public void setBonusEmitente(Double bonusEmitente) {
        this.bonusEmitente = bonusEmitente;
    }

    public Double getBonusConvidado() {
        return bonusConvidado;
    }

    public void setBonusConvidado(Double bonusConvidado) {
        this.bonusConvidado = bonusConvidado;
    }

    /**
     * Insert-or-update keyed by id; both paths use the same values, id included. Failures are
     * printed and not reported, since the method returns nothing.
     */
    public void salvar(Context context) {

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // Preenche os campos da tabela
        ContentValues values = new ContentValues();

        values.put("id", this.id);
        values.put("descricao", this.descricao);
        values.put("link", this.link);
        values.put("regras", this.regras);
        values.put("termosDeUso", this.termosDeUso);
        values.put("bonusEmitente", this.bonusEmitente);
        values.put("bonusConvidado", this.bonusConvidado);

        // The existence check runs before the write; if the query yields no cursor, nothing is
        // written.
        Cursor c = db.execRawQuery("SELECT * FROM campanha WHERE id = " + this.id);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    db.updateTransacao("campanha", values, "id = " + this.id);
                } else {
                    db.inserirTransacao("campanha", values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.close();
        }
        db.close();
    }

    /**
     * Reads the cursor's current row, so the caller must first move it onto a row.
     */
    private Campanha getCampanha(Cursor cursor) {
        Campanha c = new Campanha();

        c.setId(cursor.getInt(cursor.getColumnIndex("id")));
        c.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        c.setLink(cursor.getString(cursor.getColumnIndex("link")));
        c.setRegras(cursor.getString(cursor.getColumnIndex("regras")));
        c.setTermosDeUso(cursor.getString(cursor.getColumnIndex("termosDeUso")));
        c.setBonusEmitente(cursor.getDouble(cursor.getColumnIndex("bonusEmitente")));
        c.setBonusConvidado(cursor.getDouble(cursor.getColumnIndex("bonusConvidado")));

        return c;
    }

    public void deletar(Context context) {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // Removes by this object's id, so id must be set; unlike salvar, failures are not caught
        // here.
        db.deleteTransacao("campanha", "id = " + id);
        db.close();
    }

    /**
     * Returns null when the table is empty, unlike the Area lookups, which return an empty object.
     * With several rows, only the first returned by the query is used.
     */
    public Campanha getCampanha(Context context) {
        Campanha campanha = null;
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        Cursor c = db.execRawQuery("SELECT * FROM campanha");
        if (c.moveToNext()) {
            campanha = getCampanha(c);
        }
        c.close();
        db.close();

        return campanha;
    }
}
