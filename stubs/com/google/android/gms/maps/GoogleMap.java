// Stand-in for Google Maps' GoogleMap (Google Play services). It keeps what the code adds (markers,
// tile overlays, camera, listeners) and shows it as plain text rows in SupportMapFragment's view:
// the camera, each overlay, and each marker as a row (with its bitmap icon, if it has one) whose
// tap runs the marker-click listener. Nothing else is drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    // Markers and tile overlays in the order they were added; each removes itself from this list.
    private final List<Object> camadas = new ArrayList<>();
    private final Runnable aoMudar = new Runnable() {
        @Override
        public void run() {
            mostra();
        }
    };
    private OnMarkerClickListener onMarkerClickListener;
    private CameraUpdate camera;
    private LinearLayout lista;

    GoogleMap() {
    }

    void mostraEm(LinearLayout lista) {
        this.lista = lista;
        mostra();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * This does nothing in the stub; the real map shows the location layer and throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        mostra();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, camadas, aoMudar);
        camadas.add(marker);
        mostra();
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, camadas, aoMudar);
        camadas.add(overlay);
        mostra();
        return overlay;
    }

    private void mostra() {
        if (lista == null)
            return;
        lista.removeAllViews();
        if (camera != null)
            lista.addView(linha(camera.toString()));
        for (Object camada : camadas) {
            TextView linha = linha(camada.toString());
            if (camada instanceof Marker) {
                final Marker marker = (Marker) camada;
                Bitmap icone = marker.getIconBitmap();
                if (icone != null)
                    linha.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(lista.getResources(), icone), null, null, null);
                linha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clica(marker);
                    }
                });
            }
            lista.addView(linha);
        }
    }

    private TextView linha(String texto) {
        Context context = lista.getContext();
        TextView linha = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        linha.setPadding(padding, padding, padding, padding);
        linha.setText(texto);
        return linha;
    }

    // A listener that returns false leaves the default: the camera centres on the marker (its
    // title and snippet are already shown in its row).
    private void clica(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
            moveCamera(new CameraUpdate(marker.getPosition(), camera != null ? camera.zoom : 16f));
    }
}
