/*
 * Drives the launcher, host and home screens through their buttons and checks what is stored and
 * shown. Saved server and port must survive a cleared set of singletons, the host screen and
 * launcher share one saved host, and the exit dialog finishes the screen and kills the process
 * only on its positive button.
 */
package com.dravovo.encuestas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.widget.TextView;

import com.dravovo.encuestas.AppTestCase;
import com.dravovo.encuestas.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class ConfigScreensTest extends AppTestCase {

    @Test
    public void configSavesServerOpensHomeAndIsPrefilledAfterRestart() throws Exception {
        MainActivity main = configureAndOpenMain("3307");
        assertTrue(main.findViewById(R.id.gridEncuestas).isShown());

        // Clearing singletons mid-test acts as a restart, so the prefilled fields below can only
        // come from what btnAceptar persisted, not from objects still in memory.
        clearSingletons();
        ConfigActivity reopened = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("127.0.0.1", text(reopened, R.id.txtServer));
        assertEquals("3307", text(reopened, R.id.txtPuerto));
        assertEquals(SERIAL, text(reopened, R.id.txtSerial));
    }

    @Test
    public void hostConfigIsPrefilledAndSaves() {
        configureAndOpenMain("3306");
        HostConfigActivity host = Robolectric.buildActivity(HostConfigActivity.class).setup().get();
        assertEquals("127.0.0.1", text(host, R.id.txtHost));
        assertEquals("3306", text(host, R.id.txtPort));
        ((TextView) host.findViewById(R.id.txtHost)).setText("localhost");
        host.findViewById(R.id.btnSave).performClick();
        // Saving closes the host screen; the launcher built next then shows localhost, proving the
        // edit reached the same stored setting.
        assertTrue(host.isFinishing());

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("localhost", text(config, R.id.txtServer));
    }

    @Test
    public void exitAsksAndOnlySiEndsTheApp() {
        MainActivity main = configureAndOpenMain("3306");
        // Clears Robolectric's list of killed processes so wasKilled below counts only what the
        // positive button does.
        ShadowProcess.clearKilledProcesses();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Confirma que desea salir?", shadowOf(dialog).getMessage().toString());
        // The negative button must dismiss the dialog and leave the home screen running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(2);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
