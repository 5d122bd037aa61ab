/*
 * Binds parking tickets to rows laid out like a printed ticket. The adapter keeps the list and
 * Context given to its constructor. Each bind reads one Estacionamento and fills every field,
 * using placeholders such as "N/A" when a source value is empty, and colors the two side strips
 * from the area color. The Context is used only to read the app name when the company has no name.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.classes.Estacionamento;
import com.minenor.app.utils.Utils;

import java.util.ArrayList;

public class TicketsListAdapter extends RecyclerView.Adapter<TicketsListAdapter.MyViewHolder> {

    /**
     * Held by reference from the constructor rather than copied; a null list gives zero rows
     * through getItemCount.
     */
    private ArrayList<Estacionamento> estacionamentos;
    private Context context;

    public TicketsListAdapter(ArrayList<Estacionamento> estacionamentos, Context context) {
        this.estacionamentos = estacionamentos;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listagem_ticket, parent, false);

        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Estacionamento estacionamento = estacionamentos.get(position);

        // Any positive warning count marks the ticket as a notification; zero or a negative count
        // shows it as a plain parking ticket.
        if(estacionamento.getAdvertencia() > 0)
            holder.ticketTitulo.setText("NOTIFICAÇÃO");
        else
            holder.ticketTitulo.setText("ESTACIONAMENTO");

        // The plate comes first from the linked vehicle and then from the ticket's own plate
        // field; a null or empty string moves on to the next source.
        if(estacionamento.getVeiculo() != null && estacionamento.getVeiculo().getPlaca() != null && !estacionamento.getVeiculo().getPlaca().isEmpty()) {
            holder.ticketPlaca.setText(estacionamento.getVeiculo().getPlaca());
        } else if(estacionamento.getPlaca() != null && !estacionamento.getPlaca().isEmpty()){
            holder.ticketPlaca.setText(estacionamento.getPlaca());
        } else {
            holder.ticketPlaca.setText("N/A");
        }

        if(estacionamento.getHoraSaida() != null) {
            holder.ticketValidade.setText(Utils.getInstance().formatDataHoraToString(estacionamento.getHoraSaida(), "yyyy-MM-dd HH:mm"));
        } else {
            holder.ticketValidade.setText("N/A");
        }

        holder.ticketNumero.setText(estacionamento.getNroTicket());

        // Rows need a non-null getEmpresa(), as this line and the FILIAL and test-period blocks
        // read it directly.
        holder.ticketCidade.setText(estacionamento.getEmpresa().getApelido());

        // Utils computes the difference from the arrival and departure strings; the shown text
        // divides it by 60 with integer division, so 150 becomes 2.
        int diferencaMinutos = Utils.getInstance().obterDiferencaDeHoras(estacionamento.getHoraChegada(), estacionamento.getHoraSaida());
        holder.ticketTempo.setText(diferencaMinutos / 60 + " MIN");

        // VALOR
        holder.ticketValor.setText("R$ " + String.format("%.2f", estacionamento.getValor()));

        // The area label prefers the linked Area object, then the free-text description. Unlike
        // the plate, a non-null Area is used even when its description is empty.
        if(estacionamento.getArea() != null) {
            holder.ticketArea.setText(estacionamento.getArea().getDescricao());
        } else if (estacionamento.getDescArea() != null && !estacionamento.getDescArea().isEmpty()){
            holder.ticketArea.setText(estacionamento.getDescArea());
        } else {
            holder.ticketArea.setText("N/A");
        }
        holder.ticketBox.setText(estacionamento.getDescricaoBox());

        if(estacionamento.getHoraChegada() != null) {
            // Arrival is expected as a date and a time separated by a space. The date part is
            // converted by Utils and the time part is appended unchanged; a value with no space
            // makes index 1 throw ArrayIndexOutOfBoundsException.
            String[] horaChegadaSplit = estacionamento.getHoraChegada().split(" ");
            holder.ticketInicio.setText(Utils.getInstance().convertDataToString(horaChegadaSplit[0]) + " " + horaChegadaSplit[1]);
        } else {
            holder.ticketInicio.setText("N/A");
        }

        // MENSAGEM
        if(estacionamento.getEmpresa() == null || estacionamento.getEmpresa().getMensagemTicket() == null || estacionamento.getEmpresa().getMensagemTicket().length() <= 0) {
            holder.ticketMsg.setVisibility(View.GONE);
        } else {
            holder.ticketMsg.setText(estacionamento.getEmpresa().getMensagemTicket());
            // Visibility is set in both branches because holders are recycled, and a row hidden
            // for one ticket must show again for the next.
            holder.ticketMsg.setVisibility(View.VISIBLE);
        }


        // CPF/CNPJ CLIENTE
        String cpfCnpjCliente = "Não informado";
        // A null or empty CPF/CNPJ keeps the "Não informado" default.
        if(estacionamento.getCpfCnpj() != null && !estacionamento.getCpfCnpj().isEmpty()) {
            cpfCnpjCliente = estacionamento.getCpfCnpj();
        }
        holder.ticketCpfCnpjCliente.setText(cpfCnpjCliente);

        // FILIAL
        if(estacionamento.getEmpresa().getNome() != null) {
            holder.ticketFilial.setText(estacionamento.getEmpresa().getNome());
        } else {
            // Falls back to the app name string resource. This is the only place the stored
            // Context is used.
            holder.ticketFilial.setText(context.getResources().getString(R.string.app_name));
        }

        // CPF/CNPJ FILIAL
        if (estacionamento.getEmpresa() != null) {
            holder.ticketCpfCnpjFilial.setText(estacionamento.getEmpresa().getCnpj());
        } else {
            holder.ticketCpfCnpjFilial.setText("N/A");
        }

        // Companies in a test period show the orientation icon and have their value text replaced
        // with zero. This block must stay after the VALOR line, or the computed value would
        // overwrite the zero.
        if(estacionamento.getEmpresa().getPeriodoDeTeste() != null && estacionamento.getEmpresa().getPeriodoDeTeste() > 0) {
            holder.ticketPeriodoOrientacao.setVisibility(View.VISIBLE);
            holder.ticketValor.setText("R$ 0,00");
        } else {
            holder.ticketPeriodoOrientacao.setVisibility(View.GONE);
        }

        if(estacionamento.getArea() != null && estacionamento.getArea().getCor() != null) {
            // parseColor needs getCor to hold hex digits without the '#', as RRGGBB or AARRGGBB;
            // any other text throws IllegalArgumentException. A missing color gives a fixed gray.
            holder.ticketCorEsq.setBackgroundColor(Color.parseColor("#" + estacionamento.getArea().getCor()));
            holder.ticketCorDir.setBackgroundColor(Color.parseColor("#" + estacionamento.getArea().getCor()));
        } else {
            holder.ticketCorEsq.setBackgroundColor(Color.parseColor("#C0C0C0"));
            holder.ticketCorDir.setBackgroundColor(Color.parseColor("#C0C0C0"));
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        if(estacionamentos == null)
            return 0;

        return estacionamentos.size();
    }

    /**
     * Looks up every view once when the holder is created, so each bind only sets text, colors and
     * visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView ticketTitulo;
        private TextView ticketPlaca;
        private TextView ticketValidade;
        private TextView ticketNumero;
        private TextView ticketCidade;
        private TextView ticketTempo;
        private TextView ticketValor;
        private TextView ticketArea;
        private TextView ticketBox;
        private TextView ticketInicio;
        private TextView ticketMsg;
        private TextView ticketCpfCnpjCliente;
        private TextView ticketFilial;
        private TextView ticketCpfCnpjFilial;
        private ImageView ticketPeriodoOrientacao;
        private ConstraintLayout ticketCorEsq, ticketCorDir;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            ticketTitulo = itemView.findViewById(R.id.ticketTitulo);
            ticketPlaca = itemView.findViewById(R.id.ticketPlaca);
            ticketValidade = itemView.findViewById(R.id.ticketValidade);
            ticketNumero = itemView.findViewById(R.id.ticketNumero);
            ticketCidade = itemView.findViewById(R.id.ticketCidade);
            ticketTempo = itemView.findViewById(R.id.ticketTempo);
            ticketValor = itemView.findViewById(R.id.ticketValor);
            ticketArea = itemView.findViewById(R.id.ticketArea);
            ticketBox = itemView.findViewById(R.id.ticketBox);
            ticketInicio = itemView.findViewById(R.id.ticketInicio);
            ticketMsg = itemView.findViewById(R.id.ticketMsg);
            ticketCpfCnpjCliente = itemView.findViewById(R.id.ticketCpfCnpjCliente);
            ticketFilial = itemView.findViewById(R.id.ticketFilial);
            ticketCpfCnpjFilial = itemView.findViewById(R.id.ticketCpfCnpjFilial);
            ticketPeriodoOrientacao = itemView.findViewById(R.id.ticketPeriodoOrientacao);
            ticketCorEsq = itemView.findViewById(R.id.ticketCorEsq);
            ticketCorDir = itemView.findViewById(R.id.ticketCorDir);

        }
    }
}
