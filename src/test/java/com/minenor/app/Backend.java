package com.minenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in on url_webservice's port, and waiting on the main looper. */
public final class Backend {

    public static final String EMAIL = "ana@minenor.test";
    public static final String SENHA = "senha123";

    private Backend() {
    }

    /** Starts the stand-in once per JVM and puts its state back to the seed. */
    public static void iniciar() {
        // Runs before every test. Starting is meant to happen once per JVM, and the reset gives
        // each test the seeded accounts, whatever earlier tests changed.
        backend.Backend.start(8089);
        backend.Backend.reset();
    }

    /**
     * Starts what the host starts for the app: Firebase's init provider (Robolectric starts no
     * manifest providers), with Firebase Sessions bound to its service; and a default handler for
     * uncaught exceptions, as Android's runtime has one (without it Crashlytics' handler ends the JVM).
     */
    public static void iniciarFirebase(Application app) {
        // Only installed when none is set, so a handler already in place is kept.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        ComponentName sessoes = new ComponentName(app, SessionLifecycleService.class);
        // The binder is registered before the provider runs, so a bind made while Firebase starts
        // gets this service.
        shadowOf(app).setComponentNameAndServiceForBindService(sessoes,
                Robolectric.buildService(SessionLifecycleService.class).create().get().onBind(new Intent().setComponent(sessoes)));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.minenor.app.firebaseinitprovider");
    }

    /** Runs with nothing listening on the port. */
    public static void semServidor(Runnable corpo) {
        backend.Backend.stop();
        try {
            corpo.run();
        } finally {
            // Restarted in finally, so later tests find the server even when the body throws.
            backend.Backend.start(8089);
        }
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    public static void esperar(BooleanSupplier condicao) {
        // The 15-second deadline is checked only after the condition has failed, so a condition
        // that already holds returns at once.
        long limite = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets worker threads move on between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what was posted in the same pass where the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the worker threads (new Thread() {...}) of that class end, then for what they posted. */
    public static void ocioso(Class<?> classe) {
        // Matches by the name prefix "Outer$", so only nested or anonymous Thread subclasses of
        // that class count; a plain Thread running a Runnable is never seen.
        esperar(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(classe.getName() + "$")));
    }

    /** The login XML the login screen sends. */
    public static String xmlLogin(String email, String senha) {
        // The values go in unescaped, so an email or password with '<' or '&' gives malformed XML.
        return "<xml><clientes><cliente><email>" + email + "</email><senha>" + senha + "</senha><origem>7</origem></cliente></clientes></xml>";
    }
}
