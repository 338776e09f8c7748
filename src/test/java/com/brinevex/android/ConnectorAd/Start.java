/*
 * Launches MainActivity under Robolectric with the permission granted. It prints the status text
 * and each button's label and enabled state to standard output, and asserts nothing.
 */
package com.brinevex.android.ConnectorAd;

import android.Manifest;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, left out of the test run: launches the app as Android does for a user who has granted
 * activity recognition, and prints what the main screen shows. Run it with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        // The grant must come before the build; without it the launch would stop to ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // setup() takes the screen through create, start and resume, so the printed state is what
        // a user first sees.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Status: " + screen.messageView.getText());
        for (Button button : new Button[] {screen.startButton, screen.stopButton, screen.restartButton, screen.bluetoothButton}) {
            System.out.println("[" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled"));
        }
    }
}
