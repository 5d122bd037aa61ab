package com.minenor.app.classes;

import java.io.Serializable;

/**
 * An item of a statement line (<itens><item>): the plate, its value and a description
 * (the ticket).
 */
public class Item implements Serializable {

    /**
     * Boxed: null when the reply leaves it out.
     */
    private Double valor;
    private String placa;
    private String descricao;

    public Double getValor() {
        return valor;
    }

    public String getPlaca() {
        return placa;
    }

    public String getDescricao() {
        return descricao;
    }
}
