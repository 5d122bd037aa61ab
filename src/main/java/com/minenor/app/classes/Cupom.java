/*
 * Coupon record kept in the local cupons table through DatabaseHelper, with all of its fields
 * stored. salvar upserts by first looking for a row with the same id, and deletar removes by id.
 * The two list queries split stored coupons by comparing dataValidade and dataUtilizacao with
 * SQLite's current local time, and map each row through getCupom. The list methods ignore the
 * instance's own fields, so any Cupom can be used to call them.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cupom implements Serializable {

    private Integer id;
    private String codigo;
    private String dataValidade;
    private String dataUtilizacao;
    private Integer tipoBonus;
    private Double bonus;
    private String nomeCampanha;
    private String regras;
    private String termosDeUso;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDataValidade() {
        return dataValidade;
    }

    public void setDataValidade(String dataValidade) {
        this.dataValidade = dataValidade;
    }

    public Integer getTipoBonus() {
        return tipoBonus;
    }

    public void setTipoBonus(Integer tipoBonus) {
        this.tipoBonus = tipoBonus;
    }

    public Double getBonus() {
        return bonus;
    }

    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }

    public String getDataUtilizacao() {
        return dataUtilizacao;
    }

    public void setDataUtilizacao(String dataUtilizacao) {
        this.dataUtilizacao = dataUtilizacao;
    }

    public String getNomeCampanha() {
        return nomeCampanha;
    }

    public void setNomeCampanha(String nomeCampanha) {
        this.nomeCampanha = nomeCampanha;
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

    /**
     * All nine columns, id included, go into both the update and the insert. A row with this id is
     * updated; otherwise a new one is inserted. An exception from either write is printed and
     * swallowed, so the caller gets no sign of failure. With a null cursor neither write runs, but
     * the helper is still closed.
     */
    public void salvar(Context context){

        DatabaseHelper helper = DatabaseHelper.getHelper(context);

        ContentValues cupomValues = new ContentValues();
        cupomValues.put("id", id);
        cupomValues.put("codigo", codigo);
        cupomValues.put("dataValidade", dataValidade);
        cupomValues.put("dataUtilizacao", dataUtilizacao);
        cupomValues.put("tipoBonus", tipoBonus);
        cupomValues.put("bonus", bonus);
        cupomValues.put("nomeCampanha", nomeCampanha);
        cupomValues.put("regras", regras);
        cupomValues.put("termosDeUso", termosDeUso);

        String query = "SELECT * FROM cupons WHERE id = " + id;
        Cursor cursorCupom = helper.execRawQuery(query);
        if (cursorCupom != null){
            try{
                if (cursorCupom.getCount() > 0){
                    helper.updateTransacao("cupons", cupomValues, "id = " + id);
                }else {
                    helper.inserirTransacao("cupons", cupomValues);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            cursorCupom.close();
        }
        helper.close();

    }

    /**
     * Maps the cursor's current row to a new Cupom. The caller must already have moved the cursor
     * onto a row. Columns are found by name, so their order in the table does not matter.
     */
    private Cupom getCupom(Cursor cursor){
        Cupom cupom = new Cupom();
        cupom.setId(cursor.getInt(cursor.getColumnIndex("id")));
        cupom.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
        cupom.setDataValidade(cursor.getString(cursor.getColumnIndex("dataValidade")));
        cupom.setDataUtilizacao(cursor.getString(cursor.getColumnIndex("dataUtilizacao")));
        cupom.setTipoBonus(cursor.getInt(cursor.getColumnIndex("tipoBonus")));
        cupom.setBonus(cursor.getDouble(cursor.getColumnIndex("bonus")));
        cupom.setNomeCampanha(cursor.getString(cursor.getColumnIndex("nomeCampanha")));
        cupom.setRegras(cursor.getString(cursor.getColumnIndex("regras")));
        cupom.setTermosDeUso(cursor.getString(cursor.getColumnIndex("termosDeUso")));
        return cupom;
    }

    /**
     * Removes whatever row in cupons has this instance's id; the in-memory fields are left as they
     * were.
     */
    public void deletar(Context context){
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        helper.deleteTransacao("cupons", "id = " + id);
        helper.close();
    }

    public List<Cupom> getCuponsDisponiveis(Context context){
        List<Cupom> cupons = new ArrayList<>();
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        // A coupon counts as available when dataValidade is later than DATETIME('now','localtime')
        // and dataUtilizacao is null or empty. SQLite returns that time as text laid out
        // YYYY-MM-DD HH:MM:SS. The later-than test compares text, so it holds only when
        // dataValidade is stored in that same layout.
        String query = "SELECT * FROM cupons WHERE dataValidade > DATETIME('now','localtime') AND (dataUtilizacao is null OR dataUtilizacao == '')";
        Cursor cursor = helper.execRawQuery(query);
        while (cursor.moveToNext()) cupons.add(getCupom(cursor));
        cursor.close();
        helper.close();
        return cupons;
    }

    /**
     * Returns the rows this query selects, built one by one with getCupom, in no set order since
     * there is no ORDER BY. An empty result gives an empty list.
     */
    public List<Cupom> getCuponsIndisponiveis(Context context){
        List<Cupom> cupons = new ArrayList<>();
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        String query = "SELECT * FROM cupons WHERE (dataUtilizacao != null OR dataUtilizacao != '') OR dataValidade < DATETIME('now','localtime')";
        Cursor cursor = helper.execRawQuery(query);
        while (cursor.moveToNext()) cupons.add(getCupom(cursor));
        cursor.close();
        helper.close();
        return cupons;
    }

}
