/*
 * Holds one parsed webservice XML reply, mapped field by field through XStream annotations so a
 * single class can carry any of the reply's record kinds. Each annotated list is implicit: its
 * items appear as repeated sibling elements with the given name, with no wrapping element. A list
 * whose elements are absent from the reply is left null rather than empty, so callers check for
 * null before iterating. Getters hand back the stored list itself, so changes made by a caller are
 * seen by every other holder of this object.
 */
package com.minenor.app.classes;

import com.minenor.app.utils.Webservice;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

/**
 * Only configuracoes, tokens and pagamento have setters; the other fields are filled solely by
 * XStream.
 */
public class Xml {

	@XStreamImplicit(itemFieldName="clientes") //Indicando o início da tabela clientes
	private ArrayList<Cliente> clientes;

	/**
	 * Error entries from the service arrive in the same reply shape as data, so callers can read
	 * getErros to tell a failure from a result.
	 */
	@XStreamImplicit(itemFieldName="erros")
	private ArrayList<Webservice.Erro> erros;

	/**
	 * The element name is singular here, unlike most lists, so each item must be tagged exactly
	 * "veiculo" to be collected.
	 */
	@XStreamImplicit(itemFieldName="veiculo")
	private ArrayList<Veiculo> veiculos;

	@XStreamImplicit(itemFieldName="cartaotokens")
	private ArrayList<Cartao> cartaotokens;

	@XStreamImplicit(itemFieldName="empresa")
	private ArrayList<Empresa> empresas;

	@XStreamImplicit(itemFieldName="compras")
	private ArrayList<Compra> compras;

	@XStreamImplicit(itemFieldName="boletos")
	private ArrayList<Boleto> boletos;

	@XStreamImplicit(itemFieldName="areasestacionamento")
	private ArrayList<Area> areasestacionamento;

	@XStreamImplicit(itemFieldName="tabelas")
	private ArrayList<Tabela> tabelas;

	@XStreamImplicit(itemFieldName="tipoveiculos")
	private ArrayList<TipoVeiculo> tipoveiculos;

	/**
	 * Estacionamento items are read from elements named "advertencias", not from an element named
	 * after the field.
	 */
	@XStreamImplicit(itemFieldName="advertencias")
	private ArrayList<Estacionamento> estacionamentos;

	@XStreamImplicit(itemFieldName="quantidadesAi")
	private ArrayList<Webservice.QuantidadeAi> quantidadesAi;

	@XStreamImplicit(itemFieldName="movimentacoes")
	private ArrayList<Movimentacao> movimentacoes;

	/**
	 * Not implicit, so XStream expects a single nested element named after the field.
	 */
	private InformacoesAdicionais informacoesAdicionais;

	@XStreamImplicit(itemFieldName="telefones")
	private ArrayList<Telefone> telefones;

	@XStreamImplicit(itemFieldName="boxes")
	private ArrayList<Box> boxes;

	@XStreamImplicit(itemFieldName="lojistas")
	private ArrayList<Lojista> lojistas;

	@XStreamImplicit(itemFieldName="parquimetros")
	private ArrayList<Parquimetro> parquimetros;

	@XStreamImplicit(itemFieldName="cupons")
	private ArrayList<Cupom> cupons;

	@XStreamImplicit(itemFieldName="campanhas")
	private ArrayList<Campanha> campanhas;

	@XStreamImplicit(itemFieldName="mensagens")
	private ArrayList<Mensagem> mensagens;

	@XStreamImplicit(itemFieldName="multas")
	private ArrayList<Multa> multas;

	@XStreamImplicit(itemFieldName = "configuracoes")
	private ArrayList<Configuracao> configuracoes;

	@XStreamImplicit(itemFieldName = "dados")
	private ArrayList<Dado> dados;

	@XStreamImplicit(itemFieldName = "tokens")
	private ArrayList<Token> tokens;

	/**
	 * Like informacoesAdicionais, a single nested element named after the field; null when the
	 * reply has none.
	 */
	private Pagamento pagamento;

	public ArrayList<Webservice.Erro> getErros() {
		return erros;
	}

	public ArrayList<Cliente> getClientes() {
		return clientes;
	}

	public ArrayList<Veiculo> getVeiculos() {
		return veiculos;
	}

	public ArrayList<Cartao> getCartaotokens() {
		return cartaotokens;
	}

	public ArrayList<Empresa> getEmpresas() {
		return empresas;
	}

	public ArrayList<Compra> getCompras() {
		return compras;
	}

	public ArrayList<Boleto> getBoletos() {
		return boletos;
	}

	public ArrayList<Area> getAreasestacionamento() {
		return areasestacionamento;
	}

	public ArrayList<Tabela> getTabelas() {
		return tabelas;
	}

	public ArrayList<TipoVeiculo> getTipoveiculos() {
		return tipoveiculos;
	}

	public ArrayList<Estacionamento> getEstacionamentos() {
		return estacionamentos;
	}

	public ArrayList<Webservice.QuantidadeAi> getQuantidadesAi() {
		return quantidadesAi;
	}

	public ArrayList<Movimentacao> getMovimentacoes() {
		return movimentacoes;
	}

	public InformacoesAdicionais getInformacoesAdicionais() {
		return informacoesAdicionais;
	}

	public ArrayList<Telefone> getTelefones() {
		return telefones;
	}

	public ArrayList<Box> getBoxes() {
		return boxes;
	}

	public ArrayList<Lojista> getLojistas() {
		return lojistas;
	}

	public ArrayList<Parquimetro> getParquimetros() {
		return parquimetros;
	}

	public ArrayList<Cupom> getCupons() {
		return cupons;
	}

	public ArrayList<Campanha> getCampanhas() {
		return campanhas;
	}

	public ArrayList<Mensagem> getMensagens() {
		return mensagens;
	}

	public ArrayList<Multa> getMultas() {
		return multas;
	}

	public ArrayList<Configuracao> getConfiguracoes() {
		return configuracoes;
	}

	public void setConfiguracoes(ArrayList<Configuracao> configuracoes) {
		this.configuracoes = configuracoes;
	}

	public ArrayList<Dado> getDados() {
		return dados;
	}

	public ArrayList<Token> getTokens() {
		return tokens;
	}

	public void setTokens(ArrayList<Token> tokens) {
		this.tokens = tokens;
	}

	public Pagamento getPagamento() {
		return pagamento;
	}

	/**
	 * Replaces the whole payment object; nothing else in the class is updated with it.
	 */
	public void setPagamento(Pagamento pagamento) {
		this.pagamento = pagamento;
	}
}
