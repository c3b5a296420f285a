/*
 * Records one filling-in of a poll: whether it is completed, when it was modified, applied and
 * backed up, who answered, which question was last visited, and the PollResultAnswer list
 * collected. Poll files each PollResult into its main list and, by isCompleted() at that moment,
 * into its completed or not-completed list. Those lists are searched with ArrayList equality,
 * which here is object identity because no equals is defined.
 */
package com.dravovo.encuestas.entities;

import com.dravovo.encuestas.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Clase generada para que sea más entendible al momento de pasar como
 * presentación los resultados de encuestas.
 */
public class PollResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private boolean completed;
    private Date modified;
    private Date applied;
    private Person respondent;
    private Date backedUp;
    private int lastQuestionVisited;
    private int questionCounter; // Para saber el número de pregunta
    /**
     * The no-arg constructor creates an empty list and PollResult(int) leaves it null. The full
     * constructor stores the caller's list itself, so later changes through either reference show
     * in both.
     */
    private ArrayList<PollResultAnswer> answers;

    public PollResult() {
        answers = new ArrayList<PollResultAnswer>();
    }

    public PollResult(int id, Poll poll, int lastQuestionVisited, boolean completed, Date modified, Date applied, Date backedUp, Person respondent,
            ArrayList<PollResultAnswer> answers) {
        super();
        this.id = id;
        this.lastQuestionVisited = lastQuestionVisited;
        this.completed = completed;
        this.modified = modified;
        this.applied = applied;
        this.backedUp = backedUp;
        this.respondent = respondent;
        this.answers = answers;
    }

    public ArrayList<PollResultAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<PollResultAnswer> answers) {
        this.answers = answers;
    }

    public int getLastQuestionVisited() {
        return lastQuestionVisited;
    }

    public void setLastQuestionVisited(int lastQuestionVisited) {
        this.lastQuestionVisited = lastQuestionVisited;
    }

    public Date getBackedUp() {
        return backedUp;
    }

    public void setBackedUp(Date backedUp) {
        this.backedUp = backedUp;
    }

    public Person getRespondent() {
        return respondent;
    }

    public void setRespondent(Person respondent) {
        this.respondent = respondent;
    }

    /**
     * Alias of getRespondent; both pairs read and write the same respondent field.
     */
    public Person getEncuestado() {
        return respondent;
    }

    public void setEncuestado(Person encuestado) {
        this.respondent = encuestado;
    }

    public int getId() {
        return id;
    }

    public boolean isCompleted() {
        return completed;
    }

    public Date getModified() {
        return modified;
    }

    public String getModifiedFormatted() {
        return Util.formatDate(getModified());
    }

    public Date getApplied() {
        return applied;
    }

    public PollResult(int id) {
        super();
        this.id = id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Changing this after Poll.addPollResultToLists does not move the result between Poll's
     * completed and not-completed lists. Poll's removal still finds it because it tries both
     * lists.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setApplied(Date applied) {
        this.applied = applied;
    }

    /**
     * Throws NullPointerException while answers is null, as after PollResult(int), until
     * setAnswers supplies a list.
     */
    public void addPollResultAnswer(PollResultAnswer pollResultAnswer) {
        this.answers.add(pollResultAnswer);
    }

    public int getQuestionCounter() {
        return questionCounter;
    }

    public void setQuestionCounter(int questionCounter) {
        this.questionCounter = questionCounter;
    }
}
