// Stand-in for the app's backend server: FAQ, the cities' information pages and the referral
// link's page.
package backend;

import java.util.Map;

import static backend.Backend.Pagina;
import static backend.Backend.Resposta;
import static backend.Backend.escapar;
import static backend.Backend.lista;
import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.str;

public final class Informacoes {

    private Informacoes() {
    }

    public static Resposta consultarPerguntas(Pedido p) {
        return new Resposta().add("informacoesAdicionais", m("ajudas", lista("ajudas")));
    }

    /** The city's page (GET ?cidade=): areas and prices. */
    public static Pagina informacoes(Pedido p) {
        Map<String, Object> e = Estacionamentos.empresa(p.i("cidade"));
        StringBuilder corpo = new StringBuilder("<p>").append(escapar(str(e, "mensagem"))).append("</p><ul>");
        for (Map<String, Object> a : lista(e, "areas")) corpo.append("<li>").append(escapar(str(a, "descricao"))).append("</li>");
        corpo.append("</ul><table>");
        for (Map<String, Object> t : lista(e, "tabelas")) {
            Map<String, Object> tipo = Backend.achar(lista("tiposVeiculo"), "codigoTipoVeiculo", t.get("tipoVeiculo"));
            corpo.append("<tr><td>").append(str(tipo, "descricao")).append("</td><td>").append(escapar(str(t, "descricao")))
                    .append("</td><td>R$ ").append(String.format("%.2f", num(t, "valor"))).append("</td></tr>");
        }
        return new Pagina(str(e, "nome"), corpo.append("</table>").toString());
    }

    /** Where a shared referral link leads (GET ?codigo=). */
    public static Pagina convite(Pedido p) {
        return new Pagina("Convite", "<p>Instale o app e cadastre o cupom <b>" + escapar(String.valueOf(p.s("codigo"))) + "</b>.</p>");
    }
}
