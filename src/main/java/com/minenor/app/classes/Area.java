/*
 * Stores and reads areas in the local areas table, keyed by codigoArea and grouped by empresa,
 * each with a description and a color. salvar checks whether the key is already present, then
 * either updates through atualizar or inserts a new row. The lookups build Area objects from query
 * rows. Single-row lookups return a fresh Area with all fields null when nothing matches, so
 * callers should test a field such as getCodigoArea() for null rather than the reference.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Area implements Serializable {

    private Integer codigoArea;
    private String descricao;
    private Integer empresa;
    private String cor;

    /**
     * Insert-or-update on codigoArea. Example: with a row for code 5 already stored, saving an
     * Area with code 5 rewrites its descricao, empresa and cor; with no such row, all four fields
     * are inserted. Returns false if the insert throws.
     */
    public boolean salvar(Context context) {
        boolean res = false;

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        Cursor c = db.execRawQuery("SELECT * FROM areas WHERE codigoArea = " + this.codigoArea);
        if (c != null) {
            if (c.getCount() > 0) {
                res = this.atualizar(context);
            } else {

                // Preenche os campos da tabela
                ContentValues values = new ContentValues();

                values.put("codigoArea", codigoArea);
                values.put("descricao", descricao);
                values.put("empresa", empresa);
                values.put("cor", cor);

                try {
                    db.inserirTransacao("areas", values);
                    res = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        c.close();
        db.close();

        return res;
    }

    public boolean atualizar(Context context) {
        boolean res = false;

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        // Preenche os campos da tabela
        ContentValues values = new ContentValues();

        values.put("descricao", descricao);
        values.put("empresa", empresa);
        values.put("cor", cor);


        try {
            // codigoArea itself is not written, only used to pick the row; the result is true
            // whenever no exception is thrown.
            db.updateTransacao("areas", values, "codigoArea = " + codigoArea);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        return res;
    }

    /**
     * Returns every area of one empresa, or an empty list when it has none.
     */
    public List<Area> getAreasByEmpresa(Context context, Integer idEmpresa) {
        List<Area> list = new ArrayList<Area>();

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        String sql = "SELECT * FROM areas WHERE empresa = " + idEmpresa;
        Cursor c = db.execRawQuery(sql);

        // Se não existir ninguém no banco retorna vazio
        while (c.moveToNext()) {
            Area area = new Area();
            area.setCodigoArea(c.getInt(c.getColumnIndex("codigoArea")));
            area.setDescricao(c.getString(c.getColumnIndex("descricao")));
            area.setEmpresa(c.getInt(c.getColumnIndex("empresa")));
            area.setCor(c.getString(c.getColumnIndex("cor")));

            list.add(area);
        }

        c.close();
        db.close();

        return list;
    }

    /**
     * Takes the first matching row; with no match, the returned Area has every field null.
     */
    public Area getAreaById(Integer codigoArea, Context context) {
        Area area = new Area();

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        String sql = "SELECT * FROM areas WHERE codigoArea = " + codigoArea;
        Cursor c = db.execRawQuery(sql);

        // Se não existir ninguém no banco retorna vazio
        if (c.moveToNext()) {
            area.setCodigoArea(c.getInt(c.getColumnIndex("codigoArea")));
            area.setDescricao(c.getString(c.getColumnIndex("descricao")));
            area.setEmpresa(c.getInt(c.getColumnIndex("empresa")));
            area.setCor(c.getString(c.getColumnIndex("cor")));
        }

        c.close();
        db.close();

        return area;
    }

    public Area getAreaByEmpresaDescricaoArea(Integer empresa, String descricaoArea, Context context) {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        Area area = new Area();
        // Aspas simples duplicadas para não quebrar o literal SQL
        String descricaoSegura = descricaoArea == null ? null : descricaoArea.replace("'", "''");
        // The pattern has only a leading wildcard, so it matches descriptions that end with the
        // given text. Example: empresa 2 and "Norte" match "Pátio Norte" of empresa 2 but not
        // "Norte Sul". Only the first matching row is used, and a null description is concatenated
        // as the text null.
        String sql = "SELECT * FROM areas WHERE empresa = " + empresa + " AND descricao LIKE '%" + descricaoSegura + "'";
        Cursor c = db.execRawQuery(sql);
        if (c.moveToNext()) {
            area.setCodigoArea(c.getInt(c.getColumnIndex("codigoArea")));
            area.setDescricao(c.getString(c.getColumnIndex("descricao")));
            area.setEmpresa(c.getInt(c.getColumnIndex("empresa")));
            area.setCor(c.getString(c.getColumnIndex("cor")));
        }
        c.close();
        db.close();
        return area;
    }


    public Integer getCodigoArea() {
        return codigoArea;
    }

    public void setCodigoArea(Integer codigoArea) {
        this.codigoArea = codigoArea;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Integer empresa) {
        this.empresa = empresa;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }
}
