package run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lq.newdialogs.MainActivity;

/** Starts the dialogs library's demo as Android would start its launcher activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDemo {
    @Test
    public void start() throws Exception {
        // setupActivity takes the activity through create, start and resume to visible before
        // printing.
        Screen.show(Robolectric.setupActivity(MainActivity.class), "demo.png");
    }
}
