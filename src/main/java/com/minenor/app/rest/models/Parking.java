/*
 * Plain data holder that Gson fills by field name from each element of the checkout reply array.
 * Every field is a wrapper type or a String, so a key absent from the JSON leaves null rather than
 * zero or false. Arrival and departure times and the unit value are kept exactly as received,
 * without parsing or conversion.
 */
package com.minenor.app.rest.models;

public class Parking {
	private Integer box;
	/**
	 * Held as the server's text. If it uses the yyyy-MM-dd HH:mm:ss form,
	 * ServerTime.convertString2DateTime can turn it into a DateTime.
	 */
	private String horaChegada;
	private String horaSaida;
	/**
	 * Null when the reply omits it, so check before unboxing to double.
	 */
	private Double valorUnitario;
	private String nroTicket;
	private Integer codigoEstacionamento;
	private Integer codigoArea;
	private String descArea;
	private String descricaoBox;
	private String status;
    private String placa;
    private String obs;

	public Integer getCodigoEstacionamento() {
		return codigoEstacionamento;
	}
	public void setCodigoEstacionamento(Integer codigoEstacionamento) {
		this.codigoEstacionamento = codigoEstacionamento;
	}
	public String getNroTicket() {
		return nroTicket;
	}
	public void setNroTicket(String nroTicket) {
		this.nroTicket = nroTicket;
	}
    public String getPlaca() {
        return placa;
    }
    public void setPlaca(String placa) {
        this.placa = placa;
    }
    public String getHoraChegada() { return horaChegada; }
    public void setHoraChegada(String horaChegada) { this.horaChegada = horaChegada; }
    public String getHoraSaida() {
        return horaSaida;
    }
    public void setHoraSaida(String horaSaida) {
        this.horaSaida = horaSaida;
    }
    public Double getValorUnitario() {
		return valorUnitario;
	}
	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
	public Integer getBox() {
		return box;
	}
	public void setBox(Integer box) {
		this.box = box;
	}
	public String getDescricaoBox() {
		return descricaoBox;
	}
	public void setDescricaoBox(String descricaoBox) {
		this.descricaoBox = descricaoBox;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Integer getCodigoArea() {
		return codigoArea;
	}
	public void setCodigoArea(Integer codigoArea) {
		this.codigoArea = codigoArea;
	}
	public String getDescArea() {
		return descArea;
	}
	public void setDescArea(String descArea) {
		this.descArea = descArea;
	}
	public String getObs() {
		return obs;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}
}
