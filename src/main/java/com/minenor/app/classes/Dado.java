/*
 * Plain holder for an access token string and an Integer versao3ds, exposed through getters and
 * setters with no checks or defaults.
 */
package com.minenor.app.classes;

public class Dado {

    private String accessToken;
    private Integer versao3ds;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getVersao3ds() {
        return versao3ds;
    }

    public void setVersao3ds(Integer versao3ds) {
        this.versao3ds = versao3ds;
    }
}
