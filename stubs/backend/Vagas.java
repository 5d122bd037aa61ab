// Stand-in for the app's backend server: free spaces (boxes no active ticket holds), points of
// sale and parking meters of a city, for the map, and a plain placeholder icon for each meter.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.Falha;
import static backend.Backend.Resposta;
import static backend.Backend.achar;
import static backend.Backend.inteiro;
import static backend.Backend.lista;
import static backend.Backend.m;
import static backend.Backend.num;

public final class Vagas {

    private Vagas() {
    }

    /** Area 0 = every area of the city; nearest first when the position (not 0,0) is known. */
    public static Resposta consultaVagas(Pedido p) {
        Map<String, Object> e = Estacionamentos.empresa(p.i("codigoEmpresa"));
        List<Map<String, Object>> livres = new ArrayList<>();
        for (Map<String, Object> box : lista("boxes")) {
            int area = inteiro(box, "codigoArea");
            if (Estacionamentos.area(e, area) == null || (p.i("codigoArea") != 0 && area != p.i("codigoArea"))) continue;
            boolean ocupado = false;
            for (Map<String, Object> t : lista("tickets")) {
                ocupado |= Estacionamentos.ativo(t) && inteiro(t, "codigoArea") == area && box.get("descricao").equals(t.get("descricaoBox"));
            }
            if (!ocupado) livres.add(box);
        }
        double lat = p.d("latitude");
        double lng = p.d("longitude");
        if (lat != 0 || lng != 0) {
            livres.sort(Comparator.comparingDouble(b -> Math.hypot(num(b, "latitude") - lat, num(b, "longitude") - lng)));
        }
        Resposta r = new Resposta();
        for (Map<String, Object> box : livres) {
            r.add("boxes", m("descricao", box.get("descricao"), "latitude", box.get("latitude"), "longitude", box.get("longitude")));
        }
        for (Map<String, Object> l : lista("lojistas")) if (inteiro(l, "codigoEmpresa") == inteiro(e, "codigoEmpresa")) r.add("lojistas", l);
        for (Map<String, Object> pa : lista("parquimetros")) {
            if (inteiro(pa, "codigoEmpresa") == inteiro(e, "codigoEmpresa")) r.add("parquimetros", pa);
        }
        return r;
    }

    /** The map icon of meter PA<nro> (GET ?nro=01): the placeholder backend/iconeParquimetro.png, one solid orange circle. */
    public static byte[] ws_iconeParquimetro_php(Pedido p) throws IOException {
        if (achar(lista("parquimetros"), "descricao", "PA" + p.s("nro")) == null) throw new Falha("WS.404", "Parquímetro desconhecido.", 404);
        try (InputStream icone = Vagas.class.getResourceAsStream("/backend/iconeParquimetro.png")) {
            return icone.readAllBytes();
        }
    }
}
