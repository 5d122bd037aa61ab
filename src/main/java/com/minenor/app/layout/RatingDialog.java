/*
 * Shows a star-rating dialog for the first question held in the session, lets the user pick
 * suggestions, and posts the answer or a postponement through the web service. onCreate wires the
 * views and builds two suggestion columns plus an optional extra button from the question. The two
 * adapters and the extra button all toggle entries in one shared selection list. Sending is
 * allowed only after the rating bar has changed. Both network calls run on a background thread and
 * dismiss the dialog from the UI thread when they return.
 */
package com.minenor.app.layout;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.SugestoesAdapter;
import com.minenor.app.classes.Pergunta;
import com.minenor.app.classes.Resposta;
import com.minenor.app.classes.Sugestao;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;

public class RatingDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private RecyclerView rvLeft, rvRight;
    /**
     * Suggestions currently chosen; every toggle path adds an absent item or removes a present
     * one, so clicking twice undoes the choice, and membership relies on Sugestao equality.
     */
    private ArrayList<Sugestao> sugestoesSelecionadas;
    private SugestoesAdapter sugestoesAdapterLeft, sugestoesAdapterRight;
    private RatingBar ratingBar;
    private EditText observacao;
    /**
     * Leftover suggestion shown on the main button when the count is odd; stays null otherwise.
     */
    private Sugestao sugestao;
    private Button bt_dialog_item_main;
    private TextView tv_rating_dialog_result, tv_dialog_sugestoes, tv_dialog_titulo;
    private ProgressBar pb_dialog;
    private ConstraintLayout cl_rating_main;
    /**
     * Becomes true on the first rating change and gates the send button.
     */
    private boolean isRated;

    /**
     * Selection starts empty and unrated; views are bound later in onCreate.
     */
    public RatingDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        sugestoesSelecionadas = new ArrayList<>();
        isRated = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.rating_dialog);

        // Pans the window instead of resizing it when the keyboard opens for the note field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rvLeft = findViewById(R.id.rv_dialog_left);
        rvRight = findViewById(R.id.rv_dialog_right);
        ratingBar = findViewById(R.id.ratingBar);
        observacao = findViewById(R.id.et_observacao);
        bt_dialog_item_main = findViewById(R.id.bt_dialog_item_main);
        tv_rating_dialog_result = findViewById(R.id.tv_rating_dialog_result);
        tv_dialog_sugestoes = findViewById(R.id.tv_dialog_sugestoes);
        tv_dialog_titulo = findViewById(R.id.tv_dialog_titulo);
        pb_dialog = findViewById(R.id.pb_dialog);
        cl_rating_main = findViewById(R.id.cl_rating_main);

        // An empty tag marks the main button as not selected; onClick flips it to "Clicked" and
        // back.
        bt_dialog_item_main.setTag("");

        findViewById(R.id.bt_enviar).setOnClickListener(this);
        findViewById(R.id.bt_adiar).setOnClickListener(this);

        findViewById(R.id.cl_main_dialog).setOnClickListener(this);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                isRated = true;
                String result = "";
                String sugestoesTitulo = "O que pode ser melhorado?";
                // Snaps to whole stars by rounding up, so 2.5 becomes 3 and the label matches the
                // stored score.
                ratingBar.setRating((float) (Math.ceil(rating)));
                switch ((int) (Math.ceil(rating))) {
                    // A zero rating leaves the label empty but still counts as rated.
                    case 0:
                        break;
                    case 1:
                        result = "Péssimo";
                        break;
                    case 2:
                        result = "Ruim";
                        break;
                    case 3:
                        result = "Mediano";
                        break;
                    case 4:
                        result = "Bom";
                        break;
                    case 5:
                        result = "Excelente";
                        sugestoesTitulo = "O que está lhe agradando?";
                        break;
                }
                // The prompt switches to asking what pleases the user only at five stars;
                // otherwise it asks what could be improved.
                tv_dialog_sugestoes.setText(sugestoesTitulo);
                tv_rating_dialog_result.setText(result);

                hideKeyboard(ratingBar);
            }
        });

        sugestoesAdapterLeft = new SugestoesAdapter();
        sugestoesAdapterRight = new SugestoesAdapter();

        sugestoesAdapterLeft.setClickRun(new Runnable() {
            @Override
            public void run() {
                // Posts to the UI thread so the shared selection list is changed only there, like
                // the main button's toggle in onClick.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Sugestao clicked = sugestoesAdapterLeft.getItemClicado();
                        if (sugestoesSelecionadas.contains(clicked)) {
                            sugestoesSelecionadas.remove(clicked);
                        } else {
                            sugestoesSelecionadas.add(clicked);
                        }
                        hideKeyboard(ratingBar);
                    }
                });

            }
        });
        sugestoesAdapterRight.setClickRun(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Sugestao clicked = sugestoesAdapterRight.getItemClicado();
                        if (sugestoesSelecionadas.contains(clicked)) {
                            sugestoesSelecionadas.remove(clicked);
                        } else {
                            sugestoesSelecionadas.add(clicked);
                        }
                        hideKeyboard(ratingBar);
                    }
                });

            }
        });

        bt_dialog_item_main.setOnClickListener(this);

        rvLeft.setHasFixedSize(true);
        rvLeft.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLeft.setAdapter(sugestoesAdapterLeft);

        rvRight.setHasFixedSize(true);
        rvRight.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRight.setAdapter(sugestoesAdapterRight);

        // Returning true consumes the editor action after hiding the keyboard.
        observacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                hideKeyboard(textView);
                return true;
            }
        });

        // Runs after the adapters exist because it fills their lists.
        carregaPergunta();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_enviar:
                if (isRated) {

                    Resposta resposta = new Resposta();
                    resposta.setSugestoes(sugestoesSelecionadas);
                    resposta.setObservacao(observacao.getText().toString());
                    resposta.setOs("ANDROID");
                    resposta.setVersao(Utils.getVersionCode(activity));
                    // The cast cannot drop a fraction because the listener already rounded the
                    // rating up.
                    resposta.setPontuacao((int) ratingBar.getRating());
                    resposta.setStatus(1);
                    // Uses the same first question whose text and suggestions carregaPergunta
                    // displayed.
                    resposta.setIdPergunta(Sessao.shared(activity).perguntas.get(0).getIdPergunta());
                    enviaresposta(resposta);
                } else {
                    Toast.makeText(activity, "Avalie-nos, obrigado!", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.bt_adiar:
                adiarResposta();
                break;
            case R.id.bt_dialog_item_main:
                String tag = (String) (bt_dialog_item_main.getTag());
                // The tag holds the button's selected state, and the background resource mirrors
                // it.
                if (tag == null || tag.isEmpty()) {
                    bt_dialog_item_main.setTag("Clicked");
                    bt_dialog_item_main.setBackgroundResource(R.drawable.button_selected);
                } else {
                    bt_dialog_item_main.setTag("");
                    bt_dialog_item_main.setBackgroundResource(R.drawable.button_not_selected);
                }

                // Null when the suggestion count is even or no question was loaded, so the button
                // then only changes its look.
                if (sugestao != null) {
                    if (sugestoesSelecionadas.contains(sugestao)) {
                        sugestoesSelecionadas.remove(sugestao);
                    } else {
                        sugestoesSelecionadas.add(sugestao);
                    }
                }
                break;
        }
        // Runs after every case, so a tap on the dialog background, which matches none, still
        // closes the keyboard.
        hideKeyboard(v);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Fills the title, the two columns and the main button from the first session question; with
     * no question it returns and leaves the layout as inflated.
     */
    private void carregaPergunta() {
        if (Sessao.shared(activity).perguntas == null || Sessao.shared(activity).perguntas.isEmpty()) {
            return;
        }
        Pergunta p = Sessao.shared(activity).perguntas.get(0);
        tv_dialog_titulo.setText(p.getPergunta());
        ArrayList<Sugestao> sugestoes = p.getSugestoes();
        if (sugestoes == null || sugestoes.isEmpty()) {
            // A question without suggestions hides cl_rating_main and skips the split.
            cl_rating_main.setVisibility(View.GONE);
            return;
        }
        // Split evenly between both columns; an odd leftover goes to the main button
        Double div = Math.ceil(sugestoes.size() / 2);
        sugestoesAdapterLeft.sugestoes.addAll(sugestoes.subList(0, div.intValue()));
        // Ends at twice div, which leaves out the odd last item.
        sugestoesAdapterRight.sugestoes.addAll(sugestoes.subList(div.intValue(), div.intValue() * 2));
        if (sugestoes.size() % 2 == 0) {
            bt_dialog_item_main.setVisibility(View.GONE);
        } else {
            // Kept so clicking the main button can toggle it in the selection.
            sugestao = sugestoes.get(sugestoes.size() - 1);
            bt_dialog_item_main.setText(sugestao.getSugestao());
        }
    }

    /**
     * Shows the progress bar, submits the answer off the UI thread, then hides the bar and
     * dismisses on the UI thread; any value the call returns is ignored, and the dialog closes
     * once it returns.
     */
    private void enviaresposta(Resposta r) {
        pb_dialog.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Webservice(getContext()).responderAvaliacao(r, Sessao.shared(getContext()).tokenFirebase);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_dialog.setVisibility(View.GONE);
                        dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Same background-then-UI pattern as enviaresposta, but only asks the service to postpone the
     * rating for this token.
     */
    private void adiarResposta() {
        pb_dialog.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Webservice(getContext()).adiarAvaliacao(Sessao.shared(getContext()).tokenFirebase);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_dialog.setVisibility(View.GONE);
                        dismiss();
                    }
                });
            }
        }).start();
    }
}
