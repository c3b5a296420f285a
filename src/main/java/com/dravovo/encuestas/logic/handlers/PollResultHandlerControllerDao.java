/*
 * Data-layer poll result handler that forwards each operation to the PollResultDAO singleton,
 * which it obtains with the application context. PollResultHandler wraps it and updates memory
 * after these calls succeed. The actual poll used for pattern searches comes from PollsHandler.
 */
package com.dravovo.encuestas.logic.handlers;

import android.content.Context;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.data.access.dao.PollResultDAO;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;

import java.util.ArrayList;

public class PollResultHandlerControllerDao extends
		PollResultAbstractHandler {

	private PollResultDAO pollResultDAO = null;
	private static PollResultHandlerControllerDao instance = null;
	/**
	 * Static and public; set to the application context when the constructor runs.
	 */
	public static Context context = null;

	/*
	 * CONSTRUCTOR.
	 */
	private PollResultHandlerControllerDao() {
		context = DroidPollsApp.getInstance().getApplicationContext();
		pollResultDAO = PollResultDAO.getInstance(context);
	}

	/*
	 * SINGLETON.
	 */
	public static PollResultHandlerControllerDao getInstance() {
		if (instance == null) {
			instance = new PollResultHandlerControllerDao();
		}
		return instance;
	}

	/*
	 * metodos.
	 */

	@Override
	public Poll loadPollResultsForThis(Poll poll) {
		return pollResultDAO.loadPollResultsForThis(poll);
	}

	@Override
	public void loadPollResultsBasedOnDelimiterForThis(Poll poll) {
		// Passes id 0 as the last loaded id and Integer.MAX_VALUE as the delimiter, the values
		// used when a poll has no results loaded yet.
		pollResultDAO.loadPollResultsBasedOnDelimiter(poll,	0, Integer.MAX_VALUE);
	}

	@Override
	protected void loadPollResultsBasedOnDelimiterForThis(Poll poll,
			int lastPollResultId, int pollResultsDelimiter) {
		pollResultDAO.loadPollResultsBasedOnDelimiter(poll,
				lastPollResultId, pollResultsDelimiter);
	}

	@Override
	public int getPollResultsQuantityInTheDB(Poll poll, boolean isCompleted) {
		return pollResultDAO.getPollResultsQuantityInTheDB(poll, isCompleted);
	}

	@Override
	public boolean add(PollResult pollResult) {
		return false;
	}

	@Override
	public boolean remove(PollResult pollResult) {
		// Removes by the result's id only, so two objects with the same id are treated alike.
		return pollResultDAO.removePollResultById(pollResult.getId());
	}

	@Override
	public boolean remove(int pollResultId) {
		return pollResultDAO.removePollResultById(pollResultId);
	}

	@Override
	public boolean cancelPollResult(Poll poll, PollResult pollResult) {
		// The poll argument is not used; only the result reaches the DAO.
		return pollResultDAO.cancel(pollResult);
	}

	@Override
	public ArrayList<PollResult> getPollsAppliedFromDataSource() {
		// Returns a new empty list on each call.
		return new ArrayList<PollResult>();
	}

	@Override
	public ArrayList<PollResult> loadPollResultByPattern(
			String filterPattern, PollFilter pollFilter) {
		return pollResultDAO.getPollResultByPattern(filterPattern,
				PollsHandler.getInstance().getActualPoll(), pollFilter);
	}

}
