/*
 * Keeps polls in memory and persists them through the Serializer singleton to polls.ser, and reads
 * the current user from user.ser. getPolls loads the file lazily and caches the list until
 * addPolls calls reset, which forces the next read from disk. Counts and results are computed from
 * the poll id rather than read from storage.
 */
package com.dravovo.encuestas.data;

import com.dravovo.encuestas.entities.Person;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.PollResultAnswer;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.io.Serializer;

import java.util.ArrayList;
import java.util.Date;

public class SerializedDataProvider implements DataProvider {

    private static SerializedDataProvider instance;
    private boolean dataLoaded = false;
    private static final String POLLS_FILE = "polls.ser";
    private static final String POLL_RESULTS_FILE = "poll_results.ser";
    private static final String USER_FILE = "user.ser";
    private ArrayList<Poll> polls;
    private Serializer serializer = Serializer.getInstance();
    private SerializedDataProvider(){
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized SerializedDataProvider getInstance(){
        if (instance == null)
            instance = new SerializedDataProvider();
        return instance;
    }

    public ArrayList<Poll> getPolls() {
        // The cache is used only after a successful file load. When polls.ser is missing,
        // dataLoaded stays false, so each call makes a new empty list and replaces the field.
        if (dataLoaded)
            return polls;

        if (serializer.exists(POLLS_FILE)) {
            polls = (ArrayList<Poll>) serializer.deSerialize(POLLS_FILE);
            dataLoaded = true;
        }
        else {
            polls = new ArrayList<Poll>();
        }

        return polls;
    }

    /**
     * The argument must not be null. Appends the polls to the saved ones, loaded first if need be,
     * and writes the whole list to the polls file. It then clears dataLoaded so the next getPolls
     * rereads the file.
     */
    public void addPolls(ArrayList<Poll> polls){
        if (this.polls == null)
            this.polls = getPolls();

        for (Poll poll : polls) {
            this.polls.add(poll);
        }

        serializer.serialize(this.polls, POLLS_FILE);
        reset();
    }
      public void reset() {
        dataLoaded = false;
    }

    public boolean saveAnswer(PollResultAnswer answer) {
        // Serializes only the answer's result, through the serializer's one-argument call, and
        // returns true whatever happens.
        serializer.serialize(answer.getResult());
        return true;
    }

    public Person getCurrentUser() {
        Person person = null;
        if (serializer.exists(USER_FILE))
            person = (Person)serializer.deSerialize(USER_FILE);

        // A missing user file and a null deserialized object both fall back to a new Person named
        // UNKNOWN USER, which is not saved.
        if (person == null) {
            person = new Person();
            person.setFullName("UNKNOWN USER");
        }

        return person;
    }

    public ArrayList<PollResult> getResults(Poll poll) {
        ArrayList<PollResult> results = new ArrayList<PollResult>();
        // Only a poll with id 1 yields results: two PollResult objects with ids 1 and 2, both
        // dated now and tied to the current user. They differ in their fourth argument, false then
        // true. Any other id gives an empty list.
        if (poll.getId() == 1) {
            new Question(1, 0, poll, 1, 1, "De qué color es el muro?", "Para muros marrones", null, true, true);
            results.add(new PollResult(1, poll, 0, false, null, new Date(), null, getCurrentUser(), null));
            results.add(new PollResult(2, poll, 0, true, null, new Date(), null, getCurrentUser(), null));
        }
        return results;
    }

    public int getPollAppliedCount(Poll poll) {
        if (poll.getId() == 1)
            return 2;

        return 0;
    }

    public int getPollPendingCount(Poll poll) {
        // Derived from the id alone: a poll with id 3 reports 3 + 7 = 10 pending.
        return poll.getId()+7;
    }

    @Override
    public void setActualPoll(Poll poll) {

    }

    @Override
    public Poll getActualPoll() {
        return null;
    }

    @Override
    public void setActualPollResult(PollResult actualPollResult) {

    }

    @Override
    public PollResult getActualPollResult() {
        return null;
    }

    @Override
    public ArrayList<Poll> getPollByPattern(String pattern) {
        return null;
    }

    @Override
    public ArrayList<PollResult> getPollResultByPattern(String pattern, PollFilter filter) {
        return null;
    }

    @Override
    public ArrayList<Poll> getPollsBasedOnLimiter() {
        return null;
    }

    @Override
    public int getPollsQuantityFromDataSource() {
        return 0;
    }


    @Override
    public int getPollsLimiterCount() {
        return 0;
    }
}
