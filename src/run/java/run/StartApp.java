package run;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minenor.app.activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * Starts the backend stand-in on this machine, then the app as Android would: Firebase's init
 * provider, then the launcher activity (LoginActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start(8089);
        // Firebase is set up before the activity, as its init provider would be at app start.
        com.minenor.app.Backend.iniciarFirebase(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // This runs the tasks posted during setup before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        Screen.show(login, "app.png");
    }
}
