/*
 * Base for poll handlers: keeps an in-memory list of polls, the poll currently selected, and an
 * answer counter. Concrete handlers supply loading from a data source, paging and question
 * processing, while list edits here are plain in-memory changes. completePoll works on the actual
 * poll, so setActualPoll must be called first.
 */
package com.dravovo.encuestas.logic.handlers;

import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.Question;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class PollsAbstractHandler {

	/**
	 * Starts empty rather than null, unlike the poll result lists.
	 */
	protected ArrayList<Poll> polls = null;
	private Poll actualPoll;
	protected int answersWithActionCount = 0; // contador de respuesta a las
												// preguntas: que requieren una
												// acción como seleccionar la
												// fecha, hora, texto libre,
												// valores, lugar, etc.
	/*
	 * CONSTRUCTOR.
	 */
	protected PollsAbstractHandler() {
		polls = new ArrayList<Poll>();
	}

	public abstract PollResult beginPollResult(Poll poll);

	public abstract Poll loadQuestionsByPoll(Poll poll);

	public abstract ArrayList<Poll> getAllPollsFromDataSource();

	public boolean add(Poll poll) {
		return polls.add(poll);
	}

	public boolean remove(Poll poll) {
		return polls.remove(poll);
	}
	
	public boolean remove(int pollId) {
		// If no poll has that id, null is passed to remove, which returns false unless the list
		// holds a null entry.
		return polls.remove(getPollById(pollId));
	}
	
	public Poll getPollById(int pollId) {
		Poll pollFound = null;
		// Scans the whole list, so the last poll with a matching id wins; null if none matches.
		for (Poll poll : polls) {
			if (poll.getId() == pollId) {
				pollFound = poll;
			}
		}
		return pollFound;
	}

	public ArrayList<Poll> getPolls() {
		return polls;
	}

	public void setPolls(ArrayList<Poll> polls) {
		this.polls = polls;
	}

	public ArrayList<Poll> getAllPolls() {
		return polls;
	}

	public abstract ArrayList<Poll> getPollByPattern(String title);

	public abstract Poll loadQuestionsWithAnswersFor(Poll poll);

	public abstract Poll processPollQuestionResponse(Poll poll, PollResult pollResult,
			Question question);

	public boolean completePoll(PollResult pollResult) {
		boolean wasCompleted = false;
		// The result is taken out of the actual poll's lists and put back only if that removal
		// succeeded; a failed removal returns false without re-adding.
		wasCompleted = getActualPoll().removePollResultFromLists(pollResult);
		if (wasCompleted) {
			wasCompleted = getActualPoll().addPollResultToLists(pollResult);
		}
		return wasCompleted;
	}

	public abstract Poll loadQuestionWithAnswersAndResponsesFor(PollResult pollResult, Poll poll);

	public Poll getActualPoll() {
		return actualPoll;
	}

	public void setActualPoll(Poll actualPoll) {
		this.actualPoll = actualPoll;
	}

	public int getAnswersWithActionCount() {
		return answersWithActionCount;
	}

	public void setAnswersWithActionCount(int answersWithActionCount) {
		this.answersWithActionCount = answersWithActionCount;
	}

	protected abstract ArrayList<Poll> getPollsBasedOnLimiter(int lastPollId,
			int pollsDelimiter);

	public abstract int getPollsQuantityInTheDB();

	public abstract ArrayList<Poll> getPollsBasedOnLimiter(int pollsLimiterCount);
	
	public void decreaseAnswersWithActionCount() {
		// There is no lower bound, so repeated calls can take the count below zero.
		this.answersWithActionCount -= 1;
	}

	public void increaseAnswersWithActionCount() {
		this.answersWithActionCount += 1;
	}

	public abstract void loadListWithQuestionsIdsAnswered(PollResult pollResult, HashSet<String> questionsIdsAnswered);

	public abstract void removeUnnecessaryQuestions(PollResult pollResult, String[] idsQuestionsAnswered);

}
