package br.com.midalix.descadastrolibrary.entities;

/**
 * Error of the removal services: the server's {"codigo": "...", "descricao": "..."}, or one built
 * by DescadastroWS when there was no readable reply.
 */
public class Error {
    /**
     * These names are the reply's JSON keys. Gson maps them by name in DescadastroWS.handleError,
     * so renaming one breaks the parsing.
     */
    private String codigo;
    private String descricao;

    public Error(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
