/*
 * Screen listing payment methods: it shows how many cards Cartao.getCartoes returns and opens the
 * card list when the card tile is tapped. The count is read once in onCreate, so cards added later
 * are not reflected until the activity is recreated. The header arrow goes back.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.minenor.app.R;
import com.minenor.app.classes.Cartao;

import java.util.List;

public class MeiosPagamentoActivity extends AppCompatActivity {
    private ImageView header_voltar;
    private CardView cardView_cartao;
    private TextView textView_numero_cartao_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meios_pagamento);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        header_voltar = findViewById(R.id.imageView_meiospagamentos_header_voltar);
        textView_numero_cartao_item = findViewById(R.id.textView_numero_cartao_item);
        cardView_cartao = findViewById(R.id.cardView_list_listagem_cartoes_item);

        cardView_cartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeiosPagamentoActivity.this, ListagemCartoesActivity.class));
            }
        });

        //listar cartões cadastrados.
        Cartao cartao = new Cartao();
        // Only 1 or more cards change the label: 1 gives "1 cartão adicionado", 3 gives "3 cartões
        // adicionados", and 0 leaves the layout's own text.
        List<Cartao> cartaos = cartao.getCartoes(this);
        int tamanhoLista = cartaos.size();
        if(tamanhoLista == 1){
            textView_numero_cartao_item.setText(tamanhoLista + " cartão adicionado");
        }else if(tamanhoLista > 1){
            textView_numero_cartao_item.setText(tamanhoLista + " cartões adicionados");
        }

        // Back goes through onBackPressed, behaving like the system back key.
        header_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
