/*
 * Card record stored in the local cartoes table through DatabaseHelper. salvar chooses between
 * inserting and updating by first looking for a row with the same id, and hands updates to
 * atualizar. getCartoes rebuilds every stored row into new Cartao objects. Only ultimosDigitos,
 * bandeira, dataValidade and cliente reach the table, plus id on insert. nomeTitular,
 * codigoSeguranca and isNovo exist only in the object.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.minenor.app.utils.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cartao implements Serializable {

    private Integer id;
    private String ultimosDigitos;
    private String bandeira;
    private String dataValidade;
    private String nomeTitular;
    private String codigoSeguranca;
    /**
     * Not read or written by any of the database methods here; only its accessors touch it.
     */
    private boolean isNovo;
    private Integer cliente;

    /**
     * Returns true when the row was updated or inserted without error. Returns false when the
     * lookup cursor is null, when atualizar reports an SQLException, or when the insert throws.
     * For id 7 the lookup is SELECT * FROM cartoes WHERE id = 7. A null id produces id = null,
     * which in SQL matches no row, so that case takes the insert path.
     */
    public boolean salvar(Context context){
       boolean isInserido = false;

       DatabaseHelper helper = DatabaseHelper.getHelper(context);
       String query = "SELECT * FROM cartoes WHERE id = " + id;
       Cursor cursor = helper.execRawQuery(query);

       ContentValues content = new ContentValues();
       if (cursor != null){

            if (cursor.getCount() > 0){
                // An existing row is handed to atualizar, whose own boolean decides the result.
                if (atualizar(context)) isInserido = true;
            }else {
                content.put("id", id);
                content.put("ultimosDigitos", ultimosDigitos);
                content.put("bandeira", bandeira);
                content.put("dataValidade", dataValidade);
                content.put("cliente", cliente);
                try {
                    helper.inserirTransacao("cartoes", content);
                    isInserido = true;
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            cursor.close();
            helper.close();
       }
       return isInserido;
    }

    /**
     * Overwrites the four stored columns of the row whose id matches and leaves id itself
     * unchanged. The result starts true and becomes false only on android.database.SQLException.
     * Other exception types are not caught here and reach the caller.
     */
    public boolean atualizar(Context context){
        boolean atualizado = true;
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        ContentValues content = new ContentValues();
        content.put("ultimosDigitos", ultimosDigitos);
        content.put("bandeira", bandeira);
        content.put("dataValidade", dataValidade);
        content.put("cliente", cliente);
        try{
            helper.updateTransacao("cartoes", content, "id = " + id);
        }catch (SQLException e){
            e.printStackTrace();
            atualizado = false;
        }
        helper.close();
        return atualizado;
    }

    /**
     * Reads every row of cartoes, with no filter by cliente, into new Cartao objects. The fields
     * of the instance it is called on are not used. nomeTitular, codigoSeguranca and isNovo in the
     * results stay at their defaults because no column is read for them. An empty table gives an
     * empty list.
     */
    public List<Cartao> getCartoes(Context context){
        List<Cartao> cartoes = new ArrayList<>();
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Cursor cursor = helper.execRawQuery("SELECT * FROM cartoes");
        while (cursor.moveToNext()){
            Cartao cartao = new Cartao();
            cartao.setId(cursor.getInt(cursor.getColumnIndex("id")));
            cartao.setUltimosDigitos(cursor.getString(cursor.getColumnIndex("ultimosDigitos")));
            cartao.setBandeira(cursor.getString(cursor.getColumnIndex("bandeira")));
            cartao.setDataValidade(cursor.getString(cursor.getColumnIndex("dataValidade")));
            cartao.setCliente(cursor.getInt(cursor.getColumnIndex("cliente")));
            cartoes.add(cartao);
        }
        helper.close();
        cursor.close();
        return cartoes;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUltimosDigitos() {
        return ultimosDigitos;
    }

    public void setUltimosDigitos(String ultimosDigitos) {
        this.ultimosDigitos = ultimosDigitos;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getDataValidade() {
        return dataValidade;
    }

    public void setDataValidade(String dataValidade) {
        this.dataValidade = dataValidade;
    }

    public String getNomeTitular() {
        return nomeTitular;
    }

    public void setNomeTitular(String nomeTitular) {
        this.nomeTitular = nomeTitular;
    }

    public String getCodigoSeguranca() {
        return codigoSeguranca;
    }

    public void setCodigoSeguranca(String codigoSeguranca) {
        this.codigoSeguranca = codigoSeguranca;
    }

    public boolean isNovo() {
        return isNovo;
    }

    public void setNovo(boolean novo) {
        isNovo = novo;
    }

    public Integer getCliente() {
        return cliente;
    }

    public void setCliente(Integer cliente) {
        this.cliente = cliente;
    }
}
