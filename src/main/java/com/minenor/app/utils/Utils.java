/*
 * Static helpers for the screens, with no state beyond four constants. Every date conversion
 * builds a new SimpleDateFormat in the fixed pt-BR locale, so no formatter is shared between
 * threads. The server-form conversions go through formatar, which gives back the input unchanged
 * when it does not parse. Time differences go through segundos, which turns a "yyyy-MM-dd
 * HH:mm:ss" text into epoch seconds and gives 0 for anything unreadable. A slip PDF is first
 * written to the cache by getTempPDF; showPDF or sharePDF then hands that File to another app
 * through FileProvider.
 */
package com.minenor.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dialogs, masks, dates in the server's form ("yyyy-MM-dd",
 * "yyyy-MM-dd HH:mm:ss") and the display form ("dd/MM/yyyy"), money, files and intents.
 * Everything is static; getInstance() is there for the callers that go through an instance.
 */
public class Utils {

    /**
     * The instance holds no fields, so calling through it or through the class gives the same
     * result.
     */
    private static final Utils INSTANCIA = new Utils();
    /**
     * A fixed locale keeps dates and currency in the Brazilian form whatever the device language
     * is.
     */
    private static final Locale BR = new Locale("pt", "BR");
    private static final String DATA_SERVIDOR = "yyyy-MM-dd";
    private static final String DATA_TELA = "dd/MM/yyyy";

    public static Utils getInstance() {
        return INSTANCIA;
    }

    public static void alerta(Context ctx, String titulo, String msg) {
        // Showing a dialog on an activity that is finishing would attach it to a window that is
        // going away, so nothing is shown then.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) return;
        new AlertDialog.Builder(ctx).setTitle(titulo).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static void showErro(Context ctx, String titulo, String msg) {
        alerta(ctx, titulo, msg);
    }

    /**
     * Safe from any thread: the work is posted to the activity's UI thread.
     */
    public static void hideKeyboard(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With nothing focused, the decor view still supplies the window token that
                // hideSoftInputFromWindow needs.
                View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Input masks: each "#" takes one letter or digit typed, any other mask character is put in
     * as typed; "(##) # ####-####" turns "11987654321" into "(11) 9 8765-4321".
     */
    public static class MaskEditUtil {

        public static String aplicar(String mascara, String texto) {
            // Any punctuation the user typed, or that an earlier pass of the mask put in, is
            // stripped first, so formatted text can be masked again without doubling the
            // separators.
            String limpo = texto.replaceAll("[^A-Za-z0-9]", "");
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (char m : mascara.toCharArray()) {
                // The loop stops when the typed characters run out, so trailing literals are not
                // added early: "11" under "(##) # ####-####" gives "(11", and characters beyond
                // the last "#" are dropped.
                if (i >= limpo.length()) break;
                if (m == '#') sb.append(limpo.charAt(i++));
                else sb.append(m);
            }
            return sb.toString();
        }

        public static TextWatcher mask(final EditText editText, final String mascara) {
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
                    // makes that nested call return at once instead of recursing.
                    if (atualizando) return;
                    String formatado = aplicar(mascara, s.toString());
                    // Replacing the text only when it differs avoids an extra setText, and the
                    // cursor jump that comes with it, on each keystroke.
                    if (!formatado.equals(s.toString())) {
                        atualizando = true;
                        editText.setText(formatado);
                        // The new text can be longer than the typed text, so the cursor is moved
                        // to its end.
                        editText.setSelection(formatado.length());
                        atualizando = false;
                    }
                }
            };
        }
    }

    public static boolean isEmailValid(String email) {
        // matches needs the whole string to fit, so leading or trailing spaces make the address
        // invalid.
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    public static String escapeXml(String texto) {
        if (texto == null) return "";
        // "&" is replaced first; otherwise the "&" inside the entities added by the later
        // replacements would be escaped a second time.
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String formatar(String entrada, String padraoEntrada, String padraoSaida) {
        if (entrada == null) return "";
        try {
            // SimpleDateFormat.parse reads only as much of the text as the pattern needs, which is
            // why a date-time read with "yyyy-MM-dd" keeps just its date.
            return new SimpleDateFormat(padraoSaida, BR).format(new SimpleDateFormat(padraoEntrada, BR).parse(entrada));
        } catch (ParseException e) {
            return entrada;
        }
    }

    /**
     * "2024-03-05" or "2024-03-05 10:20:30" → "05/03/2024".
     */
    public static String convertDataToString(String data) {
        return formatar(data, DATA_SERVIDOR, DATA_TELA);
    }

    /**
     * A server date-time read with the given pattern, shown as "dd/MM/yyyy HH:mm"; "" for null.
     */
    public static String formatDataHoraToString(String dataHora, String pattern) {
        return formatar(dataHora, pattern, DATA_TELA + " HH:mm");
    }

    public static String dataHoraHoje() {
        return new SimpleDateFormat(DATA_TELA + " HH:mm", BR).format(new Date());
    }

    /**
     * Today in the server's form, "yyyy-MM-dd".
     */
    public static String getDataAtual() {
        return new SimpleDateFormat(DATA_SERVIDOR, BR).format(new Date());
    }

    /**
     * First day of this month ("mes") or year ("ano") in the server's form; today otherwise.
     */
    public static String getDataInicial(String periodo) {
        Calendar c = Calendar.getInstance();
        // Only the day changes; the time of day stays, but the output pattern drops it. For any
        // other periodo, c stays at now.
        if ("mes".equals(periodo)) c.set(Calendar.DAY_OF_MONTH, 1);
        else if ("ano".equals(periodo)) c.set(Calendar.DAY_OF_YEAR, 1);
        return new SimpleDateFormat(DATA_SERVIDOR, BR).format(c.getTime());
    }

    /**
     * A real day typed as "dd/MM/yyyy" (31/02/2024 is not).
     */
    public static boolean isValidDate(String ddMMyyyy) {
        return convertStringToDate(ddMMyyyy) != null;
    }

    /**
     * "dd/MM/yyyy" → Date; null when the text is not a real day.
     */
    public static Date convertStringToDate(String ddMMyyyy) {
        // The pattern check rejects short forms such as "1/2/2024" and any trailing text, which
        // parse would otherwise accept.
        if (ddMMyyyy == null || !ddMMyyyy.matches("\\d{2}/\\d{2}/\\d{4}")) return null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATA_TELA, BR);
        // Without this, 31/02/2024 would roll over to 02/03/2024 instead of failing.
        sdf.setLenient(false);
        try {
            return sdf.parse(ddMMyyyy);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Date → server form "yyyy-MM-dd"; "" for null.
     */
    public static String convertDateToString(Date data) {
        return data == null ? "" : new SimpleDateFormat(DATA_SERVIDOR, BR).format(data);
    }

    public static int calculateNoOfColumns(Context context, int larguraDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width in dp divided by the item width: 1080 px at density 3 is 360 dp, and with
        // larguraDp 170 that gives 2.1, so 2 columns; at least 1 column even when one item is
        // wider than the screen.
        return Math.max(1, (int) (dm.widthPixels / dm.density / larguraDp));
    }

    /**
     * R$ text of a value; "" for null.
     */
    public static String convertDoubleToReais(Double valor) {
        // The currency format groups thousands with "." and decimals with ",", so 1234.5 gives "R$
        // 1.234,50".
        return valor == null ? "" : NumberFormat.getCurrencyInstance(BR).format(valor);
    }

    /**
     * perc percent of the screen width (axis 'x') or height (other axes), in pixels.
     */
    public static float getPerc2PxAXIS(Context context, float perc, char axis) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, perc 50 with axis 'x' on a 1080-px-wide screen gives 540.
        return (axis == 'x' ? dm.widthPixels : dm.heightPixels) * perc / 100f;
    }

    private static long segundos(String dataHora) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", BR).parse(dataHora).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Seconds from inicio to fim (server date-times); 0 when either is missing.
     */
    public static int obterDiferencaDeHoras(String inicio, String fim) {
        long chegada = segundos(inicio), saida = segundos(fim);
        // From 10:00:00 to 11:30:00 of the same day gives 5400; the result is negative when fim is
        // before inicio.
        return chegada == 0 || saida == 0 ? 0 : (int) (saida - chegada);
    }

    /**
     * Seconds from now until horaSaida; positive while it is still ahead, 0 for no date.
     */
    public static long obterDiferencaDeHoras(String horaSaida) {
        long saida = segundos(horaSaida);
        // The result turns negative once horaSaida is past.
        return saida == 0 ? 0 : saida - System.currentTimeMillis() / 1000;
    }

    public static String removeAcentos(String texto) {
        // NFD splits each accented letter into its base letter and a combining mark, and \p{M}
        // removes the marks, so "ação" becomes "acao".
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static void copyTextToClipboard(Context context, String texto) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("texto", texto));
    }

    public static void shareText(Context context, String titulo, String texto) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, texto);
        context.startActivity(Intent.createChooser(intent, titulo));
    }

    /**
     * The 47 digits of a slip's line as "00000.00000 00000.000000 00000.000000 0 00000000000000";
     * null for anything else.
     */
    public static String maskBoletoString(String linha) {
        if (linha == null || !linha.matches("\\d{47}")) return null;
        // The cut points 5, 10, 15, 21, 26, 32 and 33 give groups of 5, 5, 5, 6, 5, 6, 1 and 14
        // digits, 47 in all.
        return linha.substring(0, 5) + "." + linha.substring(5, 10) + " " + linha.substring(10, 15) + "."
                + linha.substring(15, 21) + " " + linha.substring(21, 26) + "." + linha.substring(26, 32) + " "
                + linha.substring(32, 33) + " " + linha.substring(33);
    }

    /**
     * Writes the slip PDF that imprimirBoleto gave (Base64) to a file in the cache; null when it
     * cannot.
     */
    public static File getTempPDF(Context context, String pdf) {
        try {
            // The name is fixed, so each call overwrites the previous slip.
            File file = new File(context.getCacheDir(), "boleto.pdf");
            FileOutputStream out = new FileOutputStream(file);
            // Base64.decode throws IllegalArgumentException on bad input; it is caught below and
            // the method gives null.
            out.write(Base64.decode(pdf, Base64.DEFAULT));
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Uri uriDoArquivo(Activity activity, File file) {
        // The authority has to match a FileProvider declared for the package, and the file has to
        // lie in a path that provider exposes; otherwise getUriForFile throws, and both callers
        // catch that and show their toast.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    public static void showPDF(Activity activity, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uriDoArquivo(activity, file), "application/pdf")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "Nenhum aplicativo para abrir PDF", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sharePDF(Activity activity, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, uriDoArquivo(activity, file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "Compartilhar boleto"));
        } catch (Exception e) {
            Toast.makeText(activity, "Não foi possível compartilhar o boleto", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a WhatsApp chat with the number and the message typed; false when WhatsApp is not
     * installed.
     */
    public static boolean openWhatsApp(Context context, String telefone, String mensagem) {
        try {
            // Only digits are sent, so "(11) 98765-4321" becomes "11987654321".
            String numero = telefone == null ? "" : telefone.replaceAll("\\D", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + numero
                    + "&text=" + URLEncoder.encode(mensagem, "UTF-8"))).setPackage("com.whatsapp");
            // Checking before startActivity means a missing app gives false instead of an
            // exception.
            if (intent.resolveActivity(context.getPackageManager()) == null) return false;
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    public static String getVersionCode(Activity activity) {
        try {
            return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            // Any failure to read the package info is reported as "0".
            return "0";
        }
    }

    /**
     * Downloads an image; null when it cannot.
     */
    public static Bitmap uriToBitmap(String url) {
        try {
            // The call blocks on the network; on the main thread Android throws
            // NetworkOnMainThreadException, which is caught here and gives null.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            InputStream in = con.getInputStream();
            // decodeStream gives null when the bytes are not an image it can decode.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            System.out.println("]]]>>> uriToBitmap: " + e.getMessage());
            return null;
        }
    }
}
