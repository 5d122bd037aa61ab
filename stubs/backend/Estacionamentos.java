// Stand-in for the app's backend server: cities (companies), their areas, price tables and vehicle
// types, parking tickets paid from the balance, quick access by plate, server time, box checkout.
package backend;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.Falha;
import static backend.Backend.Resposta;
import static backend.Backend.achar;
import static backend.Backend.agora;
import static backend.Backend.inteiro;
import static backend.Backend.lista;
import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.proximo;
import static backend.Backend.str;
import static backend.Backend.vazio;

public final class Estacionamentos {

    private Estacionamentos() {
    }

    /** A company as the app stores it; saldo null leaves the balance out. */
    static Map<String, Object> empresa(Pedido p, Map<String, Object> e, Double saldo) {
        Map<String, Object> view = m();
        for (Map.Entry<String, Object> campo : e.entrySet()) {
            if (!(campo.getValue() instanceof List)) view.put(campo.getKey(), campo.getValue());
        }
        view.put("link", p.base() + e.get("link"));
        view.put("saldo", saldo);
        return view;
    }

    static Map<String, Object> empresa(int codigo) {
        Map<String, Object> e = achar(lista("empresas"), "codigoEmpresa", codigo);
        if (e == null) throw new Falha("APP.20", "Cidade não encontrada.");
        return e;
    }

    static Map<String, Object> area(Map<String, Object> empresa, int codigoArea) {
        return achar(lista(empresa, "areas"), "codigoArea", codigoArea);
    }

    static Map<String, Object> areaView(Map<String, Object> e, Map<String, Object> a) {
        return m("codigoArea", a.get("codigoArea"), "descricao", a.get("descricao"), "empresa", e.get("codigoEmpresa"), "cor", a.get("cor"));
    }

    /** The company's price tables, one per area and table: codigoTabela = area * 100 + table. */
    static List<Map<String, Object>> tabelas(Map<String, Object> e) {
        List<Map<String, Object>> tabelas = new ArrayList<>();
        for (Map<String, Object> a : lista(e, "areas")) {
            for (Map<String, Object> t : lista(e, "tabelas")) {
                tabelas.add(m("codigoTabela", inteiro(a, "codigoArea") * 100 + inteiro(t, "codigo"), "descricao", t.get("descricao"),
                        "tempo", t.get("tempo"), "valor", t.get("valor"), "tipoVeiculo", t.get("tipoVeiculo"), "area", a.get("codigoArea")));
            }
        }
        return tabelas;
    }

    /** Areas, price tables and vehicle types of a company. */
    static void cidade(Resposta r, Map<String, Object> e) {
        for (Map<String, Object> a : lista(e, "areas")) r.add("areasestacionamento", areaView(e, a));
        r.add("tabelas", tabelas(e));
        r.add("tipoveiculos", lista("tiposVeiculo"));
    }

    static boolean ativo(Map<String, Object> t) {
        return inteiro(t, "tipoAdvertencia") == 0 && "a".equals(t.get("status")) && str(t, "horaSaida").compareTo(agora()) > 0;
    }

    static boolean daConta(Map<String, Object> t, Map<String, Object> conta) {
        return t.get("codigoCliente") != null && inteiro(t, "codigoCliente") == inteiro(conta, "codigoCliente");
    }

    /** A parking or warning as the app reads it (element <advertencias>). */
    static Map<String, Object> ticket(Pedido p, Map<String, Object> t) {
        Map<String, Object> e = empresa(inteiro(t, "codigoEmpresa"));
        Map<String, Object> a = area(e, inteiro(t, "codigoArea"));
        Map<String, Object> conta = achar(lista("contas"), "codigoCliente", t.get("codigoCliente"));
        Map<String, Object> v = conta == null ? null : achar(lista(conta, "veiculos"), "placa", t.get("placa"));
        return m("codigoEstacionamento", t.get("codigoEstacionamento"), "nroTicket", t.get("nroTicket"),
                "empresa", empresa(p, e, null), "veiculo", v != null ? Contas.veiculo(conta, v) : m("placa", t.get("placa")),
                "area", areaView(e, a), "horaChegada", t.get("horaChegada"), "horaSaida", t.get("horaSaida"),
                "valorUnitario", t.get("valor"), "descricaoBox", t.get("descricaoBox"), "latitude", t.get("latitude"),
                "longitude", t.get("longitude"), "status", t.get("status"), "tipoVeiculo", t.get("codigoTipoVeiculo"),
                "placa", t.get("placa"), "descArea", a.get("descricao"), "tipoAdvertencia", t.get("tipoAdvertencia"),
                "horaPagamentoAdvertencia", t.get("horaPagamento"), "cpfCnpj", conta != null ? conta.get("cpfCnpj") : null);
    }

    /** Every city served. */
    public static Resposta listarEmpresasDisponiveis(Pedido p) {
        Resposta r = new Resposta();
        for (Map<String, Object> e : lista("empresas")) r.add("empresa", empresa(p, e, null));
        return r;
    }

    /** The cities with the account's balance in each. */
    public static Resposta listarEmpresas(Pedido p) {
        Map<String, Object> conta = p.conta();
        Resposta r = new Resposta();
        for (Map<String, Object> e : lista("empresas")) {
            r.add("empresa", empresa(p, e, Financeiro.saldo(conta, inteiro(e, "codigoEmpresa"))));
        }
        return r;
    }

    public static Resposta loginCidade(Pedido p) {
        p.conta();
        Resposta r = new Resposta();
        cidade(r, empresa(p.i("codigoEmpresa")));
        return r;
    }

    /**
     * Pays the table's price from the balance of the area's city and issues the ticket. Parking
     * again in the same area before the end extends it: the new ticket starts when the last ends.
     */
    public static Resposta estacionar(Pedido p) {
        Map<String, Object> conta = p.conta();
        Map<String, Object> e = null;
        Map<String, Object> a = null;
        for (Map<String, Object> candidata : lista("empresas")) {
            if (area(candidata, p.i("codigoArea")) != null) {
                e = candidata;
                a = area(candidata, p.i("codigoArea"));
            }
        }
        if (a == null) throw new Falha("APP.21", "Área não encontrada.");
        Map<String, Object> tabela = achar(tabelas(e), "codigoTabela", p.i("codigoTabela"));
        if (tabela == null || inteiro(tabela, "area") != p.i("codigoArea") || inteiro(tabela, "tipoVeiculo") != p.i("codigoTipoVeiculo")) {
            throw new Falha("APP.50", "Tempo de estacionamento inválido para este veículo e área.");
        }
        String placa = Contas.placa(p.s("placa"));
        if (achar(lista(conta, "veiculos"), "placa", placa) == null) throw new Falha("APP.51", "Veículo não cadastrado.");
        String vaga = vazio(p.s("vaga")) || "0".equals(p.s("vaga")) ? null : p.s("vaga");
        if (inteiro(e, "vagaObrigatoria") == 1 && vaga == null) throw new Falha("APP.52", "Informe a vaga.");
        int codigoEmpresa = inteiro(e, "codigoEmpresa");
        double valor = num(tabela, "valor");
        if (Financeiro.saldo(conta, codigoEmpresa) < valor) throw new Falha("APP.54", "Saldo insuficiente.");

        LocalDateTime inicio = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        for (Map<String, Object> t : lista("tickets")) {
            if (ativo(t) && placa.equals(t.get("placa")) && inteiro(t, "codigoArea") == p.i("codigoArea")) {
                LocalDateTime fim = LocalDateTime.parse(str(t, "horaSaida"), Backend.DATA_HORA);
                if (fim.isAfter(inicio)) inicio = fim;
            }
        }
        Map<String, Object> box = vaga == null ? null : achar(lista("boxes"), "descricao", vaga);
        int codigo = proximo();
        Map<String, Object> t = m("codigoEstacionamento", codigo, "nroTicket", String.format("%07d", codigo), "placa", placa,
                "codigoCliente", conta.get("codigoCliente"), "codigoEmpresa", codigoEmpresa, "codigoArea", p.i("codigoArea"),
                "codigoTipoVeiculo", p.i("codigoTipoVeiculo"), "descricaoBox", vaga,
                "latitude", box != null ? box.get("latitude") : p.d("latitude"), "longitude", box != null ? box.get("longitude") : p.d("longitude"),
                "horaChegada", inicio.format(Backend.DATA_HORA),
                "horaSaida", inicio.plusMinutes(Integer.parseInt(str(tabela, "tempo"))).format(Backend.DATA_HORA),
                "valor", valor, "tipoAdvertencia", 0, "status", "a");
        lista("tickets").add(t);
        Financeiro.movimento(conta, codigoEmpresa, "ESTACIONAMENTO", -valor,
                List.of(m("placa", placa, "valor", valor, "descricao", "Ticket " + t.get("nroTicket"))), List.of(codigo));
        return new Resposta().add("advertencias", ticket(p, t));
    }

    /** Quick access without login: the plate's active parkings and open warnings. */
    public static Resposta consultarPlaca(Pedido p) {
        String placa = Contas.placa(p.s("placa"));
        if (placa.length() != 7) throw new Falha("APP.57", "Placa inválida.");
        Resposta r = new Resposta();
        for (Map<String, Object> t : lista("tickets")) {
            boolean aberta = inteiro(t, "tipoAdvertencia") > 0 && "a".equals(t.get("status"));
            if (placa.equals(t.get("placa")) && (ativo(t) || aberta)) r.add("advertencias", ticket(p, t));
        }
        return r;
    }

    /** The server's clock (JSON). */
    public static Map<String, Object> parking_server_time(Pedido p) {
        ZonedDateTime agora = ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        return m("date", agora.toLocalDate().toString(), "datetime", agora.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                "time", agora.toLocalTime().toString(), "timezone", agora.getZone().getId());
    }

    /** Frees the box: ends the plate's active parkings in the city now (JSON, where the city allows it). */
    public static List<Map<String, Object>> parking_checkout_box(Pedido p) {
        Map<String, Object> conta = p.conta();
        Map<String, Object> e = empresa(p.i("empresa"));
        if (inteiro(e, "permiteCheckoutVaga") != 1) throw new Falha("APP.80", "Liberação de vaga indisponível nesta cidade.");
        List<Map<String, Object>> liberados = new ArrayList<>();
        for (Map<String, Object> t : lista("tickets")) {
            if (ativo(t) && daConta(t, conta) && Contas.placa(p.s("placa")).equals(t.get("placa"))
                    && inteiro(t, "codigoEmpresa") == p.i("empresa")
                    && (p.i("estacionamento") <= 0 || inteiro(t, "codigoEstacionamento") == p.i("estacionamento"))) {
                t.put("horaSaida", agora());
                t.put("status", "f");
                Map<String, Object> a = area(e, inteiro(t, "codigoArea"));
                String box = str(t, "descricaoBox");
                liberados.add(m("box", box != null && box.matches("\\d+") ? Integer.valueOf(box) : null,
                        "horaChegada", t.get("horaChegada"), "horaSaida", t.get("horaSaida"), "valorUnitario", t.get("valor"),
                        "nroTicket", t.get("nroTicket"), "codigoEstacionamento", inteiro(t, "codigoEstacionamento"),
                        "codigoArea", inteiro(t, "codigoArea"), "descArea", a.get("descricao"), "descricaoBox", box,
                        "status", "f", "placa", t.get("placa"), "obs", "Vaga liberada"));
            }
        }
        if (liberados.isEmpty()) throw new Falha("APP.81", "Nenhum estacionamento ativo desta placa.");
        return liberados;
    }
}
