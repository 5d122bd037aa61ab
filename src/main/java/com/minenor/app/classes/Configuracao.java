package com.minenor.app.classes;

import java.util.ArrayList;

/**
 * Client settings sent at login; perguntas holds the app rating the server has pending.
 */
public class Configuracao {

    /**
     * Not initialized here, so null unless the reply filled it.
     */
    private ArrayList<Pergunta> perguntas;

    public ArrayList<Pergunta> getPerguntas() {
        return perguntas;
    }
}
