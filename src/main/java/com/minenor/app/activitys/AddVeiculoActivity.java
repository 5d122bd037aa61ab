/*
 * Builds the spinner from the city's vehicle types, prefills the form in edit mode, and on save
 * validates the plate and sends the vehicle on a background thread. One Veiculo object is used
 * throughout: the passed one when editing, so fields not on this form keep their values, or a new
 * one otherwise. Only plate, nickname and type are set before saving.
 */
package com.minenor.app.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.TipoVeiculo;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a vehicle, or edits the one passed in "veiculo" (its plate stays): plate, nickname and
 * type. Ends with RESULT_OK once the server has saved it.
 */
public class AddVeiculoActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_add_veiculo_placa, et_add_veiculo_apelido;
    private Spinner spinner_add_veiculo_tipo;
    private ProgressBar pb_add_veiculo;
    private Veiculo veiculo;
    /**
     * Backs the spinner, so a spinner position is also an index into this list when saving.
     */
    private final List<String> tipos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_veiculo);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        et_add_veiculo_placa = findViewById(R.id.et_add_veiculo_placa);
        et_add_veiculo_apelido = findViewById(R.id.et_add_veiculo_apelido);
        spinner_add_veiculo_tipo = findViewById(R.id.spinner_add_veiculo_tipo);
        pb_add_veiculo = findViewById(R.id.pb_add_veiculo);
        findViewById(R.id.iv_add_veiculo_voltar).setOnClickListener(this);
        findViewById(R.id.bt_add_veiculo_salvar).setOnClickListener(this);

        // Os tipos da cidade; sem eles, os três básicos
        for (TipoVeiculo tipo : new TipoVeiculo().getTiposVeiculo(this)) {
            tipos.add(tipo.getDescricao());
        }
        if (tipos.isEmpty()) {
            tipos.add("CARRO");
            tipos.add("MOTO");
            tipos.add("CAMINHAO");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tipos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_add_veiculo_tipo.setAdapter(adapter);

        // The presence of this extra is what puts the screen in edit mode.
        veiculo = (Veiculo) getIntent().getSerializableExtra("veiculo");
        if (veiculo != null) {
            ((TextView) findViewById(R.id.tv_add_veiculo_titulo)).setText("Editar veículo");
            et_add_veiculo_placa.setText(veiculo.getPlaca());
            // The field is disabled but salvar still reads it, so the same plate is sent back.
            et_add_veiculo_placa.setEnabled(false);
            et_add_veiculo_apelido.setText(veiculo.getApelido());
            // When the saved type is not in the list the spinner stays on position 0, and saving
            // would then store the first type.
            if (tipos.contains(veiculo.getTipoVeiculo())) {
                spinner_add_veiculo_tipo.setSelection(tipos.indexOf(veiculo.getTipoVeiculo()));
            }
        } else {
            veiculo = new Veiculo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_veiculo_voltar:
                finish();
                break;
            case R.id.bt_add_veiculo_salvar:
                salvar();
                break;
            default:
                break;
        }
    }

    private void salvar() {
        // Uppercased and stripped of dashes before the match: "abc-1d23" becomes "ABC1D23". The
        // pattern takes three letters, a digit, a letter or digit, and two digits, so both
        // "ABC1234" and "ABC1D23" pass.
        String placa = et_add_veiculo_placa.getText().toString().trim().toUpperCase().replace("-", "");
        String apelido = et_add_veiculo_apelido.getText().toString().trim();
        if (!placa.matches("[A-Z]{3}[0-9][A-Z0-9][0-9]{2}")) {
            Toast.makeText(this, "Por favor informe uma placa válida!", Toast.LENGTH_SHORT).show();
            return;
        }
        veiculo.setPlaca(placa);
        // An empty nickname falls back to the plate.
        veiculo.setApelido(apelido.isEmpty() ? placa : apelido);
        // The list is never empty, thanks to the three fallbacks, so a valid position always
        // exists.
        veiculo.setTipoVeiculo(tipos.get(spinner_add_veiculo_tipo.getSelectedItemPosition()));

        pb_add_veiculo.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                final Webservice ws = new Webservice(AddVeiculoActivity.this);
                // On false, the error code and message of this call are read from ws below.
                final boolean salvou = ws.salvarVeiculo(veiculo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_add_veiculo.setVisibility(View.GONE);
                        if (salvou) {
                            Toast.makeText(AddVeiculoActivity.this, "Veículo salvo com sucesso", Toast.LENGTH_SHORT).show();
                            // Only a successful save reports RESULT_OK; the back arrow finishes
                            // with the default result.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Utils.alerta(AddVeiculoActivity.this, "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    }
                });
            }
        }.start();
    }
}
