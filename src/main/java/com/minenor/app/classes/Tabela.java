/*
 * Price-table rows in the "tabela" table, keyed by codigoTabela, with a description, a time
 * string, a nullable Double value, a vehicle type and an area. salvar checks whether the code
 * already exists and then either delegates to atualizar, which gets and closes its own helper, or
 * inserts every column. getTabelas reads back the rows for one vehicle type and area. Both write
 * paths return true once the insert or update call completes without throwing.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Tabela {
	
	/**
	 * A primitive int, so an unset code is 0 and salvar then looks up and writes code 0.
	 */
	private int codigoTabela;
	private String descricao;
	private String tempo;
	/**
	 * Nullable, unlike the int fields; getTabelas keeps a NULL column as null rather than 0.0.
	 */
	private Double valor;
	private int tipoVeiculo;
	private int area;
	
    public boolean salvar(Context context){

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        Cursor c = db.execRawQuery("SELECT * FROM tabela WHERE codigoTabela = " + codigoTabela);
        boolean sucesso = false;

        if(c != null){

            // The row exists: atualizar writes every column except the key, and its result becomes
            // salvar's result.
            if(c.getCount() > 0){
                if(atualizar(context)){
                    sucesso = true;
                }
            }else {

                ContentValues values = new ContentValues();

                values.put("codigoTabela",codigoTabela);
                values.put("descricao", descricao);
                values.put("tempo", tempo);
                // A null valor is stored as SQL NULL.
                values.put("valor", valor);
                values.put("tipoVeiculo", tipoVeiculo);
                values.put("area", area);

                try {
                    db.inserirTransacao("tabela", values);
                    sucesso = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        c.close();
        db.close();

        return sucesso;
    }

    public boolean atualizar(Context context){

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        ContentValues values = new ContentValues();

        // The key is left out of the values and used only in the where clause, so an update never
        // changes codigoTabela.
        values.put("descricao", descricao);
        values.put("tempo", tempo);
        values.put("valor", valor);
        values.put("tipoVeiculo", tipoVeiculo);
        values.put("area", area);

        boolean sucesso = false;

        try {
            // Success means only that this call returned; the number of rows changed is not
            // checked.
            db.updateTransacao("tabela", values, "codigoTabela = " + codigoTabela);
            sucesso = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
        return sucesso;
    }

    public List<Tabela> getTabelas(Context context, int tipoVeiculo, int area) {

        List<Tabela> tabelas = new ArrayList<Tabela>();

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        // Both filters are exact integer matches; no match gives an empty list.
        Cursor cursor = db.execRawQuery("SELECT * FROM tabela WHERE tipoVeiculo = " + tipoVeiculo + " AND area = " + area);

        while (cursor.moveToNext()) {
            Tabela tabela = new Tabela();

            tabela.setCodigoTabela(cursor.getInt(cursor.getColumnIndex("codigoTabela")));
            tabela.setArea(cursor.getInt(cursor.getColumnIndex("area")));
            tabela.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
            tabela.setTempo(cursor.getString(cursor.getColumnIndex("tempo")));
            // isNull is checked first because getDouble has no null result, so this keeps a
            // missing value distinct from 0.0.
            tabela.setValor(cursor.isNull(cursor.getColumnIndex("valor")) ? null : cursor.getDouble(cursor.getColumnIndex("valor")));
            tabela.setTipoVeiculo(cursor.getInt(cursor.getColumnIndex("tipoVeiculo")));

            tabelas.add(tabela);
        }

        cursor.close();
        db.close();

        return tabelas;
    }

    public int getCodigoTabela() {
		return codigoTabela;
	}
	
	public void setCodigoTabela(int codigoTabela) {
		this.codigoTabela = codigoTabela;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public String getTempo() {
		return tempo;
	}
	
	public void setTempo(String tempo) {
		this.tempo = tempo;
	}
	
	public Double getValor() {
		return valor;
	}
	
	public void setValor(Double valor) {
		this.valor = valor;
	}
	public int getTipoVeiculo() {
		return tipoVeiculo;
	}
	public void setTipoVeiculo(int tipoVeiculo) {
		this.tipoVeiculo = tipoVeiculo;
	}
	public int getArea() {
		return area;
	}
	public void setArea(int area) {
		this.area = area;
	}

}
