package com.dravovo.encuestas.ui.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravovo.encuestas.AppTestCase;
import com.dravovo.encuestas.R;
import com.dravovo.encuestas.activities.MainActivity;
import com.dravovo.encuestas.activities.QuestionActivity;
import com.dravovo.encuestas.managers.ConfigManager;
import com.dravovo.encuestas.server.db.DBHandler;
import com.dravovo.encuestas.server.db.LogicHandler;
import com.dravovo.encuestas.util.Util;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;

public class TransferTest extends AppTestCase {

    @Test
    public void downloadStoresPollsShowsThemAndMarksThemDelivered() throws Exception {
        // downloaded clears delivery flags and results on the server, so the three sample polls
        // are offered to this device again.
        MainActivity main = downloaded();

        ListView list = main.findViewById(R.id.gridEncuestas);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.txtDatePollRowAll)).getText().toString().startsWith("Actualizado"));
        // A fresh poll has no pending results, so its counter reads 0.
        assertEquals("0", ((TextView) row.findViewById(R.id.txtPollAllCountPendingListRow)).getText().toString());
        assertEquals(6, local("SELECT count(*) FROM questions"));
        assertEquals(10, local("SELECT count(*) FROM answers"));
        assertEquals(7, local("SELECT count(*) FROM answers WHERE modified = 1765000000000"));
        // Six questions but only two first questions across three polls, so one downloaded poll
        // has no first question.
        assertEquals(2, local("SELECT count(*) FROM questions WHERE is_first = 1"));
        // links point at local questions: the "Si" action of the census reaches its services question
        assertEquals(103, local("SELECT q.remote_id FROM answers a JOIN questions q ON q.id = a.action_question_id"));
        // Each question that names a child must be named back as that child's parent, so links
        // were translated to local ids in both directions.
        assertEquals(0, local("SELECT count(*) FROM questions c WHERE c.child_question_id <> 0 AND NOT EXISTS "
                + "(SELECT 1 FROM questions p WHERE p.id = c.child_question_id AND p.parent_question_id = c.id)"));
        // The server marks all three polls delivered to this device.
        assertEquals(3, server("SELECT count(*) FROM poll_devices WHERE delivered = 1"));

        // Menu.FIRST downloads again; with everything delivered the toast reports no new polls and
        // the list stays at three.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        finish(Util.getterThread);
        assertEquals("No hay encuestas nuevas disponibles", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
    }

    /** Answers the Transporte poll to its end: Autobús, 25 minutes. */
    private static void completeTransporte(MainActivity main) {
        QuestionActivity questions = startPoll(main, "Transporte");
        ((RadioButton) questions.findViewById(10)).setChecked(true);
        questions.findViewById(R.id.btnSiguiente).performClick();
        ((EditText) questions.findViewById(10)).setText("25");
        questions.findViewById(R.id.btnSiguiente).performClick();
        // Finishing after the second Siguiente shows this route has two questions.
        assertTrue(questions.isFinishing());
    }

    @Test
    public void uploadSendsCompletedResultsWithTheirAnswers() throws Exception {
        MainActivity main = downloaded();
        completeTransporte(main);

        main.findViewById(R.id.btnSubir).performClick();
        finish(Util.senderThread);
        // The upload creates one completed result for poll 2 with people_id 1 on the server.
        assertEquals(1, server("SELECT count(*) FROM poll_results WHERE poll_id = 2 AND completed = 1 AND people_id = 1"));
        assertEquals(1, server("SELECT count(*) FROM poll_result_answers WHERE answer_id = 2001 AND answer = '1'"));
        assertEquals(1, server("SELECT count(*) FROM poll_result_answers WHERE answer_id = 2003 AND answer = '25'"));
        // Every local result and answer gets backed_up set, so it is not sent again.
        assertEquals(0, local("SELECT count(*) FROM poll_results WHERE backed_up IS NULL"));
        assertEquals(0, local("SELECT count(*) FROM poll_result_answers WHERE backed_up IS NULL"));

        main.findViewById(R.id.btnSubir).performClick();
        finish(Util.senderThread);
        assertEquals("Sin datos para enviar", ShadowToast.getTextOfLatestToast());
        // A second upload finds nothing; the server still holds one result, so nothing was
        // duplicated.
        assertEquals(1, server("SELECT count(*) FROM poll_results"));
    }

    @Test
    public void wifiOffCancelsADownloadAndTransfersRunAgain() throws Exception {
        resetServer();
        MainActivity main = configureAndOpenMain("3306");
        // With the paused executor both taps queue tasks without running them, so Subir meets a
        // download already pending and shows the wait toast.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        main.findViewById(R.id.btnDescargar).performClick();
        main.findViewById(R.id.btnSubir).performClick();
        assertEquals("Hay transferencias pendientes, por favor espere ...", ShadowToast.getTextOfLatestToast());
        WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // Turning wifi off and broadcasting the connectivity change cancels the queued download
        // before runAll executes it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        executor.runAll();
        idle();
        assertTrue(ShadowToast.showedToast("No hay acceso a Internet"));
        // The cancelled download clears getterThread and marks nothing delivered on the server.
        assertNull(Util.getterThread);
        assertEquals(0, server("SELECT count(*) FROM poll_devices WHERE delivered = 1"));

        wifi.setWifiEnabled(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Wifi back on hides lblRestableciendo, and a new download then completes with three
        // polls.
        assertEquals(View.GONE, main.findViewById(R.id.lblRestableciendo).getVisibility());
        main.findViewById(R.id.btnDescargar).performClick();
        executor.runAll();
        idle();
        assertEquals(3, ((ListView) main.findViewById(R.id.gridEncuestas)).getAdapter().getCount());
        main.findViewById(R.id.btnSubir).performClick();
        executor.runAll();
        idle();
        // Nothing was answered, so the upload finds no data to send.
        assertEquals("Sin datos para enviar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiOffCancelsAnUploadThatEndsReadyToConnect() throws Exception {
        MainActivity main = downloaded();
        completeTransporte(main);
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        main.findViewById(R.id.btnSubir).performClick();
        ((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        executor.runAll();
        idle();
        // A cancelled upload ends with the ready-to-connect toast, clears senderThread, re-enables
        // Subir and sends no result.
        assertEquals("Listo para conectarse al servidor.", ShadowToast.getTextOfLatestToast());
        assertNull(Util.senderThread);
        assertTrue(main.findViewById(R.id.btnSubir).isEnabled());
        assertEquals(0, server("SELECT count(*) FROM poll_results"));
    }

    @Test
    public void downloadReportsAnUnreachableServer() throws Exception {
        resetServer();
        // With port 1 the connection fails, so the download reports that the server could not be
        // contacted and nothing is delivered.
        MainActivity main = configureAndOpenMain("1");
        download(main);
        assertEquals("No se pudo contactar al servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server("SELECT count(*) FROM poll_devices WHERE delivered = 1"));
    }

    @Test
    public void aCallOnALostConnectionFailsWhenTheServerCannotBeReachedAgain() throws Exception {
        configureAndOpenMain("3306");
        LogicHandler logic = LogicHandler.getInstance();
        // Port 1 is stored before the connection is killed, so the call below cannot reconnect and
        // returns null.
        ConfigManager.getInstance().add("port", "1");
        ResultSet connection = DBHandler.getInstance().getCon().createStatement()
                .executeQuery("SELECT CONNECTION_ID()");
        connection.next();
        // KILL ends this JDBC session on the MySQL side, using the id that CONNECTION_ID reported.
        server("KILL " + connection.getInt(1));
        assertNull(logic.getPollsSummary(1));
    }
}
