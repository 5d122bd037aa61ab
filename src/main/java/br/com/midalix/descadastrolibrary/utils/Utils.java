/*
 * Two helpers behind a lazily created shared instance: an OK-only alert dialog, and a static
 * factory for a TextWatcher that rebuilds an EditText's text from its digits and a pattern. The
 * watcher reformats the whole field after every edit, ignores the change its own setText causes,
 * and moves the cursor to the end.
 */
package br.com.midalix.descadastrolibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** The library's own helpers: error dialog and input mask. */
public class Utils {
    private static Utils instance = null;

    private Utils() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /** A dialog with the title, the message and an OK button that closes it. */
    public void showErro(Context ctx, String titulo, String mensagem) {
        new AlertDialog.Builder(ctx)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(true)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Mask for typed digits: each '#' takes the next digit, other characters are put in between. */
    public static class MaskEditUtil {
        public static TextWatcher mask(final EditText editText, final String mask) {
            return new TextWatcher() {
                private boolean atualizando;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText below fires afterTextChanged again on this same watcher; the flag
                    // makes that nested call return at once instead of reformatting without end.
                    if (atualizando) {
                        return;
                    }
                    // All non-digits are dropped first, so literals typed by the user or left by a
                    // previous pass never pile up.
                    String digitos = s.toString().replaceAll("[^0-9]", "");
                    StringBuilder mascarado = new StringBuilder();
                    int d = 0;
                    // The loop stops when either the mask or the digits run out. With mask "(##)
                    // ####" and digits "1234": '(' then 1, 2, then ')' and ' ', then 3, 4, giving
                    // "(12) 34". Literals after the last digit are never added, and digits beyond
                    // the mask's '#' count are dropped.
                    for (int i = 0; i < mask.length() && d < digitos.length(); i++) {
                        mascarado.append(mask.charAt(i) == '#' ? digitos.charAt(d++) : mask.charAt(i));
                    }
                    atualizando = true;
                    editText.setText(mascarado.toString());
                    // The whole text was replaced, so the cursor is put after the last character.
                    editText.setSelection(editText.getText().length());
                    atualizando = false;
                }
            };
        }
    }
}
