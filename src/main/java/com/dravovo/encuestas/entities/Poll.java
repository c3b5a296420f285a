package com.dravovo.encuestas.entities;

import com.dravovo.encuestas.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Clase generada para que sea más entendible al momento de pasar como
 * presentación las encuestas.
 */
public class Poll implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int remoteId;
    private String description;
    private String introduction;
    private boolean active;
    private Date modified;
    private Map<Integer, Question> questions;
    /**
     * When results are added only through addPollResultToLists, pollsResults holds every result
     * and each result is also in one of the other two lists.
     */
    private ArrayList<PollResult> pollsResults = new ArrayList<PollResult>();
    private ArrayList<PollResult> pollResultsCompleted = new ArrayList<PollResult>();
    private ArrayList<PollResult> pollResultsNoCompleted = new ArrayList<PollResult>();

    public Poll() {
    }

    public Poll(int id, int remoteId, String description, String introduction, Date modified, Time time, Map<Integer, Question> questions, boolean active) {
        super();
        this.id = id;
        this.remoteId = remoteId;
        this.description = description;
        this.introduction = introduction;
        this.modified = modified;
        this.questions = questions;
        this.active = active;
    }

    public Poll(int id, int remoteId, String description, String introduction, boolean active, Date modified, Map<Integer, Question> questions) {
        super();
        this.id = id;
        this.remoteId = remoteId;
        this.description = description;
        this.introduction = introduction;
        this.active = active;
        this.modified = modified;
        this.questions = questions;
    }

    public Map<Integer, Question> getQuestions() {
        return questions;
    }

    public ArrayList<Question> getAllQuestions() {
        // The list follows the map's iteration order. A null questions map throws
        // NullPointerException.
        Set<Integer> keys = questions.keySet();
        ArrayList<Question> questionList = new ArrayList<Question>();
        for (Iterator<Integer> i = keys.iterator(); i.hasNext();) {
            int key = i.next();
            Question question = questions.get(key);
            questionList.add(question);
        }
        return questionList;
    }

    public void setQuestions(Map<Integer, Question> questions) {
        this.questions = questions;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Identificador remoto de la encuesta
     * 
     * @param remoteId
     *            identificador remoto
     */
    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    /**
     * Identificador interno de DroidPolls de la encuesta
     * 
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Identificador remoto de la encuesta
     * 
     * @return int
     */
    public int getRemoteId() {
        return remoteId;
    }

    /**
     * Titulo interno de la encuesta
     * 
     * @return String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Texto de introducción de la encuesta.
     * 
     * @return String
     */
    public String getIntroduction() {
        return introduction;
    }

    /**
     * Bandera que indica si está activa o no
     * 
     * @return boolean
     */
    public boolean isActive() {
        return active;
    }

    public Date getModified() {
        return modified;
    }

    /**
     * Obtiene la fecha de cuando se actualizó por ultima vez la encuesta,
     * formateada como texto.
     * 
     * @return String
     */
    public String getModifiedFormatted() {
        return Util.formatDate(modified);
    }

    public ArrayList<PollResult> getPollsResults() {
        return pollsResults;
    }

    /**
     * The list is stored as given, so replacing any one of the three lists on its own can leave
     * them out of step.
     */
    public void setPollsResults(ArrayList<PollResult> pollsResults) {
        this.pollsResults = pollsResults;
    }

    /**
     * Equality uses only the internal id, so polls with the same id but different remote ids or
     * contents compare equal. Null or other types never match.
     */
    public boolean equals(Object object) {
        Poll poll = (object instanceof Poll) ? ((Poll) object) : null;
        return poll != null && poll.getId() == getId();
    }

    public int hashCode() {
        return getId();
    }

    public ArrayList<PollResult> getPollResultsCompleted() {
        return pollResultsCompleted;
    }

    public void setPollResultsCompleted(ArrayList<PollResult> pollResultsCompleted) {
        this.pollResultsCompleted = pollResultsCompleted;
    }

    public ArrayList<PollResult> getPollResultsNoCompleted() {
        return pollResultsNoCompleted;
    }

    public void setPollResultsNoCompleted(ArrayList<PollResult> pollResultsNoCompleted) {
        this.pollResultsNoCompleted = pollResultsNoCompleted;
    }

    /**
     * Añade un resultado de encuesta a la lista principal y, de acuerdo al
     * valor de la bandera "completed", a la lista de completados o a la de
     * incompletos
     * 
     * @param pollResult
     *            resultado de encuesta a añadir
     * @return boolean, true if the object had been added
     */
    public boolean addPollResultToLists(PollResult pollResult) {
        // ArrayList.add always returns true, so the second add always runs. The target list is
        // chosen from isCompleted at this moment.
        boolean isAdded = addPollResult(pollResult);
        if (isAdded) {
            isAdded = addPollResultToCompletedOrNoCompletedList(pollResult);
        }
        return isAdded;
    }

    /**
     * Añade un resultado de encuesta a la lista principal
     * 
     * @param pollResult
     *            , valor de resultado de encuesta a añadir
     * @return boolean, true if the object had been added
     */
    private boolean addPollResult(PollResult pollResult) {
        return getPollsResults().add(pollResult);
    }

    /**
     * Añade un resultado de encuesta de acuerdo al valor de la bandera
     * "completed". Si es verdadero lo añade a a la lista de completados si no a
     * los incompletos
     * 
     * @param pollResult
     *            resultado de encuesta a añadir
     * @return boolean, true if the object had been added
     */
    private boolean addPollResultToCompletedOrNoCompletedList(PollResult pollResult) {
        // A later change to the completed flag does not move the result between lists.
        return pollResult.isCompleted() ? getPollResultsCompleted().add(pollResult)
                : getPollResultsNoCompleted().add(pollResult);
    }

    /**
     * Remueve el PollResult de la lista principal de resultados y de completos
     * y no completos.
     * 
     * @param pollResult
     *            resultado de encuesta a remover
     * @return true If the Item've been erased
     */
    public boolean removePollResultFromLists(PollResult pollResult) {
        // Because of the short-circuit, a result missing from the main list leaves the other two
        // lists untouched. PollResult does not override equals, so removal matches the same object
        // reference.
        return removePollResult(pollResult) && removePollResultFromCompletedOrNoCompletedList(pollResult);
    }

    private boolean removePollResultFromCompletedOrNoCompletedList(PollResult pollResult) {
        boolean wasRemoved = false;
        // The completed list is tried first and the pending list only when nothing was removed.
        // This still finds a result whose flag changed after it was added.
        wasRemoved = getPollResultsCompleted().remove(pollResult);
        if (!wasRemoved) {
            wasRemoved = getPollResultsNoCompleted().remove(pollResult);
        }
        return wasRemoved;
    }

    private boolean removePollResult(PollResult pollResult) {
        return getPollsResults().remove(pollResult);
    }
}
