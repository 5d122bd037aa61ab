/*
 * Lets the user pick a city and reach its support by WhatsApp, phone or e-mail, or open the FAQ
 * screen. The city list loads on a background thread and fills the spinner on the UI thread, with
 * a blank Empresa added at index 0. Each selection shows only the contact buttons that the
 * selected city supports.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.adapters.EmpresaArrayAdapter;
import com.minenor.app.classes.Empresa;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Help: the frequent questions, and the support channels (WhatsApp, phone, e-mail) of a city.
 */
public class SuporteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until the background load finishes, and set only on the UI thread. The selection
     * listener reads it only after it has been set as the spinner's adapter.
     */
    private EmpresaArrayAdapter empresaAdapter;
    private Spinner spinner_suporte_cidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suporte);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        for (int id : new int[]{R.id.iv_suporte_voltar, R.id.bt_suporte_perguntas, R.id.bt_suporte_whats, R.id.bt_suporte_fone, R.id.bt_suporte_email}) {
            findViewById(id).setOnClickListener(this);
        }
        spinner_suporte_cidade = findViewById(R.id.spinner_suporte_cidade);
        spinner_suporte_cidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank placeholder, so choosing it hides all three channel
                // buttons. A real city shows only the channels it has, for example WhatsApp and
                // e-mail but no phone.
                Empresa empresa = position > 0 ? empresaAdapter.getItem(position) : null;
                findViewById(R.id.bt_suporte_whats).setVisibility(empresa != null && empresa.temSuporteWhats() ? View.VISIBLE : View.GONE);
                findViewById(R.id.bt_suporte_fone).setVisibility(empresa != null && empresa.temSuporteTelefone() ? View.VISIBLE : View.GONE);
                findViewById(R.id.bt_suporte_email).setVisibility(empresa != null && empresa.temSuporteEmail() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The server call runs off the UI thread, and its result is handed back through
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final Webservice ws = new Webservice(SuporteActivity.this);
                final List<Empresa> empresas = ws.listarEmpresasDisponiveis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list means the call failed. The alert shows the webservice's
                        // error code and message, and the spinner keeps no adapter, so no city can
                        // be chosen.
                        if (empresas == null) {
                            Utils.alerta(SuporteActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                            return;
                        }
                        // The adapter shows index 0 as "Selecione uma cidade"
                        empresas.add(0, new Empresa());
                        empresaAdapter = new EmpresaArrayAdapter(SuporteActivity.this, R.layout.list_spinner_empresas_sm, (ArrayList) empresas, getResources());
                        spinner_suporte_cidade.setAdapter(empresaAdapter);
                    }
                });
            }
        }.start();
    }

    /**
     * The channel buttons are visible only when a real city is selected, so onClick calls this
     * without a null check.
     */
    private Empresa cidade() {
        return (Empresa) spinner_suporte_cidade.getSelectedItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_suporte_voltar:
                finish();
                break;
            case R.id.bt_suporte_perguntas:
                startActivity(new Intent(this, AjudaActivity.class));
                break;
            case R.id.bt_suporte_whats:
                // openWhatsApp returns false when WhatsApp could not be opened, which triggers the
                // alert. The greeting text goes along with the city's number.
                if (!Utils.openWhatsApp(this, cidade().getSuporteWhats(), "Olá, preciso de ajuda com o aplicativo.")) {
                    Utils.alerta(this, "Erro ao abrir Whatsapp", "Whatsapp não encontrado.");
                }
                break;
            case R.id.bt_suporte_fone:
                // ACTION_DIAL only fills in the dialer with the number; the user still places the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cidade().getSuporteTelefone())));
                break;
            case R.id.bt_suporte_email:
                // A mailto: URI with ACTION_SENDTO offers e-mail apps only, with the city's
                // address and the subject "Suporte" filled in.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + cidade().getSuporteEmail()))
                        .putExtra(Intent.EXTRA_SUBJECT, "Suporte"));
                break;
            default:
                break;
        }
    }
}
