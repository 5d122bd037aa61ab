package com.minenor.app.rest.models;

/**
 * An active payment type for buying credits: 1 credit card, 2 debit card, 3 bank slip, 4 Pix.
 * codigo is what Webservice.comprarCreditos takes.
 */
public class TipoPagamento {
    /**
     * Boxed and may be null; this is the value comprarCreditos takes.
     */
    private Integer codigo;
    private String descricao;

    public Integer getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
