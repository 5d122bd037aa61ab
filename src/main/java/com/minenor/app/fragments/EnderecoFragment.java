/*
 * Edits a customer's postal address. A CEP lookup on a background thread fills state, city,
 * district and street. When the fragment was created with action true, it also loads the saved
 * address and lets a footer tap check and send the whole address. Views are bound in onCreateView,
 * which must run before procurarInfoCep, carregaEndereco or registrarEndereco touch them. Each
 * network call runs on its own thread and posts results back with runOnUiThread, skipping them if
 * the fragment has no activity by then.
 */
package com.minenor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.minenor.app.R;
import com.minenor.app.classes.Cliente;
import com.minenor.app.utils.Sessao;
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

import java.util.regex.Pattern;

public class EnderecoFragment extends Fragment
{
    /**
     * True when this screen may load and save the address. It is read from the arguments in
     * onCreateView, not set in the constructor, so it survives recreation.
     */
    private boolean action;

    private Button button_search_cep_info_endereco;
    /**
     * Public, so other classes can read the entered address directly.
     */
    public EditText editText_addinfo_cep, editText_addinfo_estado, editText_addinfo_cidade,
            editText_addinfo_bairro, editText_addinfo_logradouro, editText_addinfo_numero,
            editText_addinfo_complemento;
    private ProgressBar progressBar_endereco_info, pb_endereco_meus_dados;
    private ConstraintLayout cl_infos_poscep, cl_endereco_fragment_footer, cl_estacionamento_fragment;

    public EnderecoFragment()
    {
    }

    public EnderecoFragment(boolean action)
    {
        // Kept in the arguments, which the system hands back when it recreates the fragment.
        Bundle argumentos = new Bundle();
        argumentos.putBoolean("action", action);
        setArguments(argumentos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_endereco, container, false);
        // Missing arguments, as with the no-argument constructor, mean false, which leaves the
        // footer hidden and nothing loaded.
        this.action = getArguments() != null && getArguments().getBoolean("action");

        this.editText_addinfo_cep = view.findViewById(R.id.editText_addinfo_cep);
        this.editText_addinfo_estado = view.findViewById(R.id.editText_addinfo_estado);
        this.editText_addinfo_cidade = view.findViewById(R.id.editText_addinfo_cidade);
        this.editText_addinfo_bairro = view.findViewById(R.id.editText_addinfo_bairro);
        this.editText_addinfo_logradouro = view.findViewById(R.id.editText_addinfo_logradouro);
        this.editText_addinfo_numero = view.findViewById(R.id.editText_addinfo_numero);
        this.editText_addinfo_complemento = view.findViewById(R.id.editText_addinfo_complemento);
        this.progressBar_endereco_info = view.findViewById(R.id.progressBar_endereco_info);
        this.cl_infos_poscep = view.findViewById(R.id.cl_infos_poscep);

        this.button_search_cep_info_endereco = view.findViewById(R.id.button_search_cep_info_endereco);
        this.pb_endereco_meus_dados = view.findViewById(R.id.pb_endereco_meus_dados);
        this.cl_endereco_fragment_footer = view.findViewById(R.id.cl_endereco_fragment_footer);
        this.cl_estacionamento_fragment = view.findViewById(R.id.cl_estacionamento_fragment);

        // Starts with the lookup form visible and both progress bars and the footer hidden; the
        // footer only reappears in action mode.
        this.progressBar_endereco_info.setVisibility(View.GONE);
        this.cl_infos_poscep.setVisibility(View.VISIBLE);

        this.pb_endereco_meus_dados.setVisibility(View.GONE);
        this.cl_endereco_fragment_footer.setVisibility(View.GONE);

        // The CEP mask has the 5-dash-3 shape the search button checks for, and the state mask has
        // two places.
        this.editText_addinfo_cep.addTextChangedListener(Utils.MaskEditUtil.mask(this.editText_addinfo_cep, "#####-###"));
        this.editText_addinfo_estado.addTextChangedListener(Utils.MaskEditUtil.mask(this.editText_addinfo_estado, "##"));

        this.button_search_cep_info_endereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String cep = editText_addinfo_cep.getText().toString();
                // Requires exactly five digits, a dash and three digits. So 01310-100 starts a
                // lookup, while 01310100 or 01310-10 only shows the toast.
                if (Pattern.compile("^[0-9]{5}-[0-9]{3}$").matcher(cep).find())
                    procurarInfoCep(cep);
                else
                    Toast.makeText(getActivity(), "Por favor preencha um CEP válido", Toast.LENGTH_SHORT).show();
            }
        });

        if (this.action)
        {
            // Fills the fields from the stored customer before the footer becomes usable.
            this.carregaEndereco();
            this.cl_endereco_fragment_footer.setVisibility(View.VISIBLE);
            this.cl_endereco_fragment_footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String cep = editText_addinfo_cep.getText().toString();
                    String estado = editText_addinfo_estado.getText().toString().toUpperCase();
                    String cidade = editText_addinfo_cidade.getText().toString();
                    String bairro = editText_addinfo_bairro.getText().toString();
                    String logradouro = editText_addinfo_logradouro.getText().toString();
                    String numero = editText_addinfo_numero.getText().toString();
                    String complemento = editText_addinfo_complemento.getText().toString();

                    // Checks run in order, and only the first failure is reported. A CEP in the
                    // form 01310-100 has nine characters, so it passes this length test.
                    if (cep.length() > 8)
                    {
                        // The state must be exactly two characters after upper-casing, e.g. sp
                        // becomes SP and passes.
                        if (estado.length() == 2)
                        {
                            if (!cidade.isEmpty())
                            {
                                if (!bairro.isEmpty())
                                {
                                    if (!logradouro.isEmpty())
                                    {
                                        // The complement may be empty; every other field must be
                                        // filled.
                                        if (!numero.isEmpty())
                                        {
                                            // Starts from the stored customer, so fields other
                                            // than the address are kept when it is sent.
                                            Cliente cliente = new Cliente().getCliente(getContext());
                                            cliente.setCep(cep);
                                            cliente.setEstado(estado);
                                            cliente.setCidade(cidade);
                                            cliente.setBairro(bairro);
                                            cliente.setLogradouro(logradouro);
                                            cliente.setNumero(numero);
                                            cliente.setComplemento(complemento);
                                            registrarEndereco(cliente);
                                        }
                                        else
                                            Toast.makeText(getContext(), "Numero inválido", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                        Toast.makeText(getContext(), "Logradouro inválido", Toast.LENGTH_SHORT).show();
                                }
                                else
                                    Toast.makeText(getContext(), "Bairro inválido", Toast.LENGTH_SHORT).show();
                            }
                            else
                                Toast.makeText(getContext(), "Cidade inválida", Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(getContext(), "Estado inválido", Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getContext(), "CEP inválido", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return view;
    }

    /**
     * Hides and disables the form while the lookup runs, then restores it whether or not data came
     * back.
     */
    private void procurarInfoCep(final String cep)
    {
        this.cl_infos_poscep.setVisibility(View.INVISIBLE);
        this.cl_infos_poscep.setClickable(false);
        this.progressBar_endereco_info.setVisibility(View.VISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run()
            {
                // Runs off the main thread. A null result means nothing is filled in, but the form
                // is still restored below.
                final Cliente cliente = new Webservice(getActivity()).consultarCep(cep);
                if (cliente != null)
                {
                    if (getActivity() != null)
                    {
                        // Posted before the restore runnable further down, so the fields are
                        // filled before the form becomes visible again.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                editText_addinfo_cidade.setText(cliente.getCidade());
                                editText_addinfo_estado.setText(cliente.getEstado());
                                editText_addinfo_bairro.setText(cliente.getBairro());
                                editText_addinfo_logradouro.setText(cliente.getLogradouro());
                                // If the lookup gave no city, focus goes to the city field for
                                // manual entry; otherwise it goes straight to the house number.
                                if (editText_addinfo_cidade.getText().toString().isEmpty())
                                    editText_addinfo_cidade.requestFocus();
                                else
                                    editText_addinfo_numero.requestFocus();
                            }
                        });
                    }
                }

                // Runs after both outcomes of the lookup.
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            cl_infos_poscep.setClickable(true);
                            cl_infos_poscep.setVisibility(View.VISIBLE);
                            progressBar_endereco_info.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Copies each non-null stored address field into its input; the CEP is only copied when it is
     * not empty. It runs on the calling thread, so the progress bar is shown and hidden within the
     * same call.
     */
    private void carregaEndereco()
    {
        this.pb_endereco_meus_dados.setVisibility(View.VISIBLE);
        this.cl_estacionamento_fragment.setVisibility(View.INVISIBLE);
        Cliente cliente = new Cliente().getCliente(this.getContext());

        if (cliente.getCep() != null && !cliente.getCep().equalsIgnoreCase(""))
        {
            this.editText_addinfo_cep.setText(cliente.getCep());
            this.cl_infos_poscep.setVisibility(View.VISIBLE);
        }
        if (cliente.getEstado() != null)
            editText_addinfo_estado.setText(cliente.getEstado());

        if (cliente.getCidade() != null)
            editText_addinfo_cidade.setText(cliente.getCidade());

        if (cliente.getBairro() != null)
            editText_addinfo_bairro.setText(cliente.getBairro());

        if (cliente.getLogradouro() != null)
            editText_addinfo_logradouro.setText(cliente.getLogradouro());

        if (cliente.getNumero() != null)
            editText_addinfo_numero.setText(cliente.getNumero());

        if (cliente.getComplemento() != null)
            editText_addinfo_complemento.setText(cliente.getComplemento());

        this.pb_endereco_meus_dados.setVisibility(View.GONE);
        this.cl_estacionamento_fragment.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the address on a new thread. Only when the server accepts it is the customer saved
     * locally, and only if that save succeeds is it put into the session. Otherwise the server's
     * error code and message are shown. The form is restored in every case while an activity is
     * attached.
     */
    private void registrarEndereco(final Cliente cliente)
    {
        this.pb_endereco_meus_dados.setVisibility(View.VISIBLE);
        this.cl_estacionamento_fragment.setVisibility(View.INVISIBLE);

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // Created inside the thread and held in a final variable, so the error branch can
                // read the code and message of the failed call.
                final Webservice ws = new Webservice(getContext());

                if (ws.atualizarEndereco(cliente))
                {
                    // The session is only updated when the local save succeeds; the toast below
                    // depends on the server result alone.
                    if (cliente.atualizar(getContext()))
                        Sessao.shared(getContext()).setCliente(cliente);

                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getContext(), "Endereço atualizado com sucesso", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // The error text comes from the same Webservice instance that made the
                            // failed call.
                            Utils.getInstance().alerta(getContext(), "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    });
                }

                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            pb_endereco_meus_dados.setVisibility(View.GONE);
                            cl_estacionamento_fragment.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.start();
    }
}
