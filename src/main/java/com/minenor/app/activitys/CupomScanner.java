/*
 * The camera is opened in onResume and released in onPause, and its preview is attached to the
 * SurfaceView when the surface is created. Every preview frame is handed to one reused
 * QRCodeReader. The first frame that decodes sets the result and finishes; frames that don't
 * decode are skipped.
 */
package com.minenor.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minenor.app.R;

/**
 * Reads a coupon's QR code from the camera's preview frames and returns its text as
 * "codigoCupom". The caller has already been granted the camera permission.
 */
public class CupomScanner extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * One reader serves all frames and is reset after each attempt.
     */
    private final QRCodeReader leitor = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupom_scanner);

        getWindow().setStatusBarColor(Color.parseColor("#00517c"));

        findViewById(R.id.iv_cupom_scanner_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.sv_cupom_scanner)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none; that
            // null, or any failure here, leaves camera null, and the other methods check for it.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            System.out.println("]]]>>> camera indisponível: " + e);
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The frame callback is cleared before stopping and releasing, so no frame arrives for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no open camera nothing is attached to the surface.
            if (camera != null) camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Each preview frame (NV21: its first width*height bytes are the luminance) is searched for a
     * QR code; frames without one are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size tells the luminance source how to read the raw frame bytes.
        Camera.Size tamanho = camera.getParameters().getPreviewSize();
        try {
            // The crop is the whole frame (left 0, top 0, full width and height), and false means
            // no horizontal flip.
            PlanarYUVLuminanceSource fonte = new PlanarYUVLuminanceSource(data, tamanho.width, tamanho.height,
                    0, 0, tamanho.width, tamanho.height, false);
            Result resultado = leitor.decode(new BinaryBitmap(new HybridBinarizer(fonte)));
            System.out.println("]]]>>> cupom lido: " + resultado.getText());
            // The result is set before finish so the caller receives the code.
            setResult(RESULT_OK, new Intent().putExtra("codigoCupom", resultado.getText()));
            finish();
        } catch (Exception e) {
            // Sem QR code neste quadro
        } finally {
            // Runs after both success and failure, clearing the reader's state before the next
            // frame.
            leitor.reset();
        }
    }
}
