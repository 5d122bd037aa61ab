/*
 * Shows a list of cards and returns the tapped one to the caller as the "cartao" extra with
 * RESULT_OK. The footer opens CheckOutActivity for a result. A card it returns is added to the
 * session's creditCards, then listarCartoes reloads, so the new card appears after the loaded
 * ones.
 */
package com.minenor.app.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.activitys.ccactivity.CheckOutActivity;
import com.minenor.app.adapters.CartoesAdapter;
import com.minenor.app.adapters.DividerItemDecoration;
import com.minenor.app.classes.Cartao;
import com.minenor.app.utils.Sessao;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ListagemCartoesActivity extends AppCompatActivity {

    private CartoesAdapter cartoesAdapter;

    /**
     * Request code that matches CheckOutActivity's result in onActivityResult.
     */
    private final int CODEADDCARD = 24000;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listagem_cartoes);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_list_cartao_credito", null);

        RecyclerView listagem = findViewById(R.id.list_cartoes_cartoes);
        cartoesAdapter = new CartoesAdapter(this);

        // The result intent carries the clicked card under "cartao" only when getItemClicado is
        // non-null. RESULT_OK is set either way, so with no clicked card the caller gets OK and no
        // card.
        cartoesAdapter.setClickRun(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent();

                        Cartao cartao = cartoesAdapter.getItemClicado();

                        if (cartao != null) {
                            intent.putExtra("cartao", cartao);
                        }

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

        listagem.setHasFixedSize(true);
        listagem.setLayoutManager(new LinearLayoutManager(this));
        listagem.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        listagem.setAdapter(cartoesAdapter);

        findViewById(R.id.cl_add_card_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ListagemCartoesActivity.this, CheckOutActivity.class), CODEADDCARD);
            }
        });

        findViewById(R.id.imageView_listagem_cartoes_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First load. The list is empty until the worker thread posts its result.
        listarCartoes();

    }

    /**
     * Rebuilds the list on a worker thread. It loads cards from Cartao.getCartoes, appends the
     * session's creditCards after them, then hands the list to the adapter and redraws on the UI
     * thread.
     */
    private void listarCartoes() {
        System.out.println("]]]>>> CARD: listarCartoes");
        new Thread(){
            @Override
            public void run() {
                // Runs on the worker thread, and the session cards are added to this same list
                // before it is handed over.
                final List<Cartao> cartoes = new Cartao().getCartoes(ListagemCartoesActivity.this);
                List<Cartao> cartoesLocais = Sessao.shared(ListagemCartoesActivity.this).creditCards;

                if (cartoesLocais.size() > 0) {
                    cartoes.addAll(cartoesLocais);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's list is replaced only here, on the UI thread, with this
                        // reload's own list.
                        cartoesAdapter.cartoes.clear();
                        cartoesAdapter.cartoes = cartoes;
                        cartoesAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only this screen's add-card request with RESULT_OK is handled. A cancel or any other request
     * code leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("]]]>>> CARD: onActivityResult");
        if (requestCode == CODEADDCARD) {
            System.out.println("]]]>>> CARD: CODEADDCARD");
            if (resultCode == Activity.RESULT_OK) {

                System.out.println("]]]>>> CARD: RESULT_OK");

                // CheckOutActivity is expected to return the new card under the same "cartao" key
                // this screen uses for its own result.
                Cartao cartao = (Cartao) data.getSerializableExtra("cartao");

                // Stored in the session's creditCards, so the listarCartoes call below and later
                // loads include this card after the ones from getCartoes.
                Sessao.shared(this).creditCards.add(cartao);

                listarCartoes();

            }
        }
    }
}
