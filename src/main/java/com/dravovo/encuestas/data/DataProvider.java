/*
 * Declares the operations a poll data source offers. These cover listing, adding and searching
 * polls, saving answers, reading results and per-poll applied and pending counts. It also holds a
 * current ("actual") poll and poll result through a setter and getter pair.
 */
package com.dravovo.encuestas.data;

import com.dravovo.encuestas.entities.Person;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.PollResultAnswer;

import java.util.ArrayList;

public interface DataProvider {

    public ArrayList<Poll> getPolls();
    public void addPolls(ArrayList<Poll> polls);

    public int getPollsQuantityFromDataSource();
    public int getPollsLimiterCount();
    public boolean saveAnswer(PollResultAnswer answer);
    public ArrayList<PollResult> getResults(Poll poll);
    public Person getCurrentUser();
    public int getPollAppliedCount(Poll poll);
    public int getPollPendingCount(Poll poll);
    public void setActualPoll(Poll poll);
    public Poll getActualPoll();
    public void setActualPollResult(PollResult actualPollResult);
    public PollResult getActualPollResult();
    public ArrayList<Poll> getPollByPattern(String pattern);
    public ArrayList<PollResult> getPollResultByPattern(String pattern, PollFilter filter);
    public ArrayList<Poll> getPollsBasedOnLimiter();

}
