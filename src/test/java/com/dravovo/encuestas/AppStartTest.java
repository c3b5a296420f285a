/*
 * Checks a first launch under Robolectric: the app's own Application class runs, the launcher
 * shows the device serial, and the new local database holds three question types but no polls.
 */
package com.dravovo.encuestas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dravovo.encuestas.activities.ConfigActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherShowsSerialAndDatabaseIsCreated() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DroidPollsApp);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // SERIAL reaches the screen through the TelephonyManager device id that setUpPhone stores
        // before every test.
        assertEquals(SERIAL, ((TextView) activity.findViewById(R.id.txtSerial)).getText().toString());
        assertEquals(3, local("SELECT count(*) FROM question_type"));
        assertEquals(0, DroidPollsApp.dataProvider.getPolls().size());
    }
}
