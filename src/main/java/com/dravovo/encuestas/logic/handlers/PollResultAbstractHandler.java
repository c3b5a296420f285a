/*
 * Keeps poll results in two in-memory lists, pending and applied, and routes each add, remove or
 * lookup to the list that matches the result's completed flag. Both lists start null and must be
 * set through setPollPending and setPollsApplied before add, remove or id lookups are used.
 * Subclasses supply loading and counting against a data source and reuse this bookkeeping through
 * super calls. The class also holds the result currently being worked on.
 */
package com.dravovo.encuestas.logic.handlers;

import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;

import java.util.ArrayList;

public abstract class PollResultAbstractHandler {

	/**
	 * Null until assigned by the setters; the constructor resets both lists to null.
	 */
	protected ArrayList<PollResult> pollsPending = null;
	protected ArrayList<PollResult> pollsApplied = null;
	/**
	 * Passed as the delimiter when loading the results that follow the last loaded id.
	 */
	protected static final int pollResultsDelimiter = Integer.MAX_VALUE;
	protected PollResult actualPollResult;

	/*
	 * CONSTRUCTOR.
	 */

	protected PollResultAbstractHandler() {
		pollsPending = null;
		pollsApplied = null;
	}

	public boolean add(PollResult pollResult) {
		ArrayList<PollResult> pollResults = getPollListIsIn(pollResult);

		return pollResults.add(pollResult);
	}

	public boolean remove(PollResult pollResult) {
		ArrayList<PollResult> pollResults = getPollListIsIn(pollResult);

		return pollResults.remove(pollResult);
	}

	public boolean remove(int pollResultId) {
		PollResult pollResult = getPollResultById(pollResultId);
		if (pollResult == null)
			return false;

		ArrayList<PollResult> pollResults = getPollListIsIn(pollResult);

		return pollResults.remove(pollResult);
	}

	/**
	 * Acts on the poll's own lists, not on pollsPending or pollsApplied.
	 */
	public boolean cancelPollResult(Poll poll, PollResult pollResult) {
		return poll.removePollResultFromLists(pollResult);
	}

	/**
	 * Completed results map to the applied list and all others to pending, so a result whose flag
	 * changed after it was added is looked for in the other list.
	 */
	public ArrayList<PollResult> getPollListIsIn(PollResult pollResult) {
		ArrayList<PollResult> pollResultListIsIn;
		if (pollResult.isCompleted()) {
			pollResultListIsIn = this.pollsApplied;
		} else {
			pollResultListIsIn = this.pollsPending;
		}
		return pollResultListIsIn;
	}

	/**
	 * Pending is searched before applied; returns null when neither list holds the id.
	 */
	public PollResult getPollResultById(int pollResultId) {
		PollResult pollResult = getPollResultById(pollResultId, pollsPending);
		if (pollResult == null)
			pollResult = getPollResultById(pollResultId, pollsApplied);
		return pollResult;
	}

	public PollResult getPollResultById(int pollResultId,
			ArrayList<PollResult> pollResultsToSearch) {
		PollResult pollResultFound = null;
		// The loop does not stop at a match, so with duplicate ids the last one wins.
		for (PollResult pollResult : pollResultsToSearch) {
			if (pollResult.getId() == pollResultId) {
				pollResultFound = pollResult;
			}
		}
		return pollResultFound;
	}

	public abstract Poll loadPollResultsForThis(Poll poll);

	public abstract void loadPollResultsBasedOnDelimiterForThis(Poll poll);

	protected abstract void loadPollResultsBasedOnDelimiterForThis(Poll poll, int lastPollResultId,
			int pollResultsDelimiter);

	public abstract int getPollResultsQuantityInTheDB(Poll poll, boolean isCompleted);

	public abstract ArrayList<PollResult> getPollsAppliedFromDataSource();

	public ArrayList<PollResult> getPollPending() {
		return pollsPending;
	}

	public void setPollPending(ArrayList<PollResult> pollResults) {
		this.pollsPending = pollResults;
	}

	public void setPollsApplied(ArrayList<PollResult> polls) {
		this.pollsApplied = polls;
	}

	public abstract ArrayList<PollResult> loadPollResultByPattern(
			String filterPattern, PollFilter pollFilter);

	public PollResult getActualPollResult() {
		return actualPollResult;
	}

	public void setActualPollResult(PollResult actualPollResult) {
		this.actualPollResult = actualPollResult;
	}
}
