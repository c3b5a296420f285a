/*
 * Main poll handler, a singleton that pairs in-memory poll state with the
 * PollsHandlerControllerDao instance. Writes go to the data layer first and update memory only on
 * success; reads page or search polls and then load each poll's results through PollResultHandler.
 * The answers-with-action counter and question handling live in the data-layer instance, so this
 * object's inherited counter field is not used. The actual poll set here is also read by the poll
 * result handlers for pattern searches.
 */
package com.dravovo.encuestas.logic.handlers;

import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

public class PollsHandler extends PollsAbstractHandler {

	private PollsAbstractHandler pollsHandlerControllerDao = null;
	protected ArrayList<Poll> pollsByPattern = null;
	private static PollsHandler instance = null;
	/**
	 * Shared PollResultHandler singleton; it also holds the actual poll result started by
	 * beginPollResult.
	 */
	private PollResultHandler pollResultHandler;

	/*
	 * CONSTRUCTOR.
	 */
	private PollsHandler() {
		setPollsHandlerControllerDao(PollsHandlerControllerDao.getInstance());
		pollResultHandler = PollResultHandler.getInstance();
	}

	/*
	 * SINGLETON.
	 */

	public static PollsHandler getInstance() {
		if (instance == null) {
			instance = new PollsHandler();
		}
		return instance;
	}

	/*
	 * SETTERS Y GETTERS.
	 */

	private PollsAbstractHandler getPollsHandlerControllerDao() {
		return pollsHandlerControllerDao;
	}

	private void setPollsHandlerControllerDao(
			PollsAbstractHandler pollsHandlerControllerDao) {
		this.pollsHandlerControllerDao = pollsHandlerControllerDao;
	}

	/*
	 * METODOS.
	 */

	@Override
	public Poll loadQuestionsWithAnswersFor(Poll poll) {
		return getPollsHandlerControllerDao().loadQuestionsWithAnswersFor(poll);
	}

	@Override
	public Poll processPollQuestionResponse(Poll poll, PollResult pollResult,
			Question question) {
		return getPollsHandlerControllerDao().processPollQuestionResponse(poll,
				pollResult, question);
	}

	@Override
	public PollResult beginPollResult(Poll poll) {
		PollResult pollResult = getPollsHandlerControllerDao().beginPollResult(
				poll);
		// If the data layer returns null, nothing is stored and the previously set actual result,
		// possibly null, is returned; otherwise the new result is added to the actual poll, so
		// setActualPoll must come first.
		if (!Util.isNull(pollResult)) {
			pollResultHandler.setActualPollResult(pollResult);
			super.getActualPoll().addPollResultToLists(pollResult);
		}

		return pollResultHandler.getActualPollResult();
	}

	@Override
	public boolean completePoll(PollResult pollResult) {
		// Data-level completion comes first; the actual poll's lists are updated only when it
		// succeeds.
		boolean wasUpdate = pollsHandlerControllerDao.completePoll(pollResult);
		if (wasUpdate) {
			wasUpdate = super.completePoll(pollResult);
		}
		return wasUpdate;
	}
	
	@Override
	public Poll loadQuestionWithAnswersAndResponsesFor(PollResult pollResult,
			Poll poll) {
		return getPollsHandlerControllerDao()
				.loadQuestionWithAnswersAndResponsesFor(pollResult, poll);
	}

	@Override
	public boolean add(Poll poll) {
		boolean isSuccessFul = getPollsHandlerControllerDao().add(poll);
		// agrego a nivel de memoria si fue exitoso a nivel de base de datos
		if (isSuccessFul) {
			super.add(poll);
		}
		return isSuccessFul;
	}

	@Override
	public boolean remove(Poll poll) {
		boolean isSuccessFul = getPollsHandlerControllerDao().remove(poll);
		// elimino a nivel de memoria si fue exitoso a nivel de base de datos
		if (isSuccessFul) {
			super.remove(poll);
		}
		return isSuccessFul;
	}

	@Override
	public boolean remove(int pollId) {
		boolean isSuccessFul = getPollsHandlerControllerDao().remove(pollId);
		// elimino a nivel de memoria si fue exitoso a nivel de base de datos
		if (isSuccessFul) {
			super.remove(pollId);
		}
		return isSuccessFul;
	}

	@Override
	public ArrayList<Poll> getPollsBasedOnLimiter(int pollsLimiterCount) {
		ArrayList<Poll> pollsFromDB;
		// With nothing loaded, the first page comes from the data layer by count alone; later
		// calls page after the id of the last poll in memory.
		if (super.getPolls().size() == 0) {
			// no hay encuestas cargadas en memoria todavia
			pollsFromDB = getPollsHandlerControllerDao()
					.getPollsBasedOnLimiter(pollsLimiterCount);
		} else {
			// Example: with polls of ids 1 to 10 loaded and a count of 5, the next page is
			// requested as getPollsBasedOnLimiter(10, 5).
			int lastPollId = super.getPolls().get(super.getPolls().size() - 1)
					.getId();
			pollsFromDB = getPollsBasedOnLimiter(lastPollId, pollsLimiterCount);
		}

		// Each fetched poll gets its results loaded before it is appended, and the whole
		// accumulated list is returned, not just the new page.
		for (Poll poll : pollsFromDB) {
			pollResultHandler.loadPollResultsBasedOnDelimiterForThis(poll);
			super.add(poll);
		}
		return super.getPolls();

	}

	@Override
	public ArrayList<Poll> getPollsBasedOnLimiter(int lastPollId,
			int pollsDelimiter) {
		return getPollsHandlerControllerDao().getPollsBasedOnLimiter(
				lastPollId, pollsDelimiter);
	}

	@Override
	public ArrayList<Poll> getAllPolls() {
		// Loads from the data source only while memory is empty; once filled, later calls return
		// the cached list without reloading.
		if (super.getPolls().size() == 0) {
			super.setPolls(getPollsHandlerControllerDao()
					.getAllPollsFromDataSource());
			for (Poll poll : polls) {
				pollResultHandler.loadPollResultsForThis(poll);
			}
		}
		return super.getPolls();
	}

	public Poll loadQuestionsWithAnswersForActualPoll() {
		return loadQuestionsWithAnswersFor(getActualPoll());
	}

	@Override
	public ArrayList<Poll> getAllPollsFromDataSource() {
		return getPollsHandlerControllerDao().getAllPollsFromDataSource();
	}

	@Override
	public ArrayList<Poll> getPollByPattern(String title) {

		// Replaces the in-memory list with the matches, so later getPolls, getAllPolls and paging
		// work on this filtered set.
		polls = pollsHandlerControllerDao.getPollByPattern(title);
		for (Poll poll : polls) {
			pollResultHandler.loadPollResultsForThis(poll);

		}
		return polls;
	}

	@Override
	public Poll loadQuestionsByPoll(Poll poll) {
		return pollsHandlerControllerDao.loadQuestionsByPoll(poll);
	}

	@Override
	public synchronized int getPollsQuantityInTheDB() {
		return pollsHandlerControllerDao.getPollsQuantityInTheDB();
	}

	@Override
	public int getAnswersWithActionCount() {
		// The counter calls are all forwarded to the data-layer instance, so the count is kept in
		// one place.
		return pollsHandlerControllerDao.getAnswersWithActionCount();
	}

	@Override
	public void decreaseAnswersWithActionCount() {
		pollsHandlerControllerDao.decreaseAnswersWithActionCount();
	}

	@Override
	public void increaseAnswersWithActionCount() {
		pollsHandlerControllerDao.increaseAnswersWithActionCount();
	}

	@Override
	public void setAnswersWithActionCount(int counter) {
		pollsHandlerControllerDao.setAnswersWithActionCount(counter);
	}

	@Override
	public void removeUnnecessaryQuestions(PollResult pollResult,
			String[] idsQuestionsAnswered) {

		pollsHandlerControllerDao.removeUnnecessaryQuestions(pollResult,
				idsQuestionsAnswered);

	}

	@Override
	public void loadListWithQuestionsIdsAnswered(PollResult pollResult,
			HashSet<String> questionsIdsAnswered) {
		pollsHandlerControllerDao.loadListWithQuestionsIdsAnswered(pollResult,
				questionsIdsAnswered);
	}

}
