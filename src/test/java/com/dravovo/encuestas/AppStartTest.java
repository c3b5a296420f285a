package com.dravovo.encuestas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dravovo.encuestas.activities.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSerialAndDatabaseIsCreated() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("SERIAL-0001");
        assertTrue(app instanceof DroidPollsApp);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("SERIAL-0001", ((TextView) activity.findViewById(R.id.txtSerial)).getText().toString());
        assertTrue(app.getDatabasePath("droidpoll_db").exists());
    }
}
