/*
 * Describes one poll question: its type code, required and visible flags, texts, the Answer
 * options it offers, and int ids linking it to parent, child and routing-parent questions. Links
 * to other questions are plain ids, while the owning Poll is held as an object, and Poll in turn
 * maps ids to Question objects. AnswerValidator reads required, type and answers: only required
 * questions are checked, and one answer with a non-empty response is enough to pass.
 */
package com.dravovo.encuestas.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Clase generada para que sea más entendible al momento de pasar como
 * presentación las preguntas.
 */
public class Question implements Comparable<Question>, Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int parentQuestion; // Padre, o cadena anterior, o seccion anterior
    private int childQuestion; // Pregunta que se abre al elegir cierta respuesta
    private int remoteId;
    /**
     * Because Poll holds its questions and results, serializing a Question also writes its Poll
     * and everything reachable from it. Java serialization writes a back-reference to an object it
     * has already written rather than looping.
     */
    private Poll poll;
    /**
     * Matched against QuestionTypeConstants values in AnswerValidator to pick the validation
     * message.
     */
    private int type;
    private String description;
    private String note;
    private Date modified;
    private boolean required;
    private boolean visible;
    /**
     * The full constructor leaves this null. AnswerValidator tolerates that by skipping
     * validation, but addAnswer then throws NullPointerException until setAnswers is called. The
     * no-arg constructor starts with an empty list.
     */
    private ArrayList<Answer> answers;
    private boolean isFirst; // Si es la primera pregunta visible en una sección
    private int constraint; // Campo para manejar las restricciones
    private int parentRouteQuestion; // Padre real de la pregunta para hacer el
                                     // ruteo

    public Question(int id, int parentQuestion, Poll poll, int type, int remoteId, String description, String note, Date modified, boolean required,
            boolean visible) {
        super();
        this.id = id;
        this.parentQuestion = parentQuestion;
        this.poll = poll;
        this.type = type;
        this.remoteId = remoteId;
        this.description = description;
        this.note = note;
        this.modified = modified;
        this.required = required;
        this.visible = visible;
    }

    public Question() {
        setAnswers(new ArrayList<Answer>());
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public int getParentQuestion() {
        return parentQuestion;
    }

    public void setParentQuestion(int parentQuestion) {
        this.parentQuestion = parentQuestion;
    }

    public Poll getPoll() {
        return poll;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public Date getModified() {
        return modified;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public int getChildQuestion() {
        return childQuestion;
    }

    public void setChildQuestion(int childQuestion) {
        this.childQuestion = childQuestion;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    public void addAnswer(Answer answer) {
        this.answers.add(answer);
    }

    /**
     * Returns 0 for every pair, so all questions compare equal. A stable sort such as
     * Collections.sort keeps their current order, and a TreeSet or TreeMap keyed by Question would
     * hold only one of them.
     */
    public int compareTo(Question another) {
        return 0;
    }

    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
    }

    public int getParentRouteQuestion() {
        return parentRouteQuestion;
    }

    public void setParentRouteQuestion(int parentRouteQuestion) {
        this.parentRouteQuestion = parentRouteQuestion;
    }
}
