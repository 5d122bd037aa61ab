/*
 * Shows the active invite campaign and the user's invite code. It builds one share message, which
 * both the copy card and the share button use. When no campaign loads, the main layout is hidden
 * and an empty-state layout is shown instead.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Campanha;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;

import java.util.Locale;

public class ConvideAmigosActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built once in onCreate; it stays empty when there is no campaign.
     */
    private StringBuilder mensagem = new StringBuilder();
    private Campanha campanha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convide_amigos);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        findViewById(R.id.iv_convide_amigos_back).setOnClickListener(this);
        findViewById(R.id.cv_convide_amigos_codigo).setOnClickListener(this);
        findViewById(R.id.bt_convide_amigos_compartilhar).setOnClickListener(this);
        findViewById(R.id.tv_convide_amigos_termos_uso).setOnClickListener(this);

        campanha = new Campanha().getCampanha(this);

        if(campanha != null) {
            Cliente cliente = Sessao.shared(this).getCliente();

            ((TextView)findViewById(R.id.tv_convide_amigos_nome)).setText(campanha.getDescricao());
            ((TextView)findViewById(R.id.tv_convide_amigos_regras)).setText(campanha.getRegras());

            if(cliente != null) {
                ((TextView)findViewById(R.id.tv_convide_amigos_codigo)).setText(cliente.getCodigo());
                // A client's message holds the client's name, the coupon value, the code, and the
                // campaign link followed by the code. The bonus is formatted with two decimals in
                // the device locale, so 5.0 reads "5,00" under a Brazilian Portuguese locale and
                // "5.00" under English.
                mensagem
                        .append(cliente.getNome())
                        .append(" lhe enviou um cupom de R$ ")
                        .append(String.format(Locale.getDefault(), "%.2f", campanha.getBonusConvidado()))
                        .append(" para experimentar o Rek Pay!")
                        .append(" Insira o cupom ").append(cliente.getCodigo()).append(" ou clique no link ");
            }
            // Without a client, only the campaign link goes in, with nothing appended to it.
            mensagem.append(campanha.getLink()).append(cliente != null ? cliente.getCodigo() : "");
        }
        else {
            findViewById(R.id.cl_convide_amigos_main).setVisibility(View.GONE);
            findViewById(R.id.cl_convide_amigos_sem_dados).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_convide_amigos_back:
                finish();
                break;
            case R.id.cv_convide_amigos_codigo:
                // Copies the whole invite message, not just the code shown on the card.
                Utils.copyTextToClipboard(this, mensagem.toString());
                Toast.makeText(this, "Copiado!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.bt_convide_amigos_compartilhar:
                Utils.shareText(this, "Enviar para", mensagem.toString());
                break;
            case R.id.tv_convide_amigos_termos_uso:
                // Passes the campaign's terms to CupomTermosUsoActivity under the "termos" key
                // that it reads.
                startActivity(new Intent(this, CupomTermosUsoActivity.class)
                        .putExtra("termos", campanha.getTermosDeUso()) );
                break;
        }
    }
}
