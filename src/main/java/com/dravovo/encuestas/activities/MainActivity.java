/*
 * The main screen of a polls app: a ListView fed by a PollAdapter shows either the home list of
 * polls or the results of one poll, split into all, applied and pending tabs. Typing in the search
 * box filters whichever list is showing, and the tab buttons, back key and logo move between views
 * through changeActualView. Download and upload buttons start background tasks, but only after
 * checking the shared static flags in Util (downloading, uploading, manualWifiOff) so that at most
 * one transfer runs at a time. A connectivity receiver cancels the Util task references when wifi
 * goes off. The adapter is created in a Runnable posted from onCreate, so it stays null until that
 * message runs, and code reached early must allow for that.
 */
package com.dravovo.encuestas.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovo.encuestas.R;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.ui.adapters.PollAdapter;
import com.dravovo.encuestas.ui.threads.PollGetterStoredProcedureAsyncTask;
import com.dravovo.encuestas.ui.threads.PollSenderStoredProcedureAsyncTask;
import com.dravovo.encuestas.util.Util;

public class MainActivity extends Activity {

	// Menu
	private final static int MENU_SINCRONIZAR = Menu.FIRST;
	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on these same values, so they
	 * must stay distinct.
	 */
	private final static int MENU_SALIR = Menu.FIRST + 1;

	// Views
	private Button btnPendientes = null;
	private Button btnAplicadas = null;
	private Button btnTodas = null;
	private Button btnCancelar = null;
	private ImageButton btnDescargar = null;
	private Button btnSubir = null;
	private ListView gridEncuestas = null;
	private AutoCompleteTextView txtBuscar = null;

	// Adapter
	private PollAdapter pollAdapter = null;
	/**
	 * Both containers are hidden on the home list and shown on every tab view, by
	 * hideContentListHome and showContentListHome.
	 */
	private LinearLayout contentAplicar = null;
	private RelativeLayout lyContent = null;
	private ProgressBar pbEncuesta = null;
	private TextView lblRestableciendo = null;
	private ProgressBar pbRestableciendo = null;
	/**
	 * Created and registered in setConnectionListener, called at the end of onCreate; onDestroy
	 * unregisters this same instance.
	 */
	private BroadcastReceiver connectionReceiver = null;

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call made from onCreate, so the receiver does not
		// outlive the activity.
		this.unregisterReceiver(this.connectionReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// On the first resume after onCreate the posted Runnable may not have run yet, so the
		// adapter can still be null and the refresh is skipped.
		if (this.pollAdapter != null) {
			// The search is cleared first so that the refreshed list is not narrowed by a pattern
			// left from before the activity was paused.
			this.clearSearch();
			this.pollAdapter
					.setActualUserView(this.pollAdapter.getActualUserView());
			this.pollAdapter.update();
		}
	}

	public ProgressBar getPbEncuesta() {

		return this.pbEncuesta;
	}

	public TextView getLblRestableciendo() {
		return this.lblRestableciendo;
	}

	/**
	 * Shows or hides the progress bar and its label together; the connection receiver calls this
	 * with true when wifi is enabled while Util.manualWifiOff is set.
	 */
	public void setRestableciendo(final boolean activo) {

		Log.d("restableciendo", "value " + activo);
		if (activo) {
			this.pbRestableciendo.setVisibility(View.VISIBLE);
			this.lblRestableciendo.setVisibility(View.VISIBLE);
		} else {
			this.pbRestableciendo.setVisibility(View.GONE);
			this.lblRestableciendo.setVisibility(View.GONE);
		}
	}
	public ProgressBar getPbRestableciendo() {

		return this.pbRestableciendo;
	}

	@Override
	public void onBackPressed() {

		// On the home list, back asks whether to leave the app; on any tab it returns to the home
		// list instead of finishing the activity.
		if (this.pollAdapter.getActualUserView() == PollFilter.LIST_HOME) {
			this.exit();
		} else {
			this.changeActualView(PollFilter.LIST_HOME);
		}
	}

	private void exit() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "¿Confirma que desea salir?";
		// The plain question is replaced by a warning naming the app whenever either transfer flag
		// in Util is set.
		if (Util.downloading || Util.uploading) {
			message = new StringBuilder()
					.append(this.getResources().getString(R.string.app_name))
					.append(" está trasmitiendo datos en este momento, ¿Confirma que desea salir?")
					.toString();
		}
		// With setCancelable(false) the back key cannot dismiss the dialog, so only the Si or No
		// button closes it.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int id) {

						Util.exit();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int id) {

						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// The order arguments Menu.FIRST and Menu.FIRST + 1 put Sincronizar above Salir.
		menu.add(Menu.NONE, MainActivity.MENU_SINCRONIZAR, Menu.FIRST,
				"Sincronizar");
		menu.add(Menu.NONE, MainActivity.MENU_SALIR, Menu.FIRST + 1, "Salir");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case MENU_SINCRONIZAR:
				// Sync reuses the download button handler; passing null works because
				// onDescargarClick never reads its argument.
				this.onDescargarClick(null);
				break;
			case MENU_SALIR:
				this.exit();
				break;
		}
		// True is returned for every item, including ids that match neither case.
		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Title is the app name, a space, then the version string; hideContentListHome rebuilds
		// the same title when returning home.
		this.setTitle(new StringBuilder().append(this.getResources().getString(R.string.app_name)).append(" ")
				.append(this.getResources().getString(R.string.app_version)).toString());
		// Set before the views exist so that other classes can reach this activity through Util.
		Util.mainActivity = this;
		this.setContentView(R.layout.main);
		this.initComponents();
		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The adapter is built in a message posted to the main thread, so it is created only after
		// onCreate has returned; the scroll listener checks for null because of this.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			public void run() {

				MainActivity.this.pollAdapter = PollAdapter
						.getInstance(MainActivity.this);
				MainActivity.this.gridEncuestas
						.setAdapter(MainActivity.this.pollAdapter);
				MainActivity.this.pollAdapter
						.setActualUserView(PollFilter.LIST_HOME);
			}
		});
		this.gridEncuestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {

						// On the home list a click selects a poll, makes it current, opens the ALL
						// tab and shows the poll description as the title.
						if (MainActivity.this.pollAdapter.getActualUserView() == PollFilter.LIST_HOME) {
							MainActivity.this.pollAdapter.setSelectedPollIndex(position);
							MainActivity.this.pollAdapter.changeActualPoll();
							MainActivity.this.changeActualView(PollFilter.ALL);
							MainActivity.this.setTitle(MainActivity.this.pollAdapter.getActualPoll().getDescription());
						} else { // poll result list
							// On a tab the result index is always recorded, but applied results
							// are not opened; other results become current and open
							// QuestionActivity only if the adapter allows the change.
							MainActivity.this.pollAdapter.setSelectedPollResultIndex(position);
							if (MainActivity.this.pollAdapter.getActualUserView() != PollFilter.APPLIED) {
								MainActivity.this.pollAdapter.changeActualPollResult();
								if (MainActivity.this.pollAdapter.canChangeActualView()) {
									MainActivity.this.startNewQuestionView();
								}
							}
						}
					}});

		this.gridEncuestas.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(
							final AbsListView view, final int scrollState) {}

							public synchronized void onScroll(
									final AbsListView view,
									final int firstVisibleItem,
									final int visibleItemCount,
									final int totalItemCount) {

								if (MainActivity.this.pollAdapter != null) {
									// Loads more when the last visible row is the adapter's last
									// row, for example first 10 plus 5 visible equals a count of
									// 15, and only on the home list with an empty search and while
									// the adapter reports more polls to load.
									if (firstVisibleItem
											+ visibleItemCount == MainActivity.this.pollAdapter
											.getCount()
											&& MainActivity.this.pollAdapter
											.isCanLoadMorePolls()
											&& MainActivity.this.pollAdapter
											.getActualUserView() == PollFilter.LIST_HOME
											&& "".equals(MainActivity.this.txtBuscar
											.getText().toString())) {
										MainActivity.this.pollAdapter
												.loadMorePoll();
									}
								}
							}});
		this.setConnectionListener();
	}

	public void setConnectionListener() {
		this.connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Any connectivity change is judged by whether the wifi radio is enabled, not by
				// whether a network is actually connected.
				final WifiManager wm = (WifiManager) MainActivity.this
						.getSystemService(Context.WIFI_SERVICE);
				if (wm.isWifiEnabled()) {
					Log.d("wifi-debug", "You are connected");
					if (Util.manualWifiOff) {
						MainActivity.this.setRestableciendo(true);
					}
				} else {
					Log.d("wifi-debug", "You are NOT connected");
					MainActivity.this.showToast("No hay acceso a Internet");
					// Turning wifi off cancels both transfer tasks held in Util, passing true so
					// that a running task may be interrupted.
					if (Util.senderThread != null) {
						Util.senderThread.cancel(true);
					}
					if (Util.getterThread != null) {
						Util.getterThread.cancel(true);
					}
				}
			}
		};
		// CONNECTIVITY_ACTION is a sticky broadcast, so onReceive may run as soon as the receiver
		// is registered.
		this.registerReceiver(connectionReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/*
	 * FORM BUTTONS
	 */
	public void onApplyClick(final View button) {

		this.hideSoftKeyBoard();
		this.startNewAplyView();
	}

	/**
	 * Starts downloading polls when the download button is clicked
	 * @param button
	 */
	public void onDescargarClick(final View button) {

		// Checks run in order: internet access, then no manual wifi-off and no upload, then no
		// download already running; a click during a download is ignored without a message.
		if (Util.checkInternetConnection()) {
			if (!Util.manualWifiOff && !Util.uploading) {
				if (!Util.downloading) {
					try {
						// Focus moves to the button before hideSoftKeyBoard, which takes the
						// window token from whichever view currently has focus.
						this.btnDescargar.requestFocus();
						this.hideSoftKeyBoard();
						new PollGetterStoredProcedureAsyncTask().execute();
					} catch (final Exception e) {
						Log.e("Connection-error", "" + e.getMessage());
						Util.showToast("No se pudo contactar el servidor remoto");
					}
				}
			} else {
				Util.showToast("Hay transferencias pendientes, por favor espere ...");
			}
		} else {
			Util.showToast("No hay acceso a Internet");
		}
	}

	/**
	 * Updates the polls list after a download
	 * @param newPolls: indicate if new polls was downloaded ok
	 */
	public void updatePolls(final boolean newPolls) {
		// The adapter is refreshed only when the download brought new polls; both messages end
		// with Util.getESN().
		if (newPolls) {
			Util.showToast("Descarga completada con éxito." + Util.getESN());
			this.pollAdapter.update();
		} else {
			Util.showToast("No hay nuevas encuestas." + Util.getESN());
		}
	}

	private void initComponents() {

		// The null check on btnTodas makes the view lookups and the text watcher setup run only
		// once.
		if (this.btnTodas == null) {
			this.btnTodas = (Button) this.findViewById(R.id.btnTodas);
			this.btnAplicadas = (Button) this.findViewById(R.id.btnAplicadas);
			this.btnPendientes = (Button) this.findViewById(R.id.btnPendientes);
			this.btnCancelar = (Button) this.findViewById(R.id.btnCancelar);
			this.gridEncuestas = (ListView) this
					.findViewById(R.id.gridEncuestas);
			this.lblRestableciendo = (TextView) this
					.findViewById(R.id.lblRestableciendo);
			this.pbRestableciendo = (ProgressBar) this
					.findViewById(R.id.pbRestableciendo);
			this.txtBuscar = (AutoCompleteTextView) this
					.findViewById(R.id.txtBuscar);
			this.lyContent = (RelativeLayout) this.findViewById(R.id.lyContent);

			this.contentAplicar = (LinearLayout) this
					.findViewById(R.id.contentAplicar);
			this.btnDescargar = (ImageButton) this.findViewById(R.id.btnDescargar);
			this.btnSubir = (Button) this.findViewById(R.id.btnSubir);
			this.pbEncuesta = (ProgressBar) this
					.findViewById(R.id.pbEncuesta);

			this.gridEncuestas.setFastScrollEnabled(false);
			this.txtBuscar.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(final CharSequence s,
						final int start, final int before, final int count) {

					MainActivity.this.setClearButtonVisibility();
					// The text goes to both filters unchanged; an empty search matches every poll.
					String patternToSearch = s.toString();
					// The home list filters polls; every tab view filters that poll's results
					// instead.
					switch (MainActivity.this.pollAdapter.getActualUserView()) {
					case LIST_HOME:
						MainActivity.this.pollAdapter
								.changePollViewByPattern(patternToSearch);
						break;
					default:
						MainActivity.this.pollAdapter
								.changePollResultViewByPattern(patternToSearch);
						break;
					}

				}

				public void beforeTextChanged(final CharSequence s,
						final int start, final int count, final int after) {
				}

				public void afterTextChanged(final Editable s) {
				}
			});
		}
	}

	private void setClearButtonVisibility() {

		// INVISIBLE rather than GONE keeps the clear button's space in the layout while the search
		// box is empty.
		if ("".equals(this.txtBuscar.getText().toString())) {
			this.btnCancelar.setVisibility(View.INVISIBLE);
		} else {
			this.btnCancelar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the keyboard when a touch ends outside the focused EditText
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {

		// Focus is read before dispatching because the touch itself can move focus; the hiding
		// test applies only if an EditText had focus before the touch.
		final View v = this.getCurrentFocus();
		final boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText) {
			final View w = this.getCurrentFocus();
			final int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Raw screen coordinates are shifted into the parent's coordinates of w, for example
			// raw x 300 with left 20 and screen x 50 gives 270, which lies outside when right is
			// 220.
			final float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			final float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// The keyboard is hidden only when the finger lifts outside the view; the result from
			// super is returned unchanged.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

				this.hideSoftKeyBoard();
			}
		}

		return ret;
	}

	/**
	 * Event onClick for the tab button
	 * @param button
	 */
	public void onBtnPendientessClick(final View button) {

		this.changeActualView(PollFilter.PENDING);
	}

	public void onBtnAplicadasClick(final View button) {

		this.changeActualView(PollFilter.APPLIED);
	}

	public void onBtnTodasClick(final View button) {

		this.changeActualView(PollFilter.ALL);
	}

	/**
	 * Hides the Android default keyboard
	 */
	private void hideSoftKeyBoard() {

		final InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!Util.isNull(imm)) {
			imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Simulate the click event from the tab buttons (All, applied, pending)
	 * @param selectedTap: Tap clicked
	 */
	public void changeActualView(final PollFilter selectedTap) {

		// A selected tab gets its plain drawable and the others get the active drawable, so
		// LIST_HOME gives all three buttons the active drawable.
		this.hideSoftKeyBoard();
		this.btnTodas
				.setBackgroundResource(selectedTap == PollFilter.ALL ? R.drawable.all_tabs
						: R.drawable.all_tabs_active);
		this.btnAplicadas
				.setBackgroundResource(selectedTap == PollFilter.APPLIED ? R.drawable.applied_tabs
						: R.drawable.applied_tabs_active);
		this.btnPendientes
				.setBackgroundResource(selectedTap == PollFilter.PENDING ? R.drawable.pending_tabs
						: R.drawable.pending_tabs_active);
		// The home list searches with a text keyboard and the tab views use a numeric one.
		if (selectedTap == PollFilter.LIST_HOME) {
			this.txtBuscar.setInputType(InputType.TYPE_CLASS_TEXT);
			this.hideContentListHome();
		} else {
			this.txtBuscar.setInputType(InputType.TYPE_CLASS_NUMBER);
			this.showContentListHome();
		}
		// Clearing after the view is set fires the text watcher with empty text under the new
		// view, which resets that view's filter.
		this.pollAdapter.setActualUserView(selectedTap);
		this.clearSearch();
	}

	/**
	 * Return to the list of polls view on click of the logo
	 * @param v
	 */
	public void onClickLogoDroidPolls(final View v) {

		// The logo does nothing on the home list; elsewhere it behaves like the back key and
		// returns home.
		if (this.pollAdapter.getActualUserView() != PollFilter.LIST_HOME) {
			this.onBackPressed();
		}
	}

	/**
	 * Show a toast with a message
	 * @param message: Message to be shown
	 */
	public void showToast(final String message) {

		// The Handler is bound to the calling thread's looper, so the toast is shown later on that
		// thread rather than inside the caller's current work.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			public void run() {

				Util.showToast(message);
			}
		});

	}

	/**
	 * Hide content list poll and display the list of polls.
	 */
	public void hideContentListHome() {

		this.contentAplicar.setVisibility(View.GONE);
		this.lyContent.setVisibility(View.GONE);
		// Sets the adapter to LIST_HOME itself, so callers that only hide the content still leave
		// the adapter on the home list.
		this.pollAdapter.setActualUserView(PollFilter.LIST_HOME);
		this.setTitle(new StringBuilder().append(this.getResources().getString(R.string.app_name)).append(" ")
				.append(this.getResources().getString(R.string.app_version)).toString());
	}

	public void showContentListHome() {

		this.contentAplicar.setVisibility(View.VISIBLE);
		this.lyContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Start the activity QuestionActivity
	 */
	private void startNewQuestionView() {

		final Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, QuestionActivity.class));
		// QuestionActivity and ApplyPollActivity are both started with request code 911; onResume
		// refreshes the list when either one returns.
		this.startActivityForResult(intent, 911);
	}

	/**
	 * Start the activity ApplyPollActivity
	 */
	private void startNewAplyView() {

		final Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, ApplyPollActivity.class));
		this.startActivityForResult(intent, 911);
	}

	/**
	 * Trigger getting executed for autocomplete search button named clear
	 * @param button
	 */
	public void clearText(final View button) {

		// Clearing the text fires onTextChanged, which hides the clear button and resets the
		// current filter.
		this.txtBuscar.setText("");
	}

	/**
	 * Trigger getting executed for the upload button in Main activity
	 * @param v
	 */
	public void onUploadClick(final View v) {

		// Follows the same checks as onDescargarClick with the flags swapped: a download running
		// blocks the upload, and a second upload click is ignored.
		if (Util.checkInternetConnection()) {
			if (!Util.manualWifiOff && !Util.downloading) {
				if (!Util.uploading) {
					try {
						this.hideSoftKeyBoard();
						new PollSenderStoredProcedureAsyncTask().execute();
					} catch (final Exception e) {
						Log.e("Connection-error", "ERROR: " + e.getMessage());
						e.printStackTrace();
						Util.showToast("No se pudo contactar el servidor remoto");
					}
				}
			} else {
				Util.showToast("Hay transferencias pendientes, por favor espere ...");
			}
		} else {
			Util.showToast("No hay acceso a Internet");
		}
	}

	public void clearSearch() {

		// Unlike clearText this is called from code rather than a button, but it also resets the
		// filter through the text watcher.
		this.txtBuscar.setText("");
	}

	// Getters
	public ImageButton getBtnDescargar() {

		return this.btnDescargar;
	}

	public Button getBtnSubir() {

		return this.btnSubir;
	}
}
