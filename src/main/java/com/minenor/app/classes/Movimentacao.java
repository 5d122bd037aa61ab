package com.minenor.app.classes;

import java.io.Serializable;
import java.util.List;

/**
 * One line of the account statement (server's <movimentacoes>): a purchase, bonus, parking,
 * warning payment or refund, with the balance after it and its items (plate and value).
 */
public class Movimentacao implements Serializable {

    /**
     * Boxed and may be null, while empresa is an int that defaults to 0.
     */
    private Integer id;
    private int empresa;
    private String descricao;
    private String dataRegistro;
    private String data;
    private Double valor;
    /**
     * The balance after this line; boxed, so it may be null.
     */
    private Double saldoAtualizado;
    /**
     * Null when the line has no items.
     */
    private List<Item> itens;

    public Integer getId() {
        return id;
    }

    public int getEmpresa() {
        return empresa;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDataRegistro() {
        return dataRegistro;
    }

    public String getData() {
        return data;
    }

    public Double getValor() {
        return valor;
    }

    public Double getSaldoAtualizado() {
        return saldoAtualizado;
    }

    public List<Item> getItens() {
        return itens;
    }
}
