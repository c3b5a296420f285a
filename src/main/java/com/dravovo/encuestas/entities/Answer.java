/*
 * Holds one answer option of a question, with its text fields, an action flag, integer ids that
 * tie it to other records, and what the respondent entered in response. AnswerValidator treats a
 * required question as answered as soon as any of its Answer objects has a non-null, non-empty
 * response, so response is the field that drives validation.
 */
package com.dravovo.encuestas.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Respuesta de una pregunta, usada al momento de pasar como presentación las
 * preguntas.
 */
public class Answer implements Serializable {
    /**
     * Fixed at 1, so serialized Answers are matched by this value rather than a computed one;
     * changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private int remote_id;
    private String description;
    /**
     * AnswerValidator counts null and the empty string as not answered; any other text counts as
     * answered, even a single space, because only length() > 0 is checked.
     */
    private String response;
    private String note;
    private boolean hasAction;
    private Date modified;
    private int actionQuestionId;
    private int pollResultAnswerId;
    private String answer = null;

    public Answer() {
    }

    /**
     * Response stays null until setResponse is called.
     */
    public Answer(int id, String description, String answer, String note, boolean hasAction, Date modified) {
        super();
        this.id = id;
        this.description = description;
        this.answer = answer;
        this.note = note;
        this.hasAction = hasAction;
        this.modified = modified;
    }

    /**
     * Unlike the other constructor, this one leaves id at 0. In both, remote_id, actionQuestionId
     * and pollResultAnswerId stay 0 until their setters run.
     */
    public Answer(String description, String answer, String note, boolean hasAction, Date modified) {
        super();
        this.description = description;
        this.answer = answer;
        this.note = note;
        this.hasAction = hasAction;
        this.modified = modified;
    }

    public int getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(int remote_id) {
        this.remote_id = remote_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean hasAction() {
        return hasAction;
    }

    public void setHasAction(boolean hasAction) {
        this.hasAction = hasAction;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getPollResultAnswerId() {
        return pollResultAnswerId;
    }

    public void setPollResultAnswerId(int pollResultAnswerId) {
        this.pollResultAnswerId = pollResultAnswerId;
    }

    public int getActionQuestionId() {
        return actionQuestionId;
    }

    public void setActionQuestionId(int actionQuestionId) {
        this.actionQuestionId = actionQuestionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
