// Stand-in for the app's backend server: one request (form, JSON or query fields) and who sent it.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static backend.Backend.achar;
import static backend.Backend.lista;
import static backend.Backend.texto;
import static backend.Backend.vazio;

public final class Pedido {

    final String metodo;
    final boolean post;
    final boolean json;
    private final String host;
    private final Map<String, Object> campos = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Pedido(HttpExchange troca) throws IOException {
        metodo = troca.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        post = "POST".equalsIgnoreCase(troca.getRequestMethod());
        host = troca.getRequestHeaders().getFirst("Host");
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        json = corpo.startsWith("{");
        lerForm(troca.getRequestURI().getRawQuery());
        if (json) campos.putAll(new Gson().fromJson(corpo, Map.class));
        else lerForm(corpo);
    }

    private void lerForm(String texto) {
        if (vazio(texto)) return;
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The field as text, or null. */
    public String s(String nome) {
        Object valor = campos.get(nome);
        return valor == null ? null : texto(valor).trim();
    }

    /** The field as a number, or 0. */
    public double d(String nome) {
        try {
            return vazio(s(nome)) ? 0 : Double.parseDouble(s(nome).replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int i(String nome) {
        return (int) d(nome);
    }

    /** A JSON object field. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> objeto(String nome) {
        Object valor = campos.get(nome);
        return valor instanceof Map ? (Map<String, Object>) valor : new LinkedHashMap<>();
    }

    /** The base URL the client used, for links back to this server. */
    public String base() {
        return "http://" + (host != null ? host : "127.0.0.1:8089") + "/";
    }

    /** The account whose e-mail and session token came with the request, or null. */
    public Map<String, Object> contaOuNula() {
        if (vazio(s("email")) || vazio(s("token"))) return null;
        Map<String, Object> conta = achar(lista("contas"), "email", s("email"));
        return conta != null && Backend.valores(conta, "tokens").stream().anyMatch(t -> texto(t).equals(s("token"))) ? conta : null;
    }

    /** The account of the request; "APP.34" (log in again) when the session is not valid. */
    public Map<String, Object> conta() {
        Map<String, Object> conta = contaOuNula();
        if (conta == null) throw new Backend.Falha("APP.34", "Sua sessão expirou. Faça login novamente.");
        return conta;
    }

    /** Each element named tag of the "xml" field, as its children's texts. */
    public List<Map<String, Object>> xml(String tag) {
        List<Map<String, Object>> itens = new ArrayList<>();
        if (vazio(s("xml"))) return itens;
        try {
            NodeList nos = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(s("xml").getBytes(StandardCharsets.UTF_8))).getElementsByTagName(tag);
            for (int n = 0; n < nos.getLength(); n++) {
                Map<String, Object> item = new LinkedHashMap<>();
                NodeList filhos = nos.item(n).getChildNodes();
                for (int f = 0; f < filhos.getLength(); f++) {
                    if (filhos.item(f).getNodeType() == Node.ELEMENT_NODE) {
                        item.put(((Element) filhos.item(f)).getTagName(), filhos.item(f).getTextContent().trim());
                    }
                }
                itens.add(item);
            }
        } catch (Exception e) {
            throw new Backend.Falha("APP.01", "XML da requisição inválido.");
        }
        return itens;
    }
}
