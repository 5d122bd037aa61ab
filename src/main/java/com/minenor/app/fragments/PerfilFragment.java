/*
 * Shows and edits the signed-in customer's profile. onStart loads the stored customer into the
 * name, e-mail and read-only CPF/CNPJ fields, and a footer tap checks name and e-mail and sends
 * them on a background thread. The cliente field is shared between these steps, so the name set by
 * the footer goes into the object loaded by the most recent onStart. Results reach the screen
 * through runOnUiThread only while an activity is attached.
 */
package com.minenor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

public class PerfilFragment extends Fragment
{
    /**
     * Empty until onStart replaces it with the stored customer; the footer writes the edited name
     * into it.
     */
    private Cliente cliente;

    private EditText et_meus_dados_perfil_cpf, et_meus_dados_perfil_email, et_meus_dados_perfil_nome;
    private ConstraintLayout cl_perfil_fragment;
    private ProgressBar pb_pefil;

    public PerfilFragment()
    {
        this.cliente = new Cliente();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);

        this.et_meus_dados_perfil_cpf = view.findViewById(R.id.et_meus_dados_perfil_cpf);
        this.et_meus_dados_perfil_email = view.findViewById(R.id.et_meus_dados_perfil_email);
        this.et_meus_dados_perfil_nome = view.findViewById(R.id.et_meus_dados_perfil_nome);
        this.cl_perfil_fragment = view.findViewById(R.id.cl_perfil_fragment);
        this.pb_pefil = view.findViewById(R.id.pb_pefil);

        // The document number is shown but cannot be edited or focused.
        this.et_meus_dados_perfil_cpf.setClickable(false);
        this.et_meus_dados_perfil_cpf.setFocusable(false);

        view.findViewById(R.id.cl_meus_dados_perfil_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String email = et_meus_dados_perfil_email.getText().toString();
                String nome = et_meus_dados_perfil_nome.getText().toString();

                // Needs an e-mail of at least four characters and a non-empty name, so a@b. passes
                // while a@b fails; no other format check is made.
                if (email.length() > 3 && nome.length() > 0)
                {
                    // Only the name goes into cliente. The e-mail is read again from its field
                    // inside salvarDados and sent as a separate argument.
                    cliente.setNome(nome);
                    salvarDados();
                }
                else
                    Toast.makeText(getContext(), "Dados inválidos", Toast.LENGTH_SHORT).show();
            }
        });

        this.pb_pefil.setVisibility(View.GONE);

        return view;
    }

    /**
     * Hides the form and calls atualizarPessoa with null as its second argument. It then shows a
     * toast on success or the server's error code and message on failure, and finally restores the
     * form.
     */
    private void salvarDados()
    {
        this.cl_perfil_fragment.setVisibility(View.INVISIBLE);
        this.pb_pefil.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run()
            {
                super.run();
                final Webservice ws = new Webservice(getContext());

                if (ws.atualizarPessoa(cliente, null, et_meus_dados_perfil_email.getText().toString()))
                {
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Dados atualizados com sucesso!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.alerta(getContext(), "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    });
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cl_perfil_fragment.setVisibility(View.VISIBLE);
                            pb_pefil.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reloading here refreshes the fields each time the fragment starts again, after
        // onCreateView has bound them.
        atualizarCliente();
    }

    private void atualizarCliente()
    {
        this.cliente = new Cliente().getCliente(getContext());
        System.out.println("]]]>>> CLIENTE TIPO: " + this.cliente.getTipoPessoa());

        if (this.cliente.getCpfCnpj() != null)
        {
            // Type j formats the number as a CNPJ, e.g. 12345678000195 becomes 12.345.678/0001-95.
            // Type f formats a CPF, e.g. 12345678901 becomes 123.456.789-01. Any other type, or a
            // value the pattern does not match, is shown as stored.
            if (this.cliente.getTipoPessoa() != null && this.cliente.getTipoPessoa().equals("j"))
            {
                System.out.println("]]]>>> CNPJ: " + this.cliente.getCpfCnpj().replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d+)", "$1.$2.$3/$4-$5"));
                this.et_meus_dados_perfil_cpf.setText(this.cliente.getCpfCnpj().replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d+)", "$1.$2.$3/$4-$5"));
            }
            else if (this.cliente.getTipoPessoa() != null && this.cliente.getTipoPessoa().equals("f"))
                this.et_meus_dados_perfil_cpf.setText(this.cliente.getCpfCnpj().replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d+)", "$1.$2.$3-$4"));
            else
                this.et_meus_dados_perfil_cpf.setText(this.cliente.getCpfCnpj());
        }
        if (this.cliente.getEmail() != null)
            this.et_meus_dados_perfil_email.setText(this.cliente.getEmail());
        if (this.cliente.getNome() != null)
            this.et_meus_dados_perfil_nome.setText(this.cliente.getNome());
    }
}
