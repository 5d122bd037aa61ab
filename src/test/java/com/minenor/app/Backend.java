package com.minenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in on url_webservice's port, and waiting on the main looper. */
public final class Backend {

    public static final String EMAIL = "ana@minenor.test";
    public static final String SENHA = "senha123";

    private Backend() {
    }

    /** Starts the stand-in once per JVM and puts its state back to the seed. */
    public static void iniciar() {
        backend.Backend.start(8089);
        backend.Backend.reset();
    }

    /** Runs with nothing listening on the port. */
    public static void semServidor(Runnable corpo) {
        backend.Backend.stop();
        try {
            corpo.run();
        } finally {
            backend.Backend.start(8089);
        }
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login XML the login screen sends. */
    public static String xmlLogin(String email, String senha) {
        return "<xml><clientes><cliente><email>" + email + "</email><senha>" + senha + "</senha><origem>7</origem></cliente></clientes></xml>";
    }
}
