/*
 * Plain mutable holder for one fine's data, with no persistence or validation; each field is read
 * and written only through its getter and setter pair.
 */
package com.minenor.app.classes;

public class Multa {
	
	/**
	 * A primitive int, so a code that was never set reads as 0 rather than null.
	 */
	private int codigoMulta;
	/**
	 * Dates are kept as unparsed strings, so any format check or ordering is left to callers.
	 */
	private String dataMulta;
	private String dataRegistro;
	private String placa;
	private String nroAutoInfracao;
	private String ticket;
	/**
	 * A primitive double, so an unset amount reads as 0.0 rather than null, unlike the nullable
	 * Double valor in Tabela.
	 */
	private double valorMulta;
	private String obs;
	private String cpfCnpj;
	
	public int getCodigoMulta() {
		return codigoMulta;
	}
	
	public void setCodigoMulta(int codigoMulta) {
		this.codigoMulta = codigoMulta;
	}
	
	public String getDataMulta() {
		return dataMulta;
	}
	
	public void setDataMulta(String dataMulta) {
		this.dataMulta = dataMulta;
	}
	
	public String getDataRegistro() {
		return dataRegistro;
	}
	
	public void setDataRegistro(String dataRegistro) {
		this.dataRegistro = dataRegistro;
	}
	
	public String getPlaca() {
		return placa;
	}
	
	public void setPlaca(String placa) {
		this.placa = placa;
	}
	
	public String getNroAutoInfracao() {
		return nroAutoInfracao;
	}
	
	public void setNroAutoInfracao(String nroAutoInfracao) {
		this.nroAutoInfracao = nroAutoInfracao;
	}
	
	public String getTicket() {
		return ticket;
	}
	
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	
	public double getValorMulta() {
		return valorMulta;
	}
	
	public void setValorMulta(double valorMulta) {
		this.valorMulta = valorMulta;
	}
	
	public String getObs() {
		return obs;
	}
	
	public void setObs(String obs) {
		this.obs = obs;
	}
	
	public String getCpfCnpj() {
		return cpfCnpj;
	}
	
	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}
		
}
