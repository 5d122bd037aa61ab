/*
 * Runs a CountDownTimer that ticks every second and publishes the time left, as seconds and as an
 * HH:MM:SS string, through fields that callers read with the getters. When the countdown ends, the
 * display switches to "Tempo esgotado!" and cancelSessionTimer deletes the held Estacionamento
 * using the Context from Sessao. startTimer cancels any previous timer first, so one instance has
 * only one countdown running.
 */
package com.minenor.app.classes;

import android.os.CountDownTimer;

import com.minenor.app.utils.Sessao;

public class Timer {

    private static final int COUNTDOWNINTERVAL = 1000;
    private static final String FORMAT = "%02d:%02d:%02d";
    /**
     * Null until the first startTimer; cancelTimer checks for this, so calling it before any start
     * is a no-op.
     */
    private CountDownTimer cTimer = null;
    private int currentTime;
    private String currentTimeFormat;
    private Estacionamento estacionamento;

    public Timer(Estacionamento estacionamento) {
        this.estacionamento = estacionamento;
    }

    public Estacionamento getEstacionamento() {
        return estacionamento;
    }

    public void setEstacionamento(Estacionamento estacionamento) {
        this.estacionamento = estacionamento;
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

    public void startTimer(int intervalo) {
        // intervalo is in seconds; intervalo * 1000 is int arithmetic, so it holds only up to
        // 2147483 seconds. A new start cancels the previous timer before replacing cTimer.
        cancelTimer();
        cTimer = new CountDownTimer(intervalo * 1000, COUNTDOWNINTERVAL) {
            public void onTick(long millisUntilFinished) {
                Long valor = millisUntilFinished;

                // Hours do not wrap at 24: 3723000 ms shows as 01:02:03, and 90123000 ms
                // (25 h 2 min 3 s) as 25:02:03.
                int hours = valor.intValue() / (1000 * 60 * 60);
                int minutes = (valor.intValue() / (1000 * 60)) % 60;
                int seconds = (valor.intValue() / 1000) % 60;

                setCurrentTimeFormat(String.format(FORMAT, hours, minutes, seconds));
                // Whole seconds, truncated: with 61500 ms left this gives 61 and the string
                // 00:01:01.
                setCurrentTime((int) ((millisUntilFinished / 1000)));

            }

            public void onFinish() {
                setCurrentTimeFormat("Tempo esgotado!");
                setCurrentTime(0);
                // Reaching zero therefore deletes the Estacionamento as well as stopping the
                // countdown, whereas cancelTimer alone only stops it.
                cancelSessionTimer();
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
        // Needs a non-null estacionamento and a Context already set in Sessao.
        estacionamento.delete(Sessao.getContext());

    }

}
