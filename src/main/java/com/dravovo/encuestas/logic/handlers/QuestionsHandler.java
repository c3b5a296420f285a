/*
 * Moves through a poll's questions, which are kept in a map by id and linked by child ids,
 * parent-route ids and answer actions, and keeps the PollsHandler singleton's remaining-question
 * count in step with the route taken. Moving forward follows an answered option's action if there
 * is one, else the plain child, and records on the target where it came from so that
 * getParentQuestion can walk back. Each time an action branch is entered or left, the count is
 * recomputed from that branch's child chain. The static fromLoop flag turns off this recomputation
 * during a replay walk, and the remaining helpers pick ids and strings out of answer lists.
 */
package com.dravovo.encuestas.logic.handlers;

import android.util.Log;

import com.dravovo.encuestas.entities.Answer;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.util.Util;

import java.util.ArrayList;
import java.util.Map;

public class QuestionsHandler {

    private final static String TAG = QuestionsHandler.class.getSimpleName();
    /**
     * All methods are static, so the instance holds no state of its own.
     */
    public static QuestionsHandler instance = null;
    /**
     * Shared by all callers; while it is true, taking an action does not recompute the remaining
     * count.
     */
    private static boolean fromLoop = false;

    private QuestionsHandler() {

    }

    public static QuestionsHandler getInstance() {
        if (instance == null) {
            instance = new QuestionsHandler();
        }
        return instance;
    }



    /**
     * Scans every question without stopping, so if several are flagged first, the last one in the
     * map's iteration order wins; returns null when none is.
     */
    public static Question getFirstQuestion(Map<Integer, Question> questions) {
        Question question = null;
        for (Question quest : questions.values()) {
            if (quest.isFirst()) {
                question = quest;
            }
        }
        return question;
    }

    /**
     * Taking an action records the parent route for going back; outside loop mode it also
     * recomputes the remaining count. In loop mode, which replays a stored result, the answered
     * action is followed as well, so the route is the one the answers took.
     */
    public static Question getChildQuestionDependingOnAnswerAction(Question actual, Map<Integer, Question> questions,int actualQuestionCounter) {
        /*
            Chooses the next question depending on the users' choice:
                - null actual question or questions: return null
                - an answered answer with an action: return the question of that action
                - otherwise: return the child question
         */

        Question questionToReturn = null;

        if (Util.isNull(actual) || Util.isNull(questions)) {
            return questionToReturn;
        }

        try {
            if (Util.isNull(actual.getAnswers())) {
                return getChildQuestion(actual,questions);
            }

            // Only answered options (those with a non-null response) are considered, and the first
            // of them that has an action decides the branch.
            for(Answer answer : actual.getAnswers()) { //Iterating over answers
                if(answer.getResponse() == null) {
                    continue;
                }
                if(answer.hasAction()) {
                    //Taking the first action found
                    if(!isFromLoop()) {
                        // Counts from the action's target question, and the last argument adds
                        // that target itself to the chain.
                        getQuestionCountDesendingFromQuestionWithAction(questions.get(answer.getActionQuestionId()), questions, actualQuestionCounter, true);
                    }
                    questionToReturn = questions.get(answer.getActionQuestionId());
                    // used for getting parent question
                    questionToReturn.setParentRouteQuestion(actual.getId());
                    return questionToReturn;
                }
            }
        } catch (RuntimeException exc) {
            // The exception is logged and rethrown, so callers still see the failure.
            Log.d(TAG,""+exc.getMessage());
            throw exc;
        }
        // No answered action was found, so it falls back to the plain child link.
        return getChildQuestion(actual,questions);
    }

    /**
     * Follows the child id and records the current question as the child's parent route. The
     * lookup and link sit in a try whose catch logs and swallows any exception, after which
     * whatever child holds is returned.
     */
    public static Question getChildQuestion(Question actual, Map<Integer, Question> questions) {
        Question child = null;
        try {

            child = questions.get(actual.getChildQuestion());
            child.setParentRouteQuestion(actual.getId());

        } catch(Exception exc){
            Log.d(TAG,exc.getMessage());
        }
        return child;
    }

    /**
     * Walks back along the recorded parent route. For each of the parent's answered options that
     * has an action, the count is recomputed from the parent's own child chain without counting
     * the parent. Every such call uses the same arguments, so several such options leave the same
     * count as one.
     */
    public static Question getParentQuestion(Question actual, Map<Integer, Question> questions,int actualQuestionCounter) {
        Question parent = null;
        try{
            parent = questions.get(actual.getParentRouteQuestion());
            for(Answer answer : parent.getAnswers()) {
                if(answer.getResponse() == null) {
                    continue;
                }
                if(answer.hasAction()) {
                    getQuestionCountDesendingFromQuestionWithAction(parent,questions,actualQuestionCounter,false);
                }
            }
            return parent;
        } catch(Exception exc) {
            Log.d(TAG,exc.getMessage());
        }
        return parent;
    }

    private static void getQuestionCountDesendingFromQuestionWithAction (Question actual, Map<Integer, Question> questions,int actualQuestionCounter,boolean isQuestionFromAction) {
        Question actualRouteChildrenQuestion = null;
        // The walk stops at the first id that is zero or negative; every id above zero met along
        // the way must be a key of the map.
        int questionChildrenId = actual.getChildQuestion();
        int totalQuestionMissingCounter = 0;

        while(questionChildrenId > 0) {
            totalQuestionMissingCounter = totalQuestionMissingCounter + 1;
            actualRouteChildrenQuestion = questions.get(questionChildrenId);
            questionChildrenId = actualRouteChildrenQuestion.getChildQuestion();
        }

        if(isQuestionFromAction) {
            totalQuestionMissingCounter += 1;
        }

        // Example: with 10 questions, counter 3 and an action target whose chain has 4 children,
        // the missing count is 4 + 1 = 5, so 10 - 3 - 5 = 2 is stored. A negative result skips the
        // loop below and leaves the count at 0.
        int questionMissing = questions.size() - actualQuestionCounter - totalQuestionMissingCounter;

        PollsHandler.getInstance().setAnswersWithActionCount(0);

        for(int i = 0; i < questionMissing; i++){
            PollsHandler.getInstance().increaseAnswersWithActionCount();

        }
    }

    /**
     * Returns the list positions, not answer ids, of the options that have a response; the list is
     * empty when none do.
     */
    public static ArrayList<Integer> getAnswerIdForGroupAnswer(ArrayList<Answer> answers) {
        ArrayList<Integer> answersId = new ArrayList<Integer>();
        for(int i = 0; i < answers.size(); i++) {
            if(answers.get(i).getResponse() == null) {
                continue;
            }else{
                answersId.add(i);
            }
        }
        return answersId;
    }

    /**
     * Returns the first non-negative poll-result answer id in list order, or -1 when every
     * option's id is negative.
     */
    public static int getPollResultAnswerId(ArrayList<Answer> answers) {
        int pollResultAnswerId = -1;
        for(int i = 0; i < answers.size(); i++) {
            if(answers.get(i).getPollResultAnswerId() >= 0) {
                pollResultAnswerId = answers.get(i).getPollResultAnswerId();
                break;
            }
        }
        return pollResultAnswerId;
    }

    /**
     * Matches on description and returns that option's answer text, or null when no description
     * equals the selection.
     */
    public static String getAnswerForAnswerString(String answerSelected, ArrayList<Answer> answers) {
        String answer = null;
        for(Answer a : answers) {
            if(a.getDescription().equals(answerSelected)) {
                answer = a.getAnswer();
                break;
            }
        }
        return answer;
    }

    public static boolean isFromLoop() {
        return fromLoop;
    }

    public static void setFromLoop(boolean isFromLoop) {
        QuestionsHandler.fromLoop = isFromLoop;
    }
}
