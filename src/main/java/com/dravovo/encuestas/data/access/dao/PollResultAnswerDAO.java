/*
 * Stores the responses given in one poll result in poll_result_answers, one row per answered
 * option, and removes or lists those rows. Saving works per question: the existing rows for that
 * poll result and question are deleted, a row is inserted for each answer whose response is set,
 * and the new row id is written back onto the Answer. AnswerDAO's subqueries read the same table,
 * matching rows by poll result id and answer id. The public methods that touch the database open
 * and close it themselves, except deletePollResultAnswerByPollResultId, which works on a handle
 * its caller passes in.
 */
package com.dravovo.encuestas.data.access.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.entities.Answer;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class PollResultAnswerDAO extends GeneralDAO {

	/**
	 * The log tag is taken from GeneralDAO, so this class logs under that name.
	 */
	public static final String TAG = GeneralDAO.class.getSimpleName();

    public static final String TABLE = "poll_result_answers";
    public static final String ID = "id";    
    public static final String MODIFIED = "modified";
    public static final String POLL_RESULT_ID = "poll_result_id";
    public static final String ANSWER_ID = "answer_id";
    public static final String ANSWER = "answer";
    public static final String QUESTION_ID = "question_id";
    public static final String PARENT_ROUTE_QUESTION = "parent_route_question";
    public static final String LOCAL_RAND = "local_rand";
    public static final String BACKED_UP = "backed_up";

    private static PollResultAnswerDAO instance;

    /**
     * The constructor is public, so instances other than the shared one from getInstance can be
     * created.
     */
    public PollResultAnswerDAO(Context context) {
		super(context);
	}
	
	public static PollResultAnswerDAO getInstance(Context context){		
		if(instance == null)
            instance = new PollResultAnswerDAO(context);

		return instance;
	}
	
	/**
	 * Does nothing when the question's answer list is null. For a question with three answers of
	 * which two have responses, exactly two rows remain for this pair whatever was stored before,
	 * so saving again does not duplicate rows.
	 */
	public void saveOrUpdateResultsAnswersFor(PollResult pollResult, Question question){
		
		ArrayList<Answer> answers = question.getAnswers();
		int pollResultAnswerId = 0;

		if(answers != null){
			try{
				Log.d(TAG, "Creating poll_results_answers entry for PollResult: "+pollResult.getId());
				openDB();
                // Delete-then-insert replaces the question's previous responses. It has to come
                // after openDB because it uses dataBase directly.
                deletePollResultAnswerFor(pollResult, question);
				
				for(Answer answer: answers){
					// Both checks must pass; answers without a response get no row.
					if(!Util.isNull(answer.getResponse()) && answer.getResponse() != null){
                        pollResultAnswerId = saveResultAnswerFor(pollResult, answer, question);
                        // The Answer keeps the new row id, the same value getAnswerAndResponseFor
                        // later reads as poll_result_answer_id.
                        answer.setPollResultAnswerId(pollResultAnswerId);
					}
				}
				
			}catch(RuntimeException ex){
				Log.d(TAG, ex.getMessage());
				throw ex;
			}finally{
				closeDB();
			}			
		}
	}
	
	/**
	 * Inserts one row. On failure insertOrThrow raises an SQLException, a RuntimeException that
	 * the caller logs and rethrows; the returned row id is cast to int.
	 */
	private int saveResultAnswerFor(PollResult pollResult, Answer answer, Question question){
		
        // Yields a value from 0 to 999999, stored in local_rand with each row.
        int local_rand = new Random().nextInt(1000000);

		ContentValues values = new ContentValues();
		values.put(POLL_RESULT_ID, pollResult.getId());
		values.put(ANSWER_ID, answer.getId());
		values.put(ANSWER, answer.getResponse());
		values.put(QUESTION_ID, question.getId());
        values.put(PARENT_ROUTE_QUESTION, question.getParentRouteQuestion());
        values.put(LOCAL_RAND, local_rand);

		return (int) dataBase.insertOrThrow(TABLE, null, values);
		
	}
	
	/**
	 * Rewrites the response and answer id of the row whose id equals the answer's
	 * pollResultAnswerId.
	 */
	private void updateResultAnswerFor(PollResult pollResult, Answer answer){
		ContentValues values = new ContentValues();		
		values.put(ANSWER, answer.getResponse());
		values.put(ANSWER_ID, answer.getId());
				
		dataBase.update(TABLE, values, ID + "=" + answer.getPollResultAnswerId(), null);
	}
	
	/**
	 * Returns how many rows were deleted for this poll result and question; both ids go into the
	 * SQL through %d.
	 */
	private int deletePollResultAnswerFor(PollResult pollResult, Question question){
		
		String where = String.format("%s=%d AND %s=%d", POLL_RESULT_ID, pollResult.getId(), QUESTION_ID, question.getId());
		
		return dataBase.delete(TABLE, where, null);
	}
	
	/**
	 * Builds an IN list from the answer ids, so ids 4 and 7 give "4,7". The list must not be
	 * empty, since substring(0, -1) would then throw.
	 */
	private int deletePollResultAnswerFor(PollResult pollResult, ArrayList<Answer> answers){
		
		String answersId = "";		
		for(Answer answer: answers){
			answersId += answer.getId() + ",";
		}		
		answersId = answersId.substring(0, answersId.length() - 1);
		
		return dataBase.delete(TABLE, POLL_RESULT_ID+"="+pollResult.getId() + 
						" AND " + ANSWER_ID + " IN (" + answersId + ")", null);
		
	}
	
	/**
	 * Deletes every answer entry of the given poll result, using the supplied database.
	 * @return int number of deleted rows
	 */
	public int deletePollResultAnswerByPollResultId(final int pollResultId, SQLiteDatabase db){				
		// Neither opens nor closes the database: the caller owns db and its lifetime.
		return db.delete(TABLE, POLL_RESULT_ID + "=" + pollResultId, null);
	}
	
	/**
	 * Removes this poll result's rows whose question id is not among questionsIdsAnswered, joined
	 * by Util.implode inside NOT IN. Returns the deleted count; any exception is logged and 0 is
	 * returned.
	 */
	public int deleteRecordsFor(PollResult pollResult, String[] questionsIdsAnswered) {
		
		int rowsAffected = 0;
		
		try {
			openDB();			
			String where = String.format("%s=%d AND %s NOT IN (%s)", 
					POLL_RESULT_ID, pollResult.getId(), QUESTION_ID, Util.implode(questionsIdsAnswered, ","));
			
			rowsAffected = dataBase.delete(TABLE, where, null);
			
		} catch (Exception ex) {
			Log.e("deleteRecordsFor", ex.getMessage());
		}finally {
			closeDB();
		}
		
		return rowsAffected;
	}
	
	/**
	 * Adds to the caller's set each question id, as a string, that has a stored row for this poll
	 * result. On error the message is logged, and the set keeps whatever was added so far.
	 */
	public void loadListWithQuestionsIdsAnswered(PollResult pollResult, HashSet<String> questionsIdsAnswered){
		try {
			super.openDB();
						
			String where = String.format("%s=%d", POLL_RESULT_ID, pollResult.getId());		
			
			// The leading true makes this a SELECT DISTINCT, so each question id is read once.
			Cursor dataSet = dataBase.query(true, TABLE, 
					new String[] {QUESTION_ID}, where, null, null,null,null,null);
			
			while(dataSet.moveToNext()){
				questionsIdsAnswered.add(dataSet.getString(dataSet.getColumnIndex(QUESTION_ID)));
			}
			
			dataSet.close();
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			super.closeDB();
		}
	}
	
}
