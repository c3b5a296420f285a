/*
 * Serves poll data by forwarding to the PollsHandler and PollResultHandler singletons held in its
 * fields. Those handlers, not this class, hold the loaded polls and the current poll and poll
 * result. One shared instance is created lazily by getInstance. The limit passed to the handler
 * comes from the pollsLimiterCount string resource, which is read again on each call.
 */
package com.dravovo.encuestas.data;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.R;
import com.dravovo.encuestas.entities.Person;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.PollResultAnswer;
import com.dravovo.encuestas.logic.handlers.PollResultHandler;
import com.dravovo.encuestas.logic.handlers.PollsHandler;

import java.util.ArrayList;

public class SQLLITEDataProvider implements DataProvider{

    private static SQLLITEDataProvider instance;
    private  PollsHandler pollsHandler = PollsHandler.getInstance();
    private PollResultHandler pollsResultHandler = PollResultHandler.getInstance();
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SQLLITEDataProvider getInstance(){
        return instance==null?(instance = new SQLLITEDataProvider()):instance;
    }

    /**
     * On construction the handler is asked once for the limiter-based poll set, using the resource
     * count.
     */
    private SQLLITEDataProvider(){
        pollsHandler.getPollsBasedOnLimiter(this.getPollsLimiterCount());
    }

    @Override
    public ArrayList<Poll> getPolls() {
       return pollsHandler.getPolls();
    }

    @Override
    public void addPolls(ArrayList<Poll> polls) {

    }

    @Override
    public boolean saveAnswer(PollResultAnswer answer) {
        return false;
    }

    @Override
    public ArrayList<PollResult> getResults(Poll poll) {
        return null;
    }

    @Override
    public Person getCurrentUser() {
        return null;
    }

    @Override
    public int getPollAppliedCount(Poll poll) {
        // The poll must be in getPolls(), matched by equals; otherwise indexOf gives -1 and get
        // then throws. The count is the size of the matched poll's completed-results list.
        int index = this.getPolls().indexOf(poll);
        Poll result = this.getPolls().get(index);
        return result.getPollResultsCompleted().size();
    }

    @Override
    public int getPollPendingCount(Poll poll) {
        // Uses the same lookup as getPollAppliedCount, but counts the poll's not-completed
        // results.
        int index = this.getPolls().indexOf(poll);
        Poll result = this.getPolls().get(index);
        return result.getPollResultsNoCompleted().size();
    }

    @Override
    public void setActualPoll(Poll poll) {
        pollsHandler.setActualPoll(poll);
    }

    @Override
    public Poll getActualPoll() {
        return pollsHandler.getActualPoll();
    }

    @Override
    public void setActualPollResult(PollResult actualPollResult) {
        pollsResultHandler.setActualPollResult(actualPollResult);
    }

    @Override
    public PollResult getActualPollResult() {
       return pollsResultHandler.getActualPollResult();
    }

    @Override
    public ArrayList<Poll> getPollByPattern(String pattern) {
        return pollsHandler.getPollByPattern(pattern);
    }

    @Override
    public ArrayList<PollResult> getPollResultByPattern(String pattern, PollFilter filter) {
        return pollsResultHandler.loadPollResultByPattern(pattern, filter);
    }

    @Override
    public ArrayList<Poll> getPollsBasedOnLimiter() {
        return pollsHandler.getPollsBasedOnLimiter(this.getPollsLimiterCount());
    }

    @Override
    public synchronized int getPollsQuantityFromDataSource() {
      return  pollsHandler.getPollsQuantityInTheDB();
    }


    @Override
    public int getPollsLimiterCount() {
        // Parses the pollsLimiterCount string resource of the app instance. A value that is not a
        // decimal integer makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(DroidPollsApp.getInstance().getString(R.string.pollsLimiterCount));
    }
}
