/*
 * On creation the active payment types are fetched and added as radio options whose ids are the
 * type codes. comprar validates value, type and card in that order, runs the purchase on a
 * background thread and picks one outcome from the returned Compra in a fixed order. Card and
 * coupon choices come back through onActivityResult, which also handles the bank authentication
 * result by calling listarEmpresas on a background thread before closing.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Cartao;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Compra;
import com.minenor.app.classes.Cupom;
import com.minenor.app.classes.Empresa;
import com.minenor.app.rest.callbacks.TipoPagamentoCallback;
import com.minenor.app.rest.models.Error;
import com.minenor.app.rest.models.TipoPagamento;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;

/**
 * Buys credits for the current city: a value, one of the active payment types, a card (credit
 * or debit), an optional coupon. The bank may ask for authentication (CartaoDebitoViewActivity);
 * a slip is then listed with the others, and a Pix purchase shows its QR code.
 */
public class AddCreditosActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which child screen answered.
     */
    private static final int ESCOLHER_CARTAO = 1;
    private static final int ESCOLHER_CUPOM = 2;
    private static final int AUTENTICAR = 3;
    /**
     * Payment type codes that need a card; they are compared with radio ids, since each option's
     * id is its type code.
     */
    private static final int CARTAO_CREDITO = 1;
    private static final int CARTAO_DEBITO = 2;

    private EditText et_add_creditos_valor;
    private RadioGroup rg_add_creditos_pagamento;
    private TextView tv_add_creditos_cartao, tv_add_creditos_cupom, tv_add_creditos_pix;
    private ProgressBar pb_add_creditos;
    /**
     * Both stay null until chosen in a child screen; a null coupon is sent as is.
     */
    private Cartao cartao;
    private Cupom cupom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_creditos);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        et_add_creditos_valor = findViewById(R.id.et_add_creditos_valor);
        rg_add_creditos_pagamento = findViewById(R.id.rg_add_creditos_pagamento);
        tv_add_creditos_cartao = findViewById(R.id.tv_add_creditos_cartao);
        tv_add_creditos_cupom = findViewById(R.id.tv_add_creditos_cupom);
        tv_add_creditos_pix = findViewById(R.id.tv_add_creditos_pix);
        pb_add_creditos = findViewById(R.id.pb_add_creditos);
        for (int id : new int[]{R.id.iv_add_creditos_voltar, R.id.tv_add_creditos_cartao, R.id.tv_add_creditos_cupom, R.id.bt_add_creditos_comprar, R.id.tv_add_creditos_pix}) {
            findViewById(id).setOnClickListener(this);
        }
        rg_add_creditos_pagamento.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The card selector is shown only while type 1 or 2 is checked.
                tv_add_creditos_cartao.setVisibility(checkedId == CARTAO_CREDITO || checkedId == CARTAO_DEBITO ? View.VISIBLE : View.GONE);
            }
        });

        // The session must already hold a current company, since its nickname and balance are read
        // without a null check.
        Empresa empresa = Sessao.shared(this).getEmpresa();
        ((TextView) findViewById(R.id.tv_add_creditos_cidade)).setText(empresa.getApelido() + " - saldo "
                + Utils.getInstance().convertDoubleToReais(empresa.getTotalSaldo(this, empresa.getApelido())));

        carregaTiposPagamento();
    }

    /**
     * One option per active payment type; its code is the option's id.
     */
    private void carregaTiposPagamento() {
        Sessao sessao = Sessao.shared(this);
        Cliente cliente = sessao.getCliente();
        pb_add_creditos.setVisibility(View.VISIBLE);
        new com.minenor.app.rest.Webservice(getString(R.string.url_webservice), sessao.getCodigoDispositivo(), sessao.getChave())
                .listaTipoPagamentosAtivo(this, cliente.getEmail(), cliente.getToken(), new TipoPagamentoCallback() {
                    @Override
                    public void onSuccess(ArrayList<TipoPagamento> tipoPagamentos) {
                        pb_add_creditos.setVisibility(View.GONE);
                        // A null list only hides the progress bar, leaving no options to choose.
                        if (tipoPagamentos == null) return;
                        for (TipoPagamento tipo : tipoPagamentos) {
                            RadioButton opcao = new RadioButton(AddCreditosActivity.this);
                            // Using the server's code as the view id lets comprar read the type
                            // code straight from getCheckedRadioButtonId.
                            opcao.setId(tipo.getCodigo());
                            opcao.setText(tipo.getDescricao());
                            rg_add_creditos_pagamento.addView(opcao);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        pb_add_creditos.setVisibility(View.GONE);
                        Utils.alerta(AddCreditosActivity.this, "Erro", "Não foi possível carregar as formas de pagamento.");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_creditos_voltar:
                finish();
                break;
            case R.id.tv_add_creditos_cartao:
                startActivityForResult(new Intent(this, ListagemCartoesActivity.class), ESCOLHER_CARTAO);
                break;
            case R.id.tv_add_creditos_cupom:
                startActivityForResult(new Intent(this, CuponsActivity.class).putExtra("isCredito", true), ESCOLHER_CUPOM);
                break;
            case R.id.tv_add_creditos_pix:
                // Copies whatever text the Pix label shows, which is filled only after a Pix
                // purchase.
                Utils.copyTextToClipboard(this, tv_add_creditos_pix.getText().toString());
                Toast.makeText(this, "Código Pix copiado", Toast.LENGTH_SHORT).show();
                break;
            case R.id.bt_add_creditos_comprar:
                comprar();
                break;
            default:
                break;
        }
    }

    private void comprar() {
        final Double valor;
        try {
            // A comma is taken as the decimal point: "12,50" becomes 12.5. Empty text, or
            // "1.234,56" (which becomes "1.234.56"), throws and shows the value toast.
            valor = Double.parseDouble(et_add_creditos_valor.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Por favor informe o valor!", Toast.LENGTH_SHORT).show();
            return;
        }
        final int tipo = rg_add_creditos_pagamento.getCheckedRadioButtonId();
        if (valor <= 0) {
            Toast.makeText(this, "Por favor informe o valor!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tipo == View.NO_ID) {
            Toast.makeText(this, "Por favor selecione a forma de pagamento!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A card is required only for the two card types.
        if ((tipo == CARTAO_CREDITO || tipo == CARTAO_DEBITO) && cartao == null) {
            Toast.makeText(this, "Por favor selecione um cartão!", Toast.LENGTH_SHORT).show();
            return;
        }

        pb_add_creditos.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                final Webservice ws = new Webservice(AddCreditosActivity.this);
                // The card goes only with a card type, so a card picked before switching to
                // another type is not sent.
                final Compra compra = ws.comprarCreditos(valor, tipo, tipo == CARTAO_CREDITO || tipo == CARTAO_DEBITO ? cartao : null, cupom);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_add_creditos.setVisibility(View.GONE);
                        // The order decides the outcome: an approved purchase finishes even if it
                        // also carries Pix or slip data, and authentication is checked before Pix.
                        if (compra == null) {
                            Utils.alerta(AddCreditosActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        } else if (compra.isAprovado()) {
                            Toast.makeText(AddCreditosActivity.this, "Créditos adicionados com sucesso", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (compra.needsAuthentication()) {
                            startActivityForResult(new Intent(AddCreditosActivity.this, CartaoDebitoViewActivity.class)
                                    .putExtra("compra", compra), AUTENTICAR);
                        } else if (compra.getPixQrCode() != null && !compra.getPixQrCode().isEmpty()) {
                            ((ImageView) findViewById(R.id.iv_add_creditos_pix)).setImageBitmap(compra.gerarQRPix());
                            // Keeping the code in the label lets a tap on it copy it.
                            tv_add_creditos_pix.setText(compra.getPixQrCode());
                            findViewById(R.id.ll_add_creditos_pix).setVisibility(View.VISIBLE);
                        } else if (compra.getLinhaDigitavel() != null) {
                            Toast.makeText(AddCreditosActivity.this, "Boleto gerado: os créditos entram após o pagamento", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(AddCreditosActivity.this, BoletosActivity.class));
                            finish();
                        } else {
                            Utils.alerta(AddCreditosActivity.this, "Compra não aprovada", "O pagamento não foi aprovado.");
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the generic checks below, because this result is judged on the result
        // code alone and data is not read; a result other than RESULT_OK leaves the screen open.
        if (requestCode == AUTENTICAR) {
            if (resultCode == RESULT_OK) {
                // O banco autorizou: o saldo vem do servidor
                new Thread() {
                    @Override
                    public void run() {
                        // Its return value is not used; the toast and finish wait until this call
                        // has returned.
                        new Webservice(AddCreditosActivity.this).listarEmpresas();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddCreditosActivity.this, "Pagamento autenticado", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }
                }.start();
            }
            return;
        }
        // A cancelled or empty answer keeps the card and coupon chosen earlier.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == ESCOLHER_CARTAO && data.getSerializableExtra("cartao") != null) {
            cartao = (Cartao) data.getSerializableExtra("cartao");
            tv_add_creditos_cartao.setText(cartao.getBandeira() + " final " + cartao.getUltimosDigitos());
        } else if (requestCode == ESCOLHER_CUPOM && data.getSerializableExtra("cupom") != null) {
            cupom = (Cupom) data.getSerializableExtra("cupom");
            tv_add_creditos_cupom.setText("Cupom " + cupom.getCodigo());
        }
    }
}
