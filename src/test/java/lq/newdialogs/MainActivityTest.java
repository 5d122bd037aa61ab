/*
 * Runs the demo's main activity under Robolectric, presses its buttons and checks the dialog each
 * press opens, along with what that dialog does when its controls are used or it closes. Each test
 * starts from a new activity. The click helper presses a button, runs the main looper's queued
 * work and returns the newest dialog once it is showing. The tap helper sends a raw touch down and
 * up to a view. Two tests build MiniDialog and SelectDialog directly to reach options the buttons
 * do not set.
 */
package lq.newdialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dialogs.MiniDialog;
import dialogs.SelectDialog;

/** The demo's buttons (J69) and the dialogs each one shows (J62-J68). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set up again before every test, so no test sees another test's dialogs or state.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private Dialog click(int button) {
        activity.findViewById(button).performClick();
        // Runs the messages posted to the main looper, so the work started by the click has
        // finished before the newest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If the click opened no dialog, this is null and the next line fails the test with a
        // NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException when the id does not belong to a TextView in the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sends raw touch events instead of calling performClick, so the view's own touch handling
     * runs.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair reads as a quick tap and not a long press.
        // The point (1, 1) lies inside any view at least two pixels wide.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void statusDialogShowsTitleMessageAndAnimatedIcon() {
        Dialog dialog = click(R.id.button_dialog);
        assertEquals("Title", text(dialog, R.id.dialog_title));
        assertTrue(text(dialog, R.id.dialog_message).startsWith("Long Message"));
        assertTrue(((ImageView) dialog.findViewById(R.id.dialog_topVector)).getDrawable() instanceof android.graphics.drawable.Animatable);
    }

    @Test
    public void basicDialogOkButtonCloses() {
        Dialog dialog = click(R.id.button_basicDialog);
        assertEquals("Basic title", text(dialog, R.id.basicDialog_title));
        assertEquals("Basic message", text(dialog, R.id.basicDialog_message));
        View ok = dialog.findViewById(R.id.basicDialog_button);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("OK", ((TextView) ok).getText().toString());
        tap(ok);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void miniDialogOpensAtTheButtonCentre() {
        View button = activity.findViewById(R.id.button_mini);
        Dialog dialog = click(R.id.button_mini);
        // The expected position is the button's centre. The half width is integer division before
        // it is added to the float x. For example, with getX 10.5 and width 101, this gives 10.5 +
        // 50 = 60.5, which rounds to 61.
        assertEquals(Math.round(button.getX() + button.getWidth() / 2), dialog.getWindow().getAttributes().x);
        assertEquals(Math.round(button.getY() + button.getHeight() / 2), dialog.getWindow().getAttributes().y);
        assertTrue(((ImageView) dialog.findViewById(R.id.imageView_mini_anim)).getDrawable() instanceof android.graphics.drawable.Animatable);
    }

    @Test
    public void miniDialogShowsACustomAnimation() {
        // assertSame below checks that the dialog shows this exact drawable instance.
        ColorDrawable custom = new ColorDrawable(0xff0000ff);
        MiniDialog mini = new MiniDialog(activity);
        mini.MiniSetCustomAnimation(custom);
        // Shown directly rather than through a button, so the custom animation set above is used.
        // The dialog opens at (10, 10).
        mini.miniDialog(mini.getTYPE_CUSTOM(), 10f, 10f);
        assertSame(custom, ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView_mini_anim)).getDrawable());
    }

    @Test
    public void loadingDialogShowsItsMessage() {
        assertEquals("teste", text(click(R.id.button_loading), R.id.textView_dialog_loading_message));
    }

    @Test
    public void requestDialogHandsTheTypedTextBack() {
        Dialog request = click(R.id.button_request);
        ((EditText) request.findViewById(R.id.editText_dialog_request)).setText("placa ABC1234");
        // Tapping OK closes the request dialog and opens a basic dialog whose message is the typed
        // text.
        tap(request.findViewById(R.id.button_request_ok));
        assertFalse(request.isShowing());
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Request return", text(reply, R.id.basicDialog_title));
        assertEquals("placa ABC1234", text(reply, R.id.basicDialog_message));
    }

    @Test
    public void selectDialogReturnsTheChosenItem() {
        SelectDialog select = new SelectDialog(activity);
        select.addItem("Carro");
        select.addItem("Moto");
        select.selectDialog("Tipo");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tipo", text(dialog, R.id.txt_select_message));
        ((android.widget.Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        assertEquals("Moto", select.getSelectedItem());
        tap(dialog.findViewById(R.id.textView_select_ok));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void colorPickerPrintsThePickedColourOnClose() {
        Dialog dialog = click(R.id.button_color);
        ((SeekBar) dialog.findViewById(R.id.seekBar_red)).setProgress(10);
        ((SeekBar) dialog.findViewById(R.id.seekBar_green)).setProgress(255);
        ((SeekBar) dialog.findViewById(R.id.seekBar_blue)).setProgress(3);
        // 10, 255 and 3 become the two-digit lowercase hex values 0a, ff and 03.
        assertEquals("#0aff03", text(dialog, R.id.textView_h));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so println output reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            dialog.dismiss();
            // Advances the looper clock by 200 ms, so any work the dismiss posts with a delay of
            // up to that long runs while output is still captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } finally {
            // Restored in finally, so a failure does not leave System.out redirected for later
            // tests.
            System.setOut(out);
        }
        // trim drops the line break that println adds.
        assertEquals("> #0aff03", printed.toString().trim());
    }
}
