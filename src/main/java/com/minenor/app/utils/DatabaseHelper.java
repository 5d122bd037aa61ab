package com.minenor.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite access of the app. Every getHelper call gives its own helper over the one shared
 * database of the process, so a model may open and close helpers while another helper's cursor
 * is still being read (Estacionamento reads Empresa, Veiculo and Area inside its cursor loop):
 * close() ends only this helper, never the shared database.
 */
public class DatabaseHelper {

    /**
     * Changing the file name starts a new, empty database.
     */
    private static final String NOME = "minenor.db";

    /** Tables and columns exactly as the model classes write and read them. */
    private static final String[] TABELAS = {
            "alertas (id INTEGER, tempo INTEGER, ativo INTEGER)",
            "areas (codigoArea INTEGER, descricao TEXT, empresa INTEGER, cor TEXT)",
            "campanha (id INTEGER, descricao TEXT, link TEXT, regras TEXT, termosDeUso TEXT, bonusEmitente REAL, bonusConvidado REAL)",
            "cartoes (id INTEGER, ultimosDigitos TEXT, bandeira TEXT, dataValidade TEXT, cliente INTEGER)",
            "cliente (codigoCliente INTEGER, codigo TEXT, nome TEXT, email TEXT, cpfCnpj TEXT, tipoPessoa TEXT, telefone TEXT, autenticado INTEGER, token TEXT, cep TEXT, estado TEXT, cidade TEXT, bairro TEXT, logradouro TEXT, numero TEXT, complemento TEXT)",
            "cupons (id INTEGER, codigo TEXT, dataValidade TEXT, dataUtilizacao TEXT, tipoBonus INTEGER, bonus REAL, nomeCampanha TEXT, regras TEXT, termosDeUso TEXT)",
            "empresa (codigoEmpresa INTEGER, rek INTEGER, compartilhaSaldo INTEGER, apelido TEXT, saldo REAL, periodoDeTeste INTEGER, mensagem TEXT, link TEXT, vagaObrigatoria INTEGER, cnpj TEXT, nome TEXT, mensagemTicket TEXT, suporteEmail TEXT, suporteTelefone TEXT, suporteWhats TEXT, permiteCheckoutVaga INTEGER, permiteDebitoAutomatico INTEGER)",
            "estacionamento (codigoEstacionamento INTEGER, nroTicket TEXT, empresa INTEGER, veiculo INTEGER, area INTEGER, horaChegada TEXT, horaSaida TEXT, valor REAL, descricaoBox TEXT, latitude REAL, longitude REAL, mensagens TEXT, advertencia INTEGER, status TEXT, tipoVeiculo INTEGER, reaproveitado TEXT, cpfCnpj TEXT, maxTolerancia TEXT, ticketOrigem TEXT)",
            "introducao (tela TEXT)",
            "mensagens (id INTEGER, titulo TEXT, texto TEXT, dataInicio TEXT, dataFim TEXT, status INTEGER)",
            "notificacoes (idNotificacao INTEGER, veiculo TEXT)",
            "tabela (codigoTabela INTEGER, descricao TEXT, tempo TEXT, valor REAL, tipoVeiculo INTEGER, area INTEGER)",
            "tipoveiculo (codigoTipoVeiculo INTEGER, descricao TEXT)",
            "veiculos (id INTEGER, placa TEXT, cliente INTEGER, apelido TEXT, debitoAutomatico INTEGER)",
            "tiposdosveiculos (codigoCliente INTEGER, veiculo INTEGER, tipoVeiculo TEXT, debitoAutomatico INTEGER)"
    };

    /**
     * One open helper per application context; dono tells a new application from the current one.
     */
    private static Esquema esquema;
    private static Context dono;

    /**
     * The shared database of esquema; many helpers hold this same instance.
     */
    private final SQLiteDatabase db;

    private DatabaseHelper(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application (a new process, or a new test) opens its own database.
        if (esquema == null || dono != app) {
            esquema = new Esquema(app);
            dono = app;
        }
        // SQLiteOpenHelper caches the opened database, so every helper after the first gets the
        // same instance; the first call creates or upgrades the schema.
        return new DatabaseHelper(esquema.getWritableDatabase());
    }

    /**
     * Creates what is missing of the schema (tables, and the three reminder alerts, off).
     */
    public void upgrade() {
        // Can run any number of times: it only adds what is missing.
        criar(db);
    }

    private static void criar(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table as it is, so a column added to TABELAS appears
        // only in databases created afresh.
        for (String tabela : TABELAS) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tabela);
        }
        // Alert ids 1, 2 and 3 get tempo 0, 5 and 10 (id * 5 - 5), all inactive; rows that already
        // exist keep their values.
        for (int id = 1; id <= 3; id++) {
            Cursor c = db.rawQuery("SELECT id FROM alertas WHERE id = ?", new String[]{String.valueOf(id)});
            boolean existe = c.moveToNext();
            c.close();
            if (!existe) {
                ContentValues cv = new ContentValues();
                cv.put("id", id);
                cv.put("tempo", id * 5 - 5);
                cv.put("ativo", 0);
                db.insert("alertas", null, cv);
            }
        }
    }

    /**
     * null when the query fails.
     */
    public Cursor execRawQuery(String sql) {
        // Callers must check for null and close the cursor.
        try {
            return db.rawQuery(sql, null);
        } catch (Exception e) {
            System.out.println("]]]>>> SQL: " + e.getMessage());
            return null;
        }
    }

    public long inserirTransacao(String tabela, ContentValues values) {
        // Throws SQLException instead of returning -1, which is how Cliente.atualizar detects a
        // failed insert.
        return db.insertOrThrow(tabela, null, values);
    }

    public int updateTransacao(String tabela, ContentValues values, String where) {
        // where is literal SQL with no bound arguments; a null where updates every row.
        return db.update(tabela, values, where, null);
    }

    public int deleteTransacao(String tabela, String where) {
        // A null where deletes every row, which Cliente.atualizar relies on.
        return db.delete(tabela, where, null);
    }

    public int deleteTransacao(String tabela, String where, String[] valores) {
        // valores fill the ? placeholders of where, in order.
        return db.delete(tabela, where, valores);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * Ends this helper. The shared database stays open for the other helpers and their cursors.
     */
    public void close() {
    }

    private static class Esquema extends SQLiteOpenHelper {
        Esquema(Context context) {
            // Version 1: onUpgrade runs only after this number is raised, and then it just calls
            // criar.
            super(context, NOME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            criar(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int antiga, int nova) {
            criar(db);
        }
    }
}
