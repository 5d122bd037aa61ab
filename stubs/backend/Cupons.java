// Stand-in for the app's backend server: coupons, from campaigns or a friend's referral code.
// tipoBonus 1 is a percentage of the purchase, any other an amount (as the app's CupomAdapter shows it).
package backend;

import java.time.LocalDateTime;
import java.util.Map;

import static backend.Backend.Falha;
import static backend.Backend.Resposta;
import static backend.Backend.achar;
import static backend.Backend.agora;
import static backend.Backend.estado;
import static backend.Backend.lista;
import static backend.Backend.m;
import static backend.Backend.mapa;
import static backend.Backend.proximo;
import static backend.Backend.str;
import static backend.Backend.vazio;

public final class Cupons {

    private Cupons() {
    }

    static boolean disponivel(Map<String, Object> cupom) {
        return vazio(str(cupom, "dataUtilizacao")) && str(cupom, "dataValidade").compareTo(agora()) > 0;
    }

    public static Resposta listarCupons(Pedido p) {
        return new Resposta().add("cupons", lista(p.conta(), "cupons"));
    }

    /** A campaign coupon's code, or another client's code (referral: bonus for both at the first purchase). */
    public static Resposta salvarCupom(Pedido p) {
        Map<String, Object> conta = p.conta();
        String codigo = p.s("codigoCupom") == null ? "" : p.s("codigoCupom").toUpperCase();
        if (achar(lista(conta, "cupons"), "codigo", codigo) != null) throw new Falha("CUP.03", "Cupom já cadastrado.");
        Map<String, Object> cupom;
        Map<String, Object> campanhaCupom = achar(lista("cupons"), "codigo", codigo);
        Map<String, Object> amigo = achar(lista("contas"), "codigo", codigo);
        if (campanhaCupom != null) {
            if (str(campanhaCupom, "dataValidade").compareTo(agora()) < 0) throw new Falha("CUP.02", "Cupom expirado.");
            cupom = m();
            cupom.putAll(campanhaCupom);
        } else if (amigo != null) {
            if (amigo == conta) throw new Falha("CUP.04", "Você não pode usar o seu próprio código.");
            Map<String, Object> campanha = mapa(estado, "campanha");
            cupom = m("codigo", codigo, "tipoBonus", 2, "bonus", campanha.get("bonusConvidado"),
                    "dataValidade", LocalDateTime.now().plusDays(30).format(Backend.DATA_HORA), "nomeCampanha", campanha.get("descricao"),
                    "regras", campanha.get("regras"), "termosDeUso", campanha.get("termosDeUso"), "_emitente", amigo.get("codigoCliente"));
        } else {
            throw new Falha("CUP.01", "Cupom inválido.");
        }
        cupom.put("id", proximo());
        lista(conta, "cupons").add(cupom);
        return new Resposta().add("cupons", cupom);
    }
}
