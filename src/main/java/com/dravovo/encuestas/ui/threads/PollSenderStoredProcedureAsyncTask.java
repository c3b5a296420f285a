/*
 * Uploads completed poll results and their answers that are not yet backed up from the local
 * SQLite database to the server through LogicHandler, flagging each uploaded row locally with a
 * millisecond timestamp. doInBackground reports to the UI thread by publishing an integer code,
 * and onProgressUpdate turns each code into toasts and progress-bar changes on Util.mainActivity.
 * Tasks coordinate through static state in Util: uploading keeps a second task from running,
 * senderThread holds the current task, and deviceId/peopleId come from the server. onPreExecute
 * claims the upload, and onPostExecute or onCancelled releases it, but only for a task that
 * actually ran.
 */
package com.dravovo.encuestas.ui.threads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.R;
import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.server.db.LogicHandler;
import com.dravovo.encuestas.util.Util;

import java.sql.ResultSet;
import java.util.Date;

public class PollSenderStoredProcedureAsyncTask extends AsyncTask<String, Integer, Integer> {

	boolean error = false;
	private LogicHandler logic;
	/**
	 * Set to false in onPreExecute when another upload already holds Util.uploading;
	 * doInBackground, onCancelled and onPostExecute all check it, so a refused task touches
	 * neither the UI nor the shared flags.
	 */
	private boolean execute=true;	
	public PollSenderStoredProcedureAsyncTask(){
		// Registers this task as the current sender before it is known whether it will run;
		// onPostExecute and onCancelled clear the reference again.
		Util.senderThread = this;
		Util.mainActivity.getPbEncuesta().setVisibility(View.GONE);
		Log.d("creating", "creating PollSender (Stored Procedure Version) asynch task");
	}
	/**
	 * Runs on the UI thread before doInBackground, so the check and set of Util.uploading and the
	 * disabling of the upload button happen before any background work starts.
	 */
	protected void onPreExecute(){
		if(Util.uploading){
			Log.d("Still-closing-process", "closing...");
			execute = false;
		}else{	
			Util.uploading = true;	
			Util.mainActivity.getBtnSubir().setEnabled(false);
			Util.mainActivity.getBtnSubir().setClickable(false);
			Util.mainActivity.getBtnSubir().setBackgroundResource(R.drawable.upload_focus);			
		}	

	}
	/**
	 * Requires logic to be set. Only the first row is read; if the server returns no row for this
	 * ESN, Util.deviceId and Util.peopleId keep their previous values.
	 */
	private void setDeviceId() throws Exception{
		ResultSet rs = logic.getDeviceId(Util.getESN());
		if(rs.next()){
			Util.deviceId = rs.getInt("id");
			Util.peopleId = rs.getInt("people_id");
		}

	}
	@Override
	protected Integer doInBackground(String... params) {
		// A refused task returns without publishing anything, so it shows no toast.
		if(!execute){
			return 0;
		}
		GeneralDAO dao = null;
		// Kept in its own try so that a failed construction returns before the finally block
		// below, which would otherwise call closeDB on a null dao; code 2 shows the
		// server-unreachable toast.
		try{
			dao = new GeneralDAO(DroidPollsApp.getInstance().getApplicationContext());
		} catch (Exception e1) {
			e1.printStackTrace();
			publishProgress(2);
			return 0;
		}
		try {
			dao.openDB();
			SQLiteDatabase database = dao.getDataBase();
			/*
			 * Preguntar si hay datos a enviar
			 */
			Cursor cPollResultsToSend = database.rawQuery("select count(*) from poll_results where backed_up is null and completed = 1",null );
			int pollResultToSend = 0;
			if(cPollResultsToSend.moveToFirst()){
				pollResultToSend = cPollResultsToSend.getInt(0);
			}
			cPollResultsToSend.close();
			if(pollResultToSend == 0){
				//no hay nada que enviar					
				publishProgress(1);
				dao.closeDB();
				return 0;	
			}else{

				publishProgress(4,pollResultToSend);	
			}

			/*
			 * Consultar todos los polls results pendientes y dibujar la barra de progreso, ademas de mostrar mensaje indicando
			 * que se va a comenzar a enviar x resultados de encuestas
			 */
			Cursor cPollResults = database.rawQuery("select id,poll_id,completed,applied,local_rand from poll_results where completed = 1 and backed_up is null", null);
			int sentPollResults = 0;
			try {
				// On a connection or lookup failure this publishes code 2 and returns; the finally
				// block still closes the database.
				logic =  LogicHandler.getInstance();
				setDeviceId();				
			} catch (Exception e) {
				Log.e("Connection-error", e.getMessage()+"");
				publishProgress(2);
				return 0;
			}  
			if(cPollResults.moveToFirst()){
				do{
					//first check if this pollResult was already sent, but incompletely (e.g. the application crashs between sending the answeres but before flagging the pollResult)
					int answersNotSent = 0;

					int id = cPollResults.getInt(0);
					int pollId = cPollResults.getInt(1);
					int localRand = cPollResults.getInt(4);
					
					// Maps the local poll id to the server's remote_id; if there is no polls row,
					// the local id is sent unchanged.
					Cursor cRemPollID = database.rawQuery("select remote_id from polls where id = "+pollId, null);
					if(cRemPollID.moveToFirst()){
						pollId = cRemPollID.getInt(0);						
					}
					cRemPollID.close();
					int completed = cPollResults.getInt(2);
					long applied = cPollResults.getLong(3);
					// A count above zero means some answers of this result were flagged in an
					// earlier run that did not finish the result.
					Cursor checkPRS = database.rawQuery("select count(*) from poll_result_answers where backed_up is not NULL and poll_result_id = "+id, null);
					checkPRS.moveToFirst();
					if(isCancelled()){
						publishProgress(6);
						return 0;
					}
					int remotePollResultId = logic.getPollResultId(id, pollId, localRand);
					// The fresh path runs only when no answer is flagged locally and the server
					// returns -1 (no result yet); anything else takes the resume path below.
					if(!(checkPRS.getInt(0) > 0 || remotePollResultId != -1)){
						//no poll result answers yet sent
						Log.d("sent",id+"|"+pollId+"|"+completed+"|"+applied+"| ANSWERS NOT SENT: "+answersNotSent);
						int remotePollResultCurr = -1;
						try{
							if(isCancelled()){
								publishProgress(6);
								return 0;
							}					
							// applied is sent divided by 1000 with integer division, so 1234567
							// becomes 1234. Any exception here publishes code 5 and ends the run.
							remotePollResultCurr = logic.addPollResult(pollId, Util.peopleId, id, completed, applied/1000, localRand);
						}catch(Exception a){
							Log.e("error parsing pollResultId",a.getMessage());
							publishProgress(5);
							return 0;  							
						}
						//send answers now!!
						//append the answers to the result
						Cursor cAnswers = database.rawQuery("select id, answer_id,answer,local_rand from poll_result_answers where poll_result_id ="+id + " and backed_up is NULL", null);
						if(cAnswers.moveToFirst()){
							do{//answers 
								int currentPRS = cAnswers.getInt(0);
								int remoteAnswerId = cAnswers.getInt(1);
								Cursor cRemAnswerId = database.rawQuery("select remote_id from answers where id = "+remoteAnswerId, null);
								if(cRemAnswerId.moveToFirst()){
									remoteAnswerId = cRemAnswerId.getInt(0);						
								}								
								cRemAnswerId.close();
								// "\r\n" is replaced first so a Windows line break becomes one
								// space: "a\r\nb" gives "a b", while replacing "\n" first would
								// leave "a\r b".
								String answer = cAnswers.getString(2).replace("\r\n", " ").replace("\n", " ");
								int local_rand = cAnswers.getInt(3);				
								if(isCancelled()){
									publishProgress(6);
									return 0;
								}
								//try to send again the answer if it fails
								for(int b=0;b<3;b++){	
									logic.addPollResultAnswer(remotePollResultCurr, remoteAnswerId, currentPRS, answer, local_rand);
									if(isCancelled()){
										publishProgress(6);
										return 0;
									}
									
									boolean sent = logic.isPollResultAnswerSent(remotePollResultCurr, remoteAnswerId, currentPRS, answer, local_rand);

									if(!sent){
										Log.d("answers-NOT-sent",currentPRS+"|"+remoteAnswerId+"|"+answer);
										if(b==2) answersNotSent = answersNotSent+1;
										continue;
									}else{
										//sent POLL ANSWER
										database.execSQL("update poll_result_answers set backed_up = "+new Date().getTime()+" where id="+currentPRS);
										Log.d("sent-ans",currentPRS+"|"+remoteAnswerId+"|"+answer);
										break;
									}
								}							
							} while(cAnswers.moveToNext());
						}
						cAnswers.close();
						// Counted even when some answers failed, so progress reflects results
						// attempted on this path.
						sentPollResults++;
						/*
						 * marcar el poll_results local como backed_up
						 */


						long backupTime = (new Date()).getTime();	
						// A result with any unconfirmed answer stays unflagged. The next run sees
						// its flagged answers or its server-side id and takes the resume path.
						if(answersNotSent==0){
							database.execSQL("update poll_results set backed_up = "+backupTime+" where id="+id);
						}else{
							Log.d("sent-incomplete",id+"|"+pollId+"|"+completed+"|"+applied+"| ANSWERS NOT SENT: "+answersNotSent);
						}

						// When the sent count equals the total, code 3 shows the success toast and
						// hides the bar.
						publishProgress(3,pollResultToSend,sentPollResults);						
					}else{
						// Resume path: it reuses the server's result id and sends only answers
						// still unflagged. It neither counts toward sentPollResults nor publishes
						// code 3.
						Log.d("Incomplete-result","Incomplete results found for poll_result "+id+" , continuing sending ...");
						Cursor cKeepSendingAnswers = database.rawQuery("select id, answer_id, answer, local_rand from poll_result_answers where backed_up is NULL and poll_result_id = "+id,null);
						int pollResultAnswerCounter = 0;
						if(cKeepSendingAnswers.moveToFirst()){
							do{
								int currentPRS = cKeepSendingAnswers.getInt(0);
								int remoteAnswerId = cKeepSendingAnswers.getInt(1);
								Cursor cRemAnswerId = database.rawQuery("select remote_id from answers where id = "+remoteAnswerId, null);
								if(cRemAnswerId.moveToFirst()){
									remoteAnswerId = cRemAnswerId.getInt(0);
								}								
								cRemAnswerId.close();
								String answer = cKeepSendingAnswers.getString(2).replace("\r\n", " ").replace("\n", " ");
								int local_rand = cKeepSendingAnswers.getInt(3);
								// Until one answer is sent in this pass, each answer is first
								// checked on the server. A confirmed answer is skipped without
								// updating its backed_up column. After the first successful send,
								// the check is no longer made.
								if(pollResultAnswerCounter==0 && !isCancelled() && logic.isPollResultAnswerSent(remotePollResultId, remoteAnswerId, currentPRS, answer, local_rand)){
									//current pollresult answer already sent, skip
									Log.d("pr-answer-already-sent","Current PollResult Answer has been sent, skipping");
								}else{
									if(isCancelled()){							
										publishProgress(6);							
										return 0;
									}
									for(int b=0;b<3;b++){	
										logic.addPollResultAnswer(remotePollResultId, remoteAnswerId, currentPRS, answer, local_rand);
										if(isCancelled()){
											publishProgress(6);
											return 0;
										}
										boolean sent = logic.isPollResultAnswerSent(remotePollResultId, remoteAnswerId, currentPRS, answer, local_rand);	

										if(!sent){
											Log.d("answers-NOT-sent",currentPRS+"|"+remoteAnswerId+"|"+answer);
											if(b==2) answersNotSent = answersNotSent+1;
											continue;									
										}else{
											//sent POLL ANSWER
											database.execSQL("update poll_result_answers set backed_up = "+(new Date().getTime())+" where id="+currentPRS);
											Log.d("sent-ans",currentPRS+"|"+remoteAnswerId+"|"+answer);
											pollResultAnswerCounter++;
											break;
										}
									}
								}
							}while(cKeepSendingAnswers.moveToNext());
						}						
						cKeepSendingAnswers.close();
						if(answersNotSent==0){
							long backupTime = (new Date()).getTime();
							database.execSQL("update poll_results set backed_up = "+backupTime + " where id=" +id);
						}					
					}					
					checkPRS.close();


				}while(cPollResults.moveToNext());
			}
			cPollResults.close();
		} catch (Exception e1) {
			Log.e("send-error", e1.getMessage()+"");
			publishProgress(5);
			return 0;
		}
		finally{
			try {
				dao.closeDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		// Code 0 has no case in onProgressUpdate, so finishing normally changes no UI here;
		// onPostExecute does the cleanup.
		publishProgress(0);
		return 0;
	}
	@Override
	protected void onProgressUpdate(Integer... progress){
		ProgressBar pbEncuesta;
		// progress[0] is the code. Code 4 also carries the total in progress[1]. Code 3 carries
		// the total in progress[1] and the sent count in progress[2].
		switch(progress[0]){
		case 1: //nothing to send						
			Util.mainActivity.showToast("Sin datos para enviar");
			break;
		case 2: //unable to contact server							
			//mensaje de que no se encuentra en linea
			Util.mainActivity.showToast("No se pudo contactar al servidor");
			break;
		case 3:
			pbEncuesta = Util.mainActivity.getPbEncuesta();
			// The maximum is set only when the bar is hidden, so a bar already set up by code 4
			// keeps its maximum.
			if(pbEncuesta.getVisibility() == View.GONE){
				pbEncuesta.setVisibility(View.VISIBLE);
				pbEncuesta.setMax(progress[1]);
			}
			pbEncuesta.setProgress(progress[2]);
			// equals compares the boxed values. == would compare Integer identity and could fail
			// for counts outside the small cached range.
			if(progress[1].equals(progress[2])){
				Util.mainActivity.showToast("Respuestas enviadas con éxito");
				pbEncuesta.setProgress(0);
				pbEncuesta.setVisibility(View.GONE);
				Util.manualWifiOff = false;
			}
			break;
		case 4:
			Util.mainActivity.showToast("Iniciando la subida de "+progress[1] + "  resultados");
			Util.mainActivity.getPbEncuesta().setVisibility(View.VISIBLE);
			Util.mainActivity.getPbEncuesta().setMax(progress[1]);
			Util.mainActivity.getPbEncuesta().setProgress(0);
			break;
		case 5://se perdio la conexion con el servidor
			Util.mainActivity.showToast("Se ha perdido la conexión con el servidor");
			Util.manualWifiOff = false;
			Util.mainActivity.getPbEncuesta().setVisibility(View.GONE);
			break;
		// Code 6 is the last case, so it needs no break.
		case 6://se termina procesp
			Util.mainActivity.showToast("Listo para conectarse al servidor.");
			Util.mainActivity.setRestableciendo(false);
			Util.manualWifiOff = false;	
			Util.mainActivity.getPbEncuesta().setVisibility(View.GONE);
		}
	}
	@Override
	protected void onCancelled(){
		// Cleanup runs only for a task that actually uploaded. Progress published after cancel()
		// is never delivered, so the cancelled upload ends here the way code 6 does.
		if(execute){
			if(logic!=null){
				try {
					LogicHandler.invalidateSafely();				
				} catch (Exception e1) {
					Log.e("error closing logic", e1.getMessage() + "");
					LogicHandler.invalidateSafely();
					e1.printStackTrace();
				}
			}	
			// Mirrors onPostExecute's UI reset. Util.manualWifiOff is not reset here because code
			// 6 below resets it.
			Util.mainActivity.getPbEncuesta().setVisibility(View.GONE);
			Util.mainActivity.getBtnSubir().setEnabled(true);
			Util.mainActivity.getBtnSubir().setBackgroundResource(R.drawable.upload);
			Util.uploading = false;
			Util.senderThread = null;
			onProgressUpdate(6);
		}	

	}	
	@Override
	protected void onPostExecute(Integer result){
		if(execute){		
			super.onPostExecute(result);
			Log.d("Post-executing", "post execute polls sender");
			if(logic!=null){
				try{
					// invalidate can throw; the catch falls back to invalidateSafely so the shared
					// handler is still released.
					LogicHandler.invalidate();
				} catch (Exception e) {
					Log.e("error closing logic", e.getMessage() + "");
					LogicHandler.invalidateSafely();
					e.printStackTrace();
				}
			}		
			Util.mainActivity.getPbEncuesta().setVisibility(View.GONE);
			Util.mainActivity.getBtnSubir().setEnabled(true);
			Util.mainActivity.getBtnSubir().setBackgroundResource(R.drawable.upload);
			// Clearing this flag lets the next task's onPreExecute claim the upload.
			Util.uploading = false;
			Util.senderThread = null;
			Util.manualWifiOff = false;
		}		
	}

}
