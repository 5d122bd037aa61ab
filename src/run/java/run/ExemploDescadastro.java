/*
 * Runs the account-removal services end to end. It logs a seed account in and passes the session's
 * device code, key, e-mail and token to init. It then creates a removal request, lists the
 * requests, opens the form and saves a screenshot. Each service call reports through the shared
 * callback, which prints the result and raises a flag that esperar waits on before the next call
 * starts.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import br.com.midalix.descadastrolibrary.DescadastroServices;
import br.com.midalix.descadastrolibrary.activities.DescadastroFormActivity;
import br.com.midalix.descadastrolibrary.callbacks.ListarSolicitacoesCallback;
import br.com.midalix.descadastrolibrary.entities.Descadastro;
import br.com.midalix.descadastrolibrary.entities.Error;

/**
 * Example of the account-removal library as a caller app uses it, against the backend stand-in:
 * a logged-in session (the seed account), init, criarSolicitacao, listarSolicitacao, then the form.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExemploDescadastro {
    /**
     * Both callback branches set this flag, and esperar clears it with getAndSet, so each wait
     * consumes exactly one answer.
     */
    private final AtomicBoolean respondeu = new AtomicBoolean();

    private final ListarSolicitacoesCallback imprimir = new ListarSolicitacoesCallback() {
        @Override
        public void onSuccess(ArrayList<Descadastro> list) {
            for (Descadastro d : list) {
                System.out.println("solicitação: " + d.getEmail() + " " + d.getTelefone() + " - " + d.getStatus() + " em " + d.getDataSolicitacao());
            }
            respondeu.set(true);
        }

        @Override
        public void onError(Error error) {
            System.out.println("erro " + error.getCodigo() + ": " + error.getDescricao());
            respondeu.set(true);
        }
    };

    /**
     * Each pass idles the main looper so that answers posted to it are delivered, then sleeps 20
     * ms; there is no time limit, so the method returns only after a callback has run.
     */
    private void esperar() throws InterruptedException {
        while (!respondeu.getAndSet(false)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void exemplo() throws Exception {
        Backend.start(8089);
        Activity app = Robolectric.setupActivity(Activity.class);
        new Webservice(app).login("<xml><clientes><cliente><email>ana@minenor.test</email><senha>senha123</senha></cliente></clientes></xml>", false);
        Sessao sessao = Sessao.shared(app);
        Cliente cliente = sessao.getCliente();

        DescadastroServices servicos = DescadastroServices.getInstance();
        // init reads the session only after login has filled it, so these two steps must run in
        // this order.
        servicos.init(app.getString(R.string.url_webservice), sessao.getCodigoDispositivo(), sessao.getChave(), cliente.getEmail(), cliente.getToken());

        Descadastro novo = new Descadastro();
        novo.setEmail("ana@minenor.test");
        novo.setTelefone("(11) 9 1234-5678");
        System.out.println("criarSolicitacao:");
        servicos.criarSolicitacao(app, novo, imprimir);
        esperar();
        System.out.println("listarSolicitacao:");
        servicos.listarSolicitacao(app, imprimir);
        esperar();

        servicos.showDescadastroForm(app);
        // The started activity does not run by itself, so the form is built from the captured
        // intent.
        DescadastroFormActivity form = Robolectric.buildActivity(DescadastroFormActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls up to 500 times at 20 ms each (about 10 s) for the already-requested text; after
        // that, the screenshot is taken of the form as it stands.
        for (int i = 0; i < 500 && form.findViewById(br.com.midalix.descadastrolibrary.R.id.txtDescadastroSolicitado).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Screen.show(form, "descadastro.png");
    }
}
