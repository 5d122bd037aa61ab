package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.minenor.app.classes.Area;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Movimentacao;
import com.minenor.app.classes.Tabela;
import com.minenor.app.classes.TipoVeiculo;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Webservice rules the screens rest on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {
    private Context ctx;

    @Before
    public void iniciar() {
        Backend.iniciar();
        ctx = RuntimeEnvironment.getApplication();
        Sessao.shared(ctx).geraChaveRequest();
    }

    @Test
    public void falhaSempreTemCodigoEMensagem() {
        Webservice ws = new Webservice(ctx);
        assertFalse(ws.login(Backend.xmlLogin(Backend.EMAIL, "errada"), false));
        assertEquals("APP.03", ws.getCodigoErro());
        assertNull(new Cliente().getCliente(ctx));

        Backend.semServidor(() -> {
            Webservice semRede = new Webservice(ctx);
            assertNull(semRede.consultarAi("", "", "", null));
            assertEquals("WS.01", semRede.getCodigoErro());
            assertNotNull(semRede.getMensagemErro());
            assertTrue(semRede.consultarPerguntas().isEmpty());
        });
    }

    @Test
    public void loginGuardaSessaoEEstacionarDebitaEGuardaOTicket() throws Exception {
        Webservice ws = new Webservice(ctx);
        assertTrue(ws.login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        Cliente cliente = new Cliente().getCliente(ctx);
        assertEquals("52998224725", cliente.getCpfCnpj());
        assertEquals("2", cliente.getPreferencia("quantidadesAi", ctx));
        Empresa empresa = Sessao.shared(ctx).getEmpresa();
        assertEquals(50.0, empresa.getSaldo(), 0.001);
        assertFalse(Sessao.shared(ctx).perguntas.isEmpty());

        Veiculo veiculo = new Veiculo().getVeiculoByPlaca(ctx, cliente.getPreferencia("veiculo", ctx));
        Area area = new Area().getAreasByEmpresa(ctx, empresa.getCodigoEmpresa()).get(1);
        TipoVeiculo carro = new TipoVeiculo().getTipoVeiculoByDescricao("CARRO", ctx);
        List<Tabela> tabelas = new Tabela().getTabelas(ctx, carro.getCodigoTipoVeiculo(), area.getCodigoArea());
        assertEquals(3, tabelas.size());
        assertEquals(1, new Tabela().getTabelas(ctx, 2, area.getCodigoArea()).size());

        Estacionamento ticket = ws.estacionar(area, carro, veiculo, tabelas.get(1), "", null);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(ticket);
        assertEquals(3.0, ticket.getValor(), 0.001);
        assertEquals(3600, com.minenor.app.utils.Utils.obterDiferencaDeHoras(ticket.getHoraChegada(), ticket.getHoraSaida()));
        assertEquals(1, new Estacionamento().getEstacionamentosAtivosEmpresaVeiculoArea(ctx, empresa.getCodigoEmpresa(), veiculo.getId(), area.getCodigoArea()).size());

        List<Movimentacao> extrato = ws.extrato("", "");
        assertEquals("ESTACIONAMENTO", extrato.get(0).getDescricao());
        assertEquals(47.0, extrato.get(0).getSaldoAtualizado(), 0.001);
        assertEquals(1, ws.consultarTicketsByMovimentacao(extrato.get(0).getId(), extrato.get(0).getEmpresa()).size());

        assertNull(ws.estacionar(area, carro, veiculo, new Tabela() {{ setCodigoTabela(9999); }}, "", null));
        assertEquals("APP.50", ws.getCodigoErro());

        backend.Backend.reset();
        Webservice expirado = new Webservice(ctx);
        assertFalse(expirado.listarVeiculos());
        assertEquals("APP.34", expirado.getCodigoErro());
    }
}
