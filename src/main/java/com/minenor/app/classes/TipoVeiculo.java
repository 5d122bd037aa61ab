/*
 * Keeps code-and-description pairs in the "tipoveiculo" table and reads them back, with each
 * instance acting as both the value and the entry point for the queries. salvar looks up the code
 * and then either updates the description through atualizar or inserts both columns. It returns
 * true once the write call completes without throwing. The by-code and by-description lookups
 * return a new instance even when nothing matches, with both fields left null.
 * getTipoVeiculoByDescricao stops before touching the database when given a null or empty
 * description.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipoVeiculo implements Serializable {
	/**
	 * An Integer, so an unset code concatenates as "null" in salvar's lookup; that matches no row
	 * and sends the object to the insert branch.
	 */
	private Integer codigoTipoVeiculo;
	private String descricao;

	/**
	 * Método que Salva o tipo de veículo no banco de dados do aplicativo
	 *
	 * @return boolean
	 */
	public boolean salvar(Context context) {

		DatabaseHelper db = DatabaseHelper.getHelper(context);

		Cursor c = db.execRawQuery("SELECT * FROM tipoveiculo WHERE codigoTipoVeiculo = " + codigoTipoVeiculo);
		boolean sucesso = false;

		if (c != null) {

			// The code already exists, so only the description is rewritten; the result of
			// atualizar becomes salvar's result.
			if (c.getCount() > 0) {
				if (atualizar(context)) {
					sucesso = true;
				}
			} else {

				ContentValues values = new ContentValues();

				values.put("codigoTipoVeiculo", codigoTipoVeiculo);
				values.put("descricao", descricao);

				try {
					db.inserirTransacao("tipoveiculo", values);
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

	/**
	 * Método que Atualiza o tipo de veículo no banco de dados do aplicativo
	 *
	 * @return boolean
	 */
	public boolean atualizar(Context context) {

		DatabaseHelper db = DatabaseHelper.getHelper(context);

		ContentValues values = new ContentValues();
		// The code is used as the where key and is never written, so an update cannot move a row
		// to another code.
		values.put("descricao", descricao);

		boolean sucesso = false;

		try {
			// True only means the call returned without throwing; the number of rows changed is
			// not checked.
			db.updateTransacao("tipoveiculo", values, "codigoTipoVeiculo = " + codigoTipoVeiculo);
			sucesso = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		db.close();
		return sucesso;
	}

	/**
	 * Método que busca todos os tipos de veículo do banco de dados
	 *
	 * @return List
	 */
	public List<TipoVeiculo> getTiposVeiculo(Context context) {

		List<TipoVeiculo> tiposVeiculo = new ArrayList<TipoVeiculo>();

		DatabaseHelper db = DatabaseHelper.getHelper(context);

		Cursor cursor = db.execRawQuery("SELECT * FROM tipoveiculo");

		// Every row becomes a new instance; an empty table gives an empty list.
		while (cursor.moveToNext()) {
			TipoVeiculo tipoVeiculo = new TipoVeiculo();

			tipoVeiculo.setCodigoTipoVeiculo(cursor.getInt(cursor.getColumnIndex("codigoTipoVeiculo")));
			tipoVeiculo.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

			tiposVeiculo.add(tipoVeiculo);
		}

		cursor.close();
		db.close();

		return tiposVeiculo;
	}

	/**
	 * Método que busca o tipo de veículo pela descrição
	 *
	 * @return TipoVeiculo, ou null se a descrição for vazia
	 */
	public TipoVeiculo getTipoVeiculoByDescricao(String descricao, Context context) {

		if (descricao == null || descricao.equals("")) {
			return null;
		}

		DatabaseHelper db = DatabaseHelper.getHelper(context);
		TipoVeiculo tipoVeiculo = new TipoVeiculo();

		// Quotes are doubled so a description containing an apostrophe still matches literally,
		// and the match is exact and case-sensitive text equality.
		Cursor cursor = db.execRawQuery("SELECT * FROM tipoveiculo WHERE descricao = '" + descricao.replace("'", "''") + "'");

		// Only the first matching row is read, so when several rows share a description the code
		// that comes back depends on the row order SQLite returns.
		if (cursor.moveToNext()) {
			tipoVeiculo.setCodigoTipoVeiculo(cursor.getInt(cursor.getColumnIndex("codigoTipoVeiculo")));
			tipoVeiculo.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
		}

		cursor.close();
		db.close();

		return tipoVeiculo;
	}

	/**
	 * Método que busca o tipo de veículo pelo código
	 *
	 * @return TipoVeiculo
	 */
	public TipoVeiculo getTipoVeiculoByCodigo(int codigo, Context context) {

		DatabaseHelper db = DatabaseHelper.getHelper(context);
		// A miss returns this empty instance with a null code rather than null itself, so callers
		// must check getCodigoTipoVeiculo to tell a miss apart.
		TipoVeiculo tipoVeiculo = new TipoVeiculo();

		Cursor cursor = db.execRawQuery("SELECT * FROM tipoveiculo WHERE codigoTipoVeiculo = " + codigo);

		if (cursor.moveToNext()) {
			tipoVeiculo.setCodigoTipoVeiculo(cursor.getInt(cursor.getColumnIndex("codigoTipoVeiculo")));
			tipoVeiculo.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
		}

		cursor.close();
		db.close();

		return tipoVeiculo;
	}

	public Integer getCodigoTipoVeiculo() {
		return codigoTipoVeiculo;
	}

	public void setCodigoTipoVeiculo(Integer codigoTipoVeiculo) {
		this.codigoTipoVeiculo = codigoTipoVeiculo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
