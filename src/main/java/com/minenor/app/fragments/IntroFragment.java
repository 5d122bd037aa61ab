/*
 * Shows one intro page whose image is a drawable resource id passed in the arguments, so the id
 * survives recreation. With no arguments, or an id of zero or less, the layout's own image is left
 * unchanged.
 */
package com.minenor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.minenor.app.R;

public class IntroFragment extends Fragment
{
    private int idDrawable;

    public IntroFragment()
    {
        this.idDrawable = 0;
    }

    public IntroFragment(int id)
    {
        // Kept in the arguments, which the system hands back when it recreates the fragment.
        Bundle argumentos = new Bundle();
        argumentos.putInt("idDrawable", id);
        setArguments(argumentos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        // Bundle.getInt returns 0 when the key is absent, which the check below treats as no
        // image.
        if (getArguments() != null)
            this.idDrawable = getArguments().getInt("idDrawable");

        if (this.idDrawable > 0)
        {
            ImageView imageView = view.findViewById(R.id.iv_intro_info);
            imageView.setImageDrawable(getResources().getDrawable(this.idDrawable));
        }

        return view;
    }
}
