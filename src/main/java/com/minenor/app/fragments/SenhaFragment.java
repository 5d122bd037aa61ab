/*
 * Lets the user pick a new password: a footer tap checks that both entries match and sends the new
 * one on a background thread. While the call runs, the form is hidden behind a progress bar. On
 * success both fields are cleared, and on failure the server's error code and message are shown.
 * The form returns either way while an activity is attached.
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
import com.minenor.app.utils.Utils;
import com.minenor.app.utils.Webservice;

public class SenhaFragment extends Fragment
{

    private EditText et_senha_nova_senha, et_senha_confirma_nova_senha;
    private ConstraintLayout cl_senha_fragment_footer, cl_senha;
    private ProgressBar pb_senha_fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_senha, container, false);

        this.pb_senha_fragment = view.findViewById(R.id.pb_senha_fragment);
        this.et_senha_nova_senha = view.findViewById(R.id.et_senha_nova_senha);
        this.et_senha_confirma_nova_senha = view.findViewById(R.id.et_senha_confirma_nova_senha);
        this.cl_senha_fragment_footer = view.findViewById(R.id.cl_senha_fragment_footer);
        this.cl_senha = view.findViewById(R.id.cl_senha);

        this.pb_senha_fragment.setVisibility(View.GONE);

        this.cl_senha_fragment_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String senha = et_senha_nova_senha.getText().toString();
                // Only equality is checked, so two empty fields also pass and are sent.
                if (senha.equals(et_senha_confirma_nova_senha.getText().toString()))
                    alterarSenha(senha);
                else
                    Toast.makeText(getContext(), "A confirmação de senha deve ser igual à senha!", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    /**
     * Declared final so the anonymous thread can use it.
     */
    private void alterarSenha(final String novaSenha)
    {
        this.pb_senha_fragment.setVisibility(View.VISIBLE);
        this.cl_senha.setVisibility(View.INVISIBLE);

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                final Webservice ws = new Webservice(getContext());

                // Runs on the new thread; the Webservice object keeps the error details read in
                // the failure branch.
                if (ws.alterarSenha(novaSenha))
                {
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Both inputs are emptied only after the server accepts the
                                // change.
                                et_senha_nova_senha.setText("");
                                et_senha_confirma_nova_senha.setText("");
                                Toast.makeText(getContext(), "Senha alterada com sucesso!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.getInstance().alerta(getContext(), "Erro " + ws.getCodigoErro(), ws.getMensagemErro());
                        }
                    });
                }

                // Posted after the success or error runnable, so the form reappears after that
                // message has been queued.
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_senha_fragment.setVisibility(View.GONE);
                            cl_senha.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.start();
    }
}
