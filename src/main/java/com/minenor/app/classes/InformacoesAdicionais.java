package com.minenor.app.classes;

import java.util.ArrayList;

/**
 * Extra content of a reply; the FAQ (consultarPerguntas) comes in it.
 */
public class InformacoesAdicionais {

    /**
     * Not initialized here, so null unless the reply filled it.
     */
    private ArrayList<Ajuda> ajudas;

    public ArrayList<Ajuda> getAjudas() {
        return ajudas;
    }
}
