/*
 * Holds one parking record and maps it to and from rows of the estacionamento table through
 * DatabaseHelper. valida looks up codigoEstacionamento to choose between insert and update, then
 * hands off to salvar or atualizar. Both of those read the shared db field, which valida sets and
 * afterwards closes and clears. The query methods each open their own helper, walk a cursor and
 * rebuild every row into a new instance, resolving the stored empresa, veiculo and area codes into
 * full objects through the Empresa, Veiculo and Area lookups. Some fields, such as placa,
 * descArea, codigoArea and horaPagamentoAdvertencia, live only in memory and are never written to
 * the table.
 */
package com.minenor.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.minenor.app.utils.DatabaseHelper;
import com.minenor.app.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Estacionamento implements Serializable {

    /**
     * Kept only in memory: no method here reads it from or writes it to the table, and the stored
     * area code comes from area instead.
     */
    private Integer codigoEstacionamento;

    private Integer codigoArea;

    private Veiculo veiculo;

    /**
     * Shared helper used by salvar and atualizar. It is set by the Context constructor or by
     * valida, and valida sets it back to null when it finishes, so it must be assigned again
     * before salvar or atualizar is called directly.
     */
    private DatabaseHelper db;

    private String nroTicket;

    private Empresa empresa;

    private Area area;

    private String horaChegada;

    private String horaSaida;

    /**
     * Stored in and read from the valor column; getValor and setValor are its accessors.
     */
    private Double valorUnitario;

    private String descricaoBox;

    private Double latitude;

    private Double longitude;

    private String mensagens;

    private String status;

    private Integer tipoVeiculo;

    /**
     * Not persisted; getPlacaAreaKey falls back to it when veiculo or the vehicle's placa is null.
     */
    private String placa;

    private String descArea;

    private String reaproveitado;

    private String horaPagamentoAdvertencia;

    /**
     * Stored in the advertencia column and exposed through getAdvertencia and setAdvertencia.
     */
    private Integer tipoAdvertencia;

    private String cpfCnpj;

    private String maxTolerancia;

    private String ticketOrigem;

    /**
     * Assigns the shared helper up front, which lets salvar or atualizar run without going through
     * valida first.
     */
    public Estacionamento(Context context) {

        db = DatabaseHelper.getHelper(context);

    }

    /**
     * Leaves db null; the query methods build instances this way and fill them through the
     * setters.
     */
    public Estacionamento() {

    }

    /**
     * Upserts this record keyed by codigoEstacionamento: an existing row with that code leads to
     * atualizar, and no row leads to salvar. If the cursor comes back null, neither runs and false
     * is returned. The helper is closed and the field cleared before returning, so a later direct
     * salvar or atualizar call needs db set again.
     */
    public boolean valida(Context contexto) {
        boolean salvo = false;

        db = DatabaseHelper.getHelper(contexto);

        // The code is concatenated as text, so a null codigoEstacionamento becomes the keyword
        // null in the query. That comparison matches no row, so the record is then inserted.
        String sql = "SELECT * FROM estacionamento WHERE codigoEstacionamento = " + this.codigoEstacionamento;

        Cursor c = db.execRawQuery(sql);

        if (c != null) {
            if (c.getCount() > 0)
                salvo = this.atualizar();
            else
                salvo = this.salvar();

            c.close();
        }

        db.close();
        db = null;

        return salvo;
    }

    /**
     * Inserts every persisted field as a new row and returns true once inserirTransacao returns
     * without throwing. empresa, veiculo and area must be non-null, because their codes are read
     * before the try block and a null one throws out of the method. Any exception raised inside
     * the try, including one from a null db, is logged to Crashlytics and turns into false.
     */
    public boolean salvar() {
        boolean salvo = false;

        ContentValues cv = new ContentValues();

        // Unlike atualizar, the key column is written here, so the new row carries the code that
        // valida searched for.
        cv.put("codigoEstacionamento", this.codigoEstacionamento);
        cv.put("nroTicket", this.nroTicket);
        cv.put("empresa", this.empresa.getCodigoEmpresa());
        cv.put("veiculo", this.veiculo.getId());
        cv.put("area", this.area.getCodigoArea());
        cv.put("horaChegada", this.horaChegada);
        cv.put("horaSaida", this.horaSaida);
        cv.put("valor", this.valorUnitario);
        cv.put("descricaoBox", this.descricaoBox);
        cv.put("latitude", this.latitude);
        cv.put("longitude", this.longitude);
        cv.put("mensagens", this.mensagens);
        cv.put("advertencia", this.tipoAdvertencia);
        cv.put("status", this.status);
        cv.put("tipoVeiculo", this.tipoVeiculo);
        cv.put("reaproveitado", this.reaproveitado);
        cv.put("cpfCnpj", this.cpfCnpj);
        cv.put("maxTolerancia", this.maxTolerancia);
        cv.put("ticketOrigem", this.ticketOrigem);

        try {
            // The return value of inserirTransacao is not checked; only an exception counts as
            // failure.
            db.inserirTransacao("estacionamento", cv);
            salvo = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return salvo;

    }

    /**
     * Rewrites every persisted column except codigoEstacionamento on the rows whose key matches
     * this instance. It has the same preconditions as salvar: non-null empresa, veiculo and area,
     * and db set. A true result only means updateTransacao did not throw; it does not show that
     * any row changed.
     */
    public boolean atualizar() {
        boolean atualizado = false;

        ContentValues cv = new ContentValues();

        cv.put("nroTicket", this.nroTicket);
        cv.put("empresa", this.empresa.getCodigoEmpresa());
        cv.put("veiculo", this.veiculo.getId());
        cv.put("area", this.area.getCodigoArea());
        cv.put("horaChegada", this.horaChegada);
        cv.put("horaSaida", this.horaSaida);
        cv.put("valor", this.valorUnitario);
        cv.put("descricaoBox", this.descricaoBox);
        cv.put("latitude", this.latitude);
        cv.put("longitude", this.longitude);
        cv.put("mensagens", this.mensagens);
        cv.put("advertencia", this.tipoAdvertencia);
        cv.put("status", this.status);
        cv.put("tipoVeiculo", this.tipoVeiculo);
        cv.put("reaproveitado", this.reaproveitado);
        cv.put("cpfCnpj", this.cpfCnpj);
        cv.put("maxTolerancia", this.maxTolerancia);
        cv.put("ticketOrigem", this.ticketOrigem);

        // Key used as the WHERE clause; it is left out of the values above, so the update never
        // changes it.
        String clausula = "codigoEstacionamento = " + this.codigoEstacionamento;

        try {
            db.updateTransacao("estacionamento", cv, clausula);
            atualizado = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return atualizado;

    }

    /**
     * Deletes the row with this record's code using a local helper rather than the db field, and
     * closes that helper afterwards. It returns true only when deleteTransacao returns exactly 1.
     * Any other value, such as 0 when nothing matched, or an exception, which is only printed,
     * gives false.
     */
    public boolean delete(Context context) {
        boolean removido = false;

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        try {
            long ret = db.deleteTransacao("estacionamento", "codigoEstacionamento = " + this.codigoEstacionamento);
            removido = ret == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        return removido;
    }

    /**
     * Loads every row for one company into new instances. Each row triggers three extra lookups,
     * for empresa, veiculo and area, using the same context. Rows whose veiculo lookup returns
     * null are left out, so the list can be shorter than the row count. An empty result or a null
     * cursor gives an empty list, never null.
     */
    public List<Estacionamento> getEstacionamentos(Context contexto, int codigoEmpresa) {
        Veiculo veiculo;
        Area area;

        Empresa empresa;
        List<Estacionamento> estacionamentos = new ArrayList<>();

        DatabaseHelper db = DatabaseHelper.getHelper(contexto);
        String sql = "SELECT * FROM estacionamento WHERE empresa = " + codigoEmpresa;
        Cursor c = db.execRawQuery(sql);
        if (c != null) {
            while (c.moveToNext()) {

                Estacionamento estacionamento = new Estacionamento();

                System.out.println("]]]>>> estacDB: " + c.getString(c.getColumnIndex("nroTicket")));

                estacionamento.setCodigoEstacionamento(c.getInt(c.getColumnIndex("codigoEstacionamento")));
                estacionamento.setNroTicket(c.getString(c.getColumnIndex("nroTicket")));

                empresa = new Empresa();
                // The fresh Empresa only serves as the receiver for the lookup; its result
                // replaces it and is stored unchecked.
                empresa = empresa.getEmpresaByCodigo(c.getInt(c.getColumnIndex("empresa")), contexto);
                estacionamento.setEmpresa(empresa);

                veiculo = new Veiculo();
                veiculo = veiculo.getVeiculoByCodigo(c.getInt(c.getColumnIndex("veiculo")), contexto);
                estacionamento.setVeiculo(veiculo);

                area = new Area();
                area = area.getAreaById(c.getInt(c.getColumnIndex("area")), contexto);
                estacionamento.setArea(area);

                estacionamento.setHoraChegada(c.getString(c.getColumnIndex("horaChegada")));
                estacionamento.setHoraSaida(c.getString(c.getColumnIndex("horaSaida")));
                estacionamento.setValor(c.getDouble(c.getColumnIndex("valor")));
                estacionamento.setDescricaoBox(c.getString(c.getColumnIndex("descricaoBox")));
                estacionamento.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                estacionamento.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                estacionamento.setMensagens(c.getString(c.getColumnIndex("mensagens")));
                estacionamento.setAdvertencia(c.getInt(c.getColumnIndex("advertencia")));
                estacionamento.setStatus(c.getString(c.getColumnIndex("status")));
                estacionamento.setTipoVeiculo(c.getInt(c.getColumnIndex("tipoVeiculo")));
                estacionamento.setReaproveitado(c.getString(c.getColumnIndex("reaproveitado")));
                estacionamento.setCpfCnpj(c.getString(c.getColumnIndex("cpfCnpj")));
                estacionamento.setMaxTolerancia(c.getString(c.getColumnIndex("maxTolerancia")));
                estacionamento.setTicketOrigem(c.getString(c.getColumnIndex("ticketOrigem")));

                // A null veiculo is the only filter applied here; a null empresa or area still
                // passes.
                if (estacionamento.getVeiculo() != null)
                    estacionamentos.add(estacionamento);
            }
            c.close();
        }

        db.close();

        return estacionamentos;
    }

    /**
     * Builds rows the same way as getEstacionamentos, narrowed to one company, area and vehicle. A
     * row is kept only when Utils.obterDiferencaDeHoras applied to its horaSaida returns a value
     * above 0 and its veiculo lookup is not null. A result of 0 or below drops the row. When
     * nothing qualifies, an empty list is returned.
     */
    public ArrayList<Estacionamento> getEstacionamentosAtivosEmpresaVeiculoArea(Context contexto, int codigoEmpresa, int codigoVeiculo, int codigoArea) {
        Veiculo veiculo;
        Area area;

        Empresa empresa;
        ArrayList<Estacionamento> estacionamentos = new ArrayList<>();

        DatabaseHelper db = DatabaseHelper.getHelper(contexto);
        String sql = "SELECT * FROM estacionamento WHERE empresa = " + codigoEmpresa + " AND area=" + codigoArea + " AND veiculo=" + codigoVeiculo;
        System.out.println("]]]>>> SQL: " + sql);

        Cursor c = db.execRawQuery(sql);
        if (c != null) {
            while (c.moveToNext()) {

                Estacionamento estacionamento = new Estacionamento();

                System.out.println("]]]>>> getEstacionamentosEmpresaArea: " + c.getString(c.getColumnIndex("nroTicket")));

                estacionamento.setCodigoEstacionamento(c.getInt(c.getColumnIndex("codigoEstacionamento")));
                estacionamento.setNroTicket(c.getString(c.getColumnIndex("nroTicket")));

                empresa = new Empresa();
                empresa = empresa.getEmpresaByCodigo(c.getInt(c.getColumnIndex("empresa")), contexto);
                estacionamento.setEmpresa(empresa);

                veiculo = new Veiculo();
                veiculo = veiculo.getVeiculoByCodigo(c.getInt(c.getColumnIndex("veiculo")), contexto);
                estacionamento.setVeiculo(veiculo);

                area = new Area();
                area = area.getAreaById(c.getInt(c.getColumnIndex("area")), contexto);
                estacionamento.setArea(area);

                estacionamento.setHoraChegada(c.getString(c.getColumnIndex("horaChegada")));
                estacionamento.setHoraSaida(c.getString(c.getColumnIndex("horaSaida")));
                estacionamento.setValor(c.getDouble(c.getColumnIndex("valor")));
                estacionamento.setDescricaoBox(c.getString(c.getColumnIndex("descricaoBox")));
                estacionamento.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                estacionamento.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                estacionamento.setMensagens(c.getString(c.getColumnIndex("mensagens")));
                estacionamento.setAdvertencia(c.getInt(c.getColumnIndex("advertencia")));
                estacionamento.setStatus(c.getString(c.getColumnIndex("status")));
                estacionamento.setTipoVeiculo(c.getInt(c.getColumnIndex("tipoVeiculo")));
                estacionamento.setReaproveitado(c.getString(c.getColumnIndex("reaproveitado")));
                estacionamento.setCpfCnpj(c.getString(c.getColumnIndex("cpfCnpj")));
                estacionamento.setMaxTolerancia(c.getString(c.getColumnIndex("maxTolerancia")));
                estacionamento.setTicketOrigem(c.getString(c.getColumnIndex("ticketOrigem")));

                System.out.println("      ]]]>>> getHoraSaida: " + estacionamento.getHoraSaida());
                // obterDiferencaDeHoras is called here for logging and again in the test below, so
                // it runs twice per row.
                System.out.println("      ]]]>>> DIFF: " + Utils.obterDiferencaDeHoras(estacionamento.getHoraSaida()));

                // Both conditions must hold; for example, a result of 0 drops the row even when
                // the vehicle resolves.
                if (Utils.obterDiferencaDeHoras(estacionamento.getHoraSaida()) > 0 && estacionamento.getVeiculo() != null)
                    estacionamentos.add(estacionamento);
            }
            c.close();
        }

        db.close();

        return estacionamentos;
    }

    /**
     * Returns the first row for the vehicle, or null when there is none or the cursor is null. The
     * query has no ORDER BY, so when one vehicle has several rows, the query does not fix which
     * one is chosen. Unlike the list methods, a null veiculo lookup does not discard the result.
     */
    public Estacionamento getEstacionamentoByVeiculo(Context contexto, int codigoVeiculo) {

        Veiculo veiculo;
        Area area;
        Empresa empresa;
        Estacionamento estacionamento = null;

        DatabaseHelper db = DatabaseHelper.getHelper(contexto);
        String sql = "SELECT * FROM estacionamento WHERE veiculo = " + codigoVeiculo;
        Cursor c = db.execRawQuery(sql);
        if (c != null) {
            // if rather than while: only the first row is read.
            if (c.moveToNext()) {

                estacionamento = new Estacionamento();

                estacionamento.setCodigoEstacionamento(c.getInt(c.getColumnIndex("codigoEstacionamento")));
                estacionamento.setNroTicket(c.getString(c.getColumnIndex("nroTicket")));

                empresa = new Empresa();
                empresa = empresa.getEmpresaByCodigo(c.getInt(c.getColumnIndex("empresa")), contexto);
                estacionamento.setEmpresa(empresa);

                veiculo = new Veiculo();
                veiculo = veiculo.getVeiculoByCodigo(c.getInt(c.getColumnIndex("veiculo")), contexto);
                estacionamento.setVeiculo(veiculo);

                area = new Area();
                area = area.getAreaById(c.getInt(c.getColumnIndex("area")), contexto);
                estacionamento.setArea(area);

                estacionamento.setHoraChegada(c.getString(c.getColumnIndex("horaChegada")));
                estacionamento.setHoraSaida(c.getString(c.getColumnIndex("horaSaida")));
                estacionamento.setValor(c.getDouble(c.getColumnIndex("valor")));
                estacionamento.setDescricaoBox(c.getString(c.getColumnIndex("descricaoBox")));
                estacionamento.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                estacionamento.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                estacionamento.setMensagens(c.getString(c.getColumnIndex("mensagens")));
                estacionamento.setAdvertencia(c.getInt(c.getColumnIndex("advertencia")));
                estacionamento.setStatus(c.getString(c.getColumnIndex("status")));
                estacionamento.setTipoVeiculo(c.getInt(c.getColumnIndex("tipoVeiculo")));
                estacionamento.setReaproveitado(c.getString(c.getColumnIndex("reaproveitado")));
                estacionamento.setCpfCnpj(c.getString(c.getColumnIndex("cpfCnpj")));
                estacionamento.setMaxTolerancia(c.getString(c.getColumnIndex("maxTolerancia")));
                estacionamento.setTicketOrigem(c.getString(c.getColumnIndex("ticketOrigem")));
            }
            c.close();
        }

        db.close();

        return estacionamento;
    }

    /**
     * Works like getEstacionamentoByVeiculo but also matches the area code; returns null when no
     * row has both.
     */
    public Estacionamento getEstacionamentoByVeiculoArea(Context contexto, int codigoVeiculo, int codigoArea) {

        Veiculo veiculo;
        Area area;
        Empresa empresa;
        Estacionamento estacionamento = null;

        DatabaseHelper db = DatabaseHelper.getHelper(contexto);
        String sql = "SELECT * FROM estacionamento WHERE veiculo = " + codigoVeiculo + " AND area=" + codigoArea;
        System.out.println("]]]>>> ESTAC: " + sql);
        Cursor c = db.execRawQuery(sql);
        if (c != null) {
            if (c.moveToNext()) {

                estacionamento = new Estacionamento();

                estacionamento.setCodigoEstacionamento(c.getInt(c.getColumnIndex("codigoEstacionamento")));
                estacionamento.setNroTicket(c.getString(c.getColumnIndex("nroTicket")));

                empresa = new Empresa();
                empresa = empresa.getEmpresaByCodigo(c.getInt(c.getColumnIndex("empresa")), contexto);
                estacionamento.setEmpresa(empresa);

                veiculo = new Veiculo();
                veiculo = veiculo.getVeiculoByCodigo(c.getInt(c.getColumnIndex("veiculo")), contexto);
                estacionamento.setVeiculo(veiculo);

                area = new Area();
                area = area.getAreaById(c.getInt(c.getColumnIndex("area")), contexto);
                estacionamento.setArea(area);

                estacionamento.setHoraChegada(c.getString(c.getColumnIndex("horaChegada")));
                estacionamento.setHoraSaida(c.getString(c.getColumnIndex("horaSaida")));
                estacionamento.setValor(c.getDouble(c.getColumnIndex("valor")));
                estacionamento.setDescricaoBox(c.getString(c.getColumnIndex("descricaoBox")));
                estacionamento.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                estacionamento.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                estacionamento.setMensagens(c.getString(c.getColumnIndex("mensagens")));
                estacionamento.setAdvertencia(c.getInt(c.getColumnIndex("advertencia")));
                estacionamento.setStatus(c.getString(c.getColumnIndex("status")));
                estacionamento.setTipoVeiculo(c.getInt(c.getColumnIndex("tipoVeiculo")));
                estacionamento.setReaproveitado(c.getString(c.getColumnIndex("reaproveitado")));
                estacionamento.setCpfCnpj(c.getString(c.getColumnIndex("cpfCnpj")));
                estacionamento.setMaxTolerancia(c.getString(c.getColumnIndex("maxTolerancia")));
                estacionamento.setTicketOrigem(c.getString(c.getColumnIndex("ticketOrigem")));
            }
            c.close();
        }

        db.close();

        return estacionamento;
    }

    public Integer getCodigoEstacionamento() {
        return codigoEstacionamento;
    }

    public void setCodigoEstacionamento(Integer codigoEstacionamento) {
        this.codigoEstacionamento = codigoEstacionamento;
    }

    public String getNroTicket() {
        return nroTicket;
    }

    public void setNroTicket(String nroTicket) {
        this.nroTicket = nroTicket;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    public Area getArea() {
        return this.area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    /**
     * Reads the tipoAdvertencia field, whose name differs from the accessor's.
     */
    public Integer getAdvertencia() {
        return tipoAdvertencia;
    }

    public void setAdvertencia(Integer tipoAdvertencia) {
        this.tipoAdvertencia = tipoAdvertencia;
    }

    public String getHoraChegada() {
        return horaChegada;
    }

    public void setHoraChegada(String horaChegada) {
        this.horaChegada = horaChegada;
    }

    public String getHoraSaida() {
        return horaSaida;
    }

    public void setHoraSaida(String horaSaida) {
        this.horaSaida = horaSaida;
    }

    public Double getValor() {
        return valorUnitario;
    }

    public void setValor(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public String getDescricaoBox() {
        return descricaoBox;
    }

    public void setDescricaoBox(String descricaoBox) {
        this.descricaoBox = descricaoBox;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getMensagens() {
        return mensagens;
    }

    public void setMensagens(String mensagens) {
        this.mensagens = mensagens;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getCodigoArea() {
        return codigoArea;
    }

    public void setCodigoArea(Integer codigoArea) {
        this.codigoArea = codigoArea;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    /**
     * Unboxes the Integer field, so calling this while tipoVeiculo is still null throws
     * NullPointerException.
     */
    public int getTipoVeiculo() {
        return tipoVeiculo;
    }

    public void setTipoVeiculo(int tipo) {
        this.tipoVeiculo = tipo;
    }

    public String getDescArea() {
        return descArea;
    }

    public void setDescArea(String descArea) {
        this.descArea = descArea;
    }

    public String getReaproveitado() {
        return reaproveitado;
    }

    public void setReaproveitado(String reaproveitado) {
        this.reaproveitado = reaproveitado;
    }

    public String getHoraPagamentoAdvertencia() {
        return horaPagamentoAdvertencia;
    }

    public void setHoraPagamentoAdvertencia(String horaPagamento) {
        this.horaPagamentoAdvertencia = horaPagamento;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    /**
     * Builds a text key from the plate and the area code joined by an underscore. The plate comes
     * from veiculo when it has one, else from the placa field, else is empty. The area part is the
     * area's code when above 0, else 0. For example, plate ABC1234 in area 5 gives ABC1234_5, and
     * no vehicle, no placa and no area give _0.
     */
    public String getPlacaAreaKey() {
        String p = this.veiculo != null && this.veiculo.getPlaca() != null ? this.veiculo.getPlaca() : this.placa != null ? this.placa : "";
        String a = this.getArea() != null && this.getArea().getCodigoArea() > 0 ? String.valueOf(this.getArea().getCodigoArea()) : "0";

        return p + "_" + a;
    }

    public String getMaxTolerancia() {
        return maxTolerancia;
    }

    public void setMaxTolerancia(String maxTolerancia) {
        this.maxTolerancia = maxTolerancia;
    }

    public String getTicketOrigem() {
        return ticketOrigem;
    }

    public void setTicketOrigem(String ticketOrigem) {
        this.ticketOrigem = ticketOrigem;
    }
}
