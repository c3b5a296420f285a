/*
 * Walks the downloaded sample polls through the apply and question screens, checking validation,
 * navigation and what lands in the local database. The tests cover a poll without questions, a
 * full required route, resuming a saved result on the route its first answer chose, and
 * cancelling, which deletes the result with its answers.
 */
package com.dravovo.encuestas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dravovo.encuestas.AppTestCase;
import com.dravovo.encuestas.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

public class QuestionFlowTest extends AppTestCase {

    /** The description of the question on screen. */
    private static String question(QuestionActivity questions) {
        // The description is the HTML last loaded into the first child of loPregunta, so required
        // questions come back with their red asterisk markup.
        ViewGroup description = questions.findViewById(R.id.loPregunta);
        return shadowOf((WebView) description.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    private static void next(QuestionActivity questions) {
        questions.findViewById(R.id.btnSiguiente).performClick();
        // idle delivers main-thread callbacks, so toasts and the next question are in place before
        // the caller asserts.
        idle();
    }

    /**
     * The poll description is placed inside single quotes in the SQL, so it matches by exact text.
     */
    private static String answersOf(String poll) {
        return "SELECT count(*) FROM poll_result_answers a JOIN poll_results r ON r.id = a.poll_result_id "
                + "JOIN polls p ON p.id = r.poll_id WHERE p.description = '" + poll + "'";
    }

    @Test
    public void applyShowsThePollAndBeginsAResultOnlyWhenItHasQuestions() throws Exception {
        MainActivity main = downloaded();
        tap(main, "Registro de visita");
        main.findViewById(R.id.btnAplicar).performClick();
        ApplyPollActivity apply = next(main, ApplyPollActivity.class);
        assertEquals("Registro de visita", text(apply, R.id.pollNameTextView));
        WebView intro = apply.findViewById(R.id.introductionWebView);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("Sin preguntas por ahora."));
        apply.findViewById(R.id.startPollButton).performClick();
        idle();
        // A poll with no questions shows the encuesta_sin_preguntas toast, opens no screen and
        // creates no result row.
        assertEquals(apply.getString(R.string.encuesta_sin_preguntas), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertEquals(0, local("SELECT count(*) FROM poll_results"));
        apply.findViewById(R.id.cancelPollButton).performClick();
        // Cancel does not finish at once; waitFor keeps delivering callbacks until the screen
        // finishes, up to ten seconds.
        assertFalse(apply.isFinishing());
        waitFor(apply::isFinishing);
        assertTrue(apply.isFinishing());

        main.onBackPressed();
        QuestionActivity questions = startPoll(main, "Censo de hogares");
        assertEquals("1/4 (REQUERIDA)", text(questions, R.id.questionProgress));
        // Starting a poll that has questions creates one uncompleted result, and the progress
        // shows question 1 of 4 with the required tag.
        assertEquals(1, local("SELECT count(*) FROM poll_results WHERE completed = 0"));
    }

    @Test
    public void answersAreValidatedSavedShownAgainAndTheLastQuestionCompletes() throws Exception {
        MainActivity main = downloaded();
        QuestionActivity questions = startPoll(main, "Censo de hogares");
        // Pressing Siguiente with nothing chosen shows the single-choice toast and keeps the first
        // question on screen.
        next(questions);
        assertEquals(questions.getString(R.string.singlechoice_validation), ShadowToast.getTextOfLatestToast());
        assertEquals("¿La vivienda es propia? <span style='color:red'>*</span>", question(questions));
        // Answer widgets are found by the numeric ids the question screen gives them; id 11 is the
        // option held here as no, drawn with radio_requested since the question is required.
        RadioButton no = questions.findViewById(11);
        assertEquals(R.drawable.radio_requested, shadowOf(no.getButtonDrawable()).getCreatedFromResId());
        no.setChecked(true);
        next(questions);

        EditText rent = questions.findViewById(10);
        assertEquals(InputType.TYPE_CLASS_NUMBER, rent.getInputType());
        next(questions);
        assertEquals(questions.getString(R.string.singletext_validation), ShadowToast.getTextOfLatestToast());
        // An empty required text answer gets the border drawable as well as the single-text toast.
        assertEquals(R.drawable.border, ((ShadowDrawable) shadowOf(rent.getBackground())).getCreatedFromResId());
        rent.setText("350");
        next(questions);

        ((CheckBox) questions.findViewById(10)).setChecked(true);
        ((CheckBox) questions.findViewById(12)).setChecked(true);
        next(questions);
        // On the last question of this route the Siguiente button reads Completar.
        assertEquals("Completar", text(questions, R.id.btnSiguiente));
        // Going back must restore the saved checkboxes: 10 and 12 checked, 11 not.
        questions.findViewById(R.id.btnAnterior).performClick();
        assertTrue(((CheckBox) questions.findViewById(10)).isChecked());
        assertFalse(((CheckBox) questions.findViewById(11)).isChecked());
        assertTrue(((CheckBox) questions.findViewById(12)).isChecked());
        next(questions);
        ((EditText) questions.findViewById(10)).setText("Casa de dos pisos");
        next(questions);
        assertTrue(questions.isFinishing());

        assertEquals(1, local("SELECT count(*) FROM poll_results WHERE completed = 1 AND applied IS NOT NULL"));
        // Five answers in all: one radio, the rent, two checkboxes and the closing text, so each
        // checked box is saved as its own answer.
        assertEquals(5, local(answersOf("Censo de hogares")));
        assertEquals(1, local("SELECT count(*) FROM poll_result_answers WHERE answer = '350'"));
        assertEquals(1, local("SELECT count(*) FROM poll_result_answers WHERE answer = '2'"));
        main.findViewById(R.id.btnAplicadas).performClick();
        assertTrue(rowText(main.<android.widget.ListView>findViewById(R.id.gridEncuestas).getAdapter()
                .getView(0, null, null)).contains("Aplicada"));
    }

    @Test
    public void aSavedPollResumesOnTheRouteItsAnswersTook() throws Exception {
        MainActivity main = downloaded();
        QuestionActivity questions = startPoll(main, "Censo de hogares");
        ((RadioButton) questions.findViewById(10)).setChecked(true);
        next(questions);
        // Picking option 10 instead of 11 takes a shorter route, so the total drops from 4 to 3
        // questions.
        assertEquals("2/3", text(questions, R.id.questionProgress));
        assertEquals("¿Con qué servicios cuenta?", question(questions));
        // Menu.FIRST keeps the result as pending and closes the question screen.
        shadowOf(questions).clickMenuItem(Menu.FIRST);
        assertTrue(questions.isFinishing());

        main.findViewById(R.id.btnPendientes).performClick();
        tap(main, "Pendiente");
        QuestionActivity resumed = next(main, QuestionActivity.class);
        // The resumed screen opens on question 2 with the same 2/3 progress, so the route is
        // rebuilt from the saved answer.
        assertEquals("Pregunta # 2", text(resumed, R.id.lblPreguntaId));
        assertEquals("¿Con qué servicios cuenta?", question(resumed));
        assertEquals("2/3", text(resumed, R.id.questionProgress));
        resumed.findViewById(R.id.btnAnterior).performClick();
        // Anterior returns to the first question with option 10 still checked from the stored
        // answer.
        assertEquals("¿La vivienda es propia?", question(resumed));
        assertTrue(((RadioButton) resumed.findViewById(10)).isChecked());
    }

    @Test
    public void cancelDeletesTheResultAndItsAnswers() throws Exception {
        MainActivity main = downloaded();
        QuestionActivity questions = startPoll(main, "Censo de hogares");
        ((RadioButton) questions.findViewById(11)).setChecked(true);
        next(questions);
        ((EditText) questions.findViewById(10)).setText("100");
        next(questions);
        assertEquals(2, local(answersOf("Censo de hogares")));
        // Menu.FIRST + 1 cancels; the screen finishes only after the deletion ends and the
        // Encuesta cancelada toast shows.
        shadowOf(questions).clickMenuItem(Menu.FIRST + 1);
        assertFalse(questions.isFinishing());
        waitFor(() -> "Encuesta cancelada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Encuesta cancelada", ShadowToast.getTextOfLatestToast());
        assertTrue(questions.isFinishing());
        assertEquals(0, local("SELECT count(*) FROM poll_results"));
        assertEquals(0, local("SELECT count(*) FROM poll_result_answers"));
    }
}
