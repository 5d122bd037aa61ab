/*
 * Serializable message record stored in the "mensagens" table through DatabaseHelper. salvar
 * upserts by id: it first looks up the row so that a re-saved message keeps the status already
 * stored. atualizaStatus rewrites every column with a status given by the caller. getMensagens
 * loads only messages whose dataFim is later than the device's local time, newest id first, and
 * maps each row with getMensagem. Each method gets the helper from the Context passed in and
 * closes it on its normal path.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mensagem implements Serializable {
	private Integer id;
	private String titulo;
	private String texto;
	private String dataInicio;
	private String dataFim;
	/**
	 * salvar never writes this field: an update copies the stored status, and an insert leaves the
	 * column out of the values entirely.
	 */
	private Integer status;
	
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getTitulo() {
		return titulo;
	}
	
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	
	public String getTexto() {
		return texto;
	}
	
	public void setTexto(String texto) {
		this.texto = texto;
	}
	
	public String getDataInicio() {
		return dataInicio;
	}
	
	public void setDataInicio(String dataInicio) {
		this.dataInicio = dataInicio;
	}
	
	public String getDataFim() {
		return dataFim;
	}
	
	public void setDataFim(String dataFim) {
		this.dataFim = dataFim;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}

    /**
     * Salva a mensagem; se ela já existir, é atualizada mantendo o status atual
     */
    public void salvar(Context context) {

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("titulo", titulo);
        values.put("texto", texto);
        values.put("dataInicio", dataInicio);
        values.put("dataFim", dataFim);

        // This lookup chooses between update and insert. A null id concatenates as "id = null",
        // which matches no row in SQL, so such a message takes the insert branch.
        Cursor c = db.execRawQuery("SELECT * FROM mensagens WHERE id = " + id);

        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    // Overrides nothing from this object: the status read from the existing row is
                    // put back so the update keeps the read or unread state.
                    values.put("status", c.getInt(c.getColumnIndex("status")));
                	db.updateTransacao("mensagens", values, "id = " + id);
                } else {
                    db.inserirTransacao("mensagens", values);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            c.close();
        }
        db.close();
    }

    /**
     * Atualiza a mensagem com o status informado (lida ou não lida)
     */
    public void atualizaStatus(Context context, Integer status) {

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("titulo", titulo);
        values.put("texto", texto);
        values.put("dataInicio", dataInicio);
        values.put("dataFim", dataFim);
        // Uses the parameter, not the field, so this object's status stays unchanged after the
        // call.
        values.put("status", status);

        db.updateTransacao("mensagens", values, "id = " + id);
        db.close();
    }

    /**
     * Columns are read by name, so the table's column order does not matter.
     */
    private Mensagem getMensagem(Cursor c){
        Mensagem mensagem = new Mensagem();

        mensagem.setId(c.getInt(c.getColumnIndex("id")));
        mensagem.setTitulo(c.getString(c.getColumnIndex("titulo")));
        mensagem.setTexto(c.getString(c.getColumnIndex("texto")));
        mensagem.setDataInicio(c.getString(c.getColumnIndex("dataInicio")));
        mensagem.setDataFim(c.getString(c.getColumnIndex("dataFim")));
        mensagem.setStatus(c.getInt(c.getColumnIndex("status")));
        return mensagem;
    }

    public List<Mensagem> getMensagens(Context context) {

        List<Mensagem> mensagens = new ArrayList<Mensagem>();

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // DATETIME('now','localtime') yields year-month-day hour:minute:second text, and SQLite
        // compares it with dataFim as text. dataFim must be stored in that same form for "later
        // than" to filter correctly.
        Cursor cursor = db.execRawQuery("SELECT * FROM mensagens WHERE dataFim > DATETIME('now','localtime') ORDER BY id DESC");

        // The cursor starts before the first row, so the loop visits every row, and an empty
        // result gives an empty list.
        while (cursor.moveToNext()) {
            mensagens.add(getMensagem(cursor));
        }

        cursor.close();
        db.close();

        return mensagens;
    }
	
}
