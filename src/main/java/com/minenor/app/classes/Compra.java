/*
 * Serializable holder for payment result fields, with helpers that read them. One helper turns
 * pixQrCode into a QR bitmap; the others read aprovado and the two authentication fields as
 * booleans. Nothing here fills the fields itself; callers set them through the setters before
 * asking these questions.
 */
package com.minenor.app.classes;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.Serializable;

public class Compra implements Serializable {

    private String linhaDigitavel;
    private String nossoNumero;
    private String chave;
    private String urlAutenticacao;
    private String dataVencimento;
    private String pixQrCode;
    private String pixIdentificador;
    private String pixMensagem;
    private Double valor;
    private Double novoSaldo;
    private Integer aprovado;
    private String viewHtmlBase64;
    private String paymentId;

    public String getViewHtmlBase64() {
        return viewHtmlBase64;
    }

    public void setViewHtmlBase64(String viewHtmlBase64) {
        this.viewHtmlBase64 = viewHtmlBase64;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getLinhaDigitavel() {
        return linhaDigitavel;
    }

    public void setLinhaDigitavel(String linhaDigitavel) {
        this.linhaDigitavel = linhaDigitavel;
    }

    public String getNossoNumero() {
        return nossoNumero;
    }

    public void setNossoNumero(String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    public String getUrlAutenticacao() {
        return urlAutenticacao;
    }

    public void setUrlAutenticacao(String urlAutenticacao) {
        this.urlAutenticacao = urlAutenticacao;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getNovoSaldo() {
        return novoSaldo;
    }

    public void setNovoSaldo(Double novoSaldo) {
        this.novoSaldo = novoSaldo;
    }

    public Integer getAprovado() {
        return aprovado;
    }

    public void setAprovado(Integer aprovado) {
        this.aprovado = aprovado;
    }

    public String getPixQrCode() {
        return pixQrCode;
    }

    public void setPixQrCode(String pixQrCode) {
        this.pixQrCode = pixQrCode;
    }

    public String getPixMensagem() {
        return pixMensagem;
    }

    public void setPixMensagem(String pixMensagem) {
        this.pixMensagem = pixMensagem;
    }

    public String getPixIdentificador() {
        return pixIdentificador;
    }

    public void setPixIdentificador(String pixIdentificador) {
        this.pixIdentificador = pixIdentificador;
    }

    /**
     * Encodes pixQrCode with ZXing into a QR matrix requested at 500 by 500. It then copies the
     * matrix cell by cell into a bitmap of the matrix's own width and height, making set cells
     * black and the rest white. At 500 by 500 that is 250000 setPixel calls. RGB_565 has no alpha
     * channel, which two opaque colours do not need. Only WriterException is caught; it is printed
     * and null is returned, so callers must handle a null bitmap.
     */
    public Bitmap gerarQRPix(){
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap qrCodeBitmap = null;
        try {
            BitMatrix bitMatrix = writer.encode(this.getPixQrCode(), BarcodeFormat.QR_CODE, 500, 500);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    qrCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }catch (WriterException writeException){
            writeException.printStackTrace();
        }
        return qrCodeBitmap;
    }

    /**
     * True only for the value 1; null, 0 or any other number count as not approved. The null check
     * comes first, so the unboxing in aprovado == 1 never meets null.
     */
    public boolean isAprovado() {
        return aprovado != null && aprovado == 1;
    }

    /**
     * True when either the URL or the Base64 HTML is present, with null and the empty string both
     * counting as absent. This gives the same result as hasAuthenticationURL() ||
     * hasAuthenticationBase64Html(), with the URL tested first.
     */
    public boolean needsAuthentication(){
        if (this.urlAutenticacao != null && !this.urlAutenticacao.isEmpty()) return true;
        else return this.viewHtmlBase64 != null && !this.viewHtmlBase64.isEmpty();
    }

    public boolean hasAuthenticationURL(){
        return this.urlAutenticacao != null && !this.urlAutenticacao.isEmpty();
    }

    public boolean hasAuthenticationBase64Html(){
        return this.viewHtmlBase64 != null && !this.viewHtmlBase64.isEmpty();
    }
}
