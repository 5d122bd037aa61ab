/*
 * Lets the user set up to three timed alerts, a master alert switch and, below Android O, the
 * notification sound. onCreate binds the views and their listeners, starts fetching the Firebase
 * token, reads the device's Android ID and restores the stored state into the views. Each alert's
 * minutes live in its label text: onProgressChanged writes the label, and onStopTrackingTouch and
 * onCheckedChanged parse it back and save the alert through Alerta.atualizar. The master switch
 * saves its value as a preference and sends it, on a background thread, to the Webservice with the
 * token and Android ID. A sound chosen in the ringtone picker comes back through onActivityResult.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minenor.app.R;
import com.minenor.app.classes.Alerta;
import com.minenor.app.classes.Introducao;
import com.minenor.app.utils.NotificationPublisher;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Webservice;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class ConfiguracoesActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private Switch sw_conf_alert_1, sw_conf_alert_2, sw_conf_alert_3, sw_configuracoes_alerta;
    private SeekBar sb_conf_alert_1, sb_conf_alert_2, sb_conf_alert_3;
    private TextView tv_conf_alert_1, tv_conf_alert_2, tv_conf_alert_3, tv_conf_alert_sound;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Key under which Introducao records whether this screen's intro was seen; it is also passed
     * to IntroActivity.
     */
    private final String NOME_TELA = "configuracoes";
    /**
     * Ringtone loaded from the stored or picked URI. When it is non-null, selectSound preselects
     * the stored URI in the picker.
     */
    private Ringtone ringtone;
    /**
     * Request code that lets onActivityResult tell the ringtone picker's result apart from others.
     */
    private final static int REQUEST_RINGTONE = 890;
    /**
     * Filled asynchronously by the Firebase token task started in onCreate. It stays null until
     * that task succeeds, so changeAlert sends whatever value it holds at that moment.
     */
    private String token;
    /**
     * Android ID read in onCreate and sent with the token whenever the master switch changes.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("acess_alertas",null);

        // Listeners are registered here, before the saved states are restored below. So the
        // setChecked calls that change an alert's switch also run onCheckedChanged, which rewrites
        // the alert. The master switch is restored without its listener, so opening the screen
        // does not call changeAlert.
        initComponents();

        // Obtem o token do firebase do dispositivo
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token task leaves token null; no retry is made here.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        token = task.getResult();
                    }
                });

        //Obtem Android ID (único pra cada configuração de device)
        uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // A null preference (never saved) leaves the master switch in its layout state. Otherwise
        // the "true" or "false" written by changeAlert is parsed, and any other text reads as
        // false.
        String alerta = Sessao.shared(ConfiguracoesActivity.this).getCliente().getPreferencia("alerta",this);
        sw_configuracoes_alerta.setOnCheckedChangeListener(null);
        if (alerta != null) sw_configuracoes_alerta.setChecked(Boolean.parseBoolean(alerta));
        sw_configuracoes_alerta.setOnCheckedChangeListener(this);

        // Antes do Android O o som da notificação é escolhido e guardado pelo próprio app
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            String uriRingtone = Sessao.shared(ConfiguracoesActivity.this).getCliente().getPreferencia("uriRingtone",this);
            // A missing or empty URI means the system default sound, shown as "Padrão".
            if(uriRingtone == null || uriRingtone.isEmpty())
            {
                tv_conf_alert_sound.setText("Padrão");
            }
            else
            {
                Ringtone r = RingtoneManager.getRingtone(this, Uri.parse(uriRingtone));
                // If the stored URI no longer resolves to a ringtone, the label keeps its layout
                // text and ringtone stays null, so the picker opens on the system default.
                if (r != null) {
                    ringtone = r;
                    tv_conf_alert_sound.setText(ringtone.getTitle(ConfiguracoesActivity.this));
                }
            }
        }

        // Only ids 1, 2 and 3 have views; the switch skips any other id from Alerta.
        List<Alerta> alertas = new Alerta(this).getAlertas();

        for (Alerta a: alertas) {
            boolean ativo = (a.getAtivo() == 1) ? true : false;
            switch (a.getId()) {
                case 1:
                {
                    // Label and progress are set before setChecked because setChecked, when it
                    // changes the switch, runs onCheckedChanged, which parses this label to
                    // rebuild the alert. In the other order it would save the layout's initial
                    // text instead of the stored minutes. setProgress also runs onProgressChanged,
                    // which writes the same label again.
                    setTempo(tv_conf_alert_1, a.getTempo());
                    sb_conf_alert_1.setProgress(a.getTempo());
                    sw_conf_alert_1.setChecked(ativo);
                    // The seek bar is usable only while its alert is on; onCheckedChanged keeps
                    // the two in step afterwards.
                    sb_conf_alert_1.setEnabled(ativo);
                    break;
                }
                case 2:
                {
                    setTempo(tv_conf_alert_2, a.getTempo());
                    sb_conf_alert_2.setProgress(a.getTempo());
                    sw_conf_alert_2.setChecked(ativo);
                    sb_conf_alert_2.setEnabled(ativo);
                    break;
                }
                case 3:
                {
                    setTempo(tv_conf_alert_3, a.getTempo());
                    sb_conf_alert_3.setProgress(a.getTempo());
                    sw_conf_alert_3.setChecked(ativo);
                    sb_conf_alert_3.setEnabled(ativo);
                    break;
                }
            }
        }
    }

    /**
     * Binds the views and registers this activity as the one listener for all seek bars, switches
     * and the two clickable views. Each callback then branches on the view id.
     */
    private void initComponents()
    {
        sb_conf_alert_1 = findViewById(R.id.sb_conf_alert_1);
        sb_conf_alert_2 = findViewById(R.id.sb_conf_alert_2);
        sb_conf_alert_3 = findViewById(R.id.sb_conf_alert_3);

        sw_conf_alert_1 = findViewById(R.id.sw_conf_alert_1);
        sw_conf_alert_2 = findViewById(R.id.sw_conf_alert_2);
        sw_conf_alert_3 = findViewById(R.id.sw_conf_alert_3);

        tv_conf_alert_1 = findViewById(R.id.tv_conf_alert_1);
        tv_conf_alert_2 = findViewById(R.id.tv_conf_alert_2);
        tv_conf_alert_3 = findViewById(R.id.tv_conf_alert_3);

        tv_conf_alert_sound = findViewById(R.id.tv_conf_alert_sound);
        sw_configuracoes_alerta = findViewById(R.id.sw_configuracoes_alerta);

        sb_conf_alert_1.setOnSeekBarChangeListener(this);
        sb_conf_alert_2.setOnSeekBarChangeListener(this);
        sb_conf_alert_3.setOnSeekBarChangeListener(this);

        sw_conf_alert_1.setOnCheckedChangeListener(this);
        sw_conf_alert_2.setOnCheckedChangeListener(this);
        sw_conf_alert_3.setOnCheckedChangeListener(this);
        sw_configuracoes_alerta.setOnCheckedChangeListener(this);

        findViewById(R.id.iv_configuracoes_header_voltar).setOnClickListener(this);
        findViewById(R.id.cl_conf_alert_sound).setOnClickListener(this);
    }

    /**
     * When Introducao reports no intro seen for NOME_TELA, starts IntroActivity with the five
     * intro images in order and the screen name.
     */
    private void carregaIntro() {
        if (!new Introducao(this).getPorTela(NOME_TELA))
        {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(R.drawable.intro_iv_configuracoes_1);
            ids.add(R.drawable.intro_iv_configuracoes_2);
            ids.add(R.drawable.intro_iv_configuracoes_3);
            ids.add(R.drawable.intro_iv_configuracoes_4);
            ids.add(R.drawable.intro_iv_configuracoes_5);

            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("ids", ids);
            intent.putExtra("tela", NOME_TELA);
            startActivity(intent);
        }
    }

    /**
     * Runs both steps on a new thread, so the preference write and the Webservice call stay off
     * the UI thread. The saved preference is what onCreate restores the master switch from next
     * time.
     */
    private void changeAlert(Boolean isChecked){
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                // isChecked.toString() stores "true" or "false", the form that
                // Boolean.parseBoolean reads back in onCreate.
                Sessao.shared(ConfiguracoesActivity.this).getCliente().salvarPreferencia(isChecked.toString(), "alerta", ConfiguracoesActivity.this);

                Webservice ws = new Webservice(ConfiguracoesActivity.this);
                // token is still null here if the Firebase task has not finished or has failed.
                ws.atualizaTokenFirebase(token, uuid, isChecked);
            }
        };
        t.start();
    }

    /**
     * Formats minutes as the label text that other methods parse back: 5 gives "05 Min" and 0
     * gives "00 Min". Any value of 10 or more shows as "10 Min", so parsing the first
     * space-separated word yields 10, and larger values are saved as 10.
     */
    private void setTempo(TextView textView, int tempo)
    {
        if (tempo < 10) textView.setText("0"+tempo+" Min");
        else textView.setText("10 Min");
    }

    /**
     * From Android O the sound belongs to the notification channel. The system's channel settings
     * screen for NotificationPublisher's channel opens, and nothing returns here. Earlier versions
     * use the ringtone picker, whose choice arrives in onActivityResult.
     */
    private void selectSound()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationPublisher.getChannelID(this));
            startActivity(intent);

        } else {

            Uri currentRingtoneUri;
            // With a loaded ringtone the picker preselects the stored URI; otherwise it preselects
            // the system's current default notification sound.
            if(ringtone != null) currentRingtoneUri = Uri.parse(Sessao.shared(this).getCliente().getPreferencia("uriRingtone", ConfiguracoesActivity.this));
            else currentRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "SOM DE NOTIFICAÇÃO");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtoneUri);
            // EXTRA_RINGTONE_SHOW_DEFAULT adds a default-sound entry to the picker's list.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);

            startActivityForResult(intent, REQUEST_RINGTONE);
        }
    }

    /**
     * Opens the system settings screen in a new task, with this app's package URI as the intent
     * data.
     */
    private void changeConfigurations() {

        Uri uri = Uri.fromParts("package", getPackageName(), null);
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, and a cancelled picker, change nothing.
        if (requestCode == REQUEST_RINGTONE && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Ringtone r = RingtoneManager.getRingtone(this, uri);
            // A null picked URI (the picker's silent choice) keeps the previous ringtone and the
            // stored preference. The label then shows the previous title, if there was one.
            if (uri != null) ringtone = r;
            if (ringtone!= null) tv_conf_alert_sound.setText(ringtone.getTitle(ConfiguracoesActivity.this));
            if (uri != null) Sessao.shared(this).getCliente().salvarPreferencia(uri.toString(),"uriRingtone", ConfiguracoesActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow closes the screen, and the sound row opens the sound selector.
        switch (view.getId())
        {
            case R.id.iv_configuracoes_header_voltar:
            {
                finish();
                break;
            }
            case R.id.cl_conf_alert_sound:
            {
                selectSound();
                break;
            }
        }
    }

    /**
     * Only updates the label, both while dragging and after setProgress in onCreate; nothing is
     * saved here. For example, dragging to 7 shows "07 Min".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId())
        {
            case R.id.sb_conf_alert_1:
            {
                setTempo(tv_conf_alert_1, progress);
                break;
            }
            case R.id.sb_conf_alert_2:
            {
                setTempo(tv_conf_alert_2, progress);
                break;
            }
            case R.id.sb_conf_alert_3:
            {
                setTempo(tv_conf_alert_3, progress);
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Saves the alert whose bar was released, taking its active state from the matching switch and
     * its minutes from the label. For example, "07 Min" splits to "07", which parses as 7.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        Alerta alerta = new Alerta(this);

        switch (seekBar.getId())
        {
            case R.id.sb_conf_alert_1:
            {
                alerta.setId(1);
                alerta.setAtivo(sw_conf_alert_1.isChecked() ? 1 : 0);
                alerta.setTempo(Integer.parseInt(tv_conf_alert_1.getText().toString().split(" ")[0]));
                alerta.atualizar();
                break;
            }
            case R.id.sb_conf_alert_2:
            {
                alerta.setId(2);
                alerta.setAtivo(sw_conf_alert_2.isChecked() ? 1 : 0);
                alerta.setTempo(Integer.parseInt(tv_conf_alert_2.getText().toString().split(" ")[0]));
                alerta.atualizar();
                break;
            }
            case R.id.sb_conf_alert_3:
            {
                alerta.setId(3);
                alerta.setAtivo(sw_conf_alert_3.isChecked() ? 1 : 0);
                alerta.setTempo(Integer.parseInt(tv_conf_alert_3.getText().toString().split(" ")[0]));
                alerta.atualizar();
                break;
            }
        }
    }

    /**
     * An alert switch saves its alert with the new state and the label's minutes, then enables or
     * disables the matching seek bar. The master switch only calls changeAlert. This also runs for
     * the setChecked calls in onCreate whenever they change a switch's state.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Alerta alerta = new Alerta(this);

        switch (compoundButton.getId())
        {
            case R.id.sw_conf_alert_1:
            {
                alerta.setId(1);
                alerta.setAtivo(b ? 1 : 0);
                alerta.setTempo(Integer.parseInt(tv_conf_alert_1.getText().toString().split(" ")[0]));
                alerta.atualizar();
                sb_conf_alert_1.setEnabled(b);
                break;
            }
            case R.id.sw_conf_alert_2:
            {
                alerta.setId(2);
                alerta.setAtivo(b ? 1 : 0);
                alerta.setTempo(Integer.parseInt(tv_conf_alert_2.getText().toString().split(" ")[0]));
                alerta.atualizar();
                sb_conf_alert_2.setEnabled(b);
                break;
            }
            case R.id.sw_conf_alert_3:
            {
                alerta.setId(3);
                alerta.setAtivo(b ? 1 : 0);
                alerta.setTempo(Integer.parseInt(tv_conf_alert_3.getText().toString().split(" ")[0]));
                alerta.atualizar();
                sb_conf_alert_3.setEnabled(b);
                break;
            }
            case R.id.sw_configuracoes_alerta:
            {
                changeAlert(b);
                break;
            }
        }
    }
}
