/*
 * Downloads new polls from a remote server into the local SQLite database on a background thread,
 * while driving the main activity's toasts, progress bar and download button. onPreExecute turns
 * the task away when Util.downloading is already set. Otherwise doInBackground looks up the device
 * and reads a poll summary. It then keeps, or deletes and refetches, any local copy of each poll.
 * For each poll it downloads, it inserts the poll, its questions and their answers, remaps remote
 * ids to local row ids, marks the poll active and reports it delivered. The background work
 * reaches the UI only through publishProgress codes handled in onProgressUpdate, and onPostExecute
 * or onCancelled restore the button and reset the shared Util flags so another download can start.
 */
package com.dravovo.encuestas.ui.threads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.R;
import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.server.db.LogicHandler;
import com.dravovo.encuestas.util.Util;

import java.sql.ResultSet;

/**
 * The task registers itself in Util.getterThread. Each progress update carries a code first,
 * followed by that code's arguments.
 */
public class PollGetterStoredProcedureAsyncTask extends AsyncTask<String, Integer, Integer> {

    /**
     * The server handle is obtained in doInBackground. It stays null if the task was turned away
     * or failed before connecting, and onPostExecute and onCancelled check for that before
     * invalidating it.
     */
    private LogicHandler logic;

    /**
     * totalPolls counts summary rows and is decremented for each poll already kept locally.
     * ttlQuestionCounter counts the questions inserted across all polls and is the progress value
     * shown against ttlSize.
     */
    private int totalPolls = 0, ttlQuestionCounter = 0;

    /**
     * This flag is cleared by onPreExecute when another download is running. doInBackground then
     * returns at once, and onPostExecute leaves the shared state to the task that owns it.
     */
    private boolean execute = true;

    /**
     * The progress bar is hidden here and shown again only after the first question is inserted.
     */
    public PollGetterStoredProcedureAsyncTask() {
        Util.getterThread = this;
        Util.mainActivity.getPbEncuesta().setVisibility(ProgressBar.GONE);
        Log.d("creating", "creating PollGetter  (Stored Procedure Version) asynch task");
    }

    @Override
    protected void onPreExecute() {
        // Makes sure nothing will interfere
        if (Util.downloading) {

            Log.d("Still-closing-process", "closing...");
            execute = false;
        } else {

            // Claiming the flag on the UI thread means any task created before this one finishes
            // is turned away. The button stays disabled until onPostExecute or onCancelled
            // re-enables it.
            Util.downloading = true;
            Util.mainActivity.showToast("Conectando al servidor . . .");
            Util.mainActivity.getBtnDescargar().setBackgroundResource(R.drawable.download_focus);
            Util.mainActivity.getBtnDescargar().setEnabled(false);
            Util.mainActivity.getBtnDescargar().setClickable(false);
        }

    }

    /**
     * Copies the first row of the server's device lookup for this ESN into Util.deviceId and
     * Util.peopleId. With no row, the previous values are kept. logic must be set before this is
     * called.
     */
    private void setDeviceId() throws Exception {
        ResultSet rs = logic.getDeviceId(Util.getESN());
        if (rs.next()) {
            Util.deviceId = rs.getInt("id");
            Util.peopleId = rs.getInt("people_id");
        }
    }

    // Doubles single quotes so text values stay inside their SQL literal
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien. A null value stays null, and StringBuilder then
        // appends the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected Integer doInBackground(String... params) {
        // A task that was turned away returns without touching the server or the database.
        if (!execute) {
            return 0;
        }


        try {

            // Any failure while getting the handler or the device id is reported as an unreachable
            // server.
            logic = LogicHandler.getInstance();
            setDeviceId();

        } catch (Exception e) {

            Log.e("Connection-error", e.getMessage() + "");
            publishProgress(POLL_SERVER_UNREACHABLE);
            return 0;
        }

        // Column 1 of each summary row is summed into ttlSize, which becomes the progress-bar
        // maximum.
        ResultSet rsSummary = logic.getPollsSummary(Util.deviceId);

        int ttlSize = 0;
        try {
            while (rsSummary.next()) {
                ttlSize += rsSummary.getInt(1);
                totalPolls++;
            }
            // The cursor is rewound so the download loop below can walk the same rows a second
            // time.
            rsSummary.beforeFirst();

        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(POLL_DOWNLOAD_ERROR);
            return 0;
        }

        // An empty summary ends the task here, before the local database is opened.
        if (totalPolls == 0) {

            publishProgress(POLL_NOT_AVAILABLE);
            return 0;
        }

        StringBuilder sql = new StringBuilder();
        GeneralDAO dao = new GeneralDAO(
                DroidPollsApp.getInstance().getApplicationContext());
        dao.openDB();
        SQLiteDatabase db = dao.getDataBase();
        // remote_poll_id is declared outside the loop so the catch block can deactivate the poll
        // that was being copied when the failure happened.
        int local_poll_id = -1, pollCounter = 0, remote_poll_id = -1;
        try {

            while (rsSummary.next()) {
                remote_poll_id = rsSummary.getInt("id");
                int validatorQuestions = rsSummary.getInt("questions");
                // A local poll with this remote id decides the case. If it is active and has the
                // same question count, it is kept. If not, it is still kept when it has results.
                // Otherwise its answers, questions and poll row are deleted, and the poll is
                // downloaded again.
                Cursor cursorPollValidator = db.rawQuery(
                        "SELECT id, active from polls where remote_id = " + remote_poll_id, null);

                if (cursorPollValidator.moveToFirst()) {

                    int vldLocalPollId = cursorPollValidator.getInt(0);
                    Cursor cursorQuestionCount = db.rawQuery("SELECT count(*) from questions where poll_id = " + vldLocalPollId, null);
                    cursorQuestionCount.moveToFirst();
                    if (validatorQuestions == cursorQuestionCount.getInt(0)
                            && cursorPollValidator.getInt(1) != 0) {
                        cursorQuestionCount.close();
                        cursorPollValidator.close();
                        // A kept poll is taken off both the progress maximum and totalPolls.
                        // Example: with sizes 10 and 5 and the first poll kept, ttlSize drops from
                        // 15 to 5.
                        ttlSize -= rsSummary.getInt(1);
                        publishProgress(SET_LISTENER_POLL_SIZE, ttlSize, ttlQuestionCounter);
                        totalPolls--;
                        continue;

                    } else {
                        cursorQuestionCount.close();
                        // Results recorded against the poll keep it from being replaced, even when
                        // its question count differs or it is inactive.
                        Cursor cursorPollResultValidator = db.rawQuery("SELECT id from poll_results where poll_id = " + vldLocalPollId, null);

                        if (cursorPollResultValidator.moveToFirst()) {
                            cursorPollResultValidator.close();
                            cursorPollValidator.close();
                            ttlSize -= rsSummary.getInt(1);
                            publishProgress(SET_LISTENER_POLL_SIZE, ttlSize, ttlQuestionCounter);
                            totalPolls--;
                            continue;

                        } else {
                            cursorPollResultValidator.close();
                            try {

                                // Answers are deleted first because they are found through the
                                // poll's questions, which are removed next.
                                db.execSQL("delete from answers where question_id in (select id from questions where poll_id = " + vldLocalPollId + ")",
                                        new String[]{});
                                db.delete("questions", "poll_id = " + vldLocalPollId, new String[]{});
                                db.delete("polls", "id = " + vldLocalPollId, new String[]{});
                            } catch (Exception e) {
                                Log.e("Sql exception while deleting", e + "");
                                e.printStackTrace();
                                cursorPollValidator.close();
                                ttlSize -= rsSummary.getInt(1);
                                publishProgress(SET_LISTENER_POLL_SIZE, ttlSize, ttlQuestionCounter);
                                totalPolls--;
                                continue;
                            }
                        }
                    }
                }
                cursorPollValidator.close();

                // The start toast is sent once, for the first poll that is actually downloaded.
                if (pollCounter == 0) {
                    publishProgress(DOWNLOAD_STARTED);
                }

                // Every cancellation check publishes DOWNLOAD_DONE, which is not delivered after a
                // cancel; onCancelled applies it.
                if (isCancelled()) {

                    publishProgress(DOWNLOAD_DONE);
                    dao.closeDB();
                    return 0;
                }

                ResultSet rsPoll = logic.getPoll(remote_poll_id);

                sql.setLength(0);
                sql.append("INSERT INTO \"polls\" VALUES(");

                // Only the first row of the poll query is read. The poll is inserted with active
                // 0, so a partial copy stays inactive until all its questions and answers are in.
                rsPoll.next();

                String _description = rsPoll.getString("description"), _introduction = rsPoll.getString("introduction");
                long _modified = rsPoll.getLong("modified");
                int _active = 0;
                // Values follow the polls table's column order: NULL so SQLite assigns the id,
                // then remote id, description, introduction, modified time and active flag.
                sql.append("NULL").append(",").append(remote_poll_id).append(",").append("'").append(escapeSql(_description))
                        .append("'").append(",").append("'").append(escapeSql(_introduction)).append("'").append(",").append(_modified)
                        .append(",").append(_active).append(")");
                db.execSQL(sql.toString());


                // last_insert_rowid gives the local id that the questions must reference. If no
                // row comes back, local_poll_id keeps its previous value.
                Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null);
                if (cursor.moveToFirst()) {
                    local_poll_id = cursor.getInt(0);
                    Log.d("local-poll-id", local_poll_id + "");
                } else {
                    Log.d("local-poll-id", "FALSE ON MOVE TO FIRST");
                }
                cursor.close();


                if (isCancelled()) {
                    publishProgress(DOWNLOAD_DONE);
                    dao.closeDB();
                    return 0;
                }

                ResultSet rsQuestions = logic.getQuestions(remote_poll_id);

                int questionCounter = 0;
                while (rsQuestions.next()) {
                    sql.setLength(0);
                    sql.append("INSERT INTO \"questions\" VALUES(");
                    int _remote_id = rsQuestions.getInt("id"), _parent_id = rsQuestions.getInt("parent_id"),
                            _child_id = rsQuestions.getInt("child_id"), _constraint_id = rsQuestions
                            .getInt("constraint_id");
                    int _questiontype_id = rsQuestions.getInt("questiontype_id");
                    String _question = rsQuestions.getString("description");
                    int _required = rsQuestions.getInt("required"), _visible = rsQuestions.getInt("visible");
                    long _date = rsQuestions.getLong("modified");
                    // The parent and child ids stored here are remote ids, which the remap passes
                    // below rewrite to local ones. The flag after visible is 1 only for the poll's
                    // first question, because questionCounter restarts at 0 for each poll.
                    sql.append("NULL").append(",").append(_remote_id).append(",").append(_parent_id).append(",")
                            .append(_child_id).append(",").append(local_poll_id).append(",").append(_questiontype_id)
                            .append(",").append("'").append(escapeSql(_question)).append("'").append(",").append("'")
                            .append("nota'").append(",").append(_required).append(",").append(_visible).append(",")
                            .append(questionCounter == 0 ? 1 : 0).append(",").append(_date).append(",")
                            .append(_constraint_id).append(")");

                    db.execSQL(sql.toString());
                    int local_question_id = -1;
                    cursor = db.rawQuery("SELECT last_insert_rowid()", null);
                    if (cursor.moveToFirst()) {
                        local_question_id = cursor.getInt(0);

                    }
                    cursor.close();

                    if (isCancelled()) {
                        publishProgress(DOWNLOAD_DONE);
                        dao.closeDB();
                        return 0;
                    }

                    // Answers are fetched by the question's remote id and stored against
                    // local_question_id.
                    ResultSet rsAnswers = logic.getAnswers(_remote_id);

                    while (rsAnswers.next()) {
                        sql.setLength(0);
                        sql.append("INSERT INTO \"answers\" VALUES(");

                        int _actionQuestionId = 0, _hasAction = 0, remote_answer_id = rsAnswers
                                .getInt("id");
                        _question = rsAnswers.getString("description");
                        String _answer_value = rsAnswers.getString("answer");
                        _hasAction = rsAnswers.getInt("hasaction");

                        _actionQuestionId = rsAnswers.getInt("action_question_id");
                        _date = rsAnswers.getLong("modified");

                        // The answer value is bound through the ? placeholder, while the
                        // description text goes through escapeSql.
                        sql.append("NULL").append(",").append(local_question_id).append(",").append(remote_answer_id)
                                .append(",").append("'").append(escapeSql(_question)).append("'").append(",").append("'note'")
                                .append(",").append(_date).append(",").append(_hasAction).append(",")
                                .append(_actionQuestionId).append(",").append("?").append(")");

                        db.execSQL(sql.toString(), new Object[]{_answer_value});
                    }
                    questionCounter++;
                    ttlQuestionCounter++;
                    // Progress advances by one per inserted question, measured against the ttlSize
                    // maximum.
                    publishProgress(SET_LISTENER_POLL_SIZE, ttlSize, ttlQuestionCounter);
                }
                //points answers actionId to local actionID
                String queryQuestions = "select answers.id , answers.action_question_id from answers , questions, polls where action_question_id <> 0 and answers.question_id = questions.id and questions.poll_id = polls.id and polls.remote_id  = " + remote_poll_id;
                // Each action id that still holds a remote question id is replaced with the local
                // id of a question carrying that remote id, from any poll. When no such question
                // exists, the value is left unchanged.
                Cursor cursorActionQuestions = db.rawQuery(queryQuestions, null);

                if (cursorActionQuestions.moveToFirst()) {
                    do {
                        Cursor cursorQuestion = db.rawQuery("select id from questions where remote_id = " + cursorActionQuestions.getInt(1), null);
                        if (cursorQuestion.moveToFirst()) {
                            db.execSQL("UPDATE answers set action_question_id = " + cursorQuestion.getInt(0) + " where id =" + cursorActionQuestions.getInt(0));

                        }
                        cursorQuestion.close();
                    } while (cursorActionQuestions.moveToNext());
                }
                cursorActionQuestions.close();

                //points child question id to correct local id
                String queryChilds = "select id, child_question_id from questions where child_question_id <> 0 " +
                        "and poll_id in (select id from polls where remote_id = " + remote_poll_id + ") ";
                // Child question ids of this poll are remapped the same way, using a local
                // question with a matching remote id.
                Cursor cursorChilds = db.rawQuery(queryChilds, null);
                if (cursorChilds.moveToFirst()) {
                    do {
                        Cursor cursorQuestion = db.rawQuery("select id from questions where remote_id = " + cursorChilds.getInt(1), null);
                        if (cursorQuestion.moveToFirst()) {
                            db.execSQL("UPDATE questions set child_question_id = " + cursorQuestion.getInt(0) + " where id =" + cursorChilds.getInt(0));

                        }
                        cursorQuestion.close();
                    } while (cursorChilds.moveToNext());
                }
                cursorChilds.close();
                //points parent question id to correct local id
                String queryParents = "select id,parent_question_id from questions where parent_question_id <> 0 " +
                        "and poll_id in (select id from polls where remote_id = " + remote_poll_id + ") ";
                // Parent question ids of this poll are remapped the same way as the child ids.
                Cursor cursorParents = db.rawQuery(queryParents, null);

                if (cursorParents.moveToFirst()) {
                    do {
                        Cursor cursorQuestion = db.rawQuery("select id from questions where remote_id = " + cursorParents.getInt(1), null);
                        if (cursorQuestion.moveToFirst()) {
                            db.execSQL("UPDATE questions set parent_question_id = " + cursorQuestion.getInt(0) + " where id =" + cursorParents.getInt(0));
                        }
                        cursorQuestion.close();
                    } while (cursorParents.moveToNext());
                }
                cursorParents.close();

                // The poll is switched to active only after all its rows and remaps have
                // succeeded. The check at the top of the loop treats an active poll with a
                // matching question count as complete.
                db.execSQL("UPDATE polls set active = 1  where remote_id =" + remote_poll_id);


                // LOG poll to downloaded_polls

                if (isCancelled()) {
                    publishProgress(DOWNLOAD_DONE);
                    dao.closeDB();
                    return 0;
                }

                // This tells the server that the device now has the poll. If the task is cancelled
                // just before this, the active local copy remains, and the next run keeps it if
                // its question count matches.
                logic.setPollDelivered(remote_poll_id, Util.deviceId);
                pollCounter++;
            }

        } catch (Exception e) {

            // Any failure inside the loop is reported as a lost connection. The poll being copied
            // is set back to inactive, so the next run deletes and refetches it unless it has
            // results; polls finished earlier in this run stay active.
            publishProgress(POLL_DOWNLOAD_ERROR);

            //this should change polls.active to 0 in local DB
            try {
                db.execSQL("update polls set active = 0 where remote_id = " + remote_poll_id);
                dao.closeDB();

            } catch (Exception sqlE) {
                Log.e("Closing-DB-Error", sqlE.getMessage());
                sqlE.printStackTrace();
            }

            Log.e("Error while downloading poll", "Error_message:" + e.getMessage());
            e.printStackTrace();
            return 0;
        }

        try {
            dao.closeDB();
        } catch (Exception e1) {
            Log.e("Closing-DB-Error", e1.getMessage() + "");
            e1.printStackTrace();
        }

        // This is reached when every poll in the summary was kept locally.
        if (pollCounter == 0) {
            publishProgress(POLL_NOT_AVAILABLE);
            return 0;
        }

        // The number of polls downloaded in this run is passed along for the toast.
        publishProgress(DOWNLOADED_POLLS, pollCounter);


        // The result is always 0, because outcomes reach the UI only through progress codes.
        return 0;
    }

    /**
     * These codes are sent as the first progress value. SET_LISTENER_POLL_SIZE adds the maximum
     * and the progress, and DOWNLOADED_POLLS adds a count.
     */
    private static final int POLL_NOT_AVAILABLE = 1, POLL_SERVER_UNREACHABLE = 2, DOWNLOAD_STARTED = 3,
            SET_LISTENER_POLL_SIZE = 4, DOWNLOADED_POLLS = 5, DOWNLOAD_SUMMARY = 6, POLL_DOWNLOAD_ERROR = 7,
            DOWNLOAD_DONE = 8;

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread for each publishProgress call and only updates views and Util
        // flags.
        switch (values[0]) {
            case POLL_NOT_AVAILABLE:
                Util.mainActivity.showToast("No hay encuestas nuevas disponibles");
                break;
            case POLL_SERVER_UNREACHABLE:
                Util.mainActivity.showToast("No se pudo contactar al servidor");
                break;
            case DOWNLOAD_STARTED:
                Util.mainActivity.showToast("Iniciando descarga de encuestas");
                break;
            case SET_LISTENER_POLL_SIZE:
                ProgressBar pb = Util.mainActivity.getPbEncuesta();
                pb.setMax(values[1]);
                pb.setProgress(values[2]);
                // The bar is shown only once at least one question has been inserted, so the
                // updates from kept polls leave it hidden.
                if (pb.getVisibility() == ProgressBar.GONE && ttlQuestionCounter != 0) {
                    pb.setVisibility(ProgressBar.VISIBLE);
                }
                break;

            case DOWNLOADED_POLLS:
                // Example: a count of 1 gives "Se ha descargado 1 encuesta.", and a count of 3
                // gives "Se han descargado 3 encuestas.".
                Util.mainActivity.showToast("Se ha" + (values[1] == 1 ? "" : "n") + " descargado " + values[1] + " encuesta"
                        + (values[1] == 1 ? "." : "s."));
                Util.manualWifiOff = false;
                Util.mainActivity.getPbEncuesta().setVisibility(ProgressBar.GONE);

                break;

            case DOWNLOAD_SUMMARY:
                Util.mainActivity.showToast("Descargando encuestas");
                break;
            case POLL_DOWNLOAD_ERROR:
                Util.mainActivity.showToast("Se ha perdido la conexion con el servidor");
                Util.mainActivity.getPbEncuesta().setVisibility(ProgressBar.GONE);

                break;
            case DOWNLOAD_DONE: {
                Util.mainActivity.showToast("Listo para conectarse al servidor.");
                Util.manualWifiOff = false;
                // Clearing the downloading flag here lets the next task pass the check in
                // onPreExecute.
                Util.downloading = false;
                Util.mainActivity.getPbEncuesta().setVisibility(ProgressBar.GONE);
                Util.mainActivity.setRestableciendo(false);
            }
            break;

        }
    }

    @Override
    protected void onCancelled() {
        // logic is null when the task was cancelled before it connected.
        if (logic != null) {
            try {
                LogicHandler.invalidateSafely();
            } catch (Exception e) {
                Log.e("error closing logic", e.getMessage() + "");
                LogicHandler.invalidateSafely();
                e.printStackTrace();
            }
        }
        Util.mainActivity.getPbEncuesta().setVisibility(ProgressBar.GONE);
        Util.mainActivity.getBtnDescargar().setBackgroundResource(R.drawable.download);
        Util.mainActivity.getBtnDescargar().setEnabled(true);
        Util.mainActivity.getBtnDescargar().setClickable(true);
        Util.downloading = false;
        Util.getterThread = null;
        // Progress published after cancel() is never delivered, so the cancelled transfer ends
        // here the way DOWNLOAD_DONE does: ready to connect again.
        onProgressUpdate(DOWNLOAD_DONE);

    }

    /**
     * Runs only after an uncancelled run. The execute check keeps a turned-away task from clearing
     * flags and the button that belong to the running download.
     */
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);
        if (this.execute) {

            if (logic != null) {
                try {
                    // If invalidate throws, invalidateSafely is called as a fallback so the
                    // handler is still released.
                    LogicHandler.invalidate();
                } catch (Exception e) {
                    Log.e("error closing logic", e.getMessage() + "");
                    LogicHandler.invalidateSafely();
                    e.printStackTrace();
                }
            }


            // si se descargo algo, entregamos la home list
            if (totalPolls > 0) {
                // At this point totalPolls is the summary count minus the polls kept locally.
                Util.mainActivity.changeActualView(PollFilter.LIST_HOME);
            }

            Util.mainActivity.getPbEncuesta().setVisibility(ProgressBar.GONE);
            // The progress is reset so the next download starts from an empty bar.
            Util.mainActivity.getPbEncuesta().setProgress(0);
            Util.mainActivity.getBtnDescargar().setBackgroundResource(R.drawable.download);
            Util.mainActivity.getBtnDescargar().setEnabled(true);
            Util.mainActivity.getBtnDescargar().setClickable(true);
            Util.downloading = false;
            Util.getterThread = null;
            Util.manualWifiOff = false;
        }
    }

}
