/*
 * Reads the questions of one poll from the questions table into a map keyed by each question's
 * local id, and keeps the last map read so it can be fetched again without a query. The private
 * constructor means instances come only from getInstance, which builds one lazily, so that cached
 * map is shared by all callers and replaced on each load.
 */
package com.dravovo.encuestas.data.access.dao;

import android.content.Context;
import android.database.Cursor;

import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.util.Util;

import java.util.HashMap;
import java.util.Map;

public class QuestionDAO extends GeneralDAO {

	public final static String TABLE = "questions";

	public final static String ID = "id";

	public final static String POLL_ID = "poll_id";

	public final static String PARENT_QUESTION_ID = "parent_question_id";

	public final static String CHILD_QUESTION_ID = "child_question_id";

	public final static String QUESTION_TYPE_ID = "question_type_id";

	public static final String REMOTE_ID = "remote_id";

	public static final String DESCRIPTION = "description";

	public static final String MODIFIED = "modified";

	public static final String NOTE = "note";

	public static final String REQUIRED = "required";

	public static final String VISIBLE = "visible";

	public static final String IS_FIRST = "is_first";
	
	public static final String CONSTRAINT_ID = "constraint_id";
	
	private static QuestionDAO instance = null;

	/**
	 * Replaced by every getQuestionsForThisPollId call, even one that finds no rows; null until
	 * the first load or setter call.
	 */
	private Map<Integer, Question> questionsOfLastPoll;

	public static QuestionDAO getInstance(final Context context) {
		if (instance == null) {
			instance = new QuestionDAO(context);
		}
		return instance;
	}

	private QuestionDAO(final Context context) {
		super(context);
	}

	/**
	 * poll must not be null; the lookup is done by its id.
	 */
	public Map<Integer, Question> getQuestionsForThisPoll(final Poll poll) {
		final int idPoll = poll.getId();
		return this.getQuestionsForThisPollId(idPoll);
	}

	/**
	 * Selects the columns needed to build a Question for rows whose poll_id matches the bound
	 * parameter, then closes the cursor and the database before returning. Flag columns go through
	 * Util.intToBool. An id with no rows gives an empty map.
	 */
	public Map<Integer, Question> getQuestionsForThisPollId(final int idPoll) {
		this.openDB();
		final Cursor dataSet = this.dataBase.query(QuestionDAO.TABLE, new String[] { QuestionDAO.ID,

		QuestionDAO.PARENT_QUESTION_ID, QuestionDAO.CHILD_QUESTION_ID, QuestionDAO.QUESTION_TYPE_ID,
				QuestionDAO.REMOTE_ID, QuestionDAO.DESCRIPTION, QuestionDAO.NOTE, QuestionDAO.REQUIRED,
				QuestionDAO.VISIBLE, QuestionDAO.IS_FIRST, QuestionDAO.CONSTRAINT_ID }, QuestionDAO.POLL_ID
				+ "=?", new String[] { String.valueOf(idPoll) }, null, null, null);

		final Map<Integer, Question> questions = new HashMap<Integer, Question>();
		while (dataSet.moveToNext()) {
			final Question q = new Question();
			q.setId(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.ID)));
			q.setRemoteId(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.REMOTE_ID)));
			q.setDescription(dataSet.getString(dataSet.getColumnIndex(QuestionDAO.DESCRIPTION)));
			q.setParentQuestion(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.PARENT_QUESTION_ID)));
			q.setChildQuestion(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.CHILD_QUESTION_ID)));
			q.setType(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.QUESTION_TYPE_ID)));
			q.setNote(dataSet.getString(dataSet.getColumnIndex(QuestionDAO.NOTE)));
			q.setRequired(Util.intToBool(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.REQUIRED))));
			q.setVisible(Util.intToBool(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.VISIBLE))));
			q.setFirst(Util.intToBool(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.IS_FIRST))));
			q.setConstraint(dataSet.getInt(dataSet.getColumnIndex(QuestionDAO.CONSTRAINT_ID)));
			// Keyed by local id, so a later row with the same id would replace the earlier entry.
			questions.put(q.getId(), q);
		}
		questionsOfLastPoll = questions;

		dataSet.close();
		this.closeDB();
		return questions;
	}

	public Map<Integer, Question> getQuestionsOfLastPoll() {
		return questionsOfLastPoll;
	}

	public void setQuestionsOfLastPoll(final Map<Integer, Question> questionsOfLastPoll) {
		this.questionsOfLastPoll = questionsOfLastPoll;
	}

}
