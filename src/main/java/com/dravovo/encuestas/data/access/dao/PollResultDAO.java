/*
 * Stores and reads rows of the poll_results table that track progress through a poll: creating a
 * row, moving to the next question, updating the counter, completing, deleting a row together with
 * its answers, and loading or counting results per poll. Database work is wrapped in openDB with
 * closeDB in a finally block, so no connection stays open between calls. All loads go through
 * getPollResultsFor, which builds each object with createPollResultBaseOnCursor. The
 * PollResultAnswerDAO taken in the constructor removes answers before their result row is deleted.
 */
package com.dravovo.encuestas.data.access.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class PollResultDAO extends GeneralDAO {

	public static final String TAG = GeneralDAO.class.getSimpleName();
	public static final String TABLE = "poll_results";
	public static final String ID = "id";
	public static final String LAST_QUESTION_VISITED = "last_question_visited";
	public static final String COMPLETED = "completed";
	public static final String QUESTION_COUNTER = "question_counter";
	public static final String POLL_ID = "poll_id";
	public static final String MODIFIED = "modified";
	public static final String APPLIED = "applied";
	public static final String LOCAL_RAND = "local_rand";
	public static final String BACKED_UP = "backed_up";
	
	/**
	 * Lazily created instance returned by getInstance; the public constructor can still build
	 * others.
	 */
	private static PollResultDAO instance = null;
	/**
	 * Used by removePollResultById to delete a result's answers on this DAO's open database handle
	 * before the result row itself.
	 */
	private PollResultAnswerDAO pollResultAnswerDAO;

	/**
	 * Builds the instance on the first call and returns that same instance afterwards, so the
	 * context of later calls is ignored.
	 */
	public static PollResultDAO getInstance(final Context context) {
		if (instance == null) {
			instance = new PollResultDAO(context);
		}
		return instance;
	}

	public PollResultDAO(final Context cntx) {
		super(cntx);
		pollResultAnswerDAO = PollResultAnswerDAO.getInstance(cntx);
	}

	/**
	 * Inserts a row for the poll with the current time as modified, a random local_rand and, when
	 * given, the last visited question; returns the new PollResult, or null when the poll is null,
	 * its id is negative, or SQLite throws.
	 */
	public PollResult createNew(final Poll poll, final Question question) {
		PollResult pollResultCreated = null;
		final Random random = new Random();
		// Drawn from 0 to 999999 inclusive and written only to the row, not to the returned
		// object.
		final int localRand = random.nextInt(1000000);
		try {
			super.openDB();
			if ((Util.isNull(poll)) || (!(poll.getId() >= 0))) {
				return pollResultCreated;
			}

			final Date createdAt = new Date();
			final ContentValues values = new ContentValues();
			values.put(POLL_ID, poll.getId());
			values.put(MODIFIED, createdAt.getTime());

			values.put(LOCAL_RAND, localRand);
			
			final boolean questionIsNull = Util.isNull(question);

			if (!questionIsNull) {
				values.put(LAST_QUESTION_VISITED, question.getId());

			}

			// insertOrThrow returns the new row id, cast to int here, and throws SQLiteException
			// on failure, which the catch turns into a null result.
			final int idPollResult = (int) this.dataBase.insertOrThrow(TABLE, null, values);

			// Only the id, modified time and last question are set on the returned object; poll id
			// and local_rand stay in the row only.
			if (idPollResult > 0) {
				pollResultCreated = new PollResult();
				pollResultCreated.setId(idPollResult);
				pollResultCreated.setModified(createdAt);
				if (!questionIsNull) {
					pollResultCreated.setLastQuestionVisited(question.getId());
				}

			}
		} catch (final SQLiteException ex) {
			Log.d(TAG, ex.getMessage());
		} finally {
			super.closeDB();
		}
		return pollResultCreated;
	}

	/**
	 * Writes nextQuestion's id, the object's current question counter and a new modified time; the
	 * object changes only when a row was updated, and it comes back unchanged when either argument
	 * is null or has a negative id, or SQLite throws.
	 */
	public PollResult updatePollResultLastQuestion(final PollResult pollResult, final Question nextQuestion) {
		try {
			super.openDB();
			if ((Util.isNull(pollResult)) || (!(pollResult.getId() >= 0))) {
				return pollResult;
			}

			if ((Util.isNull(nextQuestion)) || (!(nextQuestion.getId() >= 0))) {
				return pollResult;
			}

			final Date modified = new Date();
			final ContentValues values = new ContentValues();
			values.put(LAST_QUESTION_VISITED, nextQuestion.getId());
			// The counter is taken from the in-memory object and is not changed by this method.
			values.put(QUESTION_COUNTER, pollResult.getQuestionCounter());
			values.put(MODIFIED, modified.getTime());

			final int result = this.dataBase.update(TABLE, values, "id=?",
				new String[] { String.valueOf(pollResult.getId()) });

			if (result > 0) {
				pollResult.setLastQuestionVisited(nextQuestion.getId());
				pollResult.setModified(modified);
			}
		} catch (final SQLiteException ex) {
			Log.d(TAG, ex.getMessage());
		} finally {
			super.closeDB();
		}

		return pollResult;
	}

	/**
	 * Writes only question_counter through update with no extra condition; returns the updated row
	 * count, or -1 on invalid input or SQLite failure.
	 */
	public int updatePollResultQuestionCounter(final PollResult pollResult, final int questionCounter) {

		final ContentValues values = new ContentValues();
		values.put(QUESTION_COUNTER, questionCounter);
		return this.update(pollResult, values, null);

	}

	/**
	 * Applies values to the row with the result's id, appending specificSet to the WHERE text as
	 * is; returns rows changed, or -1 when pollResult or values is null, the id is negative, or
	 * SQLite throws.
	 */
	public int update(final PollResult pollResult, final ContentValues values, final String specificSet) {		
		int itsUpdated = -1;
		
		try {
			if ((Util.isNull(pollResult)) || (!(pollResult.getId() >= 0))) {
				return itsUpdated;
			}
			
			if(Util.isNull(values)){
				return itsUpdated;
			}
			
			super.openDB();
			// Example: id 5 with specificSet "AND completed=0" gives "id=5 AND completed=0"; the
			// trailing space keeps the two parts apart.
			String whereDefault = String.format("%s=%d ", ID, pollResult.getId());
			if(!Util.isNull(specificSet)){
				whereDefault = whereDefault + specificSet;				
			}
			
			itsUpdated = this.dataBase.update(TABLE, values, whereDefault, null);
			
		} catch (final SQLiteException ex) {
			Log.d(TAG, ex.getMessage());
		} finally {
			super.closeDB();			
		}
		
		return itsUpdated;
	}

	/**
	 * Cancelling deletes the result and its answers; pollResult must not be null.
	 */
	public boolean cancel(final PollResult pollResult) {
		return cancelPollById(pollResult.getId());
	}

	private boolean cancelPollById(final int idPollResult) {
		return this.removePollResultById(idPollResult);
	}

	/**
	 * Deletes the answers, then the row, on one open connection; the flag is set last from the row
	 * delete, so it is true when the row was removed even if no answers existed, and false on any
	 * exception.
	 */
	public boolean removePollResultById(final int idPollResult) {
		
		boolean itsDeleted = true;
		final String currentPollResultFilter = ID + "=" + idPollResult;
		
		try {
			this.openDB();
			Log.d("Data Base", this.dataBase.isOpen() + "");
			
			final long answersDeleted = pollResultAnswerDAO.deletePollResultAnswerByPollResultId(idPollResult,
				this.dataBase);
			
			if (answersDeleted > 0) {
				itsDeleted = true;
			} else {
				itsDeleted = false;
			}
			
			final int rowsDeleted = this.dataBase.delete(TABLE, currentPollResultFilter, null);
			if (rowsDeleted > 0) {
				itsDeleted = true;
			} else {
				itsDeleted = false;
			}

		} catch (final Exception ex) {
			itsDeleted = false;
			Log.d(TAG, ex.getMessage());
		} finally {
			this.closeDB();
		}

		return itsDeleted;
	}

	/**
	 * Marks a result completed and stamps modified and applied with the same time; null or an id
	 * below 1 gives false, and the object changes only when a row was updated.
	 */
	public boolean completePoll(final PollResult pollResult) {
		boolean done = false;
		if ((!Util.isNull(pollResult)) && (pollResult.getId() >= 1)) {
			try {
				openDB();
				final ContentValues values = new ContentValues();
				final Date date = new Date();
				values.put(COMPLETED, true);
				values.put(MODIFIED, date.getTime());
				values.put(APPLIED, date.getTime());

				final int rowsAffected = this.dataBase.update(TABLE, values, PollResultDAO.ID + "=?",
					new String[] { String.valueOf(pollResult.getId()) });

				if (rowsAffected > 0) {
					done = true;
					pollResult.setCompleted(true);
					pollResult.setModified(date);
					pollResult.setApplied(date);
				}
			} catch (final SQLiteException ex) {
				Log.d(TAG, ex.getMessage());
			} finally {
				closeDB();
			}
		}
		return done;
	}

	/**
	 * Appends up to pollResultsDelimiter results of the poll with id above startCaptureFrom,
	 * newest modified first, to the poll's full list and to its completed or not-completed list;
	 * lists are not cleared, so repeated calls add to them.
	 */
	public void loadPollResultsBasedOnDelimiter(final Poll poll, final int startCaptureFrom,
			final int pollResultsDelimiter) {

		if (!Util.isNull(poll)) {
			// Example: poll 3, start 10, limit 20 gives WHERE "poll_id=3 AND id>10" and LIMIT
			// "20".
			final String filter = PollResultDAO.POLL_ID + "=" + poll.getId() + " AND "
					+ PollResultDAO.ID + ">" + startCaptureFrom;

			final ArrayList<PollResult> resultQuery = this.getPollResultsFor(filter, PollResultDAO.MODIFIED
					+ " desc", String.valueOf(pollResultsDelimiter));

			for (final PollResult pollResult : resultQuery) {
				poll.getPollsResults().add(pollResult);
				if (pollResult.isCompleted()) {
					poll.getPollResultsCompleted().add(pollResult);
				} else {
					poll.getPollResultsNoCompleted().add(pollResult);
				}
			}

		}

	}

	/**
	 * Same split for every result of the poll with no limit; returns the same poll object, or null
	 * when given null.
	 */
	public Poll loadPollResultsForThis(final Poll poll) {
		if (!Util.isNull(poll)) {

			final String filter = PollResultDAO.POLL_ID + "=" + poll.getId();

			final ArrayList<PollResult> resultQuery = this.getPollResultsFor(filter, PollResultDAO.MODIFIED
					+ " desc", null);

			for (final PollResult pollResult : resultQuery) {
				poll.getPollsResults().add(pollResult);
				if (pollResult.isCompleted()) {
					poll.getPollResultsCompleted().add(pollResult);

				} else {
					poll.getPollResultsNoCompleted().add(pollResult);
				}
			}

		}
		return poll;

	}

	/**
	 * Runs the query with a fixed column list, raw WHERE text, order and limit; no match gives an
	 * empty list, and an SQLiteException is logged and rethrown after the database is closed.
	 */
	private ArrayList<PollResult> getPollResultsFor(final String filter, final String orderField,
			final String limits) {
		ArrayList<PollResult> pollResultsForThis = null;
		Cursor dataSet = null;
		final String tableName = PollResultDAO.TABLE;
		final String[] columns = new String[] { PollResultDAO.ID,
				PollResultDAO.LAST_QUESTION_VISITED, PollResultDAO.COMPLETED, PollResultDAO.QUESTION_COUNTER,
				PollResultDAO.APPLIED, PollResultDAO.MODIFIED };
		final String where = filter;
		final String whereArgs[] = null;
		final String groupBy = null;
		final String having = null;
		final String order = orderField;
		final String limit = limits;
		try {
			openDB();
			pollResultsForThis = new ArrayList<PollResult>();
			dataSet = this.dataBase.query(tableName, columns, where, whereArgs, groupBy, having, order, limit);
			while (dataSet.moveToNext()) {
				final PollResult pr = createPollResultBaseOnCursor(dataSet);
				pollResultsForThis.add(pr);
			}
			dataSet.close();

		} catch (final SQLiteException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		} finally {
			closeDB();
		}
		return pollResultsForThis;
	}

	/**
	 * Reads each column by name, so every column used here must be in getPollResultsFor's
	 * projection; times are read as epoch milliseconds.
	 */
	private PollResult createPollResultBaseOnCursor(final Cursor dataSet) {
		final PollResult pr = new PollResult();
		pr.setId(dataSet.getInt(dataSet.getColumnIndex(PollResultDAO.ID)));
		pr.setCompleted(Util.intToBool(dataSet
				.getInt(dataSet.getColumnIndex(PollResultDAO.COMPLETED))));
		pr.setLastQuestionVisited(dataSet.getInt(dataSet
				.getColumnIndex(PollResultDAO.LAST_QUESTION_VISITED)));
		pr.setQuestionCounter(dataSet.getInt(dataSet.getColumnIndex(PollResultDAO.QUESTION_COUNTER)));
		pr.setApplied(new Date(dataSet.getLong(dataSet.getColumnIndex(PollResultDAO.APPLIED))));
		pr.setModified(new Date(dataSet.getLong(dataSet.getColumnIndex(PollResultDAO.MODIFIED))));
		return pr;
	}

	/**
	 * Finds the poll's results whose id text contains pattern, limited to completed rows for
	 * APPLIED or not-completed rows for PENDING; other filters add no condition.
	 */
	public ArrayList<PollResult> getPollResultByPattern(final String pattern, final Poll poll,
			final PollFilter pollResultFilter) {
		ArrayList<PollResult> pollResultsResult = new ArrayList<PollResult>();
		String completedFilter = "";

		if (pollResultFilter == PollFilter.APPLIED) {
			completedFilter = "and completed=1";
		} else if (pollResultFilter == PollFilter.PENDING) {
			completedFilter = "and completed=0";
		}

		// Double the quotes so the pattern stays inside the quoted literal
		final String safePattern = pattern == null ? null : pattern.replace("\"", "\"\"");
		// Example: poll 2, pattern "4", PENDING gives poll_id=2 and id like "%4%" and completed=0,
		// so ids 4, 14 and 40 all match.
		String whereClause = String.format("poll_id=%d and id like \"%s\" " + completedFilter, poll.getId(),
			"%" + safePattern + "%");
		pollResultsResult = getPollResultsFor(whereClause, "modified desc", null);
		
		return pollResultsResult;
	}

	/**
	 * Counts the poll's rows whose completed value equals the applied flag converted by
	 * Util.boolToInt; SQLiteException is logged and rethrown.
	 */
	public int getPollResultsQuantityInTheDB(final Poll poll, final boolean applied) {
		int pollQuantity = 0;
		try {
			this.openDB();
			final String query = String.format("SELECT COUNT(%s) FROM %s WHERE %s=%d AND %s=%d", ID,
				TABLE, POLL_ID, poll.getId(), COMPLETED, Util.boolToInt(applied));
			final String result = DatabaseUtils.stringForQuery(dataBase, query, null);
			// COUNT returns one row, so the text parses to a number, zero when nothing matches.
			pollQuantity = Integer.valueOf(result);
		} catch (final SQLiteException ex) {
			Log.d(TAG, ex.getMessage());
			throw ex;
		} finally {
			this.closeDB();
		}

		return pollQuantity;
	}

}
