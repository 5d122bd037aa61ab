// Stand-in for Google Maps' SupportMapFragment (a renderer on Google Play services, which can't run here).
// It draws no map: its view is a plain vertical list of what the code put on the map, where each
// marker is a row that can be tapped. getMapAsync hands the map over at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout lista = new LinearLayout(inflater.getContext());
        lista.setOrientation(LinearLayout.VERTICAL);
        ScrollView rolagem = new ScrollView(inflater.getContext());
        rolagem.addView(lista);
        mapa.mostraEm(lista);
        return rolagem;
    }

    /**
     * Calls back at once; the real fragment waits for a ready map.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mapa);
    }
}
