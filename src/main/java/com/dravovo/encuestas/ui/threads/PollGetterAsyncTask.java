/*
 * Downloads surveys from a socket server into the local SQLite database in the background and
 * reports progress to the main activity. doInBackground first asks for the device and person ids,
 * then fetches a summary with one line per poll, and for each poll fetches the poll, its questions
 * and each question's answers, inserting rows and mapping server ids to local row ids. Progress
 * codes sent through publishProgress drive toasts and the progress bar in onProgressUpdate. The
 * activity, device id and person id are shared through static Util fields, and onPreExecute and
 * onPostExecute disable and re-enable the download button around the run.
 */
package com.dravovo.encuestas.ui.threads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.net.SocketManager;
import com.dravovo.encuestas.ui.adapters.PollAdapter;
import com.dravovo.encuestas.util.Util;

import java.util.StringTokenizer;

/**
 * The Class PollGetterAsyncTask.
 */
@Deprecated
public class PollGetterAsyncTask extends AsyncTask <String, Integer, Integer>{
	
	/** The error. */
	boolean error = false;

	/** The socket. */
	private SocketManager socket;
		
	/**
	 * Instantiates a new poll getter async task.
	 */
	public PollGetterAsyncTask(){
		Log.d("creating", "creating PollGetter asynch task");
		
	}
	
	@Override
	protected void onPreExecute(){
		// Runs on the UI thread before doInBackground, so the download button stays disabled until
		// onPostExecute re-enables it.
		Util.mainActivity.showToast("Conectando al servidor . . .");
		Util.mainActivity.getBtnDescargar().setEnabled(false);
		Util.mainActivity.getBtnDescargar().setClickable(false);
	}
	
	/**
	 * Sets the device id.
	 */
	private void setDeviceId() {
		// Starts empty so that if reading the reply fails, the tokenizer finds no tokens and both
		// ids fall back to -1.
		String message = "";
		socket.sendMessage("/getDeviceId|" + Util.getESN());
		try {
			message = socket.getMessage();
			Log.d("Message-received", "|" + message + "|");
		} catch (Exception e2) {
			Log.e("device-id-error", "ERROR:" + e2.getMessage());
		}
		
		// The reply is expected as "deviceId|peopleId"; fewer than two tokens is treated as an
		// unknown device.
		StringTokenizer st = new StringTokenizer(message,"|");
		if(st.countTokens() > 1){
			try {
				Util.deviceId = Integer.parseInt(st.nextToken());
				String peopleId = st.nextToken();
				Log.d("peopleId", peopleId);
				Log.d("peopleId", "|" + peopleId + "|");
				// Drops every character except digits and dots before parsing, so a trailing line
				// break such as in "42\r\n" still gives 42.
				Util.peopleId = Integer.parseInt(peopleId.replaceAll("[^0-9.]", ""));
				Log.d("Util.peopleId " , "|"+ Util.peopleId + "|");
			}catch(Exception e) {
				Log.e("device-parse-error", e.getMessage());
			}
		}else {
			Util.deviceId = -1;
			Util.peopleId = -1;
		}
		
	}
	
	@Override
	protected Integer doInBackground(String... params) {
				
		try {
			// If this throws, the socket field stays null, which is why onPostExecute checks it
			// before destroying.
			socket = SocketManager.getInstance();
		} catch (Exception e) {
			Log.e("Connection-error", e.getMessage());
			publishProgress(2);
			return 0;
		}
		
		// Must run before the summary request, which sends Util.deviceId; a failed lookup sends
		// -1.
		setDeviceId();
		socket.sendMessage("/getPollsSummary|" + Util.deviceId);
		String rawPolls = socket.getMessage();
		Log.d("rawPoll", rawPolls);
		Log.d("rawPoll", "|" + rawPolls + "|");		
		
		// The server answers a bare NO_RECORDS when there is nothing to download, which ends the
		// task with the no-new-polls toast.
		if("NO_RECORDS".equals(rawPolls)){
			publishProgress(1);
			return 0;
		}
		// Each summary line is "remotePollId|questionCount"; totalPolls starts at the line count
		// and drops for each poll skipped.
		StringTokenizer st = new StringTokenizer(rawPolls, "\r\n");
		StringTokenizer inside = null;

		StringBuilder sql = new StringBuilder();
		GeneralDAO dao = new GeneralDAO(DroidPollsApp.getInstance().getApplicationContext());
		dao.openDB();
		SQLiteDatabase db = dao.getDataBase();

		String _pollId;
		int pollId = -1;
		int questions;
		String description;
		String introduction;
		long modified; 
		int active;

		int questionId;
		int parentId;
		int childId;
		int constraintId;
		int questionTypeId;
		int required;
		int visible;  

		String answer;
		int hasAction;
		int actionQuestionId;
		
		int localPollId = -1;
		Cursor cursor , cursorQuestion;
		int totalPolls = st.countTokens();
		int thisPoll = 0;
		//SAVE EACH POLL ON SQLITE
		while(st.hasMoreTokens()){
			// Reset so that the catch block marks only the poll that failed, or none if the id
			// could not be parsed.
			pollId = -1;
			try{
				inside = new StringTokenizer(st.nextToken(),"|");

				_pollId = inside.nextToken();
				// Also checked per line, in case NO_RECORDS arrives inside a longer reply.
				if("NO_RECORDS".equals(_pollId) || _pollId.contains("NO_RECORDS")){
					publishProgress(1);//no polls
					dao.closeDB();
						return 0;
				}
				
				pollId = Integer.parseInt(_pollId);				
				questions = Integer.parseInt(inside.nextToken());

				Cursor cursorPollValidator = db.rawQuery("SELECT id from polls where remote_id = "+pollId, null);				

				// A poll already stored is skipped when its local question count matches the
				// server's count, or when it already has results; otherwise its answers, questions
				// and poll row are deleted so it is downloaded again.
				if (cursorPollValidator.moveToFirst()) {
					int vldLocalPollId = cursorPollValidator.getInt(0);
					Cursor cursorQuestionCount = db.rawQuery("SELECT count(*) from questions where poll_id = "+vldLocalPollId, null);
					cursorQuestionCount.moveToFirst();
					cursorPollValidator.close();
					if(questions == cursorQuestionCount.getInt(0)){
						cursorQuestionCount.close();
						totalPolls--;
						continue;
					}
					cursorQuestionCount.close();
					Cursor cursorPollResult = db.rawQuery("SELECT id from poll_results where poll_id = "+vldLocalPollId, null);
					if(cursorPollResult.moveToFirst()){//if there are no results it can be deleted to download update but if there are results then it's ok
						cursorPollResult.close();
						totalPolls--;
						continue;
					}
					cursorPollResult.close();
					try{
						db.execSQL("delete from answers where question_id in (select id from questions where poll_id = "+vldLocalPollId+")",new String[]{});
						db.delete("questions", "poll_id = "+vldLocalPollId, new String[]{});
						db.delete("polls", "id = "+vldLocalPollId, new String[]{});
					}catch (Exception e) {
						Log.e("Sql exception while deleting",""+e);
						e.printStackTrace();
						totalPolls--;
						continue;
					}
				} else {
					cursorPollValidator.close();
				}
				
				// Announces the download only before the first poll is fetched; thisPoll counts
				// polls fully stored.
				if(thisPoll == 0)
					publishProgress(3,totalPolls);
				
				socket.sendMessage("/getPoll|"+pollId);
				String rawPoll = socket.getMessage();

				sql.setLength(0);
				sql.append("INSERT INTO \"polls\" VALUES(");

				inside = new StringTokenizer(rawPoll,"|");
				// The poll reply starts with the poll id, already known, so it is skipped; the
				// rest is description, introduction, modified and active.
				inside.nextToken();//already got pollId

				description = inside.nextToken().replace("\r\n", " ").replace("\n", " ");
				introduction = inside.nextToken().replace("\r\n", " ").replace("\n", " ");

				modified = Long.parseLong(inside.nextToken().replaceAll("[^0-9.]", ""));
				active = Integer.parseInt(inside.nextToken().replaceAll("[^0-9.]", ""));

				// The id column is NULL so SQLite assigns it; the text fields are bound as ?
				// parameters while the numbers are appended directly.
				sql.append("NULL")
				.append(",")
				.append(pollId)
				.append(",")			
				.append("?")
				.append(",")
				.append("?")
				.append(",")
				.append(modified)
				.append(",")
				.append(active)
				.append(")");

				db.execSQL(sql.toString(), new Object[]{description, introduction});
				// last_insert_rowid gives the local id of the poll just inserted, used as poll_id
				// for its questions.
				cursor = db.rawQuery("SELECT last_insert_rowid()", null);
				if(cursor.moveToFirst()){
					localPollId = cursor.getInt(0);
					Log.d("local-poll-id", ""+localPollId);
				}else{
					Log.d("local-poll-id", "FALSE ON MOVE TO FIRST");
				}
				cursor.close();

				socket.sendMessage("/getQuestions|"+pollId);
				String rawQuestions = socket.getMessage();

				StringTokenizer stQuestions = new StringTokenizer(rawQuestions, "\r\n");
				
				//SAVE EACH QUESTION ON SQLITE
				int position_counter = 0;
				// Each question line holds, in order, id, parent id, child id, constraint id, type
				// id, description, required, visible and modified.
				while(stQuestions.hasMoreTokens()){

					sql.setLength(0);
					sql.append("INSERT INTO \"questions\" VALUES(");

					inside = new StringTokenizer(stQuestions.nextToken(),"|");

					questionId = Integer.parseInt(inside.nextToken());
					parentId = Integer.parseInt(inside.nextToken());
					childId = Integer.parseInt(inside.nextToken());
					constraintId = Integer.parseInt(inside.nextToken());

					questionTypeId = Integer.parseInt(inside.nextToken());
					description = inside.nextToken().replace("\r\n", " ").replace("\n", " ");
					required = Integer.parseInt(inside.nextToken());
					visible = Integer.parseInt(inside.nextToken());
					modified = Long.parseLong(inside.nextToken());
										
					// Values are positional and must follow the table's column order; the first
					// question of the poll gets 1 in the column after visible and the rest get 0.
					sql.append("NULL")
					.append(",")
					.append(questionId)
					.append(",")
					.append(parentId)
					.append(",")
					.append(childId)
					.append(",")
					.append(localPollId)
					.append(",")
					.append(questionTypeId)
					.append(",")
					.append("?")
					.append(",'nota',")
					.append(required)
					.append(",")
					.append(visible)
					.append(",")
					.append(position_counter == 0 ? 1 : 0)
					.append(",")
					.append(modified)
					.append(",")
					.append(constraintId)
					.append(")");

					db.execSQL(sql.toString(), new Object[]{description});
					int localQuestionId = -1;
					// The local question id is needed because answers reference their question by
					// local id, not by the server id.
					cursor = db.rawQuery("SELECT last_insert_rowid()", null);
					if(cursor.moveToFirst()){
						localQuestionId = cursor.getInt(0);
						Log.d("localQuestionId-poll-id", ""+localQuestionId);
					}else{
						Log.d("localQuestionId-poll-id", "FALSE ON MOVE TO FIRST");
					}
					cursor.close();

					// One request per question, so a poll with ten questions makes ten answer
					// round trips.
					socket.sendMessage("/getAnswers|"+questionId);
					String rawAnswers = socket.getMessage();

					StringTokenizer stAnswers = new StringTokenizer(rawAnswers, "\r\n");

					//SAVE EACH ANSWER ON SQLITE
					while(stAnswers.hasMoreTokens()){
						sql.setLength(0);
						sql.append("INSERT INTO \"answers\" VALUES(");

						inside = new StringTokenizer(stAnswers.nextToken(),"|");

						int answerId = Integer.parseInt(inside.nextToken());
						description = inside.nextToken();
						answer = inside.nextToken();
						hasAction = Integer.parseInt(inside.nextToken());
						actionQuestionId = Integer.parseInt(inside.nextToken());
						modified = Long.parseLong(inside.nextToken());
						// Column order here is local question id, server answer id, description,
						// the literal 'note', modified, hasAction, actionQuestionId and answer
						// text.
						sql.append("NULL")
						.append(",")
						.append(localQuestionId)
						.append(",")
						.append(answerId)
						.append(",")
						.append("?")
						.append(",'note',")
						.append(modified)
						.append(",")
						.append(hasAction)
						.append(",")
						.append(actionQuestionId)
						.append(",")
						.append("?")
						.append(")");

						db.execSQL(sql.toString(), new Object[]{description, answer});
					}
					position_counter ++;
				}

				//////////////////////////////////////answers - update questions

				String queryQuestions = "select answers.id , answers.action_question_id from answers , questions, polls where action_question_id <> 0 and answers.question_id = questions.id and questions.poll_id = polls.id and polls.remote_id  = "+pollId;
				// The answers' action_question_id still holds server question ids; each is
				// replaced by the id of the first local question whose remote_id matches, and left
				// unchanged if none matches.
				Cursor cursorActionQuestions = db.rawQuery(queryQuestions, null);

				//get Local Question id to update answer		
				if (cursorActionQuestions.moveToFirst()) {
					do {
						cursorQuestion = db.rawQuery("select id from questions where remote_id = "+cursorActionQuestions.getInt(1),null);
						if(cursorQuestion.moveToFirst()){
							db.execSQL("UPDATE answers set action_question_id = "+cursorQuestion.getInt(0)+" where id ="+cursorActionQuestions.getInt(0));
						}
						cursorQuestion.close();
					} while(cursorActionQuestions.moveToNext());
				}
				cursorActionQuestions.close();

				//////////////////////////////////////// questions - update child_question_id with local question id
				String queryChilds = "select id, child_question_id from questions where child_question_id <> 0 and poll_id in (select id from polls where remote_id = "+pollId+") ";
				// Same remapping for child_question_id of this poll's questions.
				Cursor cursorChilds = db.rawQuery(queryChilds, null);

				//get Local child Question id to update question		
				if (cursorChilds.moveToFirst()) {
					do {
						cursorQuestion = db.rawQuery("select id from questions where remote_id = "+cursorChilds.getInt(1),null);
						if(cursorQuestion.moveToFirst()){
							db.execSQL("UPDATE questions set child_question_id = "+cursorQuestion.getInt(0)+" where id ="+cursorChilds.getInt(0));
						}				 
						cursorQuestion.close();
					} while(cursorChilds.moveToNext());
				}
				cursorChilds.close();

				//////////////////////////////////////// questions - update parent_question_id with local question id
				String queryParents = "select id,parent_question_id from questions where parent_question_id <> 0 and poll_id in (select id from polls where remote_id = "+pollId+") ";

				// Same remapping for parent_question_id.
				Cursor cursorParents = db.rawQuery(queryParents, null);

				//get Local parent Question id to update question		
				if (cursorParents.moveToFirst()) {
					do {
						cursorQuestion = db.rawQuery("select id from questions where remote_id = "+cursorParents.getInt(1),null);
						if(cursorQuestion.moveToFirst()){
							db.execSQL("UPDATE questions set parent_question_id = "+cursorQuestion.getInt(0)+" where id ="+cursorParents.getInt(0));
						}				
						cursorQuestion.close();
					} while(cursorParents.moveToNext());
				}
				cursorParents.close();

				// Only sent after every row and remapping for this poll has been written.
				socket.sendMessage("/setPollDelivered|"+pollId+"|"+Util.deviceId);
				thisPoll++;
				// Code 4 carries the adjusted total and the count done, for example 3 and 1 after
				// the first of three polls.
				publishProgress(4,totalPolls,thisPoll);
				
				
			}catch(Exception e){
				// On any failure the task stops; the poll being processed is marked inactive so
				// partially inserted rows are kept but flagged.
				publishProgress(7);//error
				try{
					db.execSQL("update polls set active = 0 where remote_id = "+pollId);
					dao.closeDB();
				}catch(Exception e2){
					Log.e("Closing-DB-Error", e2.getMessage());
					e2.printStackTrace();
				}
				Log.e("Error while downloading poll", "Error_message:" + e.getMessage());//unexpected error
				e.printStackTrace();				
				return 0;
			}			
		}
		try{
			dao.closeDB();
		}catch(Exception e){
			Log.e("Closing-DB-Error", e.getMessage()+"");//unexpected error
			e.printStackTrace();						
		}
		// No poll stored means every summary line was skipped, so the user sees the no-new-polls
		// message instead of the finished one.
		if(thisPoll == 0){
			publishProgress(1);//no polls
			return 0;
		}
		
		publishProgress(5);

		// The return value is always 0; the outcome is reported only through progress codes.
		return 0;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	     // Runs on the UI thread; values[0] is the code published from doInBackground and later
	     // elements are its arguments.
	     switch (values[0]) {
			case 1:
				Util.mainActivity.showToast("No hay encuestas nuevas disponibles");
				break;
			case 2:
				Util.mainActivity.showToast("No se pudo contactar al servidor");
				break;
			case 3:
				Util.mainActivity.showToast("Iniciando descarga de "+values[1]+" encuestas");
				break;
			case 4:
				ProgressBar pb = Util.mainActivity.getPbEncuesta();
				
				// The maximum is set only when the bar is first shown, from the total sent with
				// the first code 4.
				if(pb.getVisibility() == View.GONE){
					pb.setVisibility(View.VISIBLE);
					pb.setMax(values[1]);
				}				
				pb.setProgress(values[2]);
				// When the count reaches the total the bar is reset and hidden, for example at 3
				// of 3, so the next run shows it again with a new maximum.
				if(values[1].intValue() == values[2].intValue()){
					pb.setProgress(0);
					pb.setVisibility(View.GONE);
					
				}
					
				break;
			case 5:
				Util.mainActivity.showToast("Descarga de encuestas finalizada");
				break;
			case 6:
				Util.mainActivity.showToast("Descargando encuestas");
				break;
			case 7:
				Util.mainActivity.showToast("Se ha perdido la conexion con el servidor");
				break;
			default:
				break;

		}
     }
	 
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// socket is null when the connection could not be opened, so there is nothing to close.
		if(socket != null)
			try {
				socket.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Reloads the poll list from the database so newly stored polls appear.
		PollAdapter.getInstance(Util.mainActivity).loadMorePoll();		
		PollAdapter.getInstance(Util.mainActivity).update();
		
		// Hides the bar even if the download stopped before reaching the total.
		Util.mainActivity.getPbEncuesta().setVisibility(View.GONE);
		Util.mainActivity.getBtnDescargar().setEnabled(true);
		Util.mainActivity.getBtnDescargar().setClickable(true);
	}

}
