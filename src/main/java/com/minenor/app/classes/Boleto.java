package com.minenor.app.classes;

import java.io.Serializable;

/**
 * A bank slip issued to buy credits (server's <boletos>). status: "a" pending, "b" void,
 * "q" paid. pdf carries the printable slip (Base64) only in the reply of imprimirBoleto.
 */
public class Boleto implements Serializable {

    private String nossoNumero;
    private String linhaDigitavel;
    private String dataVencimento;
    /**
     * Boxed, so it is null when a reply omits it; unbox with care.
     */
    private Double valor;
    /**
     * One of the letters listed above, compared as a string.
     */
    private String status;
    private String apelidoEmpresa;
    /**
     * Null in every reply except that of imprimirBoleto.
     */
    private String pdf;

    public String getNossoNumero() {
        return nossoNumero;
    }

    public String getLinhaDigitavel() {
        return linhaDigitavel;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public Double getValor() {
        return valor;
    }

    public String getStatus() {
        return status;
    }

    public String getApelidoEmpresa() {
        return apelidoEmpresa;
    }

    public String getPdf() {
        return pdf;
    }
}
