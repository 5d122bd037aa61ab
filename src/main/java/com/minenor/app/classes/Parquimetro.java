package com.minenor.app.classes;

import android.graphics.Bitmap;

/**
 * A parking meter (server's <parquimetros>). The icon is fetched by the map screen and kept in
 * memory only.
 */
public class Parquimetro {

    private String descricao;
    private String endereco;
    private double latitude;
    private double longitude;
    /**
     * transient, so serializers skip it: it is never read from a reply and stays null until
     * setBitmap.
     */
    private transient Bitmap bitmap;

    public String getDescricao() {
        return descricao;
    }

    public String getEndereco() {
        return endereco;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
