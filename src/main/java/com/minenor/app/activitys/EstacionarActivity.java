/*
 * Runs the screen where a user starts, or extends, a paid parking session. onCreate binds the
 * views. inicializaLayout loads vehicle types, the session company and its areas, and syncs the
 * company through loginCity when no areas are stored. Choices are kept in the veiculo,
 * tipoVeiculo, area and tabela fields; carregaTabelas clears tabela whenever the type or area
 * changes, so a time must be picked again. The start button checks these fields, asks for
 * confirmation, and then estacionar calls the webservice on a background thread. On success it
 * charges the balance, schedules alerts and opens TicketActivity; on failure it shows an error
 * dialog.
 */
package com.minenor.app.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.AreasAdapter;
import com.minenor.app.adapters.TabelasAdapter;
import com.minenor.app.classes.Alerta;
import com.minenor.app.classes.Area;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Notificacao;
import com.minenor.app.classes.Tabela;
import com.minenor.app.classes.TipoVeiculo;
import com.minenor.app.classes.Veiculo;
import com.minenor.app.utils.DefaultLocation;
import com.minenor.app.utils.NotificationPublisher;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class EstacionarActivity extends AppCompatActivity {
    /**
     * Request codes for the pickers opened with startActivityForResult. onActivityResult handles
     * CODEVEICULO and CODETIPOSVEICULOS; CODEAREAS is not read anywhere in this class.
     */
    private final int CODEVEICULO = 20000;
    private final int CODETIPOSVEICULOS = 20100;
    private final int CODEAREAS = 20200;

    private ConstraintLayout cl_estacionar_veiculo;
    private ConstraintLayout cl_estacionar_tipo_carro;
    private ConstraintLayout cl_estacionar_tipo_moto;
    private ConstraintLayout cl_estacionar_tipo_caminhao;
    private ConstraintLayout cl_estacionar_tipo_outros;
    private TextView tv_estacionar_area_amarela;
    private TextView tv_estacionar_area_outros;
    private TextView tv_estacionar_area_vermelha;
    private TextView tv_estacionar_area_azul;
    private TextView tv_estacionar_area_verde;
    private TextView tv_estacionar_cidade;
    private TextView tv_estacionar_area;
    private EditText et_estacionar_vaga;
    private Button  bt_estacionar_iniciar;
    private TextView tv_estacionar_placa_veiculo;
    private TextView tv_estacionar_apelido_veiculo;
    private CardView cardView_estacionar_tipo;
    private CardView cardView_estacionar_vaga;
    private TextView tv_estacionar_tipo;
    private ConstraintLayout cl_estacionar_main;
    private RecyclerView rv_tabelas;
    private RecyclerView rv_areas;
    private TextView tv_estacionar_vaga;
    /**
     * Read from the session in inicializaLayout. Its getVagaObrigatoria drives the spot rules: 1
     * makes the spot required, 9 hides the field, and any other value or null leaves it optional.
     */
    private Empresa empresa;
    private String apelidoEmpresa;
    private Veiculo veiculo;
    private Tabela tabela;
    private TipoVeiculo tipoVeiculo;
    private List<TipoVeiculo> tiposVeiculo;
    private Area area;
    /**
     * Non-null only when the intent carries an existing parking to extend. It is then used to lock
     * the inputs, preselect the type and area, and regenerate timers after estacionar.
     */
    private Estacionamento estacionamento;
    private AreasAdapter areasAdapter;
    private ProgressDialog pDialog;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Stays null unless both location permissions were granted in onCreate. onStop and estacionar
     * check for null, and the parking is then registered with a null location.
     */
    private DefaultLocation df;
    /** Set by loginCity's successful sync: the company is synced at most once per screen. */
    private boolean cidadeSincronizada = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estacionar);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        // DefaultLocation
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Needs both fine and coarse permission. If either is missing, df is left null and no
            // location is attached to the request.
            this.df = DefaultLocation.instance(this);
        }
        //Inicia firebaseAnalytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(EstacionarActivity.this);
        firebaseAnalytics.logEvent("acess_estacionar",null);

        // The order is required: views must be bound before inicializaLayout touches them.
        // inicializaLayout also sets empresa and tiposVeiculo, which defineVeiculo and the spot
        // rules below read.
        inicializarVariaveis();
        inicializaLayout();

        // The vehicle list is opened in result mode. The chosen plate comes back under "placa" and
        // is applied by onActivityResult through defineVeiculo.
        cl_estacionar_veiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(EstacionarActivity.this, VeiculosActivity.class);
                i.putExtra("result", "true");
                startActivityForResult(i, CODEVEICULO);
            }
        });

        findViewById(R.id.imageView_estacionar_header_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bt_estacionar_iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: a vehicle with an id, a tabela, a type, then an
                // area. Only the first missing item is reported with a toast, so the user fixes
                // one thing at a time.
                if(veiculo!=null && veiculo.getId()!=null) {
                    if(tabela!=null) {
                        if(tipoVeiculo!=null) {
                            if(area!=null) {
                                String vaga = et_estacionar_vaga.getText().toString();
                                // Applies only when getVagaObrigatoria is 1. Then an empty spot or
                                // a number of 0 or less is rejected; for example "0" shows the
                                // toast and "12" goes on to confirmation. For any other value the
                                // spot text is sent as typed, even when empty.
                                if(empresa.getVagaObrigatoria()!=null && empresa.getVagaObrigatoria()==1 && (vaga.isEmpty() || Integer.parseInt(vaga)<=0)) {
                                    Toast.makeText(EstacionarActivity.this, "Por favor indique sua vaga", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The message shows tabela.getTempo() as minutes and the
                                    // company nickname. Only the SIM button calls estacionar; NÃO
                                    // just closes the dialog.
                                    new AlertDialog.Builder(EstacionarActivity.this)
                                            .setTitle("Confirmação")
                                            .setMessage("Estacionar o veículo "+veiculo.getPlaca()+" por " + tabela.getTempo() + " minutos em "+apelidoEmpresa+"?")
                                            .setCancelable(true)
                                            .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    estacionar();
                                                }
                                            })
                                            .setNegativeButton("NÃO", null)
                                            .show();
                                }
                            } else {
                                Toast.makeText(EstacionarActivity.this, "Por favor selecione a área", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EstacionarActivity.this, "Por favor selecione o tipo de veículo", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(EstacionarActivity.this, "Por favor selecione o tempo de estacionamento", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EstacionarActivity.this, "Por favor selecione um de seus veículos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Verifica se a activity foi chamada para estender o tempo de estacionamento
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            /* Obtém dados do estacionamento passado */
            estacionamento = (Estacionamento) extras.getSerializable("estacionamento");

            // Read apart from the parking object. It is applied at the end of this block, so a
            // non-"0" value here replaces the box description copied from the parking.
            String vaga = extras.getString("vaga");
            /* Preenche a vaga e bloqueia os dados do veículo, tipo e área */
            if (estacionamento != null) {
                et_estacionar_vaga.setText(estacionamento.getDescricaoBox());

                // Disabling clicks only blocks the user. The code below still picks the type
                // through defineVeiculo, because callOnClick runs the listener directly whether or
                // not the view is clickable.
                cl_estacionar_veiculo.setClickable(false);
                cl_estacionar_tipo_carro.setClickable(false);
                cl_estacionar_tipo_moto.setClickable(false);
                cl_estacionar_tipo_caminhao.setClickable(false);
                cl_estacionar_tipo_outros.setClickable(false);

                tv_estacionar_area_outros.setClickable(false);
                tv_estacionar_area_vermelha.setClickable(false);
                tv_estacionar_area_amarela.setClickable(false);
                tv_estacionar_area_verde.setClickable(false);
                tv_estacionar_area_azul.setClickable(false);

                // Uses the parking's plate, not the stored preference. Because estacionamento is
                // already set, defineVeiculo also preselects the parking's vehicle type.
                defineVeiculo(estacionamento.getVeiculo().getPlaca());

                // The area grid and areasAdapter exist only when there are two or more areas. With
                // a single area, carregaAreas has already set area, so no matching is needed.
                if (areasAdapter != null && areasAdapter.areas != null && areasAdapter.areas.size()>1) {
                    if (estacionamento.getArea() != null) {
                        // localiza e seleciona a area certa
                        System.out.println("]]]>>> area: "+estacionamento.getArea());
                        for (int aa=0; aa<areasAdapter.areas.size(); aa++) {
                            // The codes are compared with intValue, so two Integer objects with
                            // the same code match by value and not by reference. The first match
                            // is selected in the adapter and the time tables reload.
                            if (areasAdapter.areas.get(aa).getCodigoArea().intValue() == estacionamento.getArea().getCodigoArea().intValue()) {
                                area = areasAdapter.areas.get(aa);
                                areasAdapter.setItemClicado(areasAdapter.areas.get(aa));
                                areasAdapter.notifyDataSetChanged();
                                carregaTabelas();

                                break;
                            }
                        }
                    }
                }

            } else {
                //sem estacionamento: aponta para o veículo já armazenado
                defineVeiculo(null);
            }

            // A spot of "0" counts as no spot and does not overwrite the text field.
            if (vaga != null && !vaga.equalsIgnoreCase("0")) {
                et_estacionar_vaga.setText(vaga);
            }

        } else {
            //extras == null: aponta para o veículo já armazenado
            defineVeiculo(null);
        }

        System.out.println("]]]>>> empresa.getVagaObrigatoria() = "+empresa.getVagaObrigatoria());

        // The value 9 hides both the label and the card and clears the label text. Otherwise the
        // field is shown, and for 1 the label marks it as required.
        if (empresa.getVagaObrigatoria() != null && empresa.getVagaObrigatoria() == 9){
            tv_estacionar_vaga.setText("");
            tv_estacionar_vaga.setVisibility(View.GONE);
            cardView_estacionar_vaga.setVisibility(View.GONE);
        } else {
            tv_estacionar_vaga.setVisibility(View.VISIBLE);
            cardView_estacionar_vaga.setVisibility(View.VISIBLE);
            if (empresa.getVagaObrigatoria() != null && empresa.getVagaObrigatoria()==1) {
                tv_estacionar_vaga.setText("Vaga (obrigatório):");
            }
        }
    }

    @Override
    protected void onStop() {
        // df is null when location permission was missing at creation.
        if(df != null) {
            df.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // estacionar or loginCity may still be running their threads with a dialog up. Dismissing
        // here keeps a showing dialog from outliving its activity window.
        if (pDialog!=null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Must run after setContentView, because every findViewById here resolves against
     * activity_estacionar.
     */
    private void inicializarVariaveis() {
        cl_estacionar_veiculo = findViewById(R.id.cl_estacionar_veiculo);
        cl_estacionar_tipo_carro = findViewById(R.id.cl_estacionar_tipo_carro);
        cl_estacionar_tipo_moto = findViewById(R.id.cl_estacionar_tipo_moto);
        cl_estacionar_tipo_caminhao = findViewById(R.id.cl_estacionar_tipo_caminhao);
        tv_estacionar_area_amarela=findViewById(R.id.tv_estacionar_area_amarela);
        tv_estacionar_area_outros=findViewById(R.id.tv_estacionar_area_outros);
        tv_estacionar_area_vermelha=findViewById(R.id.tv_estacionar_area_vermelha);
        tv_estacionar_area_azul=findViewById(R.id.tv_estacionar_area_azul);
        tv_estacionar_area_verde=findViewById(R.id.tv_estacionar_area_verde);
        et_estacionar_vaga = findViewById(R.id.et_estacionar_vaga);
        bt_estacionar_iniciar = findViewById(R.id.bt_estacionar_iniciar);
        tv_estacionar_placa_veiculo = findViewById(R.id.tv_estacionar_placa_veiculo);
        tv_estacionar_apelido_veiculo = findViewById(R.id.tv_estacionar_apelido_veiculo);
        cardView_estacionar_tipo = findViewById(R.id.cardView_estacionar_tipo);
        tv_estacionar_tipo = findViewById(R.id.tv_estacionar_tipo);
        tv_estacionar_area = findViewById(R.id.tv_estacionar_area);
        cl_estacionar_main = findViewById(R.id.cl_estacionar_main);
        rv_tabelas = findViewById(R.id.rv_tabelas);
        rv_areas = findViewById(R.id.rv_areas);
        cl_estacionar_tipo_outros = findViewById(R.id.cl_estacionar_tipo_outros);
        tv_estacionar_cidade = findViewById(R.id.tv_estacionar_cidade);
        tv_estacionar_vaga = findViewById(R.id.tv_estacionar_vaga);
        cardView_estacionar_vaga = findViewById(R.id.cardView_estacionar_vaga);
    }

    private void inicializaLayout() {
        //Esconde parte do layout
        cl_estacionar_main.setVisibility(View.GONE);

        //Define listener para os botões de tipos de veiculo
        this.tiposVeiculo = new TipoVeiculo().getTiposVeiculo(this);
        System.out.println("]]]>>> tipos veiculos = "+this.tiposVeiculo.size());
        // Each button gets its own listener, which tells the buttons apart by comparing the
        // captured view with the fields.
        cl_estacionar_tipo_carro.setOnClickListener(ListennerBtTipoVeiculo(cl_estacionar_tipo_carro));
        cl_estacionar_tipo_moto.setOnClickListener(ListennerBtTipoVeiculo(cl_estacionar_tipo_moto));
        cl_estacionar_tipo_caminhao.setOnClickListener(ListennerBtTipoVeiculo(cl_estacionar_tipo_caminhao));
        cl_estacionar_tipo_outros.setOnClickListener(ListennerBtTipoVeiculo(cl_estacionar_tipo_outros));

        if(this.tiposVeiculo != null) {
            // With two or more types, the picker shows only the buttons for the types listed. Any
            // description other than CARRO, MOTO or CAMINHAO turns on the single "outros" button.
            if (this.tiposVeiculo.size()>1) {
                tv_estacionar_tipo.setVisibility(View.VISIBLE);
                cardView_estacionar_tipo.setVisibility(View.VISIBLE);
                for(TipoVeiculo tipoVeiculo : this.tiposVeiculo) {
                    switch (tipoVeiculo.getDescricao()) {
                        case "CARRO":
                            cl_estacionar_tipo_carro.setVisibility(View.VISIBLE);
                            break;
                        case "MOTO":
                            cl_estacionar_tipo_moto.setVisibility(View.VISIBLE);
                            break;
                        case "CAMINHAO":
                            cl_estacionar_tipo_caminhao.setVisibility(View.VISIBLE);
                            break;
                        default:
                            cl_estacionar_tipo_outros.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } else {
                // With one type the picker is hidden and that type is selected through
                // defineTipoVeiculo. That method acts only on the three named descriptions, so a
                // single type with another name stays unselected. With no types the screen shows a
                // connection error and closes.
                tv_estacionar_tipo.setVisibility(View.GONE);
                cardView_estacionar_tipo.setVisibility(View.GONE);
                if (this.tiposVeiculo.size()>0) {
                    defineTipoVeiculo(this.tiposVeiculo.get(0).getDescricao());
                } else {
                    // Called on the main thread here, so runOnUiThread runs the toast and finish
                    // at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Erro de conexão", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }

        // Must be set before carregaAreas, which reads the company code, and before onCreate reads
        // the spot rule.
        this.empresa = Sessao.shared(getApplicationContext()).getEmpresa();
        this.apelidoEmpresa = this.empresa.getApelido();
        tv_estacionar_cidade.setText(this.apelidoEmpresa);


        // This ends either in carregaTabelas or, when no areas are stored, in loginCity. loginCity
        // re-runs this method after a successful sync, which is not repeated.
        carregaAreas(); // vai disparar as tabelas
    }

    /**
     * Syncs the company's data when no areas are stored. The progress dialog is indeterminate and
     * not cancelable, so the user waits. The webservice call runs on a new thread, and the results
     * are posted back with runOnUiThread.
     */
    private void loginCity(Empresa empresa){
        // indicador conexão
        pDialog = ProgressDialog.show(this, "Atualizando tabelas", "Por favor, aguarde", true, false);

        new Thread(){
            public void run(){
                super.run();
                // On failure the dialog is dismissed, a toast asks the user to check the
                // connection, and the activity finishes, because without synced data there are no
                // areas or tables to offer.
                if(!new Webservice(getApplicationContext()).loginCidade(empresa)){
                    EstacionarActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog!=null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(EstacionarActivity.this, "Verifique sua conexão com a internet e tente novamente", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                } else {
                    EstacionarActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before inicializaLayout runs again. If the sync
                            // still leaves no areas, carregaAreas then stops instead of calling
                            // loginCity in a loop.
                            cidadeSincronizada = true;
                            // This runs the whole layout setup again, including the type listeners
                            // and carregaAreas. This time the synced data should give it areas.
                            inicializaLayout();
                            if (pDialog!=null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode first and requestCode second. A cancelled vehicle picker
        // falls into RESULT_CANCELED without matching a request, so the current vehicle is kept.
        switch(resultCode ){
            case RESULT_OK: //ok
                if(requestCode == CODEVEICULO) {
                    String placa = data.getStringExtra("placa");
                    defineVeiculo(placa);
                } else if(requestCode == CODETIPOSVEICULOS) {
                    // "outros" is highlighted no matter which detailed type was chosen.
                    // defineTipoVeiculo then clicks a named button only for CARRO, MOTO or
                    // CAMINHAO. For example, a returned "MOTO" clicks the moto button, which sets
                    // tipoVeiculo and reloads the tables; this code then reloads them again.
                    this.cl_estacionar_tipo_outros.setBackgroundResource(R.drawable.button_selected);
                    // The detailed type returned by TiposVeiculoActivity replaces the provisional
                    // type set when "outros" was tapped. It is what carregaTabelas then queries
                    // with.
                    this.tipoVeiculo = (TipoVeiculo) data.getSerializableExtra("tipoVeiculo");
                    defineTipoVeiculo(this.tipoVeiculo.getDescricao());
                    carregaTabelas();
                }
                break;
            case RESULT_CANCELED: //cancel
                // Cancelling the type picker clears the type, removes every highlight and hides
                // the main section, so a type must be chosen again.
                if(requestCode == CODETIPOSVEICULOS) {
                    this.tipoVeiculo = null;
                    setAllNotSelectedTipoVeiculo();
                }
                break;
        }
    }

    /**
     * A null plate means the plate saved under the client's "veiculo" preference is used. The
     * vehicle is looked up by plate, its plate and nickname are shown, and when there are two or
     * more types its type is preselected.
     */
    private void defineVeiculo(String placa) {
        if (placa == null) {
            placa = Sessao.shared(this).getCliente().getPreferencia("veiculo",this);
        }
        this.veiculo = new Veiculo().getVeiculoByPlaca(this, placa);
        tv_estacionar_placa_veiculo.setText(placa);
        tv_estacionar_apelido_veiculo.setText(this.veiculo.getApelido());

        // seleciona o tipo do estacionamento e depois o tipo do veículo
        if (this.tiposVeiculo.size()>1 && this.veiculo.getTipoVeiculo()!=null && !this.veiculo.getTipoVeiculo().isEmpty()) {
            if (estacionamento != null) {
                // When extending, the parking's type is clicked first. The click's listener also
                // saves that description as the vehicle's type. So in the loop below,
                // veiculo.getTipoVeiculo() already equals it, and a parking of type MOTO ends with
                // MOTO selected (clicked twice). A parking type outside the three names clicks
                // nothing, and the vehicle's own type is used.
                defineTipoVeiculo(new TipoVeiculo().getTipoVeiculoByCodigo(estacionamento.getTipoVeiculo(), this).getDescricao());
            }

            //Seleciona tipo de veiculo
            for (TipoVeiculo i : this.tiposVeiculo) {
                // The match with the listed types ignores case, but defineTipoVeiculo switches on
                // the vehicle's string as stored.
                if (i.getDescricao().equalsIgnoreCase(this.veiculo.getTipoVeiculo())) {
                    defineTipoVeiculo(this.veiculo.getTipoVeiculo());
                    break;
                }
            }
        }
    }

    private void setAllNotSelectedTipoVeiculo() {
        // Uses INVISIBLE, unlike the GONE set at startup, so the hidden section keeps its space
        // while no type is selected.
        cl_estacionar_main.setVisibility(View.INVISIBLE);
        cl_estacionar_tipo_carro.setBackgroundResource(R.drawable.button_not_selected);
        cl_estacionar_tipo_moto.setBackgroundResource(R.drawable.button_not_selected);
        cl_estacionar_tipo_caminhao.setBackgroundResource(R.drawable.button_not_selected);
        cl_estacionar_tipo_outros.setBackgroundResource(R.drawable.button_not_selected);
    }

    /**
     * Builds the click handler for one type button. Each handler clears tabela and every
     * highlight, then sets tipoVeiculo for the clicked button and reloads the tables. CARRO, MOTO
     * and CAMINHAO are also written to the vehicle and saved through atualizarTipoVeiculo.
     * "outros" instead opens TiposVeiculoActivity.
     */
    private View.OnClickListener ListennerBtTipoVeiculo(final ConstraintLayout cl_atual) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Reseta a seleçao de uma tabela
                tabela = null;
                setAllNotSelectedTipoVeiculo();

                if(cl_atual==cl_estacionar_tipo_carro) {
                    cl_estacionar_tipo_carro.setBackgroundResource(R.drawable.button_selected);
                    tipoVeiculo = new TipoVeiculo().getTipoVeiculoByDescricao("CARRO",EstacionarActivity.this);
                    if(veiculo!=null) {
                        veiculo.setTipoVeiculo("CARRO");
                        veiculo.atualizarTipoVeiculo(EstacionarActivity.this);
                    }
                } else if(cl_atual==cl_estacionar_tipo_moto) {
                    cl_estacionar_tipo_moto.setBackgroundResource(R.drawable.button_selected);
                    tipoVeiculo = new TipoVeiculo().getTipoVeiculoByDescricao("MOTO",EstacionarActivity.this);
                    if(veiculo!=null) {
                        veiculo.setTipoVeiculo("MOTO");
                        veiculo.atualizarTipoVeiculo(EstacionarActivity.this);
                    }
                } else if(cl_atual==cl_estacionar_tipo_caminhao) {
                    cl_estacionar_tipo_caminhao.setBackgroundResource(R.drawable.button_selected);
                    tipoVeiculo = new TipoVeiculo().getTipoVeiculoByDescricao("CAMINHAO",EstacionarActivity.this);
                    if(veiculo!=null) {
                        veiculo.setTipoVeiculo("CAMINHAO");
                        veiculo.atualizarTipoVeiculo(EstacionarActivity.this);
                    }
                } else if(cl_atual==cl_estacionar_tipo_outros) {

                    // startActivityForResult returns at once, so the code below runs before the
                    // user chooses. The choice arrives later in onActivityResult under
                    // CODETIPOSVEICULOS.
                    Intent i = new Intent(EstacionarActivity.this, TiposVeiculoActivity.class);
                    startActivityForResult(i, CODETIPOSVEICULOS);

                    //Tipo veiculo detalhado
                    String tipoVeiculoTmp = veiculo.getTipoVeiculo();
                    // Until the detailed type comes back, tipoVeiculo is looked up from the
                    // vehicle's stored description. carregaTabelas below loads tables for it in
                    // the meantime.
                    tipoVeiculo = new TipoVeiculo().getTipoVeiculoByDescricao(tipoVeiculoTmp,EstacionarActivity.this);
                }

                // Runs for every button, so tables are reloaded, or the section hidden, after each
                // type change.
                carregaTabelas();
            }
        };
    }

    /**
     * Selects a type by running the button's own listener, so highlighting, saving the vehicle
     * type and reloading tables follow the same path as a user tap. Only CARRO, MOTO and CAMINHAO
     * are handled; any other description does nothing because there is no default case.
     */
    private void defineTipoVeiculo(String tipoVeiculoNome) {
        System.out.println("]]]>>> defineTipoVeiculo="+tipoVeiculoNome);
        switch (tipoVeiculoNome) {
            case "CARRO":
                cl_estacionar_tipo_carro.callOnClick();
                break;
            case "MOTO":
                cl_estacionar_tipo_moto.callOnClick();
                break;
            case "CAMINHAO":
                cl_estacionar_tipo_caminhao.callOnClick();
                break;
        }
    }

    /**
     * With more than one area, a grid is shown. With exactly one, it is selected silently. With
     * none, loginCity syncs the company's data and then retries, once.
     */
    private void carregaAreas() {
        final List<Area> areas = new Area().getAreasByEmpresa(EstacionarActivity.this,empresa.getCodigoEmpresa());
        System.out.println("]]]>>>> areas="+areas.size());
        if (areas != null && areas.size()>0) {
            //Mostra a areas apenas se tiver mais de uma
            if (areas.size()>1) {
                // The adapter and grid are rebuilt on each call, so calling this again from
                // loginCity's success replaces any earlier area grid.
                tv_estacionar_area.setVisibility(View.VISIBLE);

                areasAdapter = new AreasAdapter();
                // On a tap the clicked area becomes the selection. The adapter's list is refilled
                // with the same areas and redrawn so the selection shows, and the tables are
                // reloaded for the new area.
                areasAdapter.setClickRun(new Runnable() {
                    @Override
                    public void run() {
                        area = areasAdapter.getItemClicado();
                        areasAdapter.areas.clear();
                        areasAdapter.areas.addAll(areas);
                        areasAdapter.notifyDataSetChanged();
                        carregaTabelas();
                    }
                });

                // The result is passed to GridLayoutManager as its span count, computed with
                // calculateNoOfColumns at 100. If that count is larger than the number of areas,
                // every area gets one span. Otherwise an even count is halved, and an odd count
                // uses integer division plus one, since Math.round gets an already truncated int.
                // For example, 5 areas with 3 columns give 5/2=2, plus 1 = 3.
                int qntLinhas = areas.size();
                int column = com.minenor.app.utils.Utils.calculateNoOfColumns(EstacionarActivity.this,100);
                if (column>areas.size()){
                    qntLinhas = areas.size();
                } else if(areas.size()%2==0){
                    qntLinhas = areas.size()/2;
                } else {
                    qntLinhas = Math.round(areas.size()/2)+1;
                }

                rv_areas.setLayoutManager(new GridLayoutManager(EstacionarActivity.this, qntLinhas));
                rv_areas.setAdapter(areasAdapter);

                areasAdapter.areas.addAll(areas);
                areasAdapter.notifyDataSetChanged();
                rv_areas.setVisibility(View.VISIBLE);
            } else {
                // With exactly one area it is selected without showing the grid, and tables load
                // at once.
                area = areas.get(0);

                tv_estacionar_area.setVisibility(View.GONE);
                rv_areas.setVisibility(View.GONE);
                carregaTabelas();
            }
        } else if (!cidadeSincronizada) {
            //Sincroniza as tabelas da empresa
            loginCity(empresa);
        }
    }

    /**
     * tabela is always cleared. tabelas are listed only when both type and area have codes. A grid
     * is built only when there is more than one tabela; a single one is selected at once.
     */
    private void carregaTabelas() {
        tabela = null;
        System.out.println("]]]>>> tipo="+tipoVeiculo);
        System.out.println("]]]>>> area = "+area);
        // A type or area without a code counts as missing, and the main section is made invisible
        // instead.
        if (tipoVeiculo != null && area != null && tipoVeiculo.getCodigoTipoVeiculo()!=null && area.getCodigoArea()!=null) {
            List<Tabela> tabelas = new Tabela().getTabelas(EstacionarActivity.this,tipoVeiculo.getCodigoTipoVeiculo(),area.getCodigoArea());
            System.out.println("]]]>>> tabelas="+tabelas.size());
            // A new adapter is attached on each call, replacing the one bound for the previous
            // type or area before the new count is checked.
            TabelasAdapter tabelasAdapter = new TabelasAdapter();
            rv_tabelas.setAdapter(tabelasAdapter);
            if (tabelas != null && tabelas.size() > 1) {
                // A tap stores the clicked table as tabela and refills and redraws the adapter so
                // the selection shows. The closure keeps this call's tabelas list.
                tabelasAdapter.setClickRun(new Runnable() {
                    @Override
                    public void run() {
                        tabela = tabelasAdapter.getItemClicado();
                        tabelasAdapter.tabelas.clear();
                        tabelasAdapter.tabelas.addAll(tabelas);
                        tabelasAdapter.notifyDataSetChanged();
                    }
                });

                // Same span rule as the area grid, with 75 passed to calculateNoOfColumns. For
                // example, 6 tables with 4 columns give 6/2 = 3 spans.
                int qntLinhas = tabelas.size();
                int column = com.minenor.app.utils.Utils.calculateNoOfColumns(EstacionarActivity.this,75);
                if (column>tabelas.size()){
                    qntLinhas =tabelas.size();
                } else if(tabelas.size()%2==0){
                    qntLinhas =tabelas.size()/2;
                } else {
                    qntLinhas = Math.round(tabelas.size()/2)+1;
                }

                rv_tabelas.setLayoutManager(new GridLayoutManager(EstacionarActivity.this, qntLinhas));

                tabelasAdapter.tabelas.addAll(tabelas);
                tabelasAdapter.notifyDataSetChanged();
            } else if (tabelas.size() == 1) {
                // A single table is selected with no grid. With zero tables, tabela stays null,
                // and the start button reports that no time was chosen.
                tabela = tabelas.get(0);
            }
            // Shown when type and area are both set, even if there are no tables to choose.
            cl_estacionar_main.setVisibility(View.VISIBLE);
        } else {
            System.out.println("]]]>>> AQUI?!");
            cl_estacionar_main.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers the parking off the main thread and posts every UI change back with runOnUiThread.
     * The progress dialog is dismissed by the last posted runnable, which runs after the success
     * or error runnable because posts run in order.
     */
    private void estacionar() {
        // indicador conexão
        pDialog = ProgressDialog.show(this, "Registrando estacionamento", "Por favor, aguarde", true, false);

        new Thread(){
            public void run(){
                Webservice ws = new Webservice(EstacionarActivity.this);
                Location location = null;
                if(df != null) {
                    location = df.getLastLocation();
                }
                //Dados para o Crashlytics
                FirebaseCrashlytics.getInstance().setCustomKey("estacionar", veiculo.getPlaca());
                FirebaseCrashlytics.getInstance().setCustomKey("tabela", tabela.getDescricao());
                FirebaseCrashlytics.getInstance().setCustomKey("apelidoEmpresa", apelidoEmpresa);
                FirebaseCrashlytics.getInstance().setCustomKey("dataCelular", Utils.dataHoraHoje());

                // Returns the created parking, or null on failure. The error code and message are
                // then read from the same ws instance.
                final Estacionamento estacionamentoGerado = ws.estacionar(area,tipoVeiculo,veiculo,tabela,et_estacionar_vaga.getText().toString(),location);
                if(estacionamentoGerado != null) {
                    Empresa empresa = Sessao.shared(getApplicationContext()).getEmpresa();
                    double valor = 0;
                    try {
                        // With a value from the server, the balance is reduced by it and that
                        // value is logged. Without one, listarEmpresas is called on the webservice
                        // and the table's price is logged instead. Any exception here is only
                        // reported, so the ticket is still shown.
                        if (estacionamentoGerado != null && estacionamentoGerado.getValor()!=null){
                            empresa.reduzSaldo(EstacionarActivity.this,estacionamentoGerado.getValor());
                            valor = estacionamentoGerado.getValor();
                        } else {
                            ws.listarEmpresas();
                            if (tabela!=null && tabela.getValor()!=null) {
                                valor = tabela.getValor();
                            }
                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                    }

                    //Define que é sessão de estacionamento
                    Sessao.shared(getApplicationContext()).isEstacionamento = true;
                    EstacionarActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(EstacionarActivity.this, TicketActivity.class);
                            // Uses the local empresa read from the session in this branch, not the
                            // field. If no active parkings are stored for this company, vehicle
                            // and area, the list falls back to just the parking just created.
                            ArrayList<Estacionamento> estacionamentos = new Estacionamento().getEstacionamentosAtivosEmpresaVeiculoArea(EstacionarActivity.this, empresa.getCodigoEmpresa(), veiculo.getId(), area.getCodigoArea());
                            if (estacionamentos == null || estacionamentos.size()<=0) {
                                estacionamentos = new ArrayList<Estacionamento>();
                                estacionamentos.add(0,estacionamentoGerado);
                            }
                            System.out.println("]]]>>> estacionamentos: "+estacionamentos.size());

                            // agenda as notificações para o último estacionamento da lista
                            sendNotifications(estacionamentos.get(estacionamentos.size()-1));

                            intent.putExtra("estacionamentos", estacionamentos);

                            startActivity(intent);
                            finish();
                        }
                    });

                    Bundle params = new Bundle();
                    // The transaction event is logged in BRL from the worker thread. Its value
                    // stays 0 when neither the server nor the table gave a price.
                    params.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
                    params.putDouble(FirebaseAnalytics.Param.VALUE, valor);
                    firebaseAnalytics.logEvent("transaction_estacionar",params);
                } else {
                    EstacionarActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // APP.34 leads to the login screen with "referencia" set and leaves
                            // this activity open. APP.54 shows the insufficient-balance message
                            // and closes the screen when OK is tapped. Any other code shows the
                            // server's code and message in a generic alert.
                            if (ws.getCodigoErro().equalsIgnoreCase("APP.34")) {

                                new AlertDialog.Builder(EstacionarActivity.this)
                                        .setTitle(getString(R.string.alert_title_app34))
                                        .setMessage(getString(R.string.alert_messenge_app34))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(EstacionarActivity.this, LoginActivity.class);
                                                intent.putExtra("referencia", "true");
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            } else if (ws.getCodigoErro().equalsIgnoreCase("APP.54")) {
                                new AlertDialog.Builder(EstacionarActivity.this)
                                        .setTitle("Saldo insuficiente")
                                        .setMessage("Você não possui saldo suficiente para realizar essa operação. Adicione saldo para prosseguir!")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        })
                                        .show();
                            } else {
                                Utils.alerta(EstacionarActivity.this, "Erro "+ws.getCodigoErro(), ws.getMensagemErro());
                            }
                        }
                    });
                }
                EstacionarActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog!=null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        // gera novos timers para o estacionamento recebido
                        if (estacionamento!=null) {
                            Sessao.shared(EstacionarActivity.this).gerarNovoSimpleTimers(estacionamento.getPlacaAreaKey(), estacionamento.getHoraChegada(), estacionamento.getHoraSaida());
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Does nothing when the parking or its vehicle is null. Otherwise every pending notification
     * stored for the plate is cancelled and its record deleted, so alerts from an earlier parking
     * of the same vehicle do not fire.
     */
    public void sendNotifications(Estacionamento estacionamento) {
        if(estacionamento!=null && estacionamento.getVeiculo()!=null) {
            Notificacao notificacao = new Notificacao(this);
            List<Notificacao> notificacoesPendentes = notificacao.getNotificacoesByVeiculo(estacionamento.getVeiculo().getPlaca());
            for (Notificacao notificacaoAtual : notificacoesPendentes){
                System.out.println("]]]>>> PUSH: cancelNotification: "+estacionamento.getVeiculo().getPlaca()+" = "+notificacaoAtual.getIdNotificacao());
                NotificationPublisher.cancelNotification(this,notificacaoAtual.getIdNotificacao());
                notificacaoAtual.deletar();
            }
            List<Alerta> alertas = new Alerta(this).getAlertas();
            // One notification is scheduled for each alert whose ativo is 1, using that alert's
            // tempo. For example, alerts with ativo 1, 0 and 1 schedule two notifications.
            for (Alerta alertaAtual : alertas) {
                if (alertaAtual.getAtivo()==1) {
                    System.out.println("]]]>>> PUSH: alerta: id:"+alertaAtual.getId()+" tempo:" +alertaAtual.getTempo()+" ativo:"+alertaAtual.getAtivo());
                    System.out.println("]]]>>> PUSH: scheduleNotification: "+estacionamento.getNroTicket());
                    NotificationPublisher.scheduleNotification(this, estacionamento, alertaAtual.getTempo());
                }
            }
        }
    }
}
