/*
 * Maps one row of the SQLite table empresa to a serializable bean, and holds the methods that read
 * and write that table through DatabaseHelper. Writes start at salvar, which checks for an
 * existing row by codigoEmpresa and then either calls atualizar or inserts a new row. The balance
 * methods reduzSaldo, adicionaSaldo and atualizaSaldo write only the saldo column, and they copy
 * the new value into the field only after the write succeeds. The read methods build fresh Empresa
 * instances from cursor rows, so the instance they are called on only serves as an entry point.
 * Each data-access method that opens a helper closes it before returning.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.minenor.app.utils.DatabaseHelper;
import com.minenor.app.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields mirror the columns of the empresa table one to one. Integer flags such as
 * compartilhaSaldo, permiteCheckoutVaga and permiteDebitoAutomatico are compared against 1 by the
 * methods of this class.
 */
public class Empresa implements Serializable {

    /**
     * Key used in every WHERE clause below. It is concatenated into the SQL text, so a null value
     * produces "codigoEmpresa = null", which matches no row in SQLite.
     */
    private Integer codigoEmpresa;
    private Integer rek;
    /**
     * A value of 1 makes getTotalSaldo add this row's saldo to every other row flagged 1. Any
     * other value keeps the row's own saldo apart.
     */
    private Integer compartilhaSaldo;
    private String apelido;
    /**
     * May be null. When it is null, reduzSaldo and adicionaSaldo skip the database write entirely.
     */
    private Double saldo;
    private Integer periodoDeTeste;
    private Integer vagaObrigatoria;
    private String link;
    private String mensagem;
    private String nome;
    private String cnpj;

    //Informações para suporte
    private String mensagemTicket;
    private String suporteEmail;
    private String suporteTelefone;
    private String suporteWhats;

    /**
     * Read as a boolean by permiteCheckoutVaga() and temDebitoAutomatico(), where only the value 1
     * means true.
     */
    private Integer permiteCheckoutVaga;
    private Integer permiteDebitoAutomatico;

    /**
     * Método para inserir no banco de dados
     *
     */
    public boolean salvar(Context context) {

        // Stays false when the cursor is null or when the insert throws, so callers see false for
        // both failures.
        boolean salvou = false;

        //INSERE NO SQLITE
        DatabaseHelper db = DatabaseHelper.getHelper(context);

        //Verifica se o registro existe
        StringBuilder sqlConsultaRegistro = new StringBuilder();
        sqlConsultaRegistro.append("SELECT ");
        sqlConsultaRegistro.append(" * ");
        sqlConsultaRegistro.append("FROM ");
        sqlConsultaRegistro.append(" empresa ");
        sqlConsultaRegistro.append("WHERE ");
        sqlConsultaRegistro.append(" codigoEmpresa = " + codigoEmpresa);

        // The row count of this lookup decides between updating and inserting. A missing or null
        // codigoEmpresa always leads to an insert.
        Cursor c = db.execRawQuery(sqlConsultaRegistro.toString());

        ContentValues values = new ContentValues();

        if (c != null) {

            int registros = c.getCount();

            // atualizar opens and closes its own helper, so this branch's result comes only from
            // atualizar's return value.
            if (registros > 0) { //Atualiza o registro

                salvou = this.atualizar(context);
            } else { //registro não existe - insere

                System.out.println("]]]>>> EMPRESA INS: " + codigoEmpresa );

                // codigoEmpresa is written only on insert. atualizar leaves it out because it is
                // the key in the update's WHERE clause.
                values.put("codigoEmpresa", codigoEmpresa);
                values.put("rek", rek);
                values.put("compartilhaSaldo", compartilhaSaldo);
                values.put("apelido", apelido);
                values.put("saldo", saldo);
                values.put("periodoDeTeste", periodoDeTeste);
                values.put("mensagem", mensagem);
                values.put("link", link);
                values.put("vagaObrigatoria", vagaObrigatoria);
                values.put("cnpj", cnpj);
                values.put("nome", nome);
                values.put("mensagemTicket", mensagemTicket);
                values.put("suporteEmail", suporteEmail);
                values.put("suporteTelefone", suporteTelefone);
                values.put("suporteWhats", suporteWhats);
                values.put("permiteCheckoutVaga", permiteCheckoutVaga);
                values.put("permiteDebitoAutomatico", permiteDebitoAutomatico);

                try {
                    // Catches any Exception, which is broader than the SQLException that atualizar
                    // catches. A failed insert only prints the trace and leaves salvou false.
                    db.inserirTransacao("empresa", values);
                    salvou = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //CLOSE
        c.close();
        db.close();

        return salvou;
    }

    /**
     * Writes every column except codigoEmpresa to the rows whose codigoEmpresa equals this field.
     * It returns true unless updateTransacao throws android.database.SQLException, and the number
     * of affected rows is not checked, so a key with no matching row still yields true.
     */
    public boolean atualizar(Context context) {

        boolean atualizou;

        System.out.println("]]]>>> EMPRESA UPD: " + codigoEmpresa );

        //ATUALIZA NO SQLITE
        DatabaseHelper db = DatabaseHelper.getHelper(context);

        ContentValues values = new ContentValues();

        values.put("rek", rek);
        values.put("compartilhaSaldo", compartilhaSaldo);
        values.put("apelido", apelido);
        values.put("saldo", saldo);
        values.put("periodoDeTeste", periodoDeTeste);
        values.put("mensagem", mensagem);
        values.put("link", link);
        values.put("vagaObrigatoria", vagaObrigatoria);
        values.put("cnpj", cnpj);
        values.put("nome", nome);
        values.put("mensagemTicket", mensagemTicket);
        values.put("suporteEmail", suporteEmail);
        values.put("suporteTelefone", suporteTelefone);
        values.put("suporteWhats", suporteWhats);
        values.put("permiteCheckoutVaga", permiteCheckoutVaga);
        values.put("permiteDebitoAutomatico", permiteDebitoAutomatico);

        try {
            // The same field set as the insert in salvar. A column added there must also be added
            // here, or updates will keep the old value.
            db.updateTransacao("empresa", values, "codigoEmpresa = " + codigoEmpresa);
            atualizou = true;
        } catch (SQLException e) {
            e.printStackTrace();
            atualizou = false;
        }

        //CLOSE
        db.close();

        return atualizou;
    }

    /**
     * Never returns null: when no row matches, the result has every field null. When several rows
     * share the apelido, only the first row the cursor returns is used. String.valueOf turns a
     * null argument into the text "null", so the query then looks up that literal apelido.
     */
    public Empresa getEmpresaByApelido(Context context, String apelido) {

        Empresa empresa = new Empresa();

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(" * ");
        sql.append("FROM ");
        sql.append(" empresa ");
        sql.append("WHERE ");
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it. For
        // example, O'Neil becomes 'O''Neil', so the name cannot end the string literal early.
        sql.append(" apelido = " + DatabaseUtils.sqlEscapeString(String.valueOf(apelido)));
        Cursor c = db.execRawQuery(sql.toString());

        // On a fresh cursor, moveToNext moves to the first row and returns false when the query
        // matched nothing.
        if (c.moveToNext()) {
            empresa.setApelido(c.getString(c.getColumnIndex("apelido")));
            empresa.setCodigoEmpresa(c.getInt(c.getColumnIndex("codigoEmpresa")));
            empresa.setCompartilhaSaldo(c.getInt(c.getColumnIndex("compartilhaSaldo")));
            empresa.setRek(c.getInt(c.getColumnIndex("rek")));
            empresa.setSaldo(c.getDouble(c.getColumnIndex("saldo")));
            empresa.setPeriodoDeTeste(c.getInt(c.getColumnIndex("periodoDeTeste")));
            empresa.setMensagem(c.getString(c.getColumnIndex("mensagem")));
            empresa.setLink(c.getString(c.getColumnIndex("link")));
            empresa.setVagaObrigatoria(c.getInt(c.getColumnIndex("vagaObrigatoria")));
            empresa.setNome(c.getString(c.getColumnIndex("nome")));
            empresa.setCnpj(c.getString(c.getColumnIndex("cnpj")));
            empresa.setMensagemTicket(c.getString(c.getColumnIndex("mensagemTicket")));
            empresa.setSuporteEmail(c.getString(c.getColumnIndex("suporteEmail")));
            empresa.setSuporteTelefone(c.getString(c.getColumnIndex("suporteTelefone")));
            empresa.setSuporteWhats(c.getString(c.getColumnIndex("suporteWhats")));
            empresa.setPermiteCheckoutVaga(c.getInt(c.getColumnIndex("permiteCheckoutVaga")));
            empresa.setPermiteDebitoAutomatico(c.getInt(c.getColumnIndex("permiteDebitoAutomatico")));
        }

        //CLOSE
        c.close();
        db.close();

        return empresa;
    }

    /**
     * The parameter shadows the field, so the query uses the argument and not this instance's
     * codigoEmpresa. As with the apelido lookup, an empty Empresa is returned when nothing
     * matches.
     */
    public Empresa getEmpresaByCodigo(Integer codigoEmpresa, Context context) {

        Empresa empresa = new Empresa();

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(" * ");
        sql.append("FROM ");
        sql.append(" empresa ");
        sql.append("WHERE ");
        sql.append(" codigoEmpresa = " + codigoEmpresa);
        Cursor c = db.execRawQuery(sql.toString());

        if (c.moveToNext()) {
            empresa.setApelido(c.getString(c.getColumnIndex("apelido")));
            empresa.setCodigoEmpresa(c.getInt(c.getColumnIndex("codigoEmpresa")));
            empresa.setCompartilhaSaldo(c.getInt(c.getColumnIndex("compartilhaSaldo")));
            empresa.setRek(c.getInt(c.getColumnIndex("rek")));
            empresa.setSaldo(c.getDouble(c.getColumnIndex("saldo")));
            empresa.setPeriodoDeTeste(c.getInt(c.getColumnIndex("periodoDeTeste")));
            empresa.setMensagem(c.getString(c.getColumnIndex("mensagem")));
            empresa.setLink(c.getString(c.getColumnIndex("link")));
            empresa.setVagaObrigatoria(c.getInt(c.getColumnIndex("vagaObrigatoria")));
            empresa.setNome(c.getString(c.getColumnIndex("nome")));
            empresa.setCnpj(c.getString(c.getColumnIndex("cnpj")));
            empresa.setMensagemTicket(c.getString(c.getColumnIndex("mensagemTicket")));
            empresa.setSuporteEmail(c.getString(c.getColumnIndex("suporteEmail")));
            empresa.setSuporteTelefone(c.getString(c.getColumnIndex("suporteTelefone")));
            empresa.setSuporteWhats(c.getString(c.getColumnIndex("suporteWhats")));
            empresa.setPermiteCheckoutVaga(c.getInt(c.getColumnIndex("permiteCheckoutVaga")));
            empresa.setPermiteDebitoAutomatico(c.getInt(c.getColumnIndex("permiteDebitoAutomatico")));
        }

        //CLOSE
        c.close();
        db.close();

        return empresa;
    }

    /**
     * Returns every row as a new Empresa, sorted by apelido. The result is an empty list, not
     * null, when the table has no rows.
     */
    public List<Empresa> getEmpresas(Context context) {

        List<Empresa> listaEmpresas = new ArrayList<>();

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(" * ");
        sql.append("FROM ");
        sql.append(" empresa ");
        sql.append("ORDER BY apelido");
        Cursor c = db.execRawQuery(sql.toString());

        // The column reads repeat those of the two single-row lookups. A new column has to be read
        // in all three places.
        while (c.moveToNext()) {
            Empresa empresa = new Empresa();
            empresa.setApelido(c.getString(c.getColumnIndex("apelido")));
            empresa.setCodigoEmpresa(c.getInt(c.getColumnIndex("codigoEmpresa")));
            empresa.setCompartilhaSaldo(c.getInt(c.getColumnIndex("compartilhaSaldo")));
            empresa.setRek(c.getInt(c.getColumnIndex("rek")));
            empresa.setSaldo(c.getDouble(c.getColumnIndex("saldo")));
            empresa.setPeriodoDeTeste(c.getInt(c.getColumnIndex("periodoDeTeste")));
            empresa.setMensagem(c.getString(c.getColumnIndex("mensagem")));
            empresa.setLink(c.getString(c.getColumnIndex("link")));
            empresa.setVagaObrigatoria(c.getInt(c.getColumnIndex("vagaObrigatoria")));
            empresa.setNome(c.getString(c.getColumnIndex("nome")));
            empresa.setCnpj(c.getString(c.getColumnIndex("cnpj")));
            empresa.setMensagemTicket(c.getString(c.getColumnIndex("mensagemTicket")));
            empresa.setSuporteEmail(c.getString(c.getColumnIndex("suporteEmail")));
            empresa.setSuporteTelefone(c.getString(c.getColumnIndex("suporteTelefone")));
            empresa.setSuporteWhats(c.getString(c.getColumnIndex("suporteWhats")));
            empresa.setPermiteCheckoutVaga(c.getInt(c.getColumnIndex("permiteCheckoutVaga")));
            empresa.setPermiteDebitoAutomatico(c.getInt(c.getColumnIndex("permiteDebitoAutomatico")));

            listaEmpresas.add(empresa);
        }

        //CLOSE
        c.close();
        db.close();

        return listaEmpresas;
    }

    /**
     * Example: rows A (saldo 10, flag 1), B (saldo 5, flag 1) and C (saldo 7, flag 0). For A or B
     * the result is 15, for C it is 7, and for an apelido with no row it is 0.0.
     */
    public double getTotalSaldo(Context contexto, String apelido) {

        DatabaseHelper db = DatabaseHelper.getHelper(contexto);
        Double saldoTotal = 0.0;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(" * ");
        sql.append("FROM ");
        sql.append(" empresa ");
        sql.append("WHERE apelido = " + DatabaseUtils.sqlEscapeString(String.valueOf(apelido)));
        Cursor c = db.execRawQuery(sql.toString());

        if (c.moveToNext()) {

            //SALDO 1 / COMPARTILHA = 1
            if (c.getInt(c.getColumnIndex("compartilhaSaldo")) == 1) {

                // The sum covers all sharing rows, including the one requested. It is not limited
                // to the rows related to that apelido.
                Cursor cSoma = db.execRawQuery("SELECT SUM(saldo) FROM empresa WHERE compartilhaSaldo = 1");
                if (cSoma.moveToNext()) {
                    saldoTotal = cSoma.getDouble(0);
                }
                //CLOSE
                cSoma.close();

            } else { //SALDOS SEPARADOS 0
                // A row that does not share its balance reports only its own saldo.
                saldoTotal = c.getDouble(c.getColumnIndex("saldo"));
            }
        }

        //CLOSE
        c.close();
        db.close();

        return saldoTotal;
    }

    //Reduz o saldo da empresa pelo valor informado
    public void reduzSaldo(Context contexto, Double valor) {

        System.out.println("]]]>>> reduzSaldo");

        // Uses the helper only when both saldo and valor are non-null. In every case the helper is
        // still closed at the end.
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(contexto);

        ContentValues values = new ContentValues();

        //Insert To DataBase
        if ((saldo != null) && (valor != null)) {

            // The new balance is computed from the in-memory saldo, not from the stored value.
            // With saldo 50 and valor 20, the method writes 30 whatever the row held before.
            Double novoSaldo = saldo - valor;
            values.put("saldo", novoSaldo);

            System.out.println("]]]>>> saldo: " + saldo);
            System.out.println("]]]>>> valor: " + valor);

            try {
                databaseHelper.updateTransacao("empresa", values, "codigoEmpresa = " + codigoEmpresa);
                // The field changes only after the update returns without throwing. If the update
                // fails, the object and the row both keep their previous balance.
                saldo = saldo - valor;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        databaseHelper.close();
    }

    //Adiciona o valor informado ao saldo da empresa
    public void adicionaSaldo(Context contexto, Double valor) {

        System.out.println("]]]>>> adicionaSaldo");

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(contexto);

        ContentValues values = new ContentValues();

        //Insert To DataBase
        if ((saldo != null) && (valor != null)) {

            // Same pattern as reduzSaldo but adding: saldo 30 with valor 12.5 writes 42.5 and then
            // sets the field to 42.5.
            Double novoSaldo = saldo + valor;
            values.put("saldo", novoSaldo);

            System.out.println("]]]>>> saldo: " + saldo);
            System.out.println("]]]>>> valor: " + valor);
            System.out.println("]]]>>> codigoEmpresa: " + codigoEmpresa);

            try {
                databaseHelper.updateTransacao("empresa", values, "codigoEmpresa = " + codigoEmpresa);
                saldo = saldo + valor;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        databaseHelper.close();

        // Runs after this helper is closed. getEmpresas reopens its own helper and reloads every
        // row, only so that each apelido and saldo can be printed.
        List<Empresa> emps = getEmpresas(contexto);
        for (int a=0; a < emps.size(); a++) {
            System.out.println("]]]>>> EMP: " + emps.get(a).getApelido() + " = " + emps.get(a).getSaldo());

        }

    }

    //Atualiza o saldo da empresa (Valor enviado)
    public void atualizaSaldo(Context contexto, Double novoSaldo) {

        System.out.println("]]]>>> atualizaSaldo");

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(contexto);

        ContentValues values = new ContentValues();

        //Insert To DataBase
        if (novoSaldo != null) {

            // Replaces the balance outright, whatever the current saldo is. A null novoSaldo
            // leaves both the row and the field untouched.
            values.put("saldo", novoSaldo);

            System.out.println("]]]>>> novoSaldo: " + novoSaldo);

            try {
                databaseHelper.updateTransacao("empresa", values, "codigoEmpresa = " + codigoEmpresa);
                saldo = novoSaldo;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        databaseHelper.close();
    }

    //Apaga as empresas que não estão na lista
    public void deleteEmpresasNOTinList(Context contexto, List<Empresa> lista) {


        // A null or empty list skips the delete completely. An empty list therefore never clears
        // the table.
        if ((lista != null) && (lista.size() > 0)) {

            DatabaseHelper db = DatabaseHelper.getHelper(contexto);

            // The base condition lets each code be appended with AND, and rows with codigoEmpresa
            // of zero or less are never deleted. For codes 3 and 8 the statement becomes "DELETE
            // FROM empresa WHERE codigoEmpresa > 0 AND codigoEmpresa != 3 AND codigoEmpresa != 8".
            String sql = "DELETE FROM empresa WHERE codigoEmpresa > 0";
            for (int a=0; a<lista.size(); a++) {
                // A null code appends "!= null", which SQLite evaluates as NULL rather than true,
                // so no row is deleted in that case.
                sql += " AND codigoEmpresa != " + lista.get(a).getCodigoEmpresa();
            }
            System.out.println("]]]>>> EMPRESA: " + sql);
            db.execSQL(sql);
            db.close();
        }



    }



    //GETTERS AND SETTERS

    public Integer getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public void setCodigoEmpresa(Integer codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public Integer getRek() {
        return rek;
    }

    public void setRek(Integer rek) {
        this.rek = rek;
    }

    public Integer getCompartilhaSaldo() {
        return compartilhaSaldo;
    }

    public void setCompartilhaSaldo(Integer compartilhaSaldo) {
        this.compartilhaSaldo = compartilhaSaldo;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public Integer getPeriodoDeTeste() {
        return periodoDeTeste;
    }

    public void setPeriodoDeTeste(Integer periodoDeTeste) {
        this.periodoDeTeste = periodoDeTeste;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Integer getVagaObrigatoria() {
        return vagaObrigatoria;
    }

    public void setVagaObrigatoria(Integer vagaObrigatoria) {
        this.vagaObrigatoria = vagaObrigatoria;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getMensagemTicket() {
        return mensagemTicket;
    }

    public void setMensagemTicket(String mensagemTicket) {
        this.mensagemTicket = mensagemTicket;
    }

    public String getSuporteEmail() {
        return suporteEmail;
    }

    public void setSuporteEmail(String suporteEmail) {
        this.suporteEmail = suporteEmail;
    }

    public String getSuporteTelefone() {
        return suporteTelefone;
    }

    public void setSuporteTelefone(String suporteTelefone) {
        this.suporteTelefone = suporteTelefone;
    }

    public String getSuporteWhats() {
        return suporteWhats;
    }

    public void setSuporteWhats(String suporteWhats) {
        this.suporteWhats = suporteWhats;
    }

    public boolean temSuporteEmail() {
        // True only for a non-null, non-empty value. A string made only of spaces still counts as
        // present. The two methods below follow the same rule.
        return getSuporteEmail()!=null && !getSuporteEmail().isEmpty() ? true : false;
    }

    public boolean temSuporteTelefone() {
        return getSuporteTelefone() !=null && !getSuporteTelefone().isEmpty() ? true : false ;
    }

    public boolean temSuporteWhats() {
        return getSuporteWhats() !=null && !getSuporteWhats().isEmpty() ? true : false ;
    }

    public Integer getPermiteCheckoutVaga() {
        return permiteCheckoutVaga;
    }

    public void setPermiteCheckoutVaga(Integer permiteCheckoutVaga) {
        this.permiteCheckoutVaga = permiteCheckoutVaga;
    }

    public Integer getPermiteDebitoAutomatico() {
        return permiteDebitoAutomatico;
    }

    public void setPermiteDebitoAutomatico(Integer permiteDebitoAutomatico) {
        this.permiteDebitoAutomatico = permiteDebitoAutomatico;
    }

    public Boolean permiteCheckoutVaga() {
        // The Integer field is unboxed for the comparison, so a null value throws
        // NullPointerException. temDebitoAutomatico returns false for null instead.
        return permiteCheckoutVaga == 1 ? true : false;
    }

    public boolean temDebitoAutomatico() {
        // Only the value 1 returns true. Null, 0 or any other number returns false.
        return permiteDebitoAutomatico==null ? false : permiteDebitoAutomatico == 1? true : false;
    }

    /**
     * Case- and accent-insensitive substring match: apelido "Shopping Centro" matches "CENTRO".
     * Both nomeGps and apelido go through Utils.removeAcentos, and both must be non-null.
     */
    public boolean containsGpsName(String nomeGps){
        // Text is lowercased before accents are removed. An empty nomeGps matches every apelido,
        // because contains("") is always true.
        nomeGps = Utils.removeAcentos(nomeGps.toLowerCase());
        return Utils.removeAcentos(apelido.toLowerCase()).contains(nomeGps);
    }
}
