/*
 * Drives the account-removal library through its public services and its form, after a real login
 * against the local Backend. Each test starts from iniciar, which logs in and passes the session's
 * values to init. chamar turns the callback API into a blocking call. abrirForm opens the form
 * from the intent the services start, then waits out the form's server check. The tests cover the
 * form's screens, survival of recreation, the list and create answers, and the field checks made
 * before a removal request.
 */
package br.com.midalix.descadastrolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.minenor.app.Backend;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import br.com.midalix.descadastrolibrary.activities.DescadastroFormActivity;
import br.com.midalix.descadastrolibrary.callbacks.ListarSolicitacoesCallback;
import br.com.midalix.descadastrolibrary.entities.Descadastro;
import br.com.midalix.descadastrolibrary.entities.Error;

/** The library's API as a caller app uses it, against the backend stand-in, with a logged-in session. */
@RunWith(RobolectricTestRunner.class)
public class DescadastroTest {
    /**
     * Host activity for the services; activities they start are read back through shadowOf(app).
     */
    private Activity app;

    @Before
    public void iniciar() {
        // Backend.iniciar runs first, and login must succeed before the session's client is read.
        Backend.iniciar();
        app = Robolectric.setupActivity(Activity.class);
        Sessao sessao = Sessao.shared(app);
        assertTrue(new Webservice(app).login(Backend.xmlLogin(Backend.EMAIL, Backend.SENHA), false));
        Cliente cliente = sessao.getCliente();
        DescadastroServices.getInstance().init(app.getString(com.minenor.app.R.string.url_webservice),
                sessao.getCodigoDispositivo(), sessao.getChave(), cliente.getEmail(), cliente.getToken());
    }

    /** Calls the API and waits for its answer: the list, or the Error. */
    private Object chamar(Descadastro novo) {
        // Only the first answer is returned. A null Error is stored as the string "null", so the
        // wait still ends and the result is never empty.
        List<Object> resposta = new ArrayList<>();
        ListarSolicitacoesCallback cb = new ListarSolicitacoesCallback() {
            @Override
            public void onSuccess(ArrayList<Descadastro> list) { resposta.add(list); }

            @Override
            public void onError(Error error) { resposta.add(error == null ? "null" : error); }
        };
        // A null novo means list; any other value creates that request.
        if (novo == null) DescadastroServices.getInstance().listarSolicitacao(app, cb);
        else DescadastroServices.getInstance().criarSolicitacao(app, novo, cb);
        Backend.esperar(() -> !resposta.isEmpty());
        return resposta.get(0);
    }

    private DescadastroFormActivity abrirForm() {
        DescadastroServices.getInstance().showDescadastroForm(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DescadastroFormActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the full create, start and resume cycle. The "Verificando dados" dialog must
        // be showing right after it, and the form is returned only once that dialog closes.
        DescadastroFormActivity form = Robolectric.buildActivity(DescadastroFormActivity.class, intent).setup().get();
        assertEquals("Verificando dados", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Backend.esperar(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return form;
    }

    private static boolean visivel(Activity a, int id) {
        // INVISIBLE and GONE both count as not visible.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** J59: init + showDescadastroForm opens the form, which asks the server and shows the form. */
    @Test
    public void abreOFormulario() {
        DescadastroFormActivity form = abrirForm();
        assertTrue(visivel(form, R.id.editTextCelularContatoDescadastro));
        assertTrue(!visivel(form, R.id.txtDescadastroSolicitado));
    }

    /** J59 recreated (a rotation) while the server has not answered: the old screen's dialog closes with it. */
    @Test
    public void recriadoEnquantoVerifica() {
        Backend.semServidor(() -> {
            // The socket takes port 8089 but never reads or writes, so the form's check gets no
            // answer and its dialog is still open when recreate runs. A failure to bind becomes an
            // AssertionError.
            try (ServerSocket mudo = new ServerSocket(8089)) {
                DescadastroServices.getInstance().showDescadastroForm(app);
                ActivityController<DescadastroFormActivity> form = Robolectric.buildActivity(DescadastroFormActivity.class,
                        shadowOf(app).getNextStartedActivity()).setup();
                AlertDialog verificando = ShadowAlertDialog.getLatestAlertDialog();
                form.recreate();
                assertFalse(verificando.isShowing());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** J60: list, create, list again; a second request and a dead server come back as an Error. */
    @Test
    @SuppressWarnings("unchecked")
    public void criaEListaSolicitacoes() {
        // Order on a fresh account: the list is empty; create returns the list holding the new
        // request; a second list has size 1; creating the same request again yields Error DES.01.
        assertTrue(((List<Descadastro>) chamar(null)).isEmpty());
        Descadastro novo = new Descadastro();
        novo.setEmail("contato@minenor.test");
        novo.setTelefone("(11) 9 1234-5678");
        assertEquals("contato@minenor.test", ((List<Descadastro>) chamar(novo)).get(0).getEmail());
        List<Descadastro> lista = (List<Descadastro>) chamar(null);
        assertEquals(1, lista.size());
        assertEquals("(11) 9 1234-5678", lista.get(0).getTelefone());
        assertEquals("DES.01", ((Error) chamar(novo)).getCodigo());

        Backend.semServidor(() -> {
            // With no server, the list call ends in Error WS.01 with a description.
            Error erro = (Error) chamar(null);
            assertEquals("WS.01", erro.getCodigo());
            assertNotNull(erro.getDescricao());
        });
    }

    private static void confirmarECheckar(DescadastroFormActivity form, String titulo) {
        // Clicks confirm, then reads the title of the most recently created dialog.
        form.findViewById(R.id.btnConfirmarDescadastro).performClick();
        assertEquals(titulo, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** J61: phone and e-mail are checked, the confirmed request is sent, and reopening shows it was requested. */
    @Test
    @SuppressWarnings("unchecked")
    public void solicitaARemocao() {
        DescadastroFormActivity form = abrirForm();
        EditText celular = form.findViewById(R.id.editTextCelularContatoDescadastro);
        EditText email = form.findViewById(R.id.editTextEmailContatoDescadastro);
        confirmarECheckar(form, "Celular inválido");
        // Seven digits fail. Eleven digits pass, and the field shows them as (11) 9 1234-5678.
        celular.setText("1191234");
        confirmarECheckar(form, "Celular inválido");
        celular.setText("11912345678");
        assertEquals("(11) 9 1234-5678", celular.getText().toString());
        // An empty e-mail is reported as incompleto, and an address with no part after its domain
        // name as inválido; a full address reaches the confirmation dialog.
        confirmarECheckar(form, "E-mail incompleto");
        email.setText("ana@minenor");
        confirmarECheckar(form, "E-mail inválido");
        email.setText("ana@minenor.test");
        confirmarECheckar(form, "Remover sua conta?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the form swaps its fields for the requested text, and the
        // server's list holds the formatted phone number.
        Backend.esperar(() -> visivel(form, R.id.txtDescadastroSolicitado));
        assertTrue(!visivel(form, R.id.editTextCelularContatoDescadastro));
        assertEquals("(11) 9 1234-5678", ((List<Descadastro>) chamar(null)).get(0).getTelefone());

        // A reopened form shows the request as already made and hides the button row.
        DescadastroFormActivity outro = abrirForm();
        assertTrue(visivel(outro, R.id.txtDescadastroSolicitado));
        assertTrue(!visivel(outro, R.id.linearLayoutDescadastroBtns));
    }
}
