package br.com.midalix.descadastrolibrary.entities;

/**
 * An account removal request: the contact phone and e-mail sent, and the status and date the
 * server gives it.
 */
public class Descadastro {
    private String email;
    private String telefone;
    /**
     * Status and date have no setters. Only Gson fills them, matching field names to the reply's
     * JSON keys.
     */
    private String status;
    private String dataSolicitacao;

    /**
     * Gson uses this no-argument constructor when it reads a request from the reply.
     */
    public Descadastro() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getStatus() {
        return status;
    }

    public String getDataSolicitacao() {
        return dataSolicitacao;
    }
}
