package com.minenor.app.utils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.minenor.app.R;
import com.minenor.app.classes.Ajuda;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Boleto;
import com.minenor.app.classes.Campanha;
import com.minenor.app.classes.Cartao;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Compra;
import com.minenor.app.classes.Cupom;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Item;
import com.minenor.app.classes.Mensagem;
import com.minenor.app.classes.Movimentacao;
import com.minenor.app.classes.Pergunta;
import com.minenor.app.classes.Resposta;
import com.minenor.app.classes.Sugestao;
import com.minenor.app.classes.Tabela;
import com.minenor.app.classes.TipoVeiculo;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.classes.Xml;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's client of its server. Every method blocks (callers run it on a worker thread): one
 * HTTP POST to url_webservice + method name, form fields codigoDispositivo, chave (Sessao),
 * email and token of the logged-in client, the request XML ("xml") where the caller built one and
 * the method's own fields. The reply is XML with root <xml>, read into Xml; <erros> carries a
 * failure. After a failure getCodigoErro()/getMensagemErro() say why ("WS.01" when the server
 * could not be reached). What the screens read afterwards from SQLite is stored here.
 */
public class Webservice {

    /** An error of the server's reply: <erros><codigo>APP.34</codigo><mensagem>...</mensagem></erros>. */
    public static class Erro {
        /**
         * Filled by XStream through reflection and read directly by Webservice.chamar; there are
         * no setters.
         */
        private String codigo;
        private String mensagem;

        public String getCodigo() {
            return codigo;
        }
    }

    /** The client's count of unpaid warnings: <quantidadesAi><quantidade>2</quantidade></quantidadesAi>. */
    public static class QuantidadeAi {
        /**
         * Filled by XStream; a missing <quantidade> leaves it null, and guardarSincronizacao skips
         * that entry.
         */
        private Integer quantidade;
    }

    private static XStream xstream;

    private final Context context;
    private String codigoErro;
    private String mensagemErro;
    private Xml sincronizacao;

    public Webservice(Context context) {
        // The application context is kept so that a Webservice held past an activity does not keep
        // that activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getCodigoErro() {
        return codigoErro;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    /**
     * The reply of the last call that succeeded, or null.
     */
    public Xml getSincronizacao() {
        return sincronizacao;
    }

    /**
     * One XStream for every Webservice, built and configured once under the class lock.
     * Configuration must be complete before the first fromXML, and after that the instance is
     * shared across threads.
     */
    private static synchronized XStream xstream() {
        if (xstream == null) {
            XStream x = new XStream(new DomDriver("UTF-8"));
            // XStream's type permissions reject classes outside this wildcard, so a reply naming
            // another class fails to read and ends as WS.02.
            x.allowTypesByWildcard(new String[]{"com.minenor.app.**"});
            x.alias("xml", Xml.class);
            x.processAnnotations(Xml.class);
            x.alias("item", Item.class);
            x.alias("ajuda", Ajuda.class);
            x.alias("pergunta", Pergunta.class);
            x.alias("sugestao", Sugestao.class);
            // The db field of Estacionamento is never filled from a reply.
            x.omitField(Estacionamento.class, "db");
            // Elements the classes don't declare are skipped, so extra fields in a reply don't
            // break reading.
            x.ignoreUnknownElements();
            xstream = x;
        }
        return xstream;
    }

    /**
     * Reads a reply; failures come back as an Xml holding only erros.
     */
    public static Xml lerXml(String xml) {
        // Throws on malformed XML, and gives a ClassCastException when the root maps to another
        // type; chamar turns both into WS.02.
        return (Xml) xstream().fromXML(xml);
    }

    /**
     * Always returns null, so callers can write "return falha(...)". A later success does not
     * clear the code or message, so read them only after a failure.
     */
    private Xml falha(String codigo, String mensagem) {
        codigoErro = codigo;
        mensagemErro = mensagem;
        System.out.println("]]]>>> WS erro " + codigo + ": " + mensagem);
        return null;
    }

    private static String texto(Object valor) {
        // null stays null so chamar can leave the field out; anything else goes through
        // String.valueOf, for example a Double 1.5 becomes "1.5" and a StringBuilder its text.
        return valor == null ? null : String.valueOf(valor);
    }

    /**
     * One call: campos are name, value pairs (a null value is left out). null on failure.
     */
    private Xml chamar(String metodo, Object... campos) {
        Sessao sessao = Sessao.shared(context);
        Cliente cliente = sessao.getCliente();
        StringBuilder corpo = new StringBuilder();
        List<Object> todos = new ArrayList<>();
        todos.add("codigoDispositivo");
        todos.add(sessao.getCodigoDispositivo());
        todos.add("chave");
        todos.add(sessao.getChave());
        if (cliente != null) {
            todos.add("email");
            todos.add(cliente.getEmail());
            todos.add("token");
            todos.add(cliente.getToken());
        }
        // The session fields always come before the method's own, and a name given twice is sent
        // twice. campos must alternate name and value; a lone trailing name is ignored by the loop
        // below.
        for (Object campo : campos) todos.add(campo);

        String resposta;
        try {
            for (int i = 0; i + 1 < todos.size(); i += 2) {
                // Only null is left out; "" is still sent as an empty field. consultarAi relies on
                // this: "" means no bound, null means the field is absent.
                if (todos.get(i + 1) == null) continue;
                if (corpo.length() > 0) corpo.append('&');
                // Values are URL-encoded but names are not, so names must be plain form-field
                // text.
                corpo.append(todos.get(i)).append('=').append(URLEncoder.encode(texto(todos.get(i + 1)), "UTF-8"));
            }
            System.out.println("]]]>>> WS: " + metodo);
            // The method name is appended with no separator, so url_webservice must end where a
            // method name can follow.
            HttpURLConnection con = (HttpURLConnection) new URL(context.getString(R.string.url_webservice) + metodo).openConnection();
            // A timeout is an IOException and ends as WS.01.
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(corpo.toString().getBytes("UTF-8"));
            out.close();
            // For status 400 and above the body is read from the error stream, so an <erros> reply
            // sent with an error status is still parsed. A null error stream leaves the reply
            // empty, which ends as WS.02.
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream lido = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) lido.write(buffer, 0, n);
            if (in != null) in.close();
            // Decoded only after the whole body is read, so a multi-byte character split across
            // two buffers is decoded intact.
            resposta = lido.toString("UTF-8");
        } catch (IOException e) {
            return falha("WS.01", "Não foi possível conectar ao servidor. Verifique sua conexão com a internet e tente novamente.");
        }

        Xml xml;
        try {
            xml = lerXml(resposta);
        } catch (Exception e) {
            return falha("WS.02", "Resposta inválida do servidor.");
        }
        // Only the first error is reported; a missing code or message falls back to WS.03 or a
        // generic text.
        if (xml.getErros() != null && !xml.getErros().isEmpty()) {
            Erro erro = xml.getErros().get(0);
            return falha(erro.codigo != null ? erro.codigo : "WS.03", erro.mensagem != null ? erro.mensagem : "Erro no servidor.");
        }
        // Set only on success; a failed call leaves the previous reply in place.
        sincronizacao = xml;
        return xml;
    }

    private static <T> List<T> lista(List<T> lista) {
        return lista != null ? lista : new ArrayList<T>();
    }

    // ---------------------------------------------------------------- what the replies store

    /**
     * Stores a login reply: the client (it becomes the session's), companies and balances,
     * the cities' areas, tables and vehicle types, vehicles, active parkings, messages, the
     * referral campaign, cards, the open warnings count and a pending rating.
     */
    private boolean guardarSincronizacao(Xml xml) {
        if (xml == null) return false;
        // A reply without a client counts as invalid, even though chamar already stored it as the
        // last reply.
        if (xml.getClientes() == null || xml.getClientes().isEmpty()) {
            falha("WS.02", "Resposta inválida do servidor.");
            return false;
        }
        Cliente cliente = xml.getClientes().get(0);
        cliente.atualizar(context);
        Sessao sessao = Sessao.shared(context);
        sessao.setCliente(cliente);

        guardarEmpresas(xml);
        guardarCidades(xml);
        guardarVeiculos(xml);

        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // These tables are cleared and rebuilt from the reply, so rows the reply no longer lists
        // disappear. Messages are saved without clearing their table.
        db.deleteTransacao("estacionamento", null);
        db.deleteTransacao("campanha", null);
        db.deleteTransacao("cartoes", null);
        db.close();
        for (Estacionamento estacionamento : lista(xml.getEstacionamentos())) estacionamento.valida(context);
        for (Mensagem mensagem : lista(xml.getMensagens())) mensagem.salvar(context);
        for (Campanha campanha : lista(xml.getCampanhas())) campanha.salvar(context);
        // Each card is tied to the logged-in client's code before it is saved.
        for (Cartao cartao : lista(xml.getCartaotokens())) {
            cartao.setCliente(cliente.getCodigoCliente());
            cartao.salvar(context);
        }

        int quantidade = 0;
        // Entries with a null quantity are skipped; no entries store "0".
        for (QuantidadeAi q : lista(xml.getQuantidadesAi())) if (q.quantidade != null) quantidade += q.quantidade;
        cliente.salvarPreferencia(String.valueOf(quantidade), "quantidadesAi", context);

        // Cleared first so a reply without questions drops a pending rating. When several
        // configurations carry questions, the last one wins.
        sessao.perguntas = null;
        for (com.minenor.app.classes.Configuracao configuracao : lista(xml.getConfiguracoes())) {
            if (configuracao.getPerguntas() != null) sessao.perguntas = configuracao.getPerguntas();
        }
        return true;
    }

    /**
     * Companies with the client's balances; keeps the "empresa" preference on one of them.
     */
    private void guardarEmpresas(Xml xml) {
        List<Empresa> empresas = lista(xml.getEmpresas());
        // An empty list keeps the stored companies and the preference as they were, unlike
        // vehicles, which are always cleared.
        if (empresas.isEmpty()) return;
        for (Empresa empresa : empresas) empresa.salvar(context);
        // Stored companies the reply does not list are removed.
        new Empresa().deleteEmpresasNOTinList(context, empresas);
        Cliente cliente = new Cliente();
        String atual = cliente.getPreferencia("empresa", context);
        // Every company needs a non-null apelido. The preference stays when it still names a
        // company; otherwise it moves to the first one.
        for (Empresa empresa : empresas) if (empresa.getApelido().equals(atual)) return;
        cliente.salvarPreferencia(empresas.get(0).getApelido(), "empresa", context);
    }

    private void guardarCidades(Xml xml) {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        for (Area area : lista(xml.getAreasestacionamento())) {
            // Each listed area's price tables are removed before it is saved, and the reply's
            // tables are saved after. Tables of areas the reply leaves out stay.
            db.deleteTransacao("tabela", "area = ?", new String[]{String.valueOf(area.getCodigoArea())});
            area.salvar(context);
        }
        db.close();
        for (Tabela tabela : lista(xml.getTabelas())) tabela.salvar(context);
        for (TipoVeiculo tipo : lista(xml.getTipoveiculos())) tipo.salvar(context);
    }

    /**
     * The client's vehicles replace the stored ones; keeps the "veiculo" preference on one of
     * them.
     */
    private void guardarVeiculos(Xml xml) {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // Cleared even when the reply has no vehicles, and every plate must be non-null. With
        // none, the preference becomes null.
        db.deleteTransacao("veiculos", null);
        db.close();
        List<Veiculo> veiculos = lista(xml.getVeiculos());
        Cliente cliente = new Cliente();
        String atual = cliente.getPreferencia("veiculo", context);
        boolean manter = false;
        for (Veiculo veiculo : veiculos) {
            guardarVeiculo(veiculo);
            manter |= veiculo.getPlaca().equals(atual);
        }
        if (!manter) cliente.salvarPreferencia(veiculos.isEmpty() ? null : veiculos.get(0).getPlaca(), "veiculo", context);
    }

    private void guardarVeiculo(Veiculo veiculo) {
        veiculo.salvar(context);
        if (veiculo.getTipoVeiculo() != null) veiculo.atualizarTipoVeiculo(context);
    }

    // ---------------------------------------------------------------- account

    /**
     * Logs in with the <xml><clientes><cliente><email/><senha/>... the screen built (e-mail or
     * CPF/CNPJ); the client and its data are stored and the client becomes the session's. The
     * second argument is taken as the callers pass it and changes nothing.
     */
    public boolean login(String xml, boolean flag) {
        return guardarSincronizacao(chamar("login", "xml", xml));
    }

    /**
     * Logs in with a Facebook access token or Google id token (tipo "facebook" / "google"); the
     * server opens an account for a new e-mail, without CPF.
     */
    public boolean loginWithFacebookGoogle(String token, String tipo) {
        return guardarSincronizacao(chamar("loginWithFacebookGoogle", "tokenSocial", token, "tipo", tipo));
    }

    /**
     * Opens an account (or, for the logged-in client without CPF, adds the CPF); the new client
     * is stored and logged in.
     */
    public boolean registrarCliente(String xml) {
        return guardarSincronizacao(chamar("registrarCliente", "xml", xml));
    }

    /**
     * Reads the logged-in client's data again from the server and stores it.
     */
    public boolean refreshLoginCliente() {
        return guardarSincronizacao(chamar("refreshLoginCliente"));
    }

    /**
     * Sends the SMS code to the phone; "2FA.10" when the client is already authenticated.
     */
    public boolean autenticacaoGerarCodigo(String telefone) {
        return chamar("autenticacaoGerarCodigo", "telefone", telefone) != null;
    }

    public boolean autenticacaoVerificarCodigo(String codigo) {
        return chamar("autenticacaoVerificarCodigo", "codigo", codigo) != null;
    }

    public boolean inserirTelefone(String numero) {
        return chamar("inserirTelefone", "telefone", numero) != null;
    }

    /**
     * Changes the name (of cliente), the CPF/CNPJ or the e-mail; null leaves one unchanged. The
     * stored client takes the server's answer.
     */
    public boolean atualizarPessoa(Cliente cliente, String cpf, String email) {
        Xml resposta = chamar("atualizarPessoa", "nome", cliente != null ? cliente.getNome() : null,
                "cpfCnpj", cpf, "novoEmail", email);
        if (resposta == null) return false;
        if (resposta.getClientes() != null && !resposta.getClientes().isEmpty()) {
            Cliente atualizado = resposta.getClientes().get(0);
            atualizado.atualizar(context);
            Sessao.shared(context).setCliente(atualizado);
        }
        return true;
    }

    public boolean atualizarEndereco(Cliente cliente) {
        return chamar("atualizarEndereco", "cep", cliente.getCep(), "estado", cliente.getEstado(),
                "cidade", cliente.getCidade(), "bairro", cliente.getBairro(), "logradouro", cliente.getLogradouro(),
                "numero", cliente.getNumero(), "complemento", cliente.getComplemento()) != null;
    }

    /**
     * The address of a CEP ("12345-678") in a Cliente; null when unknown.
     */
    public Cliente consultarCep(String cep) {
        Xml resposta = chamar("consultarCep", "cep", cep);
        return resposta == null || resposta.getClientes() == null ? null : resposta.getClientes().get(0);
    }

    public boolean alterarSenha(String novaSenha) {
        return chamar("alterarSenha", "senha", novaSenha) != null;
    }

    /**
     * "APP.29" when the e-mail has no account.
     */
    public boolean esqueceuSenha(String email) {
        return chamar("esqueceuSenha", "emailRecuperacao", email) != null;
    }

    /**
     * Turns push messages of this device on or off.
     */
    public boolean atualizaTokenFirebase(String token, String androidId, Boolean ativo) {
        // Stored in the session before the call, so it stays even when the call fails.
        Sessao.shared(context).tokenFirebase = token;
        return chamar("atualizaTokenFirebase", "tokenFirebase", token, "androidId", androidId,
                "ativo", Boolean.TRUE.equals(ativo) ? 1 : 0) != null;
    }

    public boolean responderAvaliacao(Resposta r, String tokenFirebase) {
        // Suggestion ids are joined with commas, for example 3 and 7 give "3,7". The field is sent
        // even when empty, as "".
        StringBuilder sugestoes = new StringBuilder();
        for (Sugestao s : r.getSugestoes() != null ? r.getSugestoes() : new ArrayList<Sugestao>()) {
            if (sugestoes.length() > 0) sugestoes.append(',');
            sugestoes.append(s.getIdSugestao());
        }
        boolean ok = chamar("responderAvaliacao", "idPergunta", r.getIdPergunta(), "pontuacao", r.getPontuacao(),
                "status", r.getStatus(), "observacao", r.getObservacao(), "os", r.getOs(), "versao", r.getVersao(),
                "sugestoes", sugestoes, "tokenFirebase", tokenFirebase) != null;
        // A pending question is dropped only once the server has taken the answer.
        if (ok) Sessao.shared(context).perguntas = null;
        return ok;
    }

    public boolean adiarAvaliacao(String tokenFirebase) {
        boolean ok = chamar("adiarAvaliacao", "tokenFirebase", tokenFirebase) != null;
        if (ok) Sessao.shared(context).perguntas = null;
        return ok;
    }

    // ---------------------------------------------------------------- cities and parking

    /**
     * Every city served; null on failure.
     */
    public List<Empresa> listarEmpresasDisponiveis() {
        Xml resposta = chamar("listarEmpresasDisponiveis");
        return resposta == null ? null : new ArrayList<>(lista(resposta.getEmpresas()));
    }

    /**
     * Refreshes the companies and the client's balances in the table empresa.
     */
    public boolean listarEmpresas() {
        Xml resposta = chamar("listarEmpresas");
        if (resposta == null) return false;
        guardarEmpresas(resposta);
        return true;
    }

    /**
     * Stores the company's areas, price tables and vehicle types.
     */
    public boolean loginCidade(Empresa empresa) {
        Xml resposta = chamar("loginCidade", "codigoEmpresa", empresa.getCodigoEmpresa());
        if (resposta == null) return false;
        guardarCidades(resposta);
        return true;
    }

    /**
     * Parks (or extends the parking of) the vehicle for the table's time; the ticket is stored
     * and returned. "APP.54" when the balance is short, "APP.34" for an expired session.
     */
    public Estacionamento estacionar(Area area, TipoVeiculo tipoVeiculo, Veiculo veiculo, Tabela tabela, String vaga, Location local) {
        // Without a location, latitude and longitude are left out. consultaVagas sends 0 instead.
        Xml resposta = chamar("estacionar", "codigoArea", area.getCodigoArea(), "codigoTipoVeiculo", tipoVeiculo.getCodigoTipoVeiculo(),
                "placa", veiculo.getPlaca(), "codigoTabela", tabela.getCodigoTabela(), "vaga", vaga,
                "latitude", local != null ? local.getLatitude() : null, "longitude", local != null ? local.getLongitude() : null);
        if (resposta == null) return null;
        if (resposta.getEstacionamentos() == null || resposta.getEstacionamentos().isEmpty()) {
            falha("WS.02", "Resposta inválida do servidor.");
            return null;
        }
        Estacionamento estacionamento = resposta.getEstacionamentos().get(0);
        estacionamento.valida(context);
        return estacionamento;
    }

    /**
     * Free spaces of the area (0 = every area of the current city), near local when known, with
     * the points of sale and parking meters; the lists are never null.
     */
    public Xml consultaVagas(int codigoArea, LatLng local) {
        Empresa empresa = Sessao.shared(context).getEmpresa();
        // Needs the session's company to be set.
        Xml resposta = chamar("consultaVagas", "codigoEmpresa", empresa.getCodigoEmpresa(), "codigoArea", codigoArea,
                "latitude", local != null ? local.latitude : 0, "longitude", local != null ? local.longitude : 0);
        if (resposta == null) return null;
        // An element that never came leaves its list null in Xml, which has no setters for them.
        for (String campo : new String[]{"boxes", "lojistas", "parquimetros"}) {
            try {
                // The names must match fields declared in Xml. An unknown name is only printed,
                // and that list stays null.
                Field field = Xml.class.getDeclaredField(campo);
                field.setAccessible(true);
                if (field.get(resposta) == null) field.set(resposta, new ArrayList<>());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resposta;
    }

    /**
     * The active parkings and the open warnings of a plate, without login (quick access); null on
     * failure.
     */
    public ArrayList<Estacionamento> consultarPlaca(String placa) {
        Xml resposta = chamar("consultarPlaca", "placa", placa);
        return resposta == null ? null : new ArrayList<>(lista(resposta.getEstacionamentos()));
    }

    // ---------------------------------------------------------------- vehicles

    /**
     * Stores the client's vehicles in the table veiculos.
     */
    public boolean listarVeiculos() {
        Xml resposta = chamar("listarVeiculos");
        if (resposta == null) return false;
        guardarVeiculos(resposta);
        return true;
    }

    /**
     * Adds (id null) or edits a vehicle: plate, nickname and type description ("CARRO", ...);
     * stores it and gives veiculo its id.
     */
    public boolean salvarVeiculo(Veiculo veiculo) {
        // A null id leaves the field out; that is how a new vehicle is told from an edit.
        Xml resposta = chamar("salvarVeiculo", "id", veiculo.getId(), "placa", veiculo.getPlaca(),
                "apelido", veiculo.getApelido(), "tipoVeiculo", veiculo.getTipoVeiculo());
        if (resposta == null) return false;
        if (resposta.getVeiculos() == null || resposta.getVeiculos().isEmpty()) {
            falha("WS.02", "Resposta inválida do servidor.");
            return false;
        }
        Veiculo salvo = resposta.getVeiculos().get(0);
        guardarVeiculo(salvo);
        // The caller's object gets the server's id, so a second save edits instead of adding.
        veiculo.setId(salvo.getId());
        Cliente cliente = new Cliente();
        // The first vehicle saved becomes the preferred one when there is none.
        if (cliente.getPreferencia("veiculo", context) == null) cliente.salvarPreferencia(salvo.getPlaca(), "veiculo", context);
        return true;
    }

    public boolean removerVeiculo(String placa) {
        // The local veiculos table is not touched here; the next listarVeiculos replaces it.
        return chamar("removerVeiculo", "placa", placa) != null;
    }

    // ---------------------------------------------------------------- warnings

    /**
     * The client's unpaid warnings; dates "yyyy-MM-dd HH:mm:ss" or "" (no bound), ticket "" (any),
     * placa null or "" (every plate). null on failure.
     */
    public List<Estacionamento> consultarAi(String dataInicial, String dataFinal, String nroTicket, String placa) {
        Xml resposta = chamar("consultarAi", "dataInicial", dataInicial, "dataFinal", dataFinal, "nroTicket", nroTicket, "placa", placa);
        return resposta == null ? null : new ArrayList<>(lista(resposta.getEstacionamentos()));
    }

    /**
     * Pays warnings from the balance with <xml><ais><ai><ticket/><placa/><valor/></ai>...</ais></xml>;
     * the reply (getSincronizacao) holds one Multa per paid warning.
     */
    public boolean quitarAi(String xml) {
        return chamar("quitarAi", "xml", xml) != null;
    }

    // ---------------------------------------------------------------- money

    /**
     * Statement of the period ("yyyy-MM-dd HH:mm:ss" bounds); null on failure.
     */
    public ArrayList<Movimentacao> extrato(String dataInicial, String dataFinal) {
        Xml resposta = chamar("extrato", "dataInicial", dataInicial, "dataFinal", dataFinal);
        return resposta == null ? null : new ArrayList<>(lista(resposta.getMovimentacoes()));
    }

    /**
     * The tickets (parkings or paid warnings) of a statement line; null on failure.
     */
    public ArrayList<Estacionamento> consultarTicketsByMovimentacao(Integer id, int empresa) {
        Xml resposta = chamar("consultarTicketsByMovimentacao", "id", id, "codigoEmpresa", empresa);
        return resposta == null ? null : new ArrayList<>(lista(resposta.getEstacionamentos()));
    }

    /**
     * The client's bank slips; filtro "" = all, else a status ("a", "b", "q"). null on failure.
     */
    public List<Boleto> consultarBoletos(String filtro) {
        Xml resposta = chamar("consultarBoletos", "filtro", filtro);
        return resposta == null ? null : new ArrayList<>(lista(resposta.getBoletos()));
    }

    /**
     * The slip's PDF, Base64 (Utils.getTempPDF writes it to a file); null on failure.
     */
    public String imprimirBoleto(String nossoNumero) {
        Xml resposta = chamar("imprimirBoleto", "nossoNumero", nossoNumero);
        if (resposta == null) return null;
        if (resposta.getBoletos() == null || resposta.getBoletos().get(0).getPdf() == null) {
            falha("WS.02", "Resposta inválida do servidor.");
            return null;
        }
        return resposta.getBoletos().get(0).getPdf();
    }

    /**
     * Buys credits for the current city. tipoPagamento is a TipoPagamento code: 1 credit card,
     * 2 debit card (3-D Secure: the Compra carries urlAutenticacao, credited once the bank page
     * authorises), 3 bank slip (linhaDigitavel, nossoNumero, dataVencimento; credited when paid),
     * 4 Pix (pixQrCode; credited when paid). cartao (a card of the client) only for 1 and 2;
     * cupom may be null. An approved purchase updates the stored balance. null on failure.
     */
    public Compra comprarCreditos(Double valor, int tipoPagamento, Cartao cartao, Cupom cupom) {
        Empresa empresa = Sessao.shared(context).getEmpresa();
        Xml resposta = chamar("comprarCreditos", "codigoEmpresa", empresa.getCodigoEmpresa(), "valor", valor,
                "tipoPagamento", tipoPagamento, "idCartao", cartao != null ? cartao.getId() : null,
                "codigoSeguranca", cartao != null ? cartao.getCodigoSeguranca() : null,
                "idCupom", cupom != null ? cupom.getId() : null);
        if (resposta == null) return null;
        if (resposta.getCompras() == null || resposta.getCompras().isEmpty()) {
            falha("WS.02", "Resposta inválida do servidor.");
            return null;
        }
        Compra compra = resposta.getCompras().get(0);
        if (compra.isAprovado()) {
            // Only an approved purchase changes the stored balance and marks the coupon used. A
            // purchase waiting on a slip, Pix or bank authorisation leaves both as they were.
            empresa.atualizaSaldo(context, compra.getNovoSaldo());
            if (cupom != null) {
                // Locale.US keeps ASCII digits; the device clock and time zone are used.
                cupom.setDataUtilizacao(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                cupom.salvar(context);
            }
        }
        return compra;
    }

    /**
     * Saves a card on the server (numero = its digits; cartao holds nomeTitular, dataValidade
     * "MM/yyyy" and codigoSeguranca) and returns it with id, bandeira and ultimosDigitos. It is
     * not stored locally: the card screen keeps it in Sessao.creditCards until the next login.
     */
    public Cartao salvarCartao(Cartao cartao, String numero) {
        Xml resposta = chamar("salvarCartao", "numero", numero, "nomeTitular", cartao.getNomeTitular(),
                "dataValidade", cartao.getDataValidade(), "codigoSeguranca", cartao.getCodigoSeguranca());
        if (resposta == null) return null;
        if (resposta.getCartaotokens() == null || resposta.getCartaotokens().isEmpty()) {
            falha("WS.02", "Resposta inválida do servidor.");
            return null;
        }
        return resposta.getCartaotokens().get(0);
    }

    /**
     * Removes the card on the server and its local row.
     */
    public boolean inativarCartaoToken(Integer idCartao) {
        // The local row goes only after the server has accepted the removal.
        if (chamar("inativarCartaoToken", "idCartao", idCartao) == null) return false;
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        db.deleteTransacao("cartoes", "id = ?", new String[]{String.valueOf(idCartao)});
        db.close();
        return true;
    }

    // ---------------------------------------------------------------- coupons and help

    /**
     * The client's coupons replace the table cupons.
     */
    public boolean listarCupons() {
        Xml resposta = chamar("listarCupons");
        if (resposta == null) return false;
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // Cleared and refilled, so coupons the reply no longer lists disappear. salvarCupom adds
        // without clearing.
        db.deleteTransacao("cupons", null);
        db.close();
        for (Cupom cupom : lista(resposta.getCupons())) cupom.salvar(context);
        return true;
    }

    /**
     * Adds a coupon by its code (a campaign's or a friend's referral code) and stores it.
     */
    public boolean salvarCupom(String codigo) {
        Xml resposta = chamar("salvarCupom", "codigoCupom", codigo);
        if (resposta == null) return false;
        for (Cupom cupom : lista(resposta.getCupons())) cupom.salvar(context);
        return true;
    }

    /**
     * The FAQ; empty, never null, on failure.
     */
    public List<Ajuda> consultarPerguntas() {
        Xml resposta = chamar("consultarPerguntas");
        // A failure gives the same empty list as an empty FAQ.
        if (resposta == null || resposta.getInformacoesAdicionais() == null) return new ArrayList<>();
        return new ArrayList<>(lista(resposta.getInformacoesAdicionais().getAjudas()));
    }
}
