/*
 * Shows a boleto passed in the Intent extras under "boleto": its masked digitable line, its due
 * date and its amount. One click listener serves four areas: back, copy the line to the clipboard,
 * download and show the PDF, and download and share it. Both PDF actions go through
 * downloadBoletoPDF, which fetches the PDF by nossoNumero on a worker thread and turns it into a
 * temp file with Utils.getTempPDF. It then branches on CODE_SHOW or CODE_SHARE; when the fetch
 * returns null, it shows the Webservice's error code and message instead.
 */
package com.minenor.app.activitys;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Boleto;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class BoletoActivity extends AppCompatActivity implements View.OnClickListener{

    private FirebaseAnalytics firebaseAnalytics;
    private Boleto boleto;

    /**
     * Action codes passed through downloadBoletoPDF to pick between showing and sharing; they only
     * need to differ.
     */
    private static final int CODE_SHOW = 10;
    private static final int CODE_SHARE = 20;

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boleto);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_boleto", null);

        TextView tvCodigo = findViewById(R.id.textView_codigo_boleto);
        TextView tvDataVencimento = findViewById(R.id.tv_boleto_data_vencimento);
        TextView tvValor = findViewById(R.id.tv_boleto_valor);

        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            // boleto stays null without extras, and the lines below dereference it, so the screen
            // must be started with a "boleto" extra.
            boleto = (Boleto) extras.getSerializable("boleto");
        }

        // When the mask helper returns null, the raw digitable line is shown instead.
        String codigoMask = Utils.maskBoletoString(boleto.getLinhaDigitavel());
        if (codigoMask!=null) {
            tvCodigo.setText(codigoMask);
        } else {
            tvCodigo.setText(boleto.getLinhaDigitavel());
        }

        if (boleto.getDataVencimento()!=null) {
            tvDataVencimento.setText(Utils.getInstance().convertDataToString( boleto.getDataVencimento() ));
        } else {
            tvDataVencimento.setText("");
        }

        if (boleto.getValor()!=null) {
            // Uses the default locale, so a value of 12.5 shows as "R$ 12.50" or "R$ 12,50",
            // depending on the device's decimal separator.
            tvValor.setText(String.format("R$ %.2f",boleto.getValor()));
        } else {
            tvValor.setText("");
        }

        findViewById(R.id.cl_copy_code_boleto).setOnClickListener(this);
        findViewById(R.id.cl_download_boleto).setOnClickListener(this);
        findViewById(R.id.cl_share_boleto).setOnClickListener(this);
        findViewById(R.id.imageView_boletocode_voltar).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // One listener handles all four clickable views and tells them apart by view id.
        switch (v.getId()) {
	        case R.id.imageView_boletocode_voltar:
	            onBackPressed();
	            break;
            case R.id.cl_copy_code_boleto:
                Utils.copyTextToClipboard(this, boleto.getLinhaDigitavel());
                Toast.makeText(this,"Código copiado!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.cl_download_boleto:
                downloadBoletoPDF(CODE_SHOW);
                break;
            case R.id.cl_share_boleto:
                downloadBoletoPDF(CODE_SHARE);
                break;
            default:
                break;
        }
    }

    /**
     * action is a boxed Integer compared with equals against the int constants, which autobox; for
     * example, 20 matches CODE_SHARE, and any other value does nothing after the download.
     */
    private void downloadBoletoPDF(Integer action) {
        pDialog = ProgressDialog.show(BoletoActivity.this, "Gerando PDF", "Por favor, aguarde", true, false );
        Thread t = new Thread( new Runnable() {
            @Override
            public void run() {
                Webservice ws = new Webservice(getApplicationContext());

                // Blocking web service call kept on the worker thread; a null result marks a
                // failure whose details stay on ws.
                final String pdf = ws.imprimirBoleto(boleto.getNossoNumero());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        if (pdf!=null) {
                            File tempPDF = Utils.getTempPDF(getApplicationContext(), pdf);
                            if (action.equals(CODE_SHOW))
                                Utils.showPDF(BoletoActivity.this, tempPDF);
                            else if (action.equals(CODE_SHARE))
                                Utils.sharePDF(BoletoActivity.this, tempPDF);

                        } else {
                            // The error code and message come from the same Webservice instance
                            // that made the failed call.
                            Utils.getInstance().alerta(BoletoActivity.this, ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    }
                });
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running: its dialog closes with the screen, not later.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
