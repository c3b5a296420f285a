package com.dravovo.encuestas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovo.encuestas.activities.ApplyPollActivity;
import com.dravovo.encuestas.activities.ConfigActivity;
import com.dravovo.encuestas.activities.MainActivity;
import com.dravovo.encuestas.activities.QuestionActivity;
import com.dravovo.encuestas.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the screen tests: the phone is the sample device of stubs/sample-data.sql, and the
 * app's singletons, which keep the first Context they see, are cleared after each test so the
 * next test's application starts them again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final String SERIAL = "SERIAL-0001";

    @Before
    public void setUpPhone() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(SERIAL);
    }

    @After
    public void clearSingletons() throws Exception {
        String base = "com.dravovo.encuestas.";
        for (String name : new String[] {"data.SQLLITEDataProvider", "data.SerializedDataProvider",
                "logic.handlers.PollsHandler", "logic.handlers.PollsHandlerControllerDao", "logic.handlers.PollResultHandler",
                "logic.handlers.PollResultHandlerControllerDao", "data.access.dao.PollDAO",
                "data.access.dao.QuestionDAO", "data.access.dao.PollResultDAO",
                "data.access.dao.PollResultAnswerDAO", "data.access.dao.AnswerDAO", "ui.adapters.PollAdapter",
                "managers.ConfigManager", "io.Serializer", "server.db.LogicHandler", "server.db.DBHandler"}) {
            set(Class.forName(base + name), "instance", null);
        }
        Class<?> util = Class.forName(base + "util.Util");
        set(util, "ESN", null);
        for (String flag : new String[] {"downloading", "uploading", "manualWifiOff", "isFinishActivity"}) {
            set(util, flag, false);
        }
        for (String task : new String[] {"getterThread", "senderThread"}) {
            set(util, task, null);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Saves server and port on the launcher screen and opens the home screen it starts. */
    protected static MainActivity configureAndOpenMain(String port) {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((TextView) config.findViewById(R.id.txtServer)).setText("127.0.0.1");
        ((TextView) config.findViewById(R.id.txtPuerto)).setText(port);
        config.findViewById(R.id.btnAceptar).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(config).getNextStartedActivity())
                .setup().get();
    }

    /** Opens the home screen against the server stand-in and downloads its sample polls. */
    protected static MainActivity downloaded() throws Exception {
        resetServer();
        MainActivity main = configureAndOpenMain("3306");
        download(main);
        return main;
    }

    /** Taps the download button and waits for the download to end. */
    protected static void download(MainActivity main) throws Exception {
        main.findViewById(R.id.btnDescargar).performClick();
        finish(Util.getterThread);
    }

    /** Waits for a transfer started from the screens, then delivers its callbacks. */
    protected static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(30, TimeUnit.SECONDS);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row of the home list or result list whose text contains the given text. */
    protected static void tap(MainActivity main, String text) {
        ListView list = main.findViewById(R.id.gridEncuestas);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (rowText(row).contains(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    protected static String rowText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(rowText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Taps a poll on the home list, then Aplicar and Comenzar: the first question shows. */
    protected static QuestionActivity startPoll(MainActivity main, String poll) {
        tap(main, poll);
        main.findViewById(R.id.btnAplicar).performClick();
        ApplyPollActivity apply = next(main, ApplyPollActivity.class);
        apply.findViewById(R.id.startPollButton).performClick();
        return next(apply, QuestionActivity.class);
    }

    private static SQLiteDatabase openLocal() {
        return SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("droidpoll_db").getPath(), null, 0);
    }

    /** Runs a query on the app's SQLite database: first column of the first row. */
    protected static int local(String sql) {
        SQLiteDatabase db = openLocal();
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            db.close();
        }
    }

    /** Stores rows in the app's SQLite database, then starts the app's data layer again. */
    protected void seedAndRestart(String... statements) throws Exception {
        SQLiteDatabase db = openLocal();
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
        clearSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Delivers main-thread callbacks until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Runs SQL on the server stand-in; a query returns its first column of the first row. */
    protected static int server(String sql) throws Exception {
        try (Connection con = DriverManager.getConnection(
                "jdbc:mysql://127.0.0.1:3306/polls_db?user=polls_user&password=<DB_PASSWORD>")) {
            if (!sql.startsWith("SELECT")) {
                return con.createStatement().executeUpdate(sql);
            }
            ResultSet rs = con.createStatement().executeQuery(sql);
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    protected static void resetServer() throws Exception {
        server("UPDATE poll_devices SET delivered = 0");
        server("DELETE FROM poll_result_answers");
        server("DELETE FROM poll_results");
    }
}
