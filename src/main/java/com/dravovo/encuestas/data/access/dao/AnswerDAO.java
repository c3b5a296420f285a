/*
 * Reads the rows of the answers table that belong to one question and turns them into Answer
 * objects, either alone or together with the responses stored for one poll result. The combined
 * read adds three correlated subqueries on poll_result_answers, copies the stored response and row
 * id onto each Answer, and sets the question's parent route question from them. For each answer
 * that has an action and a response, it also walks child-question chains of the last poll through
 * QuestionDAO and adds to answersWithActionCount. The DAO is a lazily created singleton, and each
 * read that runs a query opens the database through GeneralDAO and closes it afterwards.
 */
package com.dravovo.encuestas.data.access.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.entities.Answer;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.util.Util;

import java.util.ArrayList;
import java.util.Map;

public class AnswerDAO extends GeneralDAO{

    public static final String TAG = AnswerDAO.class.getSimpleName();

    public static final String TABLE = "answers";
    public static final String ID = "id";
    public static final String QUESTION_ID = "question_id";
    public static final String DESCRIPTION = "description";
    public static final String NOTE = "note";
    public static final String HAS_ACTION = "has_action";
    public static final String ACTION_QUESTION_ID = "action_question_id";
    public static final String REMOTE_ID = "remote_id";
    public static final String MODIFIED = "modified";
    public static final String ANSWER_GROUP_ID = "answer_group_id";
    public static final String ANSWER = "answer";

    private static AnswerDAO instance = null;
    /**
     * Grown by traverseQuestionsForGetCounter; because the DAO is a singleton, it keeps adding up
     * over every getAnswerAndResponseFor call, and nothing in this class resets it.
     */
    private int answersWithActionCount = 0;

    private AnswerDAO(Context context){
		super(context);
	}
	
	/**
	 * Creates the instance on the first call with that call's context; later calls return the same
	 * instance and ignore the context they pass.
	 */
	public static AnswerDAO getInstance(Context context){
		if(instance == null)
            instance = new AnswerDAO(context);
			
		return instance;
	}
	
	public void loadAnswersFor(Question questionFather){
		ArrayList<Answer> answers = getAnswerForQuestion(questionFather);
		questionFather.setAnswers(answers);
	}

    public void loadAnswersAndResponsesFor(PollResult pollResult, Question question){
        ArrayList<Answer> answers = getAnswerAndResponseFor(pollResult, question);
        question.setAnswers(answers);
    }

    /**
     * Returns null without touching the database when Util.isNull flags either argument; otherwise
     * returns a list, which is empty if the question has no answers.
     */
    public ArrayList<Answer> getAnswerAndResponseFor(PollResult pollResult, Question question){
        if(Util.isNull(pollResult) || Util.isNull(question)){
            return null;
        }

        ArrayList<Answer> answers;
        Cursor dataSet;

        try {
            openDB();

            // Each subquery looks up the poll_result_answers row for this poll result and the
            // current answer (ANS.id). LIMIT 1 keeps the result a single value, and with no stored
            // row the column is NULL. The poll result id is written in with %d, so only an integer
            // reaches the SQL.
            String fieldAnswer = String.format(
                    "(SELECT %s FROM %s AS PRA WHERE PRA.%s = %d AND PRA.%s = ANS.id LIMIT 1) AS %s",
                        PollResultAnswerDAO.ANSWER,
                        PollResultAnswerDAO.TABLE,
                        PollResultAnswerDAO.POLL_RESULT_ID,
                        pollResult.getId(),
                        PollResultAnswerDAO.ANSWER_ID,
                        PollResultAnswerDAO.ANSWER
                    );

            String fieldResultAnswerId = String.format(
                    "(SELECT %s FROM %s AS PRA WHERE PRA.%s = %d AND PRA.%s = ANS.id LIMIT 1) AS poll_result_answer_id",
                        PollResultAnswerDAO.ID,
                        PollResultAnswerDAO.TABLE,
                        PollResultAnswerDAO.POLL_RESULT_ID,
                        pollResult.getId(),
                        PollResultAnswerDAO.ANSWER_ID
                    );

            String fieldParentRouteQuestion = String.format(
                    "(SELECT %s FROM %s AS PRA WHERE PRA.%s = %d AND PRA.%s = ANS.id LIMIT 1) AS %s",
                    PollResultAnswerDAO.PARENT_ROUTE_QUESTION,
                    PollResultAnswerDAO.TABLE,
                    PollResultAnswerDAO.POLL_RESULT_ID,
                    pollResult.getId(),
                    PollResultAnswerDAO.ANSWER_ID,
                    PollResultAnswerDAO.PARENT_ROUTE_QUESTION
            );

            String where = "";

            // The table's own answer column is aliased to answer_group_id because the response
            // subquery already uses the name answer. Without the alias, getColumnIndex could not
            // tell the two apart; getAnswerDataFor reads the column back under the alias.
            String select = String.format(
                    "SELECT ANS.%s, ANS.%s, ANS.%s, ANS.%s, ANS.%s, ANS.%s AS %s, " +
                            fieldAnswer + ", " + fieldResultAnswerId +
                            ", "+fieldParentRouteQuestion+" ",
                    ID,
                    DESCRIPTION,
                    NOTE,
                    HAS_ACTION,
                    ACTION_QUESTION_ID,
                    ANSWER,
                    ANSWER_GROUP_ID
            );


            String from = String.format("FROM %s AS ANS ", TABLE);
            where += String.format("WHERE ANS.%s = %d;", QUESTION_ID, question.getId());

            String query = select + from + where;

            Log.d(TAG, query);

            dataSet = dataBase.rawQuery(query, null);
            answers = new ArrayList<Answer>();

            while (dataSet.moveToNext()) {
                Answer answer = getAnswerDataFor(dataSet);
                // A NULL response, meaning nothing is stored for this answer in this poll result,
                // comes back as null.
                answer.setResponse(dataSet.getString(dataSet.getColumnIndex(PollResultAnswerDAO.ANSWER)));
                // With no stored row the id column is NULL, which SQLite's cursor reads as 0; the
                // check below treats 0 as no stored response.
                answer.setPollResultAnswerId(dataSet.getInt(dataSet.getColumnIndex("poll_result_answer_id")));
                if(answer.getPollResultAnswerId() != 0){
                    Log.d("Info", question.getId()+"-"+answer.getPollResultAnswerId());
                    // Each answer with a stored row overwrites the question's parent route
                    // question, so the last such row in cursor order wins.
                    question.setParentRouteQuestion(dataSet.getInt(dataSet.getColumnIndex(PollResultAnswerDAO.PARENT_ROUTE_QUESTION)));

                }

                // Must follow setResponse, since the counter only changes for answers whose
                // response is non-null.
                setCounterDependecyQuestion(pollResult, question, answer);

                answers.add(answer);
            }
            dataSet.close();
        } catch(RuntimeException ex){
            Log.d(TAG, ex.getMessage());
            throw ex;
        } finally{
            closeDB();
        }

        return answers;
    }

    /**
     * Maps one row of the combined query. Unlike getAnswerForQuestion, it reads the answer text
     * from the answer_group_id alias, so it only fits cursors built with that alias.
     */
    private Answer getAnswerDataFor(Cursor dataSet){
        Answer answer = new Answer();

        answer.setId(dataSet.getInt(dataSet.getColumnIndex(ID)));
        answer.setDescription(dataSet.getString(dataSet.getColumnIndex(DESCRIPTION)));
        answer.setNote(dataSet.getString(dataSet.getColumnIndex(NOTE)));
        answer.setHasAction(Util.intToBool(dataSet.getInt(dataSet.getColumnIndex(HAS_ACTION))));
        answer.setActionQuestionId(dataSet.getInt(dataSet.getColumnIndex(ACTION_QUESTION_ID)));
        answer.setAnswer(dataSet.getString(dataSet.getColumnIndex(ANSWER_GROUP_ID)));

        return answer;
    }

	/**
	 * Plain read without responses: the question id goes in as a bound argument, and since no
	 * subquery shares the name, the answer column is read directly.
	 */
	public ArrayList<Answer> getAnswerForQuestion(Question question){
		super.openDB();
				
		String questionId = String.valueOf(question.getId());

        String[] fields = new String [] {ID, DESCRIPTION, NOTE, HAS_ACTION, ACTION_QUESTION_ID, ANSWER};
        String qry = QUESTION_ID+"=?";

		Cursor dataSet = dataBase.query(TABLE, fields, qry, new String[]{questionId}, null, null, null);

		ArrayList<Answer> answers = new ArrayList<Answer>();
		
		while (dataSet.moveToNext()){
            Answer answer = new Answer();
            answer.setId(dataSet.getInt(dataSet.getColumnIndex(ID)));
            answer.setDescription(dataSet.getString(dataSet.getColumnIndex(DESCRIPTION)));
            answer.setNote(dataSet.getString(dataSet.getColumnIndex(NOTE)));
            boolean hasAction = Util.intToBool(dataSet.getInt(dataSet.getColumnIndex(HAS_ACTION)));
            answer.setAnswer(dataSet.getString(dataSet.getColumnIndex(ANSWER)));
            answer.setHasAction(hasAction);
            answer.setActionQuestionId(dataSet.getInt(dataSet.getColumnIndex(ACTION_QUESTION_ID)));
            answers.add(answer);
		}
		
		dataSet.close();
		super.closeDB();
		
		return answers;
	
	}

    /**
     * Only answers that carry an action and already have a response change the counter; all others
     * pass through untouched.
     */
    private void setCounterDependecyQuestion(PollResult pollResult,
                                             Question question, Answer answer){

        if(answer.hasAction() && answer.getResponse() != null){
            traverseQuestionsForGetCounter(question.getId(), answer.getActionQuestionId());
        }

    }

    // Compares the length of the child-question chain of the flow with the one starting at the action question
    private void traverseQuestionsForGetCounter(int questionIdOfFlow, int questionIdOfAction){
        int counterFlow = 0;
        int counterAction = 0;

        // The whole question map of the last poll is fetched again on every call, and both walks
        // look up each child id in it.
        Map<Integer, Question> allQuestions = QuestionDAO.getInstance(context).getQuestionsOfLastPoll();

        Question question = allQuestions.get(questionIdOfFlow);
        int idChildQuestionFlow = question.getChildQuestion();

        // Follows getChildQuestion links from the flow question until one is 0 or less, counting
        // the steps; for 5 -> 7 -> 9 -> 0 that is 2.
        while(question.getChildQuestion() > 0){
            question = allQuestions.get(idChildQuestionFlow);
            idChildQuestionFlow = question.getChildQuestion();

            counterFlow++;

        }

        Question questionAction = allQuestions.get(questionIdOfAction);
        int idChildQuestionFlowAction = questionAction.getChildQuestion();

        // The same walk from the action question measures its chain length.
        while(questionAction.getChildQuestion() > 0){
            questionAction = allQuestions.get(idChildQuestionFlowAction);
            idChildQuestionFlowAction = questionAction.getChildQuestion();

            counterAction++;

        }

        // The counter grows by the difference only when it is positive. A flow chain of 4 steps
        // against an action chain of 1 adds 3, while an action chain as long as or longer than the
        // flow adds nothing.
        int counterForMinus = counterFlow - counterAction;

        for(int i=0; i<counterForMinus; i++){
            answersWithActionCount++;
        }

    }

}
