package com.dravovo.encuestas.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovo.encuestas.R;
import com.dravovo.encuestas.data.validation.AnswerValidator;
import com.dravovo.encuestas.data.validation.ValidationObj;
import com.dravovo.encuestas.entities.Answer;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.entities.Question;
import com.dravovo.encuestas.logic.handlers.PollResultHandler;
import com.dravovo.encuestas.logic.handlers.PollsHandler;
import com.dravovo.encuestas.logic.handlers.QuestionsHandler;
import com.dravovo.encuestas.util.Util;
import com.dravovo.encuestas.util.constants.QuestionConstraintConstants;
import com.dravovo.encuestas.util.constants.QuestionTypeConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Clase controladora de la parte grafica donde van a ser presentadas y respondidas las preguntas,
 * osea es el backing bean
 * 
 */
public class QuestionActivity extends Activity {

	private static final int MENU_OPTION_SAVE = Menu.FIRST;
	private static final int MENU_OPTION_CANCEL = Menu.FIRST + 1;
	private Handler handler = new Handler();
	private AnswerValidator validator = new AnswerValidator();
	private PollsHandler pollsHandler = PollsHandler.getInstance();
	private PollResultHandler pollResultHandler = PollResultHandler
			.getInstance();

	private LinearLayout luRespuestasLayout;
	private WebView questionDescriptionWebView;
	private TextView questionNameTextView;
	private RadioGroup radioGroupIfNecessary;
	private RadioButton[] radioButtonIfNecessary;
	private CheckBox[] checkBoxesIfNecessary;
	private EditText editTextForAnswer;
	private TextView questionIdProgress;
	private Button nextButton;
	private ProgressBar progressBar;
	private RelativeLayout loPregunta;

	private PollResult actualPollResult;
	private Poll actualPoll;
	private Question actualQuestion;
	private Map<Integer, Question> questions;
	private ArrayList<Answer> actualAnswersForQuestion;
	private int questionId = 1;
	private int answerElementId = 10;
	private int progressBarPercent;
	private int parentRouteQuestion = 0;
	private HashSet<String> idsQuestionsAnswered;

	/**
	 * El flujo del metodo comienza cargando los objetos graficos, luego hay un
	 * analisis de la nueva encuesta, si se encuentra que tiene informacion esto
	 * implica que la encuesta estaba pausada, por lo cual debe continuar con
	 * los datos que se hallan guardado.
	 * <p>
	 * Si no se detecta nada guardado especifico relacionado con PollResult, quiere
	 * decir que es una nueva encuesta
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.encuesta);

		luRespuestasLayout = (LinearLayout) findViewById(R.id.luRespuestas);
		questionDescriptionWebView = (WebView) findViewById(R.id.wvPregunta);
		questionNameTextView = (TextView) findViewById(R.id.lblPreguntaId);
		questionIdProgress = (TextView) findViewById(R.id.questionProgress);
		nextButton = (Button) findViewById(R.id.btnSiguiente);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loPregunta = (RelativeLayout) findViewById(R.id.loPregunta);

		questionDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);

		idsQuestionsAnswered = new HashSet<String>();

		Util.setFinish(false);

		// Loading runs in a Runnable posted to the main-thread Handler, so it starts after
		// onCreate returns. Any exception shows a toast and closes the activity.
		handler.post(new Runnable() {
			public void run() {
				try {
					actualPollResult = pollResultHandler
							.getActualPollResult();

					// A last visited question above zero means a paused poll is being resumed.
					// Zero means a new poll that starts at the first question.
					if (actualPollResult.getLastQuestionVisited() > 0) {
						actualPoll = pollsHandler
								.loadQuestionWithAnswersAndResponsesFor(
										actualPollResult, pollsHandler
												.getActualPoll());
						questions = actualPoll.getQuestions();

						actualQuestion = questions.get(actualPollResult
								.getLastQuestionVisited());
						// The saved counter restores the question number, and through it the
						// starting progress, e.g. counter 3 at 16% each gives 48.
						questionId = actualPollResult
								.getQuestionCounter();

						// Refills the answered set so later pruning also keeps questions answered
						// before the pause.
						pollsHandler
								.loadListWithQuestionsIdsAnswered(
										actualPollResult, idsQuestionsAnswered);
					} else {
						actualPoll = pollsHandler
								.loadQuestionsWithAnswersForActualPoll();
						questions = actualPoll.getQuestions();
						actualQuestion = QuestionsHandler
								.getFirstQuestion(questions);
					}

					actualAnswersForQuestion = actualQuestion.getAnswers();
					// Integer division over the questions that count toward progress, e.g. 7
					// questions with 1 answer action gives 100 / 6 = 16, so the bar ends at 96. A
					// zero divisor throws ArithmeticException, which the catch turns into an error
					// toast and finish().
					progressBarPercent = 100 / (questions.size() - pollsHandler
							.getAnswersWithActionCount());
					setProgressQuestionAndDescription((questionId * progressBarPercent));
					addComponentTypeAnswerForQuestion();
					checkAnswerForActualQuestion();

				} catch (Exception e) {
					showErrorMessage("Se Ha Producido Un Error: " + e.getMessage());
					finish();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, QuestionActivity.MENU_OPTION_SAVE, Menu.FIRST, "Guardar");
		menu.add(Menu.NONE, QuestionActivity.MENU_OPTION_CANCEL, Menu.FIRST + 1, "Cancelar");
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_OPTION_SAVE:
			getAnswersAndProccessQuestions();
			// The validation result is not checked here. The current question is added to the
			// answered set either way before pruning.
			idsQuestionsAnswered.add(String.valueOf(actualQuestion.getId()));
			pollsHandler.removeUnnecessaryQuestions(actualPollResult,
					idsQuestionsAnswered.toArray(new String[] {}));

			Util.changeFinish();
			finish();
			break;
		case MENU_OPTION_CANCEL:
			// Cancellation runs on a background thread; cancelPoll finishes this screen once it
			// has ended and its dialog is dismissed.
			cancelPoll();

			Util.changeFinish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Metodo invocado al pulsar el boton regresar. Se usa removeAllViews()
	 * para quitar los componentes de la pregunta anterior antes de pintar la nueva.
	 * <p>
	 * Este metodo maneja las preguntas dependientes en medio del flujo, pero no
	 * las iniciales
	 * 
	 * @param button
	 */
	public void onBtnAnteriorClick(View button) {
		// The current question leaves the answered set before its answers are reread, so pruning
		// no longer counts it.
		idsQuestionsAnswered.remove(String.valueOf(actualQuestion.getId()));

		getAnswersAndProccessQuestions();

		// A parent of 0 marks the first question, so going back leaves the activity.
		if (actualQuestion.getParentQuestion() == 0) {
			finish();
		} else {
			luRespuestasLayout.removeAllViews();
			// The counter is decremented before the parent lookup, which receives the new value.
			questionId -= 1;
			actualQuestion = QuestionsHandler.getParentQuestion(actualQuestion,
					questions, questionId);
			setOtherAttributeForQuestion();
			addComponentTypeAnswerForQuestion();
			checkAnswerForActualQuestion();
			// A negative step undoes one question of progress.
			setProgressQuestionAndDescription((-1 * progressBarPercent));
			// change button text
			if (actualQuestion.getChildQuestion() != 0) {
				nextButton.setText(R.string.encuesta_btnSiguiente);
			}
		}

	}

	/**
	 * Metodo invocado al pulsar el boton siguiente. Se usa removeAllViews()
	 * para quitar los componentes de la pregunta anterior y setText para cambiar
	 * el texto del boton en la ultima pregunta.
	 * <p>
	 * Este metodo maneja las preguntas dependientes en medio del flujo, pero no
	 * las iniciales
	 * 
	 * @param button
	 */
	public void onBtnSiguienteClick(View button) {
		ValidationObj questionValidated = getAnswersAndProccessQuestions();

		// A null validation result is treated as success, as in getAnswersAndProccessQuestions.
		if ((questionValidated != null) && (!questionValidated.isSuccess())) {
			setBorderToComponet();
			showErrorMessage(questionValidated.getMessage().toString());
		} else {
			idsQuestionsAnswered.add(String.valueOf(actualQuestion.getId()));

			// A child of 0 marks the last question: prune unvisited questions, fill the last step
			// and complete the poll.
			if (actualQuestion.getChildQuestion() == 0) {
				pollsHandler.removeUnnecessaryQuestions(actualPollResult,
						idsQuestionsAnswered.toArray(new String[] {}));
				setProgressQuestionAndDescription(progressBarPercent);

				pollsHandler.completePoll(actualPollResult);
				
				Util.changeFinish();
				finish();
			} else {
				luRespuestasLayout.removeAllViews();
				// The current id must be captured before actualQuestion is replaced, so the child
				// records the route it came from.
				parentRouteQuestion = actualQuestion.getId();
				actualQuestion = QuestionsHandler
						.getChildQuestionDependingOnAnswerAction(actualQuestion,
								questions, questionId);
				actualQuestion.setParentRouteQuestion(parentRouteQuestion);
				setOtherAttributeForQuestion();
				if (actualQuestion.getChildQuestion() == 0) {
					nextButton.setText(R.string.encuesta_btnCompletar);
				}
				// Incremented after the child lookup, which receives the old value, and before the
				// label and progress are refreshed, so they show the new number.
				questionId += 1;
				addComponentTypeAnswerForQuestion();
				checkAnswerForActualQuestion();

				setProgressQuestionAndDescription(progressBarPercent);
			}

		}
	}

	/**
	 * Metodo que se encarga de procesar y validar las respuestas dadas
	 * 
	 * @return resultado de la validacion de la pregunta actual
	 */
	private ValidationObj getAnswersAndProccessQuestions() {
		RadioGroup radioGroup;
		EditText editText;
		String questionResponseId;
		RadioButton radioSelected;
		ValidationObj objValidated;

		// Tipo 1: respuesta de texto
		if (QuestionTypeConstants.SINGLE_TEXT == actualQuestion.getType()) {
			editText = (EditText) findViewById(answerElementId);
			actualAnswersForQuestion.get(0).setResponse(
					editText.getText().toString());

			// hideSoftKeyBoard needs a focused view in the window, which the focus check provides
			// here.
			if (editText.hasFocus()) {
				hideSoftKeyBoard();
			}

		// Tipo 2: respuesta de grupo (RadioButton)
		} else if (QuestionTypeConstants.SINGLE_CHOICE == actualQuestion.getType()) {
			radioGroup = (RadioGroup) findViewById(answerElementId - 1);
			int answerSelectedId = radioGroup.getCheckedRadioButtonId();

			// getCheckedRadioButtonId returns -1 when nothing is checked, and then no response is
			// written.
			if (answerSelectedId >= 0) {
				radioSelected = (RadioButton) findViewById(answerSelectedId);
				questionResponseId = ""
						+ QuestionsHandler.getAnswerForAnswerString(
								radioSelected.getText().toString(),
								actualAnswersForQuestion);

				// Subtracting the base id gives the answer index, e.g. checked id 12 is answer 2.
				actualAnswersForQuestion.get(
						answerSelectedId - answerElementId).setResponse(
						questionResponseId);

				int pollResultAnswerId = QuestionsHandler
						.getPollResultAnswerId(actualAnswersForQuestion);
				// The existing result id is copied only when one exists (>= 0) and it differs from
				// the selected index.
				if ((pollResultAnswerId >= 0)
						&& (pollResultAnswerId != (answerSelectedId - answerElementId))) {
					actualAnswersForQuestion.get(
							answerSelectedId - answerElementId)
							.setPollResultAnswerId(pollResultAnswerId);
				}
			}

		} else {
			// Only checked boxes get a response. Unchecked boxes keep whatever response they
			// already had.
			for (int i = 0; i < checkBoxesIfNecessary.length; i++) {
				if (checkBoxesIfNecessary[i].isChecked()) {
					actualAnswersForQuestion.get(i).setResponse(
							checkBoxesIfNecessary[i].getText().toString());
				}
			}
		}

		objValidated = validator.validate(actualQuestion);

		// A null validation result counts as success. Only then are the counter and the response
		// stored.
		if ((objValidated == null) || (objValidated.isSuccess())) {
			// Saving the counter lets a resumed poll restore questionId.
			actualPollResult.setQuestionCounter(questionId);
			pollsHandler.processPollQuestionResponse(actualPoll,
					actualPollResult, actualQuestion);
		}

		return objValidated;

	}

	/**
	 * Metodo que modifica el porcentaje del progressbar y carga los datos de
	 * cada pregunta a la interfaz grafica
	 */
	private void setProgressQuestionAndDescription(int progressBarPercent) {
		questionNameTextView.setText("Pregunta # " + questionId);

		// Se crea un WebView nuevo para la descripcion de cada pregunta
		loPregunta.removeAllViews();
		// The field is reassigned, so setBorderToComponet redraws the description shown now rather
		// than an earlier one.
		questionDescriptionWebView = new WebView(this);
		questionDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
		questionDescriptionWebView.loadDataWithBaseURL(null, actualQuestion
				.getDescription(), "text/html", "utf-8", null);
		loPregunta.addView(questionDescriptionWebView);

		// Progress is cumulative: the argument is added to the current value, so callers pass a
		// step, or a negative step when going back.
		progressBar.setProgress(progressBar.getProgress() + progressBarPercent);
		// Shows, e.g., "3/6 (REQUERIDA)", using the same divisor as the progress step.
		questionIdProgress.setText(new StringBuilder("")
				.append(questionId)
				.append("/")
				.append(
						questions.size()
								- pollsHandler.getAnswersWithActionCount())
				.append((actualQuestion.isRequired() ? " (REQUERIDA)" : ""))
				.toString());
	}

	/**
	 * Metodo que devuelve un EditText adecuado a la restriccion de la
	 * pregunta, este puede ser un componente grafico de texto o numerico
	 * 
	 */
	private EditText getEditTextForSingle(int constraint) {
		editTextForAnswer = new EditText(this);
		editTextForAnswer.setId(answerElementId);
		editTextForAnswer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the numeric constraint switches to numeric input. Any other value keeps the default
		// text input.
		switch (constraint) {
		case QuestionConstraintConstants.NUMERIC:
			editTextForAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}

		return editTextForAnswer;
	}

	/**
	 * Metodo que construye y personaliza los componente RadioButton, con una
	 * serie de atributos para generar una presentacion mas agradable al usuario
	 * 
	 */
	private void getNewRadioButtons() {
		radioGroupIfNecessary = new RadioGroup(this);
		radioGroupIfNecessary.setId(answerElementId - 1);

		radioButtonIfNecessary = new RadioButton[actualAnswersForQuestion
				.size()];

		for (int i = 0; i < actualAnswersForQuestion.size(); i++) {
			radioButtonIfNecessary[i] = new RadioButton(this);
			radioButtonIfNecessary[i].setId(answerElementId + i);
			radioButtonIfNecessary[i].setText(actualAnswersForQuestion.get(i)
					.getDescription());
			radioButtonIfNecessary[i].setTextColor(Color.BLACK);
			radioButtonIfNecessary[i]
					.setButtonDrawable(R.drawable.radio_button_selector);

			radioGroupIfNecessary.addView(radioButtonIfNecessary[i]);
		}

		luRespuestasLayout.addView(radioGroupIfNecessary);

	}

	/**
	 * Metodo que personaliza los componentes CheckBox con ciertos atributos
	 * como el color
	 */
	private void getNewCheckBoxes() {
		LinearLayout lLayoutForCheckbox = new LinearLayout(this);
		lLayoutForCheckbox.setOrientation(LinearLayout.VERTICAL);

		checkBoxesIfNecessary = new CheckBox[actualAnswersForQuestion.size()];

		for (int i = 0; i < actualAnswersForQuestion.size(); i++) {
			checkBoxesIfNecessary[i] = new CheckBox(this);
			checkBoxesIfNecessary[i].setId(answerElementId + i);
			checkBoxesIfNecessary[i].setText(actualAnswersForQuestion.get(i)
					.getDescription());
			checkBoxesIfNecessary[i].setTextColor(Color.BLACK);

			lLayoutForCheckbox.addView(checkBoxesIfNecessary[i]);
		}

		luRespuestasLayout.addView(lLayoutForCheckbox);

	}

	/**
	 * Metodo invocado en el flujo del programa al cargar o navegar por cada
	 * pregunta. Este metodo se encarga de pintar las preguntas de forma grafica
	 * segun el tipo de respuesta a obtener, la opciones preguntas pueden ser de
	 * tipo Checkbox, RadioButton,EditTex
	 * 
	 */
	private void addComponentTypeAnswerForQuestion() {
		// Reset before building the widgets so view ids map to answer indices. The EditText gets
		// 10, the RadioGroup 9, and radio buttons and checkboxes get 10 + i.
		answerElementId = 10;
		if (actualQuestion.getType() == QuestionTypeConstants.SINGLE_TEXT) {
			luRespuestasLayout.addView(getEditTextForSingle(actualQuestion
					.getConstraint()));

		} else if (QuestionTypeConstants.SINGLE_CHOICE == actualQuestion.getType()) {
			this.getNewRadioButtons();
		} else {
			this.getNewCheckBoxes();
		}
	}

	/**
	 * Metodo usado para verificar si el existe un encuesta para continuarlo y
	 * poder presentar en la interfaz las respuestas seleccionadas.
	 * 
	 */
	private void checkAnswerForActualQuestion() {
		if (actualPollResult.getLastQuestionVisited() > 0) {
			if (QuestionTypeConstants.SINGLE_TEXT == actualQuestion.getType()) {
				if (actualAnswersForQuestion.get(0).getResponse() != null) {
					EditText editTextForAnswer = (EditText) findViewById(answerElementId);
					editTextForAnswer.setText(actualAnswersForQuestion.get(0)
							.getResponse());
				}
				
			}
			// RadioButton para las preguntas grupo
			else if (QuestionTypeConstants.SINGLE_CHOICE == actualQuestion.getType()) {
				ArrayList<Integer> answersSelectedId = QuestionsHandler
						.getAnswerIdForGroupAnswer(actualAnswersForQuestion);
				if (!answersSelectedId.isEmpty()) {
					// Only the first selected answer is restored, since a group allows one choice.
					int selectedId = answersSelectedId.get(0);
					// The stored response is cleared after restoring the check. Reading the group
					// on next or back writes it again from the checked button.
					actualAnswersForQuestion.get(selectedId).setResponse(null);
					RadioButton radioButton = (RadioButton) findViewById(answerElementId
							+ selectedId);
					radioButton.setChecked(true);
				}
			}
			else{
				// Marcar checkbox seleccionadas
				ArrayList<Integer> answersSelectedId = QuestionsHandler
						.getAnswerIdForGroupAnswer(actualAnswersForQuestion);

				if (!answersSelectedId.isEmpty()) {
					for (int i = 0; i < answersSelectedId.size(); i++) {
						int selectedId = answersSelectedId.get(i);

						// Relies on the returned values being list indices, the same offsets used
						// for the checkbox ids.
						checkBoxesIfNecessary[selectedId].setChecked(true);
						actualAnswersForQuestion.get(selectedId).setResponse(
								null);
					}
				}
				
			}
		}
	}

	/**
	 * Metodo que se encarga de cargar la lista de respuestas de la pregunta
	 * actual.
	 */
	private void setOtherAttributeForQuestion() {
		actualAnswersForQuestion = actualQuestion.getAnswers();
	}

	/**
	 * Metodo que se encarga de visualizar mensajes en el aplicativo.
	 * 
	 * @param message
	 */
	private void showErrorMessage(final String message) {
		// Posting to the main-thread handler lets this be called from any thread.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(QuestionActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Metodo para cancelar una encuesta y preparar las condiciones para una
	 * nueva.
	 * 
	 */
	private void cancelPoll() {
		final ProgressDialog dialog = ProgressDialog.show(this,
				"Cancelando...", "Por favor espere.");
		// The cancel call runs off the UI thread. Dismissal and toasts are posted back to the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				final boolean isSuccessful = pollResultHandler
						.cancelPollResult(actualPoll, pollResultHandler
								.getActualPollResult());
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (isSuccessful) {
							Toast.makeText(QuestionActivity.this,
									"Encuesta cancelada", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(QuestionActivity.this,
									"No se pudo Cancelar la Encuesta",
									Toast.LENGTH_LONG).show();
						}
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Metodo usado para ocultar el teclado virtual.
	 * 
	 */
	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Metodo usado para generar un efecto grafico como borde rojo
	 * para indicar los componentes de una pregunta de tipo obligatorio.
	 * 
	 */
	private void setBorderToComponet() {
		if (actualQuestion.getType() == QuestionTypeConstants.SINGLE_TEXT) {
			editTextForAnswer.setBackgroundResource(R.drawable.border);
			// The red border is replaced by the normal background as soon as the text starts
			// changing.
			editTextForAnswer.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					editTextForAnswer
							.setBackgroundResource(android.R.drawable.editbox_background_normal);
				}

				public void afterTextChanged(Editable s) {
				}
			});
		} else if (QuestionTypeConstants.SINGLE_CHOICE == actualQuestion.getType()) {
			questionDescriptionWebView.loadDataWithBaseURL(null, actualQuestion
					.getDescription()
					+ " <span style='color:red'>*</span>", "text/html", "utf-8",
					null);
			for (int i = 0; i < radioButtonIfNecessary.length; i++) {
				radioButtonIfNecessary[i]
						.setButtonDrawable(R.drawable.radio_requested);
			}

			// Any new choice restores the normal drawable on every button in the group.
			radioGroupIfNecessary
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							for (RadioButton button : radioButtonIfNecessary) {
								button
										.setButtonDrawable(R.drawable.radio_button_selector);
							}
						}
					});
		} else {

			// Pintar el asterisco en rojo
			questionDescriptionWebView.loadDataWithBaseURL(null, actualQuestion
					.getDescription()
					+ " <span style='color:red'>*</span>", "text/html", "utf-8",
					null);

		}
	}
}
