package com.minenor.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.minenor.app.classes.Cartao;
import com.minenor.app.classes.Cliente;
import com.minenor.app.classes.Empresa;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.classes.Pergunta;
import com.minenor.app.classes.TimerSimple;
import com.minenor.app.rest.models.ServerTime;

import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The process-wide session: the logged-in client, the current city, the device code and request
 * key sent with every Webservice call, the parking timers and the data screens hand to each
 * other.
 */
public class Sessao {

    /**
     * One per application context, kept static so every screen shares it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Sessao sessao;
    private final Context context;

    private Cliente cliente;
    private String chave;
    /**
     * Starts from the device clock so timers have a time before the server's arrives.
     */
    private ServerTime serverTime = relogioDoAparelho();
    private final Map<String, TimerSimple> timers = new HashMap<>();

    public ArrayList<Estacionamento> advertencias = new ArrayList<>();
    public List<Cartao> creditCards = new ArrayList<>();
    public boolean isEstacionamento;
    public List<Pergunta> perguntas;
    public String tokenFirebase;

    private Sessao(Context context) {
        this.context = context;
    }

    public static synchronized Sessao shared(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application context (a new process or test) gets a fresh session, without the old
        // client, key or timers.
        if (sessao == null || sessao.context != app) {
            sessao = new Sessao(app);
        }
        return sessao;
    }

    public static Context getContext() {
        // null before the first call to shared.
        return sessao != null ? sessao.context : null;
    }

    /**
     * The logged-in client; read from the local table when the app starts with a stored login.
     */
    public Cliente getCliente() {
        // Read from the table only while nothing is cached; when none is stored it stays null and
        // the table is read again on the next call.
        if (cliente == null) {
            cliente = new Cliente().getCliente(context);
        }
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    /**
     * The current city: the company whose apelido is the client's "empresa" preference, read from
     * the local table with its balance (or the first stored company).
     */
    public Empresa getEmpresa() {
        Cliente cliente = getCliente();
        // No client or no saved preference gives a null apelido.
        String apelido = cliente != null ? cliente.getPreferencia("empresa", context) : null;
        Empresa empresa = new Empresa().getEmpresaByApelido(context, apelido);
        // With no match getEmpresaByApelido gives an object without a code; then the first stored
        // company is used, or that empty object when there is none.
        if (empresa.getCodigoEmpresa() == null) {
            List<Empresa> empresas = new Empresa().getEmpresas(context);
            if (!empresas.isEmpty()) empresa = empresas.get(0);
        }
        return empresa;
    }

    /**
     * A new key for the requests of this run of the app.
     */
    public void geraChaveRequest() {
        // Random UUID, so each call gives a different key.
        chave = UUID.randomUUID().toString();
        System.out.println("]]]>>> chave: " + chave);
    }

    public String getChave() {
        // Created lazily, so the first request of a run gets a key without an explicit call.
        if (chave == null) geraChaveRequest();
        return chave;
    }

    /**
     * A number that identifies this installation, kept in the preferences.
     */
    public int getCodigoDispositivo() {
        android.content.SharedPreferences sp = context.getSharedPreferences("dispositivo", Context.MODE_PRIVATE);
        int codigo = sp.getInt("codigo", 0);
        if (codigo == 0) {
            // nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so the code lies in 1 to MAX_VALUE
            // - 1 and is never 0, the mark for "not created yet".
            codigo = 1 + new java.util.Random().nextInt(Integer.MAX_VALUE - 1);
            sp.edit().putInt("codigo", codigo).commit();
        }
        return codigo;
    }

    /**
     * The device clock as server time, until ParkingWS.getServerTime gives the server's.
     */
    private static ServerTime relogioDoAparelho() {
        DateTime agora = new DateTime();
        // Built through JSON so this object has the same fields as one parsed from a server reply.
        return new Gson().fromJson("{\"datetime\":\"" + agora + "\",\"timezone\":\"" + agora.getZone().getID() + "\"}", ServerTime.class);
    }

    public ServerTime getServerTime() {
        return serverTime;
    }

    public void setServerTime(ServerTime serverTime) {
        this.serverTime = serverTime;
        // Running timers switch to the new clock too.
        for (TimerSimple timer : timers.values()) timer.setServerTime(serverTime);
    }

    /**
     * Creates and starts the timer of a plate and area once; later calls only move its end
     * (a parking extension).
     */
    public void gerarNovoSimpleTimers(String placaAreaKey, String horaChegada, String horaSaida) {
        DateTime inicio = data(horaChegada);
        DateTime termino = data(horaSaida);
        TimerSimple timer = timers.get(placaAreaKey);
        // One timer per key; a later call with the same key keeps it running, moves only its end
        // and ignores horaChegada.
        if (timer == null) {
            timer = new TimerSimple(placaAreaKey, inicio, termino, serverTime);
            timers.put(placaAreaKey, timer);
            timer.start();
        } else {
            timer.updateDataTermino(termino);
        }
    }

    private static DateTime data(String texto) {
        try {
            // Unparsable or null text gives null, which is passed on to TimerSimple.
            return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(texto);
        } catch (Exception e) {
            return null;
        }
    }

    public TimerSimple getTimerSimpleByKey(String key) {
        return timers.get(key);
    }

    public void finishAllTimers() {
        for (TimerSimple timer : timers.values()) timer.cancelTimer();
        // Cleared so the next gerarNovoSimpleTimers starts a new timer instead of updating a
        // cancelled one.
        timers.clear();
    }
}
