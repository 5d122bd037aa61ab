/*
 * Shows the CPF entry screen and attaches a mask watcher that shapes typed input into the
 * 000.000.000-00 pattern; the field is public, so other classes can read the entered text.
 */
package com.minenor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.minenor.app.R;
import com.minenor.app.utils.Utils;

public class CpfFragment extends Fragment
{
    public EditText editText_addinfo_cpf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cpf, container, false);

        this.editText_addinfo_cpf = view.findViewById(R.id.editText_addinfo_cpf);
        this.editText_addinfo_cpf.addTextChangedListener(Utils.MaskEditUtil.mask(this.editText_addinfo_cpf, "###.###.###-##"));

        return view;
    }
}
