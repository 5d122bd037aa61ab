// Stand-in for the app's backend server (which can't be had here), also standing in for its SMS
// and e-mail gateways and the payment processor: a small working server on the JDK's HTTP server,
// its state in memory, seeded from backend/seed.json. This file: start, state, dispatcher, replies.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /<method> (form fields, XML reply with root <xml>) for the app's Webservice, POST
 * /<a>/<b> (JSON) for rest/ and the descadastro library, GET pages for 3-D Secure, payment
 * confirmation and city information, GET meter icons (PNG). A request for "a/b.c" runs the public
 * static method a_b_c(Pedido)
 * of the first area class that has it; a new endpoint is one more such method.
 */
public final class Backend {

    /** The areas, searched in this order for the handler of a request. */
    static final Class<?>[] AREAS = {Contas.class, Estacionamentos.class, Vagas.class, Advertencias.class,
            Financeiro.class, Cupons.class, Informacoes.class, Descadastro.class};

    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static HttpServer servidor;
    static Map<String, Object> estado;

    private Backend() {
    }

    public static void main(String[] args) {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8089);
        start(porta);
        System.out.println("[backend] listening on http://127.0.0.1:" + porta + "/");
    }

    /**
     * Starts the server once; later calls return the running one.
     */
    public static synchronized HttpServer start(int porta) {
        if (servidor != null) return servidor;
        try {
            if (estado == null) reset();
            servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
            servidor.createContext("/", Backend::atender);
            servidor.start();
            return servidor;
        } catch (IOException e) {
            throw new IllegalStateException("backend: port " + porta + " unavailable", e);
        }
    }

    /**
     * Stops the server (for a test of an unreachable server); start() starts it again.
     */
    public static synchronized void stop() {
        if (servidor != null) servidor.stop(0);
        servidor = null;
    }

    /**
     * Back to the seed's state, card payments refused.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        InputStreamReader leitor = new InputStreamReader(Backend.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8);
        estado = new Gson().fromJson(leitor, Map.class);
        Financeiro.aprovarCartoes = false;
        // A ticket of the seed dated "hoje HH:mm:ss" was issued on the day the state is seeded.
        for (Map<String, Object> t : lista("tickets")) {
            t.replaceAll((k, v) -> String.valueOf(v).startsWith("hoje ") ? LocalDate.now() + String.valueOf(v).substring(4) : v);
        }
    }

    private static void atender(HttpExchange troca) throws IOException {
        Pedido pedido = new Pedido(troca);
        int status = 200;
        String tipo = "text/xml; charset=utf-8";
        String corpo;
        byte[] bytes = null;
        synchronized (Backend.class) {
            try {
                Object resposta = executar(pedido);
                if (resposta instanceof byte[]) {
                    tipo = "image/png";
                    corpo = "";
                    bytes = (byte[]) resposta;
                } else if (resposta instanceof Pagina) {
                    tipo = "text/html; charset=utf-8";
                    corpo = ((Pagina) resposta).html;
                } else if (resposta instanceof Resposta) {
                    corpo = resposta.toString();
                } else {
                    tipo = "application/json; charset=utf-8";
                    corpo = new Gson().toJson(resposta);
                }
            } catch (Falha f) {
                if (pedido.json) {
                    status = 400;
                    tipo = "application/json; charset=utf-8";
                    corpo = new Gson().toJson(m("codigo", f.codigo, "descricao", f.getMessage()));
                } else {
                    status = f.status;
                    corpo = new Resposta().add("erros", m("codigo", f.codigo, "mensagem", f.getMessage())).toString();
                }
            }
        }
        System.out.println("[backend] " + pedido.metodo + " -> " + status);
        if (bytes == null) bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, bytes.length);
        OutputStream out = troca.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Object executar(Pedido pedido) {
        String nome = pedido.metodo.replaceAll("[/.]", "_");
        for (Class<?> area : AREAS) {
            Method handler;
            try {
                handler = area.getMethod(nome, Pedido.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            if (pedido.post && vazio(pedido.s("chave"))) throw new Falha("APP.02", "Requisição sem a chave do aparelho.");
            try {
                return handler.invoke(null, pedido);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Falha) throw (Falha) e.getCause();
                e.getCause().printStackTrace();
                throw new Falha("WS.500", "Erro interno: " + e.getCause(), 500);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new Falha("WS.404", "Serviço desconhecido: " + pedido.metodo, 404);
    }

    // ---------------------------------------------------------------- what handlers return and throw

    /** A refusal: an XML <erros> reply, or HTTP 400 {codigo, descricao} for JSON requests. */
    public static final class Falha extends RuntimeException {
        final String codigo;
        final int status;

        public Falha(String codigo, String mensagem) {
            this(codigo, mensagem, 200);
        }

        Falha(String codigo, String mensagem, int status) {
            super(mensagem);
            this.codigo = codigo;
            this.status = status;
        }
    }

    /** An HTML page (GET). */
    public static final class Pagina {
        final String html;

        public Pagina(String titulo, String corpo) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + escapar(titulo) + "</title></head><body><h2>" + escapar(titulo) + "</h2>" + corpo + "</body></html>";
        }
    }

    /**
     * An XML reply, <xml> then one element per item added: a map becomes child elements, a list
     * inside a map a wrapper with one element per entry (itens/item, ajudas/ajuda, ...). Keys
     * starting with "_" stay in the server.
     */
    public static final class Resposta {
        private static final Map<String, String> ITENS = Map.of("itens", "item", "ajudas", "ajuda",
                "perguntas", "pergunta", "sugestoes", "sugestao");
        private final StringBuilder xml = new StringBuilder();

        public Resposta add(String nome, Object valor) {
            if (valor instanceof List) {
                for (Object item : (List<?>) valor) elemento(nome, item);
            } else {
                elemento(nome, valor);
            }
            return this;
        }

        private void elemento(String nome, Object valor) {
            if (valor == null || nome.startsWith("_")) return;
            xml.append('<').append(nome).append('>');
            if (valor instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) elemento(String.valueOf(e.getKey()), e.getValue());
            } else if (valor instanceof List) {
                for (Object item : (List<?>) valor) elemento(ITENS.getOrDefault(nome, "item"), item);
            } else {
                xml.append(escapar(texto(valor)));
            }
            xml.append("</").append(nome).append('>');
        }

        @Override
        public String toString() {
            return "<xml>" + xml + "</xml>";
        }
    }

    // ---------------------------------------------------------------- helpers on the state's maps

    /** A map of name, value pairs, in order. */
    public static Map<String, Object> m(Object... pares) {
        Map<String, Object> mapa = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pares.length; i += 2) mapa.put((String) pares[i], pares[i + 1]);
        return mapa;
    }

    /** The list under that key, created empty when missing. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> lista(Map<String, Object> mapa, String chave) {
        return (List<Map<String, Object>>) mapa.computeIfAbsent(chave, k -> new ArrayList<>());
    }

    /** The list of texts under that key (tokens, phones), created empty when missing. */
    @SuppressWarnings("unchecked")
    public static List<Object> valores(Map<String, Object> mapa, String chave) {
        return (List<Object>) mapa.computeIfAbsent(chave, k -> new ArrayList<>());
    }

    /** A top-level list of the state. */
    public static List<Map<String, Object>> lista(String chave) {
        return lista(estado, chave);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> mapa(Map<String, Object> mapa, String chave) {
        return (Map<String, Object>) mapa.computeIfAbsent(chave, k -> new LinkedHashMap<>());
    }

    /** The first map whose value under chave reads as valor. */
    public static Map<String, Object> achar(List<Map<String, Object>> lista, String chave, Object valor) {
        for (Map<String, Object> item : lista) {
            if (item.get(chave) != null && texto(item.get(chave)).equalsIgnoreCase(texto(valor))) return item;
        }
        return null;
    }

    public static String str(Map<String, Object> mapa, String chave) {
        Object valor = mapa.get(chave);
        return valor == null ? null : texto(valor);
    }

    public static double num(Map<String, Object> mapa, String chave) {
        Object valor = mapa.get(chave);
        return valor instanceof Number ? ((Number) valor).doubleValue() : valor == null ? 0 : Double.parseDouble(valor.toString());
    }

    public static int inteiro(Map<String, Object> mapa, String chave) {
        return (int) num(mapa, chave);
    }

    /** Numbers without a fraction are written as integers ("2", not "2.0"). */
    public static String texto(Object valor) {
        if (valor instanceof Double && (Double) valor == Math.rint((Double) valor) && !((Double) valor).isInfinite()) {
            return String.valueOf(((Double) valor).longValue());
        }
        return String.valueOf(valor);
    }

    public static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Money rounded to cents. */
    public static double centavos(double valor) {
        return Math.round(valor * 100) / 100.0;
    }

    /** A new id, unique in the state. */
    public static int proximo() {
        int id = inteiro(estado, "sequencia") + 1;
        estado.put("sequencia", (double) id);
        return id;
    }

    public static String agora() {
        return LocalDateTime.now().format(DATA_HORA);
    }
}
