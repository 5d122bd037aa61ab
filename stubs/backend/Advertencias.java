// Stand-in for the app's backend server: warnings (TPU/AI) left on a plate without a ticket,
// listed for the account's plates and paid from the balance.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.Falha;
import static backend.Backend.Resposta;
import static backend.Backend.achar;
import static backend.Backend.agora;
import static backend.Backend.centavos;
import static backend.Backend.inteiro;
import static backend.Backend.lista;
import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.str;
import static backend.Backend.vazio;

public final class Advertencias {

    private Advertencias() {
    }

    /** Unpaid warnings on the account's plates. */
    static List<Map<String, Object>> abertas(Map<String, Object> conta) {
        List<Map<String, Object>> abertas = new ArrayList<>();
        for (Map<String, Object> t : lista("tickets")) {
            if (inteiro(t, "tipoAdvertencia") > 0 && "a".equals(t.get("status"))
                    && achar(lista(conta, "veiculos"), "placa", t.get("placa")) != null) {
                abertas.add(t);
            }
        }
        return abertas;
    }

    /** Filters: period of arrival (either bound may be ""), ticket, plate ("" or absent = all). */
    public static Resposta consultarAi(Pedido p) {
        Map<String, Object> conta = p.conta();
        Resposta r = new Resposta();
        for (Map<String, Object> t : abertas(conta)) {
            String chegada = str(t, "horaChegada");
            if ((vazio(p.s("dataInicial")) || chegada.compareTo(p.s("dataInicial")) >= 0)
                    && (vazio(p.s("dataFinal")) || chegada.compareTo(p.s("dataFinal")) <= 0)
                    && (vazio(p.s("nroTicket")) || p.s("nroTicket").equals(t.get("nroTicket")))
                    && (vazio(p.s("placa")) || Contas.placa(p.s("placa")).equals(t.get("placa")))) {
                r.add("advertencias", Estacionamentos.ticket(p, t));
            }
        }
        return r.add("quantidadesAi", m("quantidade", abertas(conta).size()));
    }

    /** Pays the listed warnings (<ai><ticket/><placa/>) at the server's values, each city from its balance. */
    public static Resposta quitarAi(Pedido p) {
        Map<String, Object> conta = p.conta();
        List<Map<String, Object>> pagas = new ArrayList<>();
        Map<Integer, Double> porEmpresa = new LinkedHashMap<>();
        for (Map<String, Object> ai : p.xml("ai")) {
            Map<String, Object> t = null;
            for (Map<String, Object> aberta : abertas(conta)) {
                if (aberta.get("nroTicket").equals(ai.get("ticket")) && aberta.get("placa").equals(Contas.placa(str(ai, "placa")))) t = aberta;
            }
            if (t == null || pagas.contains(t)) throw new Falha("APP.60", "Advertência " + ai.get("ticket") + " não encontrada ou já quitada.");
            pagas.add(t);
            porEmpresa.merge(inteiro(t, "codigoEmpresa"), num(t, "valor"), Double::sum);
        }
        if (pagas.isEmpty()) throw new Falha("APP.62", "Nenhuma advertência informada.");
        for (Map.Entry<Integer, Double> total : porEmpresa.entrySet()) {
            if (Financeiro.saldo(conta, total.getKey()) < centavos(total.getValue())) throw new Falha("APP.54", "Saldo insuficiente.");
        }
        Resposta r = new Resposta();
        for (int empresa : porEmpresa.keySet()) {
            List<Map<String, Object>> itens = new ArrayList<>();
            List<Object> tickets = new ArrayList<>();
            for (Map<String, Object> t : pagas) {
                if (inteiro(t, "codigoEmpresa") != empresa) continue;
                t.put("status", "q");
                t.put("horaPagamento", agora());
                t.put("codigoCliente", conta.get("codigoCliente"));
                itens.add(m("placa", t.get("placa"), "valor", t.get("valor"), "descricao", "Ticket " + t.get("nroTicket")));
                tickets.add(t.get("codigoEstacionamento"));
                r.add("multas", m("codigoMulta", inteiro(t, "codigoEstacionamento"), "dataMulta", t.get("horaChegada"),
                        "dataRegistro", t.get("horaPagamento"), "placa", t.get("placa"), "ticket", t.get("nroTicket"),
                        "valorMulta", t.get("valor"), "cpfCnpj", conta.get("cpfCnpj")));
            }
            Financeiro.movimento(conta, empresa, "QUITACAO AI", -porEmpresa.get(empresa), itens, tickets);
        }
        return r.add("quantidadesAi", m("quantidade", abertas(conta).size()));
    }
}
