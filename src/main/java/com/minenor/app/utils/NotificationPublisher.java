/*
 * Schedules and posts parking reminders. scheduleNotification computes the trigger time from the
 * ticket's end, sets a wake-up alarm whose PendingIntent carries the id, plate and text, and
 * records the id through Notificacao. When the alarm fires, onReceive builds the notification on
 * the channel from getChannelID and deletes that record. cancelNotification removes both the
 * pending alarm and any posted notification for an id.
 */
package com.minenor.app.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Notificacao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Parking reminders: scheduleNotification sets an alarm some minutes before a ticket ends and
 * records it in the table notificacoes (so it can be cancelled when the plate parks again); the
 * alarm fires this receiver, which posts the notification.
 */
public class NotificationPublisher extends BroadcastReceiver {

    private static final String CANAL = "lembretes_estacionamento";

    /**
     * Channels exist only from Android O on. The channel is created once, and later calls just
     * return its id, which the builder needs on every version.
     */
    public static String getChannelID(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm.getNotificationChannel(CANAL) == null) {
                nm.createNotificationChannel(new NotificationChannel(CANAL, "Lembretes de estacionamento", NotificationManager.IMPORTANCE_HIGH));
            }
        }
        return CANAL;
    }

    private static PendingIntent alarme(Context context, int id, Intent intent) {
        // Alarms with the same request code and an equal intent share one PendingIntent, and
        // extras do not count for that equality. FLAG_UPDATE_CURRENT swaps in the newest extras.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reminder tempoMinutos minutes before the ticket's horaSaida; nothing when that moment is
     * already past.
     */
    public static void scheduleNotification(Context context, Estacionamento estacionamento, Integer tempoMinutos) {
        try {
            // horaSaida must be in yyyy-MM-dd HH:mm:ss. A parse failure or a missing field lands
            // in the catch, and nothing is scheduled.
            long saida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(estacionamento.getHoraSaida()).getTime();
            // Example: an end of 14:30:00 with tempoMinutos 10 gives a trigger at 14:20:00.
            // Writing 60000L keeps the product in long.
            long quando = saida - tempoMinutos * 60000L;
            if (quando <= System.currentTimeMillis()) return;
            String placa = estacionamento.getVeiculo().getPlaca();
            // Ticket 42 with 10 minutes gives id 4210, so reminders of one ticket at different
            // offsets get different ids.
            int id = estacionamento.getCodigoEstacionamento() * 100 + tempoMinutos;
            // Zero minutes means the reminder fires at the end itself, which is why that text is
            // in the past tense.
            String texto = tempoMinutos > 0
                    ? "O estacionamento do veículo " + placa + " termina em " + tempoMinutos + " minutos"
                    : "O estacionamento do veículo " + placa + " terminou";
            Intent intent = new Intent(context, NotificationPublisher.class)
                    .putExtra("id", id).putExtra("placa", placa).putExtra("texto", texto);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, quando, alarme(context, id, intent));
            new Notificacao(context, id, placa).salvar();
            System.out.println("]]]>>> PUSH: agendado " + id + " para " + placa);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotification(Context context, int idNotificacao) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The bare intent matches the scheduled one because extras are ignored when intents are
        // compared, so only the id has to agree.
        am.cancel(alarme(context, idNotificacao, new Intent(context, NotificationPublisher.class)));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(idNotificacao);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to 0 when the intent carries no id.
        int id = intent.getIntExtra("id", 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelID(context))
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("Estacionamento " + intent.getStringExtra("placa"))
                .setContentText(intent.getStringExtra("texto"))
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        // Drops the record that scheduleNotification saved for this id, after the notification is
        // shown.
        new Notificacao(context).deletar(id);
    }
}
