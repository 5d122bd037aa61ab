/*
 * Checks Utils' input-mask watcher and its date helpers under Robolectric. digitar types into a
 * real EditText one character at a time, so the mask reacts as it would to typing. The date checks
 * build their expected values from today's date formatted on the test machine.
 */
package com.minenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.minenor.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Masks and the server dates the filters send. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Each append fires the TextWatcher once, so the result shows the mask applied keystroke by
     * keystroke, not to pasted text.
     */
    private static String digitar(String mascara, String texto) {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(Utils.MaskEditUtil.mask(campo, mascara));
        for (char c : texto.toCharArray()) campo.append(String.valueOf(c));
        return campo.getText().toString();
    }

    @Test
    public void mascaras() {
        assertEquals("(11) 9 8765-4321", digitar("(##) # ####-####", "11987654321"));
        assertEquals("123.456.789-09", digitar("###.###.###-##", "12345678909"));
        // Input longer than the mask is dropped: the mask has no slot left for the third letter,
        // X.
        assertEquals("SP", digitar("##", "SPX"));
        // A typed hyphen is not doubled where the mask already places one.
        assertEquals("01001-000", digitar("#####-###", "01001-000"));
    }

    @Test
    public void datasDoServidor() {
        String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(hoje, Utils.getDataAtual());
        // The month start keeps the first eight characters, "yyyy-MM-", and appends 01, so
        // 2024-03-17 gives 2024-03-01.
        assertEquals(hoje.substring(0, 8) + "01", Utils.getDataInicial("mes"));
        assertEquals(hoje.substring(0, 5) + "01-01", Utils.getDataInicial("ano"));
        // February 31 is rejected, while February 29 passes because 2024 is a leap year.
        assertFalse(Utils.isValidDate("31/02/2024"));
        assertTrue(Utils.isValidDate("29/02/2024"));
        assertEquals("2024-02-29", Utils.convertDateToString(Utils.convertStringToDate("29/02/2024")));
        // The server text carries seconds that the given pattern lacks, yet the result is printed
        // as day/month/year hour:minute.
        assertEquals("05/03/2024 10:20", Utils.formatDataHoraToString("2024-03-05 10:20:30", "yyyy-MM-dd HH:mm"));
    }
}
