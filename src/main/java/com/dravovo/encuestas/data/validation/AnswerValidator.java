package com.dravovo.encuestas.data.validation;

import android.content.Context;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.R;
import com.dravovo.encuestas.entities.Answer;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.util.Util;
import com.dravovo.encuestas.util.constants.QuestionTypeConstants;

/**
 * Clase de validación que valida que al menos una respuesta no sea nula.
 */
public class AnswerValidator {

    private Context context = null;

    /**
     * The context is taken once from the application singleton, so an instance must not be created
     * before that singleton exists.
     */
    public AnswerValidator() {
        context = DroidPollsApp.getInstance().getApplicationContext();
    }

    /**
     * Valida las respuestas de acuerdo a su tipo. En el caso de que sea
     * requerido responder al menos una pregunta lanza la validación.
     * 
     * @param question
     *            - Pregunta que será validada
     * @return null - no hay necesidad de validar o un ValidationObj lleno si se
     *         validó.
     */
    public ValidationObj validate(Question question) {
        // Returns null both for a null question and for one that is not required, so callers must
        // read null as nothing to report.
        ValidationObj obj = null;
        if (!Util.isNull(question)) {
            // validation only if question is required
            if (question.isRequired()) {
                obj = validationProcess(question);
            }
        }
        return obj;
    }

    /**
     * Valida la respuesta de acuerdo al tipo de pregunta, genera los mensajes a
     * mostrar.
     * 
     * @param question
     *            - Pregunta que será validada
     * @return ValidationObj - ValidationObj que contiene el resultado de
     *         validación, o null si la pregunta no tiene respuestas.
     */
    private ValidationObj validationProcess(Question question) {
        // A required question whose answer list is null or empty also yields null, not a failed
        // result.
        if (Util.isNull(question.getAnswers()) || question.getAnswers().size() < 1)
            return null;

        ValidationObj validationObj = new ValidationObj();
        boolean hasAnswered = false;

        // A single non-null answer with a non-empty response is enough to mark the question as
        // answered. The loop keeps going after that but cannot clear the flag.
        for (Answer answer : question.getAnswers()) {
            if (!Util.isNull(answer))
                if (!Util.isNull(answer.getResponse()) && answer.getResponse().length() > 0)
                    hasAnswered = true;
        }

        if (hasAnswered) {
            validationObj.setSuccess(hasAnswered);
        } else {
            validationObj.setSuccess(hasAnswered);
            // Only the three known types get a message. Any other type fails with no message set.
            switch (question.getType()) {
            case QuestionTypeConstants.SINGLE_TEXT:
                validationObj.setMessage(context.getResources().getString(R.string.singletext_validation));
                break;
            case QuestionTypeConstants.SINGLE_CHOICE:
                validationObj.setMessage(context.getResources().getString(R.string.singlechoice_validation));
                break;
            case QuestionTypeConstants.MULTIPLE_CHOICE:
                validationObj.setMessage(context.getResources().getString(R.string.multiplechoice_validation));
                break;
            }
        }
        return validationObj;
    }
}
