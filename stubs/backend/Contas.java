// Stand-in for the app's backend server: accounts, logins, SMS phone confirmation (the code it
// would send is printed), profile, password reset (the link it would e-mail is printed and kept),
// the terms and privacy pages, rating and the account's vehicles.
package backend;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static backend.Backend.Falha;
import static backend.Backend.Pagina;
import static backend.Backend.Resposta;
import static backend.Backend.achar;
import static backend.Backend.agora;
import static backend.Backend.estado;
import static backend.Backend.inteiro;
import static backend.Backend.lista;
import static backend.Backend.m;
import static backend.Backend.proximo;
import static backend.Backend.str;
import static backend.Backend.valores;
import static backend.Backend.vazio;

public final class Contas {

    private static final Random SORTEIO = new Random();

    private Contas() {
    }

    static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String placa(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    /** The client as the app stores it, with the session token. */
    static Map<String, Object> cliente(Map<String, Object> conta, String token) {
        List<Object> telefones = valores(conta, "telefones");
        return m("codigoCliente", conta.get("codigoCliente"), "codigo", conta.get("codigo"), "nome", conta.get("nome"),
                "email", conta.get("email"), "cpfCnpj", conta.get("cpfCnpj"), "tipoPessoa", conta.get("tipoPessoa"),
                "telefone", telefones.isEmpty() ? null : telefones.get(0), "autenticado", conta.get("autenticado"),
                "token", token, "cep", conta.get("cep"), "estado", conta.get("estado"), "cidade", conta.get("cidade"),
                "bairro", conta.get("bairro"), "logradouro", conta.get("logradouro"), "numero", conta.get("numero"),
                "complemento", conta.get("complemento"));
    }

    static Map<String, Object> veiculo(Map<String, Object> conta, Map<String, Object> v) {
        return m("id", v.get("id"), "placa", v.get("placa"), "cliente", conta.get("codigoCliente"), "apelido", v.get("apelido"),
                "tipoVeiculo", v.get("tipoVeiculo"), "debitoAutomatico", 0);
    }

    /** What a login brings to the app: the client and everything its screens read locally. */
    static Resposta sincronizacao(Pedido p, Map<String, Object> conta, String token) {
        Resposta r = new Resposta().add("clientes", cliente(conta, token));
        for (Map<String, Object> empresa : lista("empresas")) {
            r.add("empresa", Estacionamentos.empresa(p, empresa, Financeiro.saldo(conta, inteiro(empresa, "codigoEmpresa"))));
            Estacionamentos.cidade(r, empresa);
        }
        for (Map<String, Object> v : lista(conta, "veiculos")) r.add("veiculo", veiculo(conta, v));
        for (Map<String, Object> t : lista("tickets")) {
            if (Estacionamentos.daConta(t, conta) && Estacionamentos.ativo(t)) {
                r.add("advertencias", Estacionamentos.ticket(p, t));
            }
        }
        r.add("mensagens", lista("mensagens"));
        Map<String, Object> campanha = Backend.mapa(estado, "campanha");
        r.add("campanhas", m("id", campanha.get("id"), "descricao", campanha.get("descricao"), "regras", campanha.get("regras"),
                "link", p.base() + campanha.get("link"), "termosDeUso", campanha.get("termosDeUso"),
                "bonusEmitente", campanha.get("bonusEmitente"), "bonusConvidado", campanha.get("bonusConvidado")));
        for (Map<String, Object> c : lista(conta, "cartoes")) {
            r.add("cartaotokens", m("id", c.get("id"), "ultimosDigitos", c.get("ultimosDigitos"), "bandeira", c.get("bandeira"),
                    "dataValidade", c.get("dataValidade")));
        }
        r.add("quantidadesAi", m("quantidade", Advertencias.abertas(conta).size()));
        String adiada = str(conta, "avaliacaoAdiadaAte");
        if (Boolean.TRUE.equals(conta.get("avaliacaoPendente")) && (adiada == null || adiada.compareTo(agora()) < 0)) {
            r.add("configuracoes", m("perguntas", lista("perguntas")));
        }
        return r;
    }

    private static String novoToken(Map<String, Object> conta) {
        String token = UUID.randomUUID().toString();
        valores(conta, "tokens").add(token);
        return token;
    }

    private static Map<String, Object> porLogin(String login) {
        Map<String, Object> conta = achar(lista("contas"), "email", login);
        if (conta == null && !digitos(login).isEmpty()) conta = achar(lista("contas"), "cpfCnpj", digitos(login));
        return conta;
    }

    /** E-mail or CPF/CNPJ and password. */
    public static Resposta login(Pedido p) {
        List<Map<String, Object>> clientes = p.xml("cliente");
        Map<String, Object> dados = clientes.isEmpty() ? m() : clientes.get(0);
        Map<String, Object> conta = porLogin(str(dados, "email"));
        if (conta == null || vazio(str(conta, "senha")) || !str(conta, "senha").equals(str(dados, "senha"))) {
            throw new Falha("APP.03", "E-mail/CPF ou senha inválidos.");
        }
        return sincronizacao(p, conta, novoToken(conta));
    }

    /** The sign-in stand-in's token reads "<tipo>:<e-mail>"; a new e-mail opens an account without CPF. */
    public static Resposta loginWithFacebookGoogle(Pedido p) {
        String token = p.s("tokenSocial");
        String tipo = p.s("tipo");
        if (token == null || tipo == null || !token.startsWith(tipo + ":") || !token.contains("@")) {
            throw new Falha("APP.05", "Não foi possível validar o login social.");
        }
        String email = token.substring(tipo.length() + 1).trim().toLowerCase();
        Map<String, Object> conta = achar(lista("contas"), "email", email);
        if (conta == null) conta = nova(email, email.substring(0, email.indexOf('@')), "", "f", null);
        return sincronizacao(p, conta, novoToken(conta));
    }

    private static Map<String, Object> nova(String email, String nome, String cpfCnpj, String tipoPessoa, String senha) {
        int codigo = proximo();
        String letras = java.text.Normalizer.normalize(nome, java.text.Normalizer.Form.NFD).replaceAll("[^A-Za-z]", "").toUpperCase();
        Map<String, Object> conta = m("codigoCliente", (double) codigo, "codigo", letras.substring(0, Math.min(4, letras.length())) + codigo,
                "nome", nome, "email", email, "senha", senha, "cpfCnpj", cpfCnpj, "tipoPessoa", tipoPessoa, "autenticado", 0,
                "avaliacaoPendente", true);
        lista("contas").add(conta);
        return conta;
    }

    private static void validarDocumento(String tipoPessoa, String cpfCnpj, Map<String, Object> dono) {
        int tamanho = "j".equals(tipoPessoa) ? 14 : "f".equals(tipoPessoa) ? 11 : 0;
        if (tamanho > 0 ? cpfCnpj.length() != tamanho : cpfCnpj.length() < 8) throw new Falha("APP.32", "CPF/CNPJ inválido.");
        Map<String, Object> outra = achar(lista("contas"), "cpfCnpj", cpfCnpj);
        if (outra != null && outra != dono) throw new Falha("APP.33", "CPF/CNPJ já cadastrado.");
    }

    /** Sign-up; for the logged-in account without CPF (social login) it adds name and CPF. */
    public static Resposta registrarCliente(Pedido p) {
        List<Map<String, Object>> clientes = p.xml("cliente");
        Map<String, Object> dados = clientes.isEmpty() ? m() : clientes.get(0);
        String email = str(dados, "email") == null ? "" : str(dados, "email").toLowerCase();
        String nome = str(dados, "nome");
        String tipoPessoa = str(dados, "tipoPessoa");
        String cpfCnpj = digitos(str(dados, "cpfCnpj"));
        if (vazio(nome) || nome.length() < 3) throw new Falha("APP.31", "Informe o nome completo.");
        Map<String, Object> conta = achar(lista("contas"), "email", email);
        if (conta != null) {
            if (conta != p.contaOuNula() || !vazio(str(conta, "cpfCnpj"))) throw new Falha("APP.30", "E-mail já cadastrado.");
            validarDocumento(tipoPessoa, cpfCnpj, conta);
            conta.put("nome", nome);
            conta.put("cpfCnpj", cpfCnpj);
            conta.put("tipoPessoa", tipoPessoa);
            return sincronizacao(p, conta, p.s("token"));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Falha("APP.36", "E-mail inválido.");
        if (vazio(str(dados, "senha"))) throw new Falha("APP.35", "Informe uma senha.");
        validarDocumento(tipoPessoa, cpfCnpj, null);
        conta = nova(email, nome, cpfCnpj, tipoPessoa, str(dados, "senha"));
        return sincronizacao(p, conta, novoToken(conta));
    }

    public static Resposta refreshLoginCliente(Pedido p) {
        return sincronizacao(p, p.conta(), p.s("token"));
    }

    /** Sends (prints) a 6-digit code to the phone. */
    public static Resposta autenticacaoGerarCodigo(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (inteiro(conta, "autenticado") == 1) throw new Falha("2FA.10", "Seu telefone já está confirmado.");
        if (digitos(p.s("telefone")).length() != 11) throw new Falha("2FA.01", "Telefone inválido.");
        String codigo = String.format("%06d", SORTEIO.nextInt(1000000));
        conta.put("sms", m("telefone", digitos(p.s("telefone")), "codigo", codigo));
        System.out.println("[backend] SMS to " + p.s("telefone") + ": code " + codigo);
        return new Resposta();
    }

    public static Resposta autenticacaoVerificarCodigo(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (inteiro(conta, "autenticado") == 1) throw new Falha("2FA.10", "Seu telefone já está confirmado.");
        @SuppressWarnings("unchecked")
        Map<String, Object> sms = (Map<String, Object>) conta.get("sms");
        if (sms == null) throw new Falha("2FA.11", "Solicite um novo código.");
        if (!str(sms, "codigo").equals(p.s("codigo"))) throw new Falha("2FA.12", "Código inválido.");
        conta.put("autenticado", 1);
        conta.remove("sms");
        if (!valores(conta, "telefones").contains(sms.get("telefone"))) valores(conta, "telefones").add(sms.get("telefone"));
        return new Resposta().add("clientes", cliente(conta, p.s("token")));
    }

    public static Resposta inserirTelefone(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (inteiro(conta, "autenticado") != 1) throw new Falha("2FA.13", "Confirme seu telefone antes de incluir outro.");
        String numero = digitos(p.s("telefone"));
        if (numero.length() != 11) throw new Falha("2FA.01", "Telefone inválido.");
        if (valores(conta, "telefones").contains(numero)) throw new Falha("APP.40", "Telefone já cadastrado.");
        valores(conta, "telefones").add(numero);
        Resposta r = new Resposta();
        for (Object t : valores(conta, "telefones")) r.add("telefones", m("numero", t));
        return r;
    }

    /** Name, CPF/CNPJ and/or a new e-mail (what is sent). */
    public static Resposta atualizarPessoa(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (!vazio(p.s("cpfCnpj"))) {
            validarDocumento(str(conta, "tipoPessoa"), digitos(p.s("cpfCnpj")), conta);
            conta.put("cpfCnpj", digitos(p.s("cpfCnpj")));
        }
        if (!vazio(p.s("novoEmail")) && !p.s("novoEmail").equalsIgnoreCase(str(conta, "email"))) {
            if (!p.s("novoEmail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Falha("APP.36", "E-mail inválido.");
            if (achar(lista("contas"), "email", p.s("novoEmail")) != null) throw new Falha("APP.30", "E-mail já cadastrado.");
            conta.put("email", p.s("novoEmail").toLowerCase());
        }
        if (!vazio(p.s("nome"))) conta.put("nome", p.s("nome"));
        return new Resposta().add("clientes", cliente(conta, p.s("token")));
    }

    public static Resposta atualizarEndereco(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (p.s("cep") == null || !p.s("cep").matches("\\d{5}-\\d{3}")) throw new Falha("APP.41", "CEP inválido.");
        for (String campo : new String[]{"cep", "estado", "cidade", "bairro", "logradouro", "numero", "complemento"}) {
            conta.put(campo, p.s(campo));
        }
        return new Resposta().add("clientes", cliente(conta, p.s("token")));
    }

    public static Resposta consultarCep(Pedido p) {
        Object endereco = Backend.mapa(estado, "ceps").get(p.s("cep"));
        if (endereco == null) throw new Falha("APP.41", "CEP não encontrado.");
        @SuppressWarnings("unchecked")
        Map<String, Object> cliente = m("cep", p.s("cep"));
        cliente.putAll((Map<String, Object>) endereco);
        return new Resposta().add("clientes", cliente);
    }

    public static Resposta alterarSenha(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (p.s("senha") == null || p.s("senha").length() < 6) throw new Falha("APP.42", "A senha deve ter ao menos 6 caracteres.");
        conta.put("senha", p.s("senha"));
        return new Resposta();
    }

    /** Sends (prints) the password reset e-mail. */
    public static Resposta esqueceuSenha(Pedido p) {
        Map<String, Object> conta = achar(lista("contas"), "email", p.s("emailRecuperacao"));
        if (conta == null) throw new Falha("APP.29", "E-mail não cadastrado.");
        conta.put("recuperacaoSenha", p.base() + "senha?c=" + UUID.randomUUID());
        System.out.println("[backend] E-mail to " + conta.get("email") + ": password reset link " + conta.get("recuperacaoSenha"));
        return new Resposta();
    }

    /** The terms of use and the privacy policy the app shows (GET). */
    public static Pagina termos_de_uso(Pedido p) {
        return pagina("termos_de_uso");
    }

    public static Pagina politica_de_privacidade(Pedido p) {
        return pagina("politica_de_privacidade");
    }

    private static Pagina pagina(String nome) {
        Map<String, Object> pagina = Backend.mapa(Backend.mapa(estado, "paginas"), nome);
        return new Pagina(str(pagina, "titulo"), "<p>" + Backend.escapar(str(pagina, "texto")) + "</p>");
    }

    public static Resposta atualizaTokenFirebase(Pedido p) {
        Map<String, Object> conta = p.conta();
        Backend.mapa(conta, "dispositivos").put(vazio(p.s("androidId")) ? "?" : p.s("androidId"),
                m("tokenFirebase", p.s("tokenFirebase"), "ativo", p.i("ativo")));
        return new Resposta();
    }

    public static Resposta responderAvaliacao(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (achar(lista("perguntas"), "idPergunta", p.i("idPergunta")) == null) throw new Falha("APP.64", "Avaliação não encontrada.");
        lista(conta, "avaliacoes").add(m("idPergunta", p.i("idPergunta"), "pontuacao", p.i("pontuacao"),
                "observacao", p.s("observacao"), "sugestoes", p.s("sugestoes"), "data", agora()));
        conta.put("avaliacaoPendente", false);
        return new Resposta();
    }

    /** Asks again a day later. */
    public static Resposta adiarAvaliacao(Pedido p) {
        p.conta().put("avaliacaoAdiadaAte", LocalDateTime.now().plusDays(1).format(Backend.DATA_HORA));
        return new Resposta();
    }

    public static Resposta listarVeiculos(Pedido p) {
        Map<String, Object> conta = p.conta();
        Resposta r = new Resposta();
        for (Map<String, Object> v : lista(conta, "veiculos")) r.add("veiculo", veiculo(conta, v));
        return r;
    }

    /** Adds (no id) or edits a vehicle: Brazilian plate (ABC1234 or ABC1D23), nickname, type. */
    public static Resposta salvarVeiculo(Pedido p) {
        Map<String, Object> conta = p.conta();
        String placa = placa(p.s("placa"));
        if (!placa.matches("[A-Z]{3}[0-9][A-Z0-9][0-9]{2}")) throw new Falha("APP.57", "Placa inválida.");
        String tipo = p.s("tipoVeiculo");
        if (tipo != null && achar(lista("tiposVeiculo"), "descricao", tipo) == null) throw new Falha("APP.59", "Tipo de veículo inválido.");
        Map<String, Object> mesmaPlaca = achar(lista(conta, "veiculos"), "placa", placa);
        Map<String, Object> v = vazio(p.s("id")) ? null : achar(lista(conta, "veiculos"), "id", p.i("id"));
        if (mesmaPlaca != null && mesmaPlaca != v) throw new Falha("APP.58", "Veículo já cadastrado.");
        if (v == null) {
            if (!vazio(p.s("id"))) throw new Falha("APP.56", "Veículo não encontrado.");
            v = m("id", (double) proximo());
            lista(conta, "veiculos").add(v);
        }
        v.put("placa", placa);
        v.put("apelido", p.s("apelido"));
        v.put("tipoVeiculo", tipo != null ? tipo.toUpperCase() : null);
        return new Resposta().add("veiculo", veiculo(conta, v));
    }

    /** Refused while the plate has an active parking. */
    public static Resposta removerVeiculo(Pedido p) {
        Map<String, Object> conta = p.conta();
        Map<String, Object> v = achar(lista(conta, "veiculos"), "placa", placa(p.s("placa")));
        if (v == null) throw new Falha("APP.56", "Veículo não encontrado.");
        for (Map<String, Object> t : lista("tickets")) {
            if (v.get("placa").equals(t.get("placa")) && Estacionamentos.ativo(t)) {
                throw new Falha("APP.55", "O veículo tem um estacionamento ativo.");
            }
        }
        lista(conta, "veiculos").remove(v);
        return new Resposta();
    }
}
