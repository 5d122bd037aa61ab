/*
 * Lists coupons in a vertical RecyclerView fed by a CupomAdapter made in the constructor. When
 * built with true, a tap on a coupon hands the tapped item back to the hosting activity as its
 * result and closes that activity. Otherwise this class gives taps no action.
 */
package com.minenor.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.R;
import com.minenor.app.adapters.CupomAdapter;

public class CuponsFragment extends Fragment
{
    public CupomAdapter cupomAdapter;

    public CuponsFragment()
    {
        this(false);
    }

    /**
     * The flag lives only in this constructor call. A fragment rebuilt through the no-argument
     * constructor gets false and so has no tap action.
     */
    public CuponsFragment(boolean getin)
    {
        this.cupomAdapter = new CupomAdapter();

        if (getin)
        {
            this.cupomAdapter.setClickRun(new Runnable() {
                @Override
                public void run()
                {
                    Intent returnIntent = new Intent();
                    // Stored under the key cupom. getItemClicado is read when the tap runs, not
                    // when the listener is set, so it returns the item just tapped.
                    returnIntent.putExtra("cupom", cupomAdapter.getItemClicado());

                    if (getActivity() != null)
                    {
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                    else
                        System.out.println("CuponsFragment: getActivity() is null");
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cupons, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_cupons);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(this.cupomAdapter);

        return view;
    }
}
