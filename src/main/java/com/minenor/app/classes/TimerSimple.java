/*
 * Counts down to a fixed end instant measured against a ServerTime clock rather than the device
 * clock. start takes the time left as dataTermino minus the server's current time. Its ticks
 * publish seconds and an HH:MM:SS string as Timer does, and isFinished is set once onFinish runs.
 * updateDataTermino only ever moves the end later: a later instant cancels and restarts the
 * countdown, while a null, equal or earlier one is ignored. getTempoTotalMillis gives the full
 * span from whichever is later, the start or the server's current time, to the end.
 */
package com.minenor.app.classes;

import android.os.CountDownTimer;

import com.minenor.app.rest.models.ServerTime;

import org.joda.time.DateTime;

public class TimerSimple {

    private static final int COUNTDOWNINTERVAL = 1000;
    private static final String FORMAT = "%02d:%02d:%02d";
    private CountDownTimer cTimer = null;
    private int currentTime;
    private String currentTimeFormat;
    private String key;
    private DateTime dataTermino;
    private DateTime dataInicio;
    private ServerTime serverTime;
    private boolean isFinished = false;


    public TimerSimple(String key, DateTime dataInicio, DateTime dataTermino, ServerTime serverTime) {
        this.key = key;
        this.dataInicio = dataInicio;
        this.dataTermino = dataTermino;
        this.serverTime = serverTime;
    }

    public String getCurrentTimeFormat() {
        return currentTimeFormat;
    }

    public void setCurrentTimeFormat(String currentTimeFormat) {
        this.currentTimeFormat = currentTimeFormat;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void start() {
        long diffMillis = getTempoSobrandoMillis();
        // Reset here so that a restart after the end reports as not finished.
        isFinished = false;
        // When the end has passed or dataTermino is null the duration is 0, and CountDownTimer
        // then goes straight to onFinish.
        cTimer = new CountDownTimer(diffMillis, COUNTDOWNINTERVAL) {
            public void onTick(long millisUntilFinished) {
                Long valor = millisUntilFinished;

                int hours = valor.intValue() / (1000 * 60 * 60);
                int minutes = (valor.intValue() / (1000 * 60)) % 60;
                int seconds = (valor.intValue() / 1000) % 60;

                setCurrentTimeFormat(String.format(FORMAT, hours, minutes, seconds));
                setCurrentTime((int) ((millisUntilFinished / 1000)));

            }

            public void onFinish() {
                setCurrentTimeFormat("Tempo esgotado!");
                setCurrentTime(0);
                // Here cancelSessionTimer only stops the countdown and deletes nothing, unlike
                // Timer's version.
                cancelSessionTimer();
                isFinished = true;
            }
        };
        cTimer.start();
    }

    public void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    public void cancelSessionTimer() {
        cancelTimer();

    }

    public void updateDataTermino(DateTime dataTermino) {
        // isAfter is strict. Moving the end 15 minutes later restarts the countdown from a freshly
        // computed time left, while an equal end leaves it running.
        if(dataTermino != null && dataTermino.isAfter(this.dataTermino)){
            cancelTimer();
            this.dataTermino = dataTermino;
            start();
        }
    }

    public boolean isFinished() {
        return isFinished;
    }

    public long getTempoSobrandoMillis(){
        long diffMillis = 0;
        if(dataTermino!=null){
            // An end 90 s after the server's current time gives 90000 ms; an end already past is
            // clamped to 0.
            diffMillis = dataTermino.getMillis() - serverTime.getCurrentTime().getMillis();
            if(diffMillis<0) diffMillis=0;
        }
        return diffMillis;
    }

    public long getTempoTotalMillis(){
        long diffMillis = 0;
        if(dataTermino!=null){
            // Before dataInicio the span runs from the current time to the end, and after it the
            // span is the fixed start-to-end length. With the start 10 min away and the end 70 min
            // away, this gives 4200000 ms now and 3600000 ms once started. This value is not
            // clamped.
            if(serverTime.getCurrentTime().isBefore(dataInicio)){
                diffMillis = dataTermino.getMillis() - serverTime.getCurrentTime().getMillis();
            } else {
                diffMillis = dataTermino.getMillis() - dataInicio.getMillis();
            }
        }
        return diffMillis;
    }

    /**
     * Affects the next computation only; a countdown already running keeps its original duration.
     */
    public void setServerTime(ServerTime serverTime) {
        this.serverTime = serverTime;
    }
}
