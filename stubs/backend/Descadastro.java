// Stand-in for the app's backend server: account removal requests of the descadastro library
// (JSON; one request per account).
package backend;

import java.util.List;
import java.util.Map;

import static backend.Backend.Falha;
import static backend.Backend.agora;
import static backend.Backend.m;
import static backend.Backend.proximo;
import static backend.Backend.vazio;

public final class Descadastro {

    private Descadastro() {
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> descadastro_listar(Pedido p) {
        Map<String, Object> pedido = (Map<String, Object>) p.conta().get("descadastro");
        return pedido == null ? List.of() : List.of(pedido);
    }

    /** {descadastro: {email, telefone}}. */
    public static List<Map<String, Object>> descadastro_criar(Pedido p) {
        Map<String, Object> conta = p.conta();
        if (conta.get("descadastro") != null) throw new Falha("DES.01", "Já existe uma solicitação de descadastro para esta conta.");
        Map<String, Object> dados = p.objeto("descadastro");
        String email = dados.get("email") == null ? "" : dados.get("email").toString().trim();
        String telefone = Contas.digitos(dados.get("telefone") == null ? null : dados.get("telefone").toString());
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Falha("DES.02", "E-mail inválido.");
        if (telefone.length() < 10 || vazio(telefone)) throw new Falha("DES.03", "Telefone inválido.");
        Map<String, Object> pedido = m("id", proximo(), "email", email, "telefone", dados.get("telefone"), "status", "Em análise",
                "dataSolicitacao", agora());
        conta.put("descadastro", pedido);
        return List.of(pedido);
    }
}
