/*
 * Screen that first asks the server, through the DescadastroServices singleton, whether a
 * Descadastro request already exists, then shows either a form for mobile number and e-mail or a
 * status message. All these views start hidden, and toggleForm later reveals one of the two groups
 * depending on whether the returned list has items. Confirming runs hideKeyboard, validaForm and a
 * yes/no dialog, then sends the request, and the response list drives toggleForm the same way. A
 * ProgressDialog held in pDialog covers each server call, and each callback stops early if the
 * activity was destroyed before the answer arrived.
 */
package br.com.midalix.descadastrolibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.descadastrolibrary.DescadastroServices;
import br.com.midalix.descadastrolibrary.R;
import br.com.midalix.descadastrolibrary.callbacks.ListarSolicitacoesCallback;
import br.com.midalix.descadastrolibrary.entities.Descadastro;
import br.com.midalix.descadastrolibrary.entities.Error;
import br.com.midalix.descadastrolibrary.utils.Utils;

import java.util.ArrayList;

public class DescadastroFormActivity extends AppCompatActivity {
    //region UI
    private ImageView imgClose;
    private Button btnCancelar;
    private Button btnConfirmar;

    private TextView txtIntro;
    private TextView txtSolicitado;
    private ImageView imgTrash;

    private EditText editCelular;
    private EditText editEmail;

    private TextView lbCelular;
    private TextView lbEmail;

    private LinearLayout linearLayoutDescadastroBtns;
    //endregion

    //region Loading
    private ProgressDialog pDialog;
    //endregion

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initUI, because findViewById returns null until a
        // content view exists.
        setContentView(R.layout.activity_descadastro_form);

        getWindow().setStatusBarColor(Color.parseColor("#FF3C30"));

        initUI();
        initClickListeners();

        // Runs after initUI and initClickListeners because its callbacks call toggleForm, which
        // uses the views those methods set up.
        verifyPreviousSubmit();
    }

    @Override
    protected void onDestroy() {
        // A request still running answers a screen that is gone: its dialog closes with it.
        hideProgressBar();
        super.onDestroy();
    }
    //endregion

    //region UI Methods
    private void initUI() {
        imgClose = findViewById(R.id.iv_descadastro_header_voltar);
        btnCancelar = findViewById(R.id.btnCancelarDescadastro);
        btnConfirmar = findViewById(R.id.btnConfirmarDescadastro);

        txtIntro = findViewById(R.id.txtDescastroIntro);
        txtSolicitado = findViewById(R.id.txtDescadastroSolicitado);
        imgTrash = findViewById(R.id.imgDescadastroTrashTimer);

        editCelular = findViewById(R.id.editTextCelularContatoDescadastro);
        editEmail = findViewById(R.id.editTextEmailContatoDescadastro);
        txtIntro = findViewById(R.id.txtDescastroIntro);
        lbCelular = findViewById(R.id.txtCelularDescadastro);
        lbEmail = findViewById(R.id.txtEmailDescadastro);
        linearLayoutDescadastroBtns = findViewById(R.id.linearLayoutDescadastroBtns);

        // Everything starts hidden, so neither the form nor the status shows until the server
        // answer decides which one appears.
        txtIntro.setVisibility(View.GONE);
        lbCelular.setVisibility(View.GONE);
        editCelular.setVisibility(View.GONE);
        lbEmail.setVisibility(View.GONE);
        editEmail.setVisibility(View.GONE);
        linearLayoutDescadastroBtns.setVisibility(View.GONE);
        imgTrash.setVisibility(View.GONE);
        txtSolicitado.setVisibility(View.GONE);

        // The pattern has 16 characters: "(##)", a space, "#", a space, "####", "-", "####". That
        // is the exact length validaForm requires of the number.
        editCelular.addTextChangedListener(Utils.MaskEditUtil.mask(editCelular, "(##) # ####-####"));
    }

    private void initClickListeners() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solicitar();
            }
        });
    }

    /**
     * Also used as the retry action of the error dialog, so each attempt opens a new progress
     * dialog before sending the request.
     */
    private void verifyPreviousSubmit() {
        showProgressBar();

        DescadastroServices.getInstance().listarSolicitacao(this, new ListarSolicitacoesCallback() {
            @Override
            public void onSuccess(ArrayList<Descadastro> list) {
                // The answer can arrive after the user has left, so views and dialogs of a
                // destroyed activity are not touched.
                if (isDestroyed()) return;
                hideProgressBar();
                // A non-empty list means a request already exists, so the form is hidden and the
                // status shown; a null or empty list shows the form.
                if (list != null && list.size() > 0) {
                    toggleForm(false);
                }
                else {
                    toggleForm(true);
                }
            }

            @Override
            public void onError(Error error) {
                if (isDestroyed()) return;
                hideProgressBar();
                new AlertDialog.Builder(DescadastroFormActivity.this)
                        .setTitle("Erro ao conectar")
                        .setMessage("Não foi possível buscar dados. Deseja tentar novamente?")
                        .setCancelable(true)
                        .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                verifyPreviousSubmit();
                            }
                        })
                        .show();
            }
        });
    }

    private void showProgressBar() {
        // The user cannot cancel it, so it stays until hideProgressBar runs. Each call overwrites
        // the previous pDialog reference, and only the latest dialog can be dismissed later.
        pDialog = ProgressDialog.show(DescadastroFormActivity.this, "Verificando dados", "Por favor, aguarde", true, false);
    }

    private void hideProgressBar() {
        // Does nothing when no dialog has been shown yet or it is already closed, so onDestroy can
        // call it at any point.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * true shows the form group and hides the status group; false does the reverse, setting the
     * six form views to GONE and imgTrash and txtSolicitado to VISIBLE.
     */
    private void toggleForm(boolean _canDescadastro) {
        int uiVisibilityForm = View.VISIBLE;
        int uiVisibilityStatus = View.GONE;
        if (!_canDescadastro) {
            uiVisibilityForm = View.GONE;
            uiVisibilityStatus = View.VISIBLE;
        }

        txtIntro.setVisibility(uiVisibilityForm);
        lbCelular.setVisibility(uiVisibilityForm);
        editCelular.setVisibility(uiVisibilityForm);
        lbEmail.setVisibility(uiVisibilityForm);
        editEmail.setVisibility(uiVisibilityForm);
        linearLayoutDescadastroBtns.setVisibility(uiVisibilityForm);

        imgTrash.setVisibility(uiVisibilityStatus);
        txtSolicitado.setVisibility(uiVisibilityStatus);
    }
    //endregion

    //region Private Methods
    private boolean validaForm() {
        // Checks run in order and stop at the first failure, so only one error is shown. A partly
        // typed number such as "(11) 9 8" is shorter than 16 and fails here.
        if (
                editCelular.getText() == null ||
                        editCelular.getText().toString().trim().length() != 16
        ) {
            Utils.getInstance().showErro(this, "Celular inválido", "Por favor, informe um número de celular válido");
            return false;
        }

        // Trimmed text of 2 characters or fewer gets the "incomplete" message, ahead of the
        // pattern check that would report "invalid".
        if (
                editEmail.getText() == null ||
                        editEmail.getText().toString().trim().length() <= 2
        ) {
            Utils.getInstance().showErro(this, "E-mail incompleto", "Por favor, informe um e-mail válido");
            return false;
        }

        // matches() requires the whole text to fit Android's e-mail pattern, not just part of it.
        if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
            Utils.getInstance().showErro(this, "E-mail inválido", "Por favor, informe um e-mail válido");
            return false;
        }

        return true;
    }

    private void solicitar() {
        // The keyboard is hidden first so it does not cover the error or confirmation dialog that
        // may follow.
        hideKeyboard();

        if (!validaForm()) {
            return;
        }

        // Nothing is sent until the user confirms; NÃO or cancelling closes the dialog and leaves
        // the typed form as it was.
        new AlertDialog.Builder(this)
                .setTitle("Remover sua conta?")
                .setMessage("Deseja realmente solicitar a remoção da sua conta deste app?")
                .setCancelable(true)
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        criarSolicitacao();
                    }
                })
                .show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        // Flag value 0 requests hiding with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void criarSolicitacao() {
        // Opens its own progress dialog with a different title and stores it in pDialog, so
        // hideProgressBar and onDestroy can still close it.
        pDialog = ProgressDialog.show(DescadastroFormActivity.this, "Solicitando...", "Por favor, aguarde", true, false);

        Descadastro obj = new Descadastro();
        obj.setEmail(editEmail.getText().toString().trim());
        // The phone text is sent untrimmed, exactly as the field holds it, while the e-mail is
        // trimmed.
        obj.setTelefone(editCelular.getText().toString());

        DescadastroServices.getInstance().criarSolicitacao(this, obj, new ListarSolicitacoesCallback() {
            @Override
            public void onSuccess(ArrayList<Descadastro> list) {
                if (isDestroyed()) return;
                hideProgressBar();
                // The returned list is read as in verifyPreviousSubmit: items hide the form and
                // show the status, and an empty or null list keeps the form visible.
                if (list != null && list.size() > 0) {
                    toggleForm(false);
                }
                else {
                    toggleForm(true);
                }
            }

            @Override
            public void onError(Error error) {
                if (isDestroyed()) return;
                hideProgressBar();
                // The message joins the error's description and code, so description "X" with code
                // 7 gives "X (COD.: 7)". The form stays visible, so the user can submit again.
                Utils.getInstance().showErro(
                        DescadastroFormActivity.this,
                        "Não foi criar solicitação",
                        error.getDescricao() + " (COD.: " + error.getCodigo() + ")"
                );
            }
        });
    }
    //endregion
}
