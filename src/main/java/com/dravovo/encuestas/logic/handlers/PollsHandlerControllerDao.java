/*
 * Serves poll data to the rest of the app as a lazily created singleton that forwards each
 * operation to DAO singletons bound to the application context. Loading a poll fetches its
 * questions, opens the answer DAO, fills in answers (and, for a stored result, its responses),
 * walks the question chain to work out how many questions lie off the route, closes the DAO and
 * attaches the question map to the poll. Answering a question first records it as the result's
 * last question and then saves its answers, while beginPollResult and completePoll mark the start
 * and end of a result. QuestionsHandler's static loop flag is shared state that the replay load
 * sets and clears around its walk.
 */
package com.dravovo.encuestas.logic.handlers;

import android.content.Context;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.data.access.dao.AnswerDAO;
import com.dravovo.encuestas.data.access.dao.PollDAO;
import com.dravovo.encuestas.data.access.dao.PollResultAnswerDAO;
import com.dravovo.encuestas.data.access.dao.PollResultDAO;
import com.dravovo.encuestas.data.access.dao.QuestionDAO;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.Question;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class PollsHandlerControllerDao extends PollsAbstractHandler {

    /**
     * Created on the first getInstance call; later calls return the same object, so the DAOs below
     * are fetched once.
     */
    private static PollsHandlerControllerDao instance = null;
    /**
     * Public and static, assigned from the application context in the constructor, so it is null
     * until the singleton has been created.
     */
    public static Context context = null;
    private PollDAO pollDAO = null;
    private QuestionDAO questionDAO = null;
    private PollResultDAO pollResultDAO;
    private PollResultAnswerDAO pollResultAnswerDAO;
    private AnswerDAO answerDAO;
    private QuestionsHandler questionsHandler;

    /**
     * Every DAO is obtained with the same application context, which comes from
     * DroidPollsApp.getInstance(), so that call must already return the running app.
     */
    private PollsHandlerControllerDao() {
        context = DroidPollsApp.getInstance().getApplicationContext();
        pollDAO = PollDAO.getInstance(context);
        questionDAO = QuestionDAO.getInstance(context);
        pollResultDAO = PollResultDAO.getInstance(context);
        pollResultAnswerDAO = PollResultAnswerDAO.getInstance(context);
        answerDAO = AnswerDAO.getInstance(context);
        questionsHandler = QuestionsHandler.getInstance();
    }

    public static PollsHandlerControllerDao getInstance() {
        if (instance == null) {
            instance = new PollsHandlerControllerDao();
        }
        return instance;
    }

    @Override
    public boolean add(Poll poll) {
        //TODO : Implement method for add to all polls list.
        return false;
    }

    @Override
    public boolean remove(Poll poll) {
        //TODO : Implement method for remove from polls list.
        return false;
    }

    @Override
    public boolean remove(int pollId) {
        //TODO : Implement method for remove from polls list given specific id.
        return false;
    }

    public boolean addToAvalible(Poll poll) {
        //TODO : Implement method for add to avalible polls.
        return false;
    }

    public boolean removeFormAvalible(Poll poll) {
        //TODO : Remove from polls avalible list.
        return false;
    }

    public boolean removeFormAvalible(int pollId) {
        //TODO : Remove from polls avalible list.
        return false;
    }

    public boolean addToPollsPending(Poll poll) {
        //TODO : Add poll response to pending list.
        return false;
    }

    public boolean removeFormPollsPending(Poll poll) {
        //TODO : Remove from polls pending list.
        return false;
    }

    @Override
    public ArrayList<Poll> getAllPolls() {
        // Refreshes the inherited polls field from the DAO on every call before handing over to
        // the base method; unlike getAllPollsFromDataSource, it neither opens nor closes the DAO.
        polls = pollDAO.getAll();
        return super.getAllPolls();
    }

    public boolean removeFormPollsPending(int pollId) {
        //TODO : Remove from polls pending list given specific id.
        return false;
    }

    @Override
    public Poll loadQuestionWithAnswersAndResponsesFor(PollResult pollResult,Poll poll) {
        // A null poll is returned as is, with nothing loaded.
        if (poll != null) {
            Map<Integer, Question> questions = questionDAO.getQuestionsForThisPoll(poll);
            answerDAO.openDB();
            // Starts the shared count at zero; getRealCount below replaces it with the final
            // value.
            setAnswersWithActionCount(0);
            for(Question question : questions.values()) {
                // Loads each question's options together with the responses stored for this
                // result, which the walk below needs in order to follow answered actions.
                answerDAO.loadAnswersAndResponsesFor(pollResult, question);
            }
            // Loop mode stops action branches from resetting the counter during the walk, which
            // follows the answered actions. getRealCount then stores the final count, and the
            // flag is cleared so interactive navigation counts again.
            QuestionsHandler.setFromLoop(true);
            getRealCount(questions,false);
            QuestionsHandler.setFromLoop(false);
            // Closed only after every question's answers have been loaded and the walk is done.
            answerDAO.closeDB();
            poll.setQuestions(questions);
            return poll;
        }
        return poll;
    }

    @Override
    public Poll loadQuestionsWithAnswersFor(Poll poll) {
        if (poll != null) {
            Map<Integer, Question> questions = questionDAO.getQuestionsForThisPoll(poll);
            answerDAO.openDB();
            for(Question question : questions.values()) {
                // Only answer options are loaded, with no responses, so the walk below follows
                // plain child links.
                answerDAO.loadAnswersFor(question);
            }
            getRealCount(questions,true);
            answerDAO.closeDB();
            poll.setQuestions(questions);
            return poll;
        }
        return poll;
    }

    /**
     * Counts the questions on the route that starts at the first question and stores the remainder
     * as the answers-with-action count. Starting with counter at 1, it follows child links until
     * it reaches a question whose child id is 0, adding one per step. With fromScratch it follows
     * plain children; otherwise it also follows answered actions.
     */
    public void getRealCount(Map<Integer, Question> questions,boolean fromScratch) {
        Question actual = QuestionsHandler.getFirstQuestion(questions);
        int counter = 1; // The first question is always counted.
        while (actual.getChildQuestion() != 0) {
            if(fromScratch) {
                actual = QuestionsHandler.getChildQuestion(actual, questions);
            }else{
                // Passes the running counter so that, outside loop mode, an action branch can
                // recompute the remaining count from this position.
                actual = QuestionsHandler.getChildQuestionDependingOnAnswerAction(actual, questions,counter);
            }
            counter = counter + 1;
        }
        // Example: 10 questions on the route 1→2→3→4, where question 4's child is 0, end with
        // counter 4, so 10 - 4 = 6 is stored.
        int realCounter = questions.size() - counter;
        super.setAnswersWithActionCount(realCounter);
    }

    @Override
    public Poll processPollQuestionResponse(Poll poll, PollResult pollResult, Question question) {
        // The last-question update runs before the answers are saved; both DAO results are
        // discarded and the poll comes back unchanged.
        updatePollResultLastQuestion(pollResult, question);
        pollResultAnswerDAO.saveOrUpdateResultsAnswersFor(pollResult, question);
        return poll;
    }

    private PollResult updatePollResultLastQuestion(PollResult pollResult, Question lastQuestion) {
        return pollResultDAO.updatePollResultLastQuestion(pollResult,lastQuestion);
    }

    private PollResult saveNewPollResultFor(Poll poll, Question processedQuestion) {
        return pollResultDAO.createNew(poll, processedQuestion);
    }

    @Override
    public PollResult beginPollResult(Poll poll) {
        // A new result starts with no processed question, hence the null.
        return saveNewPollResultFor(poll,null);
    }

    @Override
    public ArrayList<Poll> getPollsBasedOnLimiter(int pollsLimiterCount) {
        // Same as the two-argument form with lastPollId 0.
        return pollDAO.getPollsBasedOnLimiter(0,pollsLimiterCount);
    }

    @Override
    public ArrayList<Poll> getPollsBasedOnLimiter(int lastPollId,int pollsDelimiter){
        return pollDAO.getPollsBasedOnLimiter(lastPollId,pollsDelimiter);
    }

    @Override
    public boolean completePoll(PollResult pollResult) {
        return pollResultDAO.completePoll(pollResult);
    }

    @Override
    public void setAnswersWithActionCount(int counter) {
        super.setAnswersWithActionCount(counter);
    }

    @Override
    public ArrayList<Poll> getAllPollsFromDataSource() {
        // Opens the DAO around the read and closes it afterwards, so callers do not have to manage
        // the connection.
        pollDAO.openDB();
        ArrayList<Poll> poll = pollDAO.getAll();
        pollDAO.closeDB();
        return poll;
    }

    @Override
    public ArrayList<Poll> getPollByPattern(String pattern) {
        return pollDAO.getPollByPattern(pattern);
    }

    @Override
    public Poll loadQuestionsByPoll(Poll poll) {
        // Attaches only the questions: no answers are loaded, no DAO is opened and the shared
        // count is left as it was.
        Map<Integer,Question> questions = questionDAO.getQuestionsForThisPoll(poll);
        poll.setQuestions(questions);
        return poll;
    }

    @Override
    public synchronized int getPollsQuantityInTheDB() {
        return pollDAO.getPollsQuantityInTheDB();
    }

    @Override
    public void loadListWithQuestionsIdsAnswered(PollResult pollResult,HashSet<String> questionsIdsAnswered) {
        // The caller's set is passed in to be filled, and nothing is returned.
        pollResultAnswerDAO.loadListWithQuestionsIdsAnswered(pollResult,questionsIdsAnswered);
    }

    @Override
    public void removeUnnecessaryQuestions(PollResult pollResult,String[] idsQuestionsAnswered){
        pollResultAnswerDAO.deleteRecordsFor(pollResult,idsQuestionsAnswered);
    }

}
