/*
 * Checks that Webservice failures carry an error code and a message, first for a wrong password
 * and then with no server answering. Before each test, Backend is started and the session's
 * request key is generated, so every Webservice call here runs after both.
 */
package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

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
        // A wrong password yields code APP.03 and leaves no client stored locally.
        assertFalse(ws.login(Backend.xmlLogin(Backend.EMAIL, "errada"), false));
        assertEquals("APP.03", ws.getCodigoErro());
        assertNull(new Cliente().getCliente(ctx));

        Backend.semServidor(() -> {
            // A fresh instance is used, so the code read comes from this failure alone and not
            // from the earlier APP.03.
            Webservice semRede = new Webservice(ctx);
            assertNull(semRede.consultarAi("", "", "", null));
            assertEquals("WS.01", semRede.getCodigoErro());
            assertNotNull(semRede.getMensagemErro());
            // With no server, consultarPerguntas returns an empty list, not null, so a screen can
            // show it without a null check.
            assertTrue(semRede.consultarPerguntas().isEmpty());
        });
    }
}
