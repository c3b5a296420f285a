/*
 * Uploads completed poll results that are not yet backed up to a server over a socket, and stamps
 * each local row with a backed_up time once it is sent. onPreExecute gets the logic handler and
 * disables the upload button. doInBackground counts the pending results and connects. For each
 * result it maps local poll and answer ids to remote ids, sends an addPollResult message, reads
 * back the server's result id and sends every unsent answer under that id. Progress codes drive
 * toasts and the progress bar in onProgressUpdate, and onPostExecute destroys the socket and
 * re-enables the button.
 */
package com.dravovo.encuestas.ui.threads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.logic.LogicHandler;
import com.dravovo.encuestas.net.SocketManager;
import com.dravovo.encuestas.util.Util;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Every request and the read of its reply happen inside a synchronized block on socket, so each
 * reply stays paired with its request.
 */
@Deprecated
public class PollSenderAsyncTask extends AsyncTask<String, Integer, Integer> {

    private LogicHandler logic;
    private SocketManager socket;
    boolean error = false;




    public PollSenderAsyncTask() {
        Log.d("creating", "creating PollGetter asynch task");
    }

    @Override
    protected void onPreExecute() {
        // The handler is obtained on the UI thread, and doInBackground later gives it the socket.
        logic = LogicHandler.getInstance();
        Util.mainActivity.getBtnSubir().setEnabled(false);


    }

    /**
     * Sends a pipe-separated request and splits the reply on pipes. Example: the reply 12|34 sets
     * deviceId to 12 and peopleId to 34. A reply with fewer than two tokens, including the empty
     * string left after a read error, sets both to -1. Characters other than digits and dots are
     * stripped from the people id; if parsing still fails, the error is logged and deviceId may
     * already be updated.
     */
    private void setDeviceId() {

        String message = "";
        synchronized (this.socket) {

            socket.sendMessage("/getDeviceId|"+Util.getESN());
            try {
                message = socket.getMessage();
                Log.d("Message-received", "|" + message + "|");
            } catch (Exception e) {
                Log.e("device-id-error", "ERROR:" + e.getMessage());
            }
        }
        StringTokenizer tokenizer = new StringTokenizer(message, "|");
        if (tokenizer.countTokens() > 1) {
            try {

                Util.deviceId = Integer.parseInt(tokenizer.nextToken());
                String _peopleId = tokenizer.nextToken();
                Log.d("peopleId", _peopleId);
                Log.d("peopleId", "|" + _peopleId + "|");
                Util.peopleId = Integer.parseInt(_peopleId.replaceAll("[^0-9.]", ""));
                Log.d("Util.peopleId ", "|" + Util.peopleId + "|");

            } catch (Exception e) {
                Log.e("device-parse-error", e.getMessage());
            }

        } else {

            Util.deviceId = -1;
            Util.peopleId = -1;
        }

    }

    @Override
    protected Integer doInBackground(String... params) {
        GeneralDAO dao = new GeneralDAO(DroidPollsApp.getInstance().getApplicationContext());
        try {
            dao.openDB();
            SQLiteDatabase db = dao.getDataBase();


            // Pending means completed and without a backed_up stamp. This count is used as the
            // progress total.
            Cursor cursor = db.rawQuery(
                    "select count(*) from poll_results where backed_up is null and completed = 1", null);
            int totalAnswers = 0;
            if (cursor.moveToFirst()) {
                totalAnswers = cursor.getInt(0);

            }
            cursor.close();

            // When nothing is pending, code 1 is published and the method returns before any
            // connection is made.
            if (totalAnswers == 0) {

                publishProgress(1);
                dao.closeDB();
                return 0;

            }

            publishProgress(4, totalAnswers);

            Cursor cursorPollResults = db
                    .rawQuery(
                            "select id,poll_id,completed,applied from poll_results where completed = 1 and backed_up is null",
                            null);

            int sentCount = 0;
            try {
                // A connection failure publishes code 2 and returns, and the finally block still
                // closes the database.
                logic.setSocket(SocketManager.getInstance());
                socket = SocketManager.getInstance();
            } catch (Exception e) {
                e.printStackTrace();

                Log.d("c-error", e.getMessage());
                Log.e("Connection-error", e.getMessage() + "message");
                publishProgress(2);
                return 0;
            }

            if (cursorPollResults.moveToFirst()) {

                do {

                    int pollResultId = 0;
                    int id = cursorPollResults.getInt(0);
                    int pollId = cursorPollResults.getInt(1);
                    // The server knows polls by their remote id, so the local id is swapped for
                    // it. If the poll row is missing, the local id is sent instead.
                    Cursor cursorRemotePollId = db.rawQuery("select remote_id from polls where id = " + pollId, null);
                    if (cursorRemotePollId.moveToFirst()) {
                        pollId = cursorRemotePollId.getInt(0);

                    }
                    cursorRemotePollId.close();

                    int completed = cursorPollResults.getInt(2);
                    long applied = cursorPollResults.getLong(3);

                    // An answer of this result that is already stamped means an earlier run sent
                    // part of it. The whole result is then stamped and skipped rather than sent a
                    // second time.
                    Cursor cursorPollValidator = db.rawQuery("select count(*) from poll_result_answers where backed_up is not NULL and poll_result_id = " + id, null);
                    cursorPollValidator.moveToFirst();
                    if (cursorPollValidator.getInt(0) > 0) {

                        Log.d("Incomplete-result", "Incomplete results found for poll_result " + id + " , skiping ...");
                        db.execSQL("update poll_results set backed_up = " + new Date().getTime() + " where id=" + id);
                        cursorPollValidator.close();
                        // Taken off the total, so the last result sent still reaches it.
                        totalAnswers--;
                        continue;
                    }
                    cursorPollValidator.close();

                    Log.d("sent", id + "|" + pollId + "|" + completed + "|" + applied);



                    // The device and people ids are refreshed before each result because peopleId
                    // is part of the message.
                    setDeviceId();

                    synchronized (this.socket) {
                        socket.sendMessage("/addPollResult|" + pollId + "|" + Util.peopleId + "|" + id
                                + "|" + completed + "|" + (applied / 1000));// applied en segundos
                        try {
                            // Only digits and dots are kept from the reply; if parsing fails, the
                            // result and its answers are left unsent for the next run.
                            pollResultId = Integer.parseInt(socket.getMessage().replaceAll("[^0-9.]", ""));
                        } catch (Exception e) {
                            Log.e("error parsing pollResultId", e.getMessage());
                            continue;
                        }
                    }
                    /**
                     *
                     * SENDING LOCAL ANSWERS
                     */

                    Cursor answerCursor = db.rawQuery("select id, answer_id,answer from poll_result_answers where poll_result_id =" + id + " and backed_up is NULL", null);

                    if (answerCursor.moveToFirst()) {

                        do {
                            int resId = answerCursor.getInt(0);
                            int answerId = answerCursor.getInt(1);

                            // Each answer id is swapped for its remote id in the same way as the
                            // poll id.
                            Cursor cursorRemoteAnswerId = db.rawQuery("select remote_id from answers where id = " + answerId, null);
                            if (cursorRemoteAnswerId.moveToFirst()) {
                                answerId = cursorRemoteAnswerId.getInt(0);

                            }
                            cursorRemoteAnswerId.close();
                            // Line breaks are turned into spaces before the answer is placed into
                            // the pipe-separated message.
                            String answer = answerCursor.getString(2).replace("\r\n", " ").replace("\n", " ");
                            Log.d("sent-ans", resId + "|" + answerId + "|" + answer);
                            synchronized (this.socket) {
                                socket.sendMessage("/addPollResultAnswer|" + pollResultId
                                        + "|" + answerId + "|" + resId + "|" + answer);

                                // Each answer is stamped right after it is sent, inside the same
                                // lock. If the run fails partway, the next run finds stamped
                                // answers and skips the whole result through the check above.
                                db.execSQL("update poll_result_answers set backed_up = " + new Date().getTime() +
                                        " where id=" + resId);
                            }
                        } while (answerCursor.moveToNext());
                    }
                    answerCursor.close();
                    sentCount++;
                    long date = new Date().getTime();
                    // The result is stamped only after all its answers have been sent. Code 3 then
                    // reports sentCount against totalAnswers.
                    db.execSQL("update poll_results set backed_up = " + date + " where id=" + id);
                    publishProgress(3, totalAnswers, sentCount);

                } while (cursorPollResults.moveToNext());


            }
            cursorPollResults.close();


        } catch (Exception e) {
            // Errors after connecting are only logged. The finally block closes the database, and
            // code 0 is then published, which onProgressUpdate has no case for.
            Log.e("send-error", e.getMessage() + "");
        } finally {
            dao.closeDB();
        }

        publishProgress(0);
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // The codes are: 1 nothing to send, 2 no connection, 3 progress with total and sent count,
        // and 4 start with total.
        switch (values[0]) {
            case 1:
                Util.mainActivity.showToast("Sin datos para enviar");
                break;
            case 2:
                Util.mainActivity.showToast("No se pudo contactar al servidor");
                break;
            case 3:
                ProgressBar pb = Util.mainActivity.getPbEncuesta();

                // The maximum is set only when the bar first appears, using the total sent with
                // that update.
                if (pb.getVisibility() == ProgressBar.GONE) {
                    pb.setVisibility(ProgressBar.VISIBLE);
                    pb.setMax(values[1]);

                }

                pb.setProgress(values[2]);
                // When the sent count equals the total, the success toast is shown and the bar is
                // reset. Example: 3 pending results with one skipped give a total of 2, which is
                // reached after the second send.
                if (values[1].intValue() == values[2].intValue()) {
                    Util.mainActivity.showToast("Respuestas enviadas con éxito");
                    pb.setProgress(0);
                    pb.setVisibility(ProgressBar.GONE);


                }

                break;
            case 4:
                Util.mainActivity.showToast("Iniciando la subida de " + values[1] + "  resultados");

                break;
        }
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // socket is null when the connection failed, so there is then nothing to destroy.
        if (socket != null) {
            try {
                socket.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Util.mainActivity.getPbEncuesta().setVisibility(ProgressBar.GONE);
        Util.mainActivity.getBtnSubir().setEnabled(true);

    }

}
