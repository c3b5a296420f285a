/*
 * Front-facing poll result handler that writes through to the data layer first and mirrors a
 * change into its own in-memory lists only when the data layer reports success. Loading, counting
 * and pattern queries are passed straight to the PollResultHandlerControllerDao instance. Pattern
 * queries store their results on the actual poll held by PollsHandler instead of returning them.
 */
package com.dravovo.encuestas.logic.handlers;

import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;

import java.util.ArrayList;

public class PollResultHandler extends PollResultAbstractHandler {

	/**
	 * Created in the constructor; every data-level operation goes through it.
	 */
	private PollResultAbstractHandler pollResultsHandlerControllerDao = null;
	private static PollResultHandler instance = null;

	/*
	 * CONSTRUCTOR.
	 */

	private PollResultHandler() {
		pollResultsHandlerControllerDao = PollResultHandlerControllerDao
				.getInstance();
	}

	/*
	 * SINGLETON.
	 */

	public static PollResultHandler getInstance() {
		if (instance == null) {
			instance = new PollResultHandler();
		}
		return instance;
	}

	@Override
	public boolean add(PollResult pollResult) {
		// A false from the data layer leaves memory untouched and is returned as is.
		boolean isSuccessFul = pollResultsHandlerControllerDao.add(pollResult);
		// agrego a nivel de memoria si fue exitoso a nivel de base de datos
		if (isSuccessFul) {
			super.add(pollResult);
		}
		return isSuccessFul;
	}

	@Override
	public boolean remove(PollResult pollResult) {
		boolean isSuccessFul = pollResultsHandlerControllerDao.remove(pollResult);
		// elimino a nivel de memoria si fue exitoso a nivel de base de datos
		if (isSuccessFul) {
			super.remove(pollResult);
		}
		return isSuccessFul;
	}

	@Override
	public boolean remove(int pollResultId) {
		boolean isSuccessFul = pollResultsHandlerControllerDao.remove(pollResultId);
		// elimino a nivel de memoria si fue exitoso a nivel de base de datos
		if (isSuccessFul) {
			super.remove(pollResultId);
		}
		return isSuccessFul;
	}

	@Override
	public boolean cancelPollResult(Poll poll, PollResult pollResult) {
		// Data-level cancel comes first; on success the poll's own lists are updated through the
		// base method.
		boolean isSuccessFul = pollResultsHandlerControllerDao
				.cancelPollResult(poll, pollResult);
		// elimino a nivel de memoria si fue exitoso a nivel de base de datos
		if (isSuccessFul) {
			super.cancelPollResult(poll, pollResult);
		}
		return isSuccessFul;
	}

	@Override
	public Poll loadPollResultsForThis(Poll poll) {
		return pollResultsHandlerControllerDao.loadPollResultsForThis(poll);
	}

	@Override
	public void loadPollResultsBasedOnDelimiterForThis(Poll poll) {
		// With no results loaded yet, the data layer's own first-load call is used; otherwise
		// paging continues after the last loaded result's id.
		if (poll.getPollsResults().size() == 0) {
			pollResultsHandlerControllerDao
					.loadPollResultsBasedOnDelimiterForThis(poll);
		} else {
			// Example: with results of ids 3, 7 and 9 loaded, lastPollResultsId is 9, so loading
			// continues after 9 with Integer.MAX_VALUE as the delimiter.
			int lastPollResultsId = poll.getPollsResults()
					.get(poll.getPollsResults().size() - 1).getId();
			this.loadPollResultsBasedOnDelimiterForThis(poll,
					lastPollResultsId, pollResultsDelimiter);
		}
	}

	@Override
	protected void loadPollResultsBasedOnDelimiterForThis(Poll poll,
			int lastPollResultId, int pollResultsDelimiter) {
		pollResultsHandlerControllerDao
				.loadPollResultsBasedOnDelimiterForThis(poll, lastPollResultId,
						pollResultsDelimiter);
	}

	@Override
	public int getPollResultsQuantityInTheDB(Poll poll, boolean isCompleted) {
		return pollResultsHandlerControllerDao.getPollResultsQuantityInTheDB(
				poll, isCompleted);
	}

	@Override
	public ArrayList<PollResult> getPollsAppliedFromDataSource() {
		return pollResultsHandlerControllerDao.getPollsAppliedFromDataSource();
	}

	@Override
	public ArrayList<PollResult> loadPollResultByPattern(String filterPattern,
			PollFilter pollFilter) {
		// The filter picks which list on the actual poll is replaced: ALL the full list, PENDING
		// the not completed one, APPLIED the completed one; any other value loads nothing.
		switch (pollFilter) {
			case ALL :
				PollsHandler.getInstance().getActualPoll()
						.setPollsResults(
								pollResultsHandlerControllerDao
										.loadPollResultByPattern(filterPattern,
												pollFilter));
				break;
			case PENDING :
				PollsHandler.getInstance().getActualPoll()
						.setPollResultsNoCompleted(
								pollResultsHandlerControllerDao
										.loadPollResultByPattern(filterPattern,
												pollFilter));
				break;
			case APPLIED :
				PollsHandler.getInstance().getActualPoll()
						.setPollResultsCompleted(
								pollResultsHandlerControllerDao
										.loadPollResultByPattern(filterPattern,
												pollFilter));
				break;
			default :
				break;
		}
		// Always null; callers read the filtered results from the actual poll.
		return null;
	}

}
