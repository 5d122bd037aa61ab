package com.minenor.app.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions.
 */
public class Permissao {

    /**
     * true when every permission is granted; otherwise asks for the missing ones (the answer
     * arrives in the activity's onRequestPermissionsResult) and returns false.
     */
    public static boolean validarPermissoes(Activity activity, String[] permissoes, int requestCode) {
        // Only the missing permissions are requested, so granted ones are not asked for again.
        List<String> faltando = new ArrayList<>();
        for (String permissao : permissoes) {
            if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
                faltando.add(permissao);
            }
        }
        // An empty permission array also returns true without asking.
        if (faltando.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), requestCode);
        return false;
    }
}
