/*
 * Maps the single row of the local cliente table to and from this object. getCliente builds an
 * instance column by column, and atualizar replaces the table's contents with this instance and
 * hands it to Sessao as the current client. getClienteValidandoCpf returns exactly what getCliente
 * returns. The preference helpers share one private SharedPreferences file named "preferencias",
 * reached through the application context, so any Context reaches the same file.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;
import com.minenor.app.utils.Sessao;

import java.io.Serializable;

/**
 * The logged-in client, kept in the local table "cliente" (one row: the client of this device)
 * and read by XStream from the server's <clientes> elements. The token is the session the server
 * gave at login; Webservice sends it with the e-mail on every call. Preferences ("empresa",
 * "veiculo", "quantidadesAi", "alerta", ...) live in the app's SharedPreferences.
 */
public class Cliente implements Serializable {

    /**
     * Declared as Integer so that a missing code stays null; getCliente keeps a NULL column as
     * null.
     */
    private Integer codigoCliente;
    private String codigo;
    private String nome;
    private String email;
    private String cpfCnpj;
    private String tipoPessoa;
    private String telefone;
    private int autenticado;
    /**
     * Session token from the login, stored with the row so that the app still has it after a
     * restart.
     */
    private String token;
    private String cep;
    private String estado;
    private String cidade;
    private String bairro;
    private String logradouro;
    private String numero;
    private String complemento;

    /**
     * The stored client, or null when nobody has logged in on this device.
     */
    public Cliente getCliente(Context context) {
        // Stays null when the query fails and gives a null cursor, or when the table has no row.
        Cliente cliente = null;
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // LIMIT 1 with a single moveToNext reads only the first row; atualizar keeps at most one
        // row there.
        Cursor c = db.execRawQuery("SELECT * FROM cliente LIMIT 1");
        if (c != null) {
            if (c.moveToNext()) {
                cliente = new Cliente();
                // isNull is checked first because getInt cannot return null.
                cliente.codigoCliente = c.isNull(c.getColumnIndex("codigoCliente")) ? null : c.getInt(c.getColumnIndex("codigoCliente"));
                cliente.codigo = c.getString(c.getColumnIndex("codigo"));
                cliente.nome = c.getString(c.getColumnIndex("nome"));
                cliente.email = c.getString(c.getColumnIndex("email"));
                cliente.cpfCnpj = c.getString(c.getColumnIndex("cpfCnpj"));
                cliente.tipoPessoa = c.getString(c.getColumnIndex("tipoPessoa"));
                cliente.telefone = c.getString(c.getColumnIndex("telefone"));
                cliente.autenticado = c.getInt(c.getColumnIndex("autenticado"));
                cliente.token = c.getString(c.getColumnIndex("token"));
                cliente.cep = c.getString(c.getColumnIndex("cep"));
                cliente.estado = c.getString(c.getColumnIndex("estado"));
                cliente.cidade = c.getString(c.getColumnIndex("cidade"));
                cliente.bairro = c.getString(c.getColumnIndex("bairro"));
                cliente.logradouro = c.getString(c.getColumnIndex("logradouro"));
                cliente.numero = c.getString(c.getColumnIndex("numero"));
                cliente.complemento = c.getString(c.getColumnIndex("complemento"));
            }
            // Closed before the helper, and only when the query gave a cursor.
            c.close();
        }
        // Reached whether or not a row was found.
        db.close();
        return cliente;
    }

    /**
     * The client stored by the last login, also one from Facebook/Google that has no CPF yet
     * (the sign-up screen then completes it).
     */
    public Cliente getClienteValidandoCpf(Context context) {
        return getCliente(context);
    }

    /**
     * Stores this client as the device's only client (replacing any other row); it is also the
     * session's client from now on.
     */
    public boolean atualizar(Context context) {
        ContentValues values = new ContentValues();
        // ContentValues.put with a null Integer or String stores NULL in that column.
        values.put("codigoCliente", codigoCliente);
        values.put("codigo", codigo);
        values.put("nome", nome);
        values.put("email", email);
        values.put("cpfCnpj", cpfCnpj);
        values.put("tipoPessoa", tipoPessoa);
        values.put("telefone", telefone);
        values.put("autenticado", autenticado);
        values.put("token", token);
        values.put("cep", cep);
        values.put("estado", estado);
        values.put("cidade", cidade);
        values.put("bairro", bairro);
        values.put("logradouro", logradouro);
        values.put("numero", numero);
        values.put("complemento", complemento);

        boolean salvo = false;
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        try {
            // A null where clause deletes every row, so the table holds only this one client.
            db.deleteTransacao("cliente", null);
            // insertOrThrow throws on failure, so control goes to the catch, skips the session
            // update, and salvo stays false.
            db.inserirTransacao("cliente", values);
            // The session switches to this object only after the row is written.
            Sessao.shared(context).setCliente(this);
            salvo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both the success path and the failure path.
        db.close();
        return salvo;
    }

    /**
     * The application context gives the same file, whichever activity or service calls.
     */
    private static SharedPreferences preferencias(Context context) {
        return context.getApplicationContext().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /**
     * null when the preference was never saved.
     */
    public String getPreferencia(String chave, Context context) {
        return preferencias(context).getString(chave, null);
    }

    public void salvarPreferencia(String valor, String chave, Context context) {
        // commit writes synchronously before it returns, so a read right after sees the value; its
        // boolean result is not used.
        preferencias(context).edit().putString(chave, valor).commit();
    }

    @Override
    public String toString() {
        return "Cliente " + codigoCliente + " " + codigo + " " + email + " " + cpfCnpj + " autenticado=" + autenticado;
    }

    public Integer getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    /**
     * Setters change only this object; atualizar must run before the change reaches the table and
     * the session.
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public int getAutenticado() {
        return autenticado;
    }

    public void setAutenticado(int autenticado) {
        this.autenticado = autenticado;
    }

    public String getToken() {
        return token;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }
}
