/*
 * Shows the introduction and name of the poll that PollsHandler holds as current, and lets the
 * user start or cancel it. Starting loads the poll's questions, begins one poll result per screen
 * instance and opens QuestionActivity. If there are no questions, a toast is shown instead. When
 * the user returns here and Util reports that a finish was requested, this screen closes as well.
 * Toasts and the cancel path run on the UI thread through the shared Handler.
 */
package com.dravovo.encuestas.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovo.encuestas.R;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollResult;
import com.dravovo.encuestas.logic.handlers.PollResultHandler;
import com.dravovo.encuestas.logic.handlers.PollsHandler;
import com.dravovo.encuestas.util.Util;

public class ApplyPollActivity extends Activity {
	Handler handler = new Handler();
	Poll actualPoll;
	PollsHandler pollhandler = PollsHandler.getInstance();
	PollResult actualPollResult;
	PollResultHandler pollResultHandler = PollResultHandler.getInstance();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_poll);
		actualPoll = pollhandler.getActualPoll();
		
		//Introduction of the poll
		WebView introductionWebView = (WebView) findViewById(R.id.introductionWebView);
		// The layout background shows through the introduction.
		introductionWebView.setBackgroundColor(Color.TRANSPARENT);
		// The style prefix makes all introduction text justified and white, so it is readable on
		// the transparent background.
		introductionWebView.loadDataWithBaseURL(null, "<style>*{text-align:justify; color:white} </style>" + actualPoll.getIntroduction(), "text/html", "utf-8", null);
		//Poll name
		TextView pollNameTextView = (TextView) findViewById(R.id.pollNameTextView);
		pollNameTextView.setText(actualPoll.getDescription());
		
	}
	
	public void onStartClick(View button) {
		// The field is replaced with the returned poll, so the question check below sees the
		// loaded questions.
		actualPoll = pollhandler.loadQuestionsByPoll(actualPoll);
		if (actualPoll.getQuestions()==null || actualPoll.getQuestions().isEmpty()) {
			showMessage(getString(R.string.encuesta_sin_preguntas));
		} else {
		
				// This keeps repeated Start clicks from beginning a second result while this
				// screen instance lives.
				if (this.actualPollResult == null) {
					this.actualPollResult = pollhandler.beginPollResult(actualPoll);
				}
			
		    Intent intent = new Intent();
			intent.setClass(this, QuestionActivity.class);
			startActivity(intent);
		}
		
	}
	
	@Override 
	protected void onRestart() { 
	    // This is checked on every return to this screen, for example after QuestionActivity ends;
	    // when the flag is set, this screen closes too.
	    if(Util.isFinishActivity())
		{
	    	Util.changeFinish();
			finish(); 
		}
	    super.onRestart(); 
	}
	
	public void onCancelClick(View button) {
		final ProgressDialog dialog = ProgressDialog.show(this, "Cancelando...", "Por favor espere." ); 
		// The thread only posts back to the UI handler; this screen finishes there, once the
		// dialog is dismissed and the toast shown.
		Thread thread = new Thread(new Runnable() {
	    	public void run() {
	    		handler.post(new Runnable() {
	    	        public void run() {
	    	        	dialog.dismiss();
	    	        	Toast.makeText(ApplyPollActivity.this, "Encuesta cancelada",Toast.LENGTH_SHORT).show();
	    	        	finish();
	    	        }
	    	    });
	    		
			}
	    });
	    thread.start();
	}
	
	private void showMessage(final String message){
		handler.post(new Runnable() {
	        public void run() {
	            Toast.makeText(ApplyPollActivity.this, message, Toast.LENGTH_LONG).show();
	        }

	    });
	}

}
