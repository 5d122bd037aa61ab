/*
 * Stores and queries rows of the "notificacoes" table, each pairing a notification id with a
 * vehicle string. An instance carries the Context that every database method uses to get
 * DatabaseHelper, so it serves both as a row value and as the access object. Rows read back become
 * new instances holding that same Context. Deletion works by id or by the instance's veiculo. Both
 * string values spliced into SQL go through escapar first.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Notificacao {
    /**
     * Set only by the constructors and never changed, so every query on this instance uses the
     * Context given at construction.
     */
    private Context context;
    private int idNotificacao;
    private String veiculo;

    public int getIdNotificacao() {
        return idNotificacao;
    }

    public void setIdNotificacao(int idNotificacao) {
        this.idNotificacao = idNotificacao;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public Notificacao(Context context){
        this.context = context;
    }

    public Notificacao(Context context,int idNotificacao, String veiculo){
        this.context = context;
        this.idNotificacao = idNotificacao;
        this.veiculo = veiculo;
    }

    // Escapa aspas simples para uso dentro de literais SQL
    private static String escapar(String valor) {
        // For example AB'C becomes AB''C, which SQLite reads back as the literal AB'C. A null
        // stays null and then concatenates as the text null inside the quotes.
        return valor == null ? null : valor.replace("'", "''");
    }

    public void salvar() {

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        ContentValues values = new ContentValues();
        values.put("idNotificacao", idNotificacao);
        values.put("veiculo", veiculo);

        // An insert failure is printed, not rethrown, and the helper is closed either way.
        try {
            db.inserirTransacao("notificacoes", values);
            System.out.println("]]]>>> PUSH: inseriu notificacao");
        } catch (Exception e) {
            System.out.println("]]]>>> PUSH: erro inseriu notificacao");
            e.printStackTrace();
        }

        db.close();
    }

    public int deletar(int id) {

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // Returns whatever deleteTransacao reports for the id condition.
        return db.deleteTransacao("notificacoes", "idNotificacao = " + id);
    }

    public void deletar() {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        System.out.println("]]]>>> PUSH: veiculo = '" + veiculo + "'");
        // Matches on the vehicle alone, so every notification stored for this veiculo is removed,
        // whatever its id.
        db.deleteTransacao("notificacoes", "veiculo = '" + escapar(veiculo) + "'");

        db.close();
    }

    public List<Notificacao> getNotificacoesByVeiculo(String placa) {

        List<Notificacao> notificacoes = new ArrayList<Notificacao>();

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        Cursor cursor = db.execRawQuery("SELECT * FROM notificacoes WHERE veiculo = '" + escapar(placa) + "'");

        // Each row becomes a new instance carrying this object's Context; no matching vehicle
        // gives an empty list.
        while (cursor.moveToNext()) {
            Notificacao notificacao = new Notificacao(context);

            notificacao.setIdNotificacao(cursor.getInt(cursor.getColumnIndex("idNotificacao")));
            notificacao.setVeiculo(cursor.getString(cursor.getColumnIndex("veiculo")));

            notificacoes.add(notificacao);
        }

        cursor.close();
        db.close();

        return notificacoes;
    }

    public List<Notificacao> lista() {

        List<Notificacao> notificacoes = new ArrayList<Notificacao>();

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        Cursor cursor = db.execRawQuery("SELECT * FROM notificacoes");

        while (cursor.moveToNext()) {
            Notificacao notificacao = new Notificacao(context);

            notificacao.setIdNotificacao(cursor.getInt(cursor.getColumnIndex("idNotificacao")));
            notificacao.setVeiculo(cursor.getString(cursor.getColumnIndex("veiculo")));

            notificacoes.add(notificacao);
        }

        cursor.close();
        db.close();

        return notificacoes;
    }
}
