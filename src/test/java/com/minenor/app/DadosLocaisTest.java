/*
 * Checks two layers under the screens: Webservice.lerXml turning replies into Xml objects, and the
 * local database the models save to and read from. The first test feeds an error reply and a mixed
 * reply. It shows that absent sections stay null, repeated elements become lists and nested
 * elements become objects. The second test upgrades the database and saves two tickets through
 * valida. It then saves one again with a new exit time and reads both back, with their company and
 * vehicle resolved.
 */
package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.minenor.app.classes.Alerta;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Xml;
import com.minenor.app.utils.DatabaseHelper;
import com.minenor.app.utils.Webservice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Replies read through Xml, and the SQLite rules the models rest on. */
@RunWith(RobolectricTestRunner.class)
public class DadosLocaisTest {

    /**
     * The company element is reused, and put twice into one reply to show that repeated elements
     * give a list of two.
     */
    private static final String EMPRESA = "<empresa><codigoEmpresa>1</codigoEmpresa><apelido>Vila</apelido><saldo>5</saldo></empresa>";

    /**
     * The code fills both codigoEstacionamento and nroTicket. The reply also carries elements the
     * models may not map (db, campoNovo), and the tests expect parsing to go on regardless.
     */
    private static String ticket(int codigo, String saida) {
        return "<advertencias><codigoEstacionamento>" + codigo + "</codigoEstacionamento><nroTicket>" + codigo + "</nroTicket>"
                + EMPRESA + "<veiculo><id>7</id><placa>ABC1D23</placa></veiculo><area><codigoArea>11</codigoArea></area>"
                + "<horaChegada>2020-01-01 10:00:00</horaChegada><horaSaida>" + saida + "</horaSaida><valorUnitario>3</valorUnitario>"
                + "<tipoAdvertencia>0</tipoAdvertencia><db>nunca</db><campoNovo>x</campoNovo></advertencias>";
    }

    @Test
    public void xmlLeErrosListasEObjetosUnicos() {
        // An error-only reply fills erros, while sections that are not present, such as vehicles,
        // come back null.
        Xml erro = Webservice.lerXml("<xml><erros><codigo>APP.54</codigo><mensagem>Saldo insuficiente.</mensagem></erros></xml>");
        assertEquals("APP.54", erro.getErros().get(0).getCodigo());
        assertNull(erro.getVeiculos());

        // One reply holds companies, a ticket, transactions with nested items, help entries and
        // nested configuration questions, so each kind of nesting is read in a single parse.
        Xml xml = Webservice.lerXml("<xml>" + EMPRESA + EMPRESA + ticket(1, "2099-01-01 10:00:00")
                + "<movimentacoes><id>3</id><empresa>1</empresa><itens><item><placa>ABC1D23</placa><valor>3</valor></item></itens></movimentacoes>"
                + "<informacoesAdicionais><ajudas><ajuda><pergunta>P?</pergunta><resposta>R.</resposta></ajuda></ajudas></informacoesAdicionais>"
                + "<configuracoes><perguntas><pergunta><idPergunta>1</idPergunta><sugestoes><sugestao><idSugestao>2</idSugestao></sugestao></sugestoes></pergunta></perguntas></configuracoes>"
                + "</xml>");
        assertEquals(2, xml.getEmpresas().size());
        assertEquals("ABC1D23", xml.getEstacionamentos().get(0).getVeiculo().getPlaca());
        assertEquals("ABC1D23", xml.getMovimentacoes().get(0).getItens().get(0).getPlaca());
        assertEquals("R.", xml.getInformacoesAdicionais().getAjudas().get(0).getResposta());
        assertEquals(2, (int) xml.getConfiguracoes().get(0).getPerguntas().get(0).getSugestoes().get(0).getIdSugestao());
    }

    @Test
    public void ajudantesAninhadosESalvarUmTicketNaoMexeNoutro() {
        Context ctx = RuntimeEnvironment.getApplication();
        // After the upgrade, the alerts table holds three rows.
        DatabaseHelper.getHelper(ctx).upgrade();
        assertEquals(3, new Alerta(ctx).getAlertas().size());

        Xml xml = Webservice.lerXml("<xml>" + ticket(1, "2099-01-01 10:00:00") + ticket(2, "2099-01-01 11:00:00") + "</xml>");
        DatabaseHelper db = DatabaseHelper.getHelper(ctx);
        // Vehicle 7 and company 1 are inserted so that the ids named in the ticket XML exist
        // locally. The read-back below finds them through these rows.
        db.execSQL("INSERT INTO veiculos (id, placa, cliente) VALUES (7, 'ABC1D23', 1)");
        db.execSQL("INSERT INTO empresa (codigoEmpresa, apelido) VALUES (1, 'Vila')");
        db.close();
        // Both parsed tickets are saved; they differ only in code and exit time.
        for (Estacionamento e : xml.getEstacionamentos()) e.valida(ctx);

        Estacionamento primeiro = xml.getEstacionamentos().get(0);
        // Only the first ticket changes; saving it again must leave the second's exit time at
        // 11:00.
        primeiro.setHoraSaida("2099-01-01 12:00:00");
        primeiro.valida(ctx);

        // Every row is read with empresa, veiculo and area looked up inside the open cursor.
        List<Estacionamento> salvos = new Estacionamento().getEstacionamentos(ctx, 1);
        // Two rows, not three: saving ticket 1 again replaced its row instead of adding one.
        assertEquals(2, salvos.size());
        assertEquals("2099-01-01 12:00:00", salvos.get(0).getHoraSaida());
        assertEquals("2099-01-01 11:00:00", salvos.get(1).getHoraSaida());
        assertNotNull(salvos.get(1).getVeiculo());
        assertEquals("Vila", salvos.get(1).getEmpresa().getApelido());
    }
}
