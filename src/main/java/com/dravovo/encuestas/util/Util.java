package com.dravovo.encuestas.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.activities.ConfigActivity;
import com.dravovo.encuestas.activities.HostConfigActivity;
import com.dravovo.encuestas.activities.MainActivity;
import com.dravovo.encuestas.ui.threads.PollGetterStoredProcedureAsyncTask;
import com.dravovo.encuestas.ui.threads.PollSenderStoredProcedureAsyncTask;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Aqui se colocan metodos que seran utilizados muchas veces por diferentes
 * clases
 * 
 * 
 */
public class Util {

	/**
	 * Mainactivity.
	 */
	public static MainActivity mainActivity;

	/**
	 * Configuration activivty.
	 */
	public static ConfigActivity configActivity;

	/**
	 * Configuration activity to configure network.
	 */
	public static HostConfigActivity hostConfigActivity;

	/**
	 * True when user cancel wifi.
	 */
	public static boolean manualWifiOff = false;

	/**
	 * True when device is uploading data.
	 */
	public static boolean uploading = false;

	/**
	 * True when device is downloading information.
	 */
	public static boolean downloading = false;

	/**
	 * True when device has host.
	 */
	public static boolean connected = false;

	/**
	 * True when operation is completed.
	 */
	public static boolean isFinishActivity = false;

	/**
	 * Format used for displaying in home.
	 */
	private static DateFormat formatter = new SimpleDateFormat(
			"dd.MMM.yy - hh:mm aaa");

	/**
	 * Device id to identify.
	 */
	private static String ESN = null;

	/**
	 * Person's id.
	 */
	public static int peopleId;

	/**
	 * Device identifier.
	 */
	public static int deviceId;

	/**
	 * Sending data thread.
	 */
	public static PollSenderStoredProcedureAsyncTask senderThread;

	/**
	 * Receiving data thread.
	 */
	public static PollGetterStoredProcedureAsyncTask getterThread;

	/**
	 * Global Vibrator.
	 */
	public static Vibrator vibrator;

	/**
	 * Return a unique key based on the phone network
	 * information[IMEI,SUBSCRIBER_ID,SERIAL]
	 * 
	 * @return A unique key String.
	 */
	public static String getESN()
	{
		String resp = null;
		// The cached value is returned only when non-null, so a failed lookup that leaves null is
		// retried on the next call, while a stored "unknown" is kept.
		if (ESN != null)
		{
			resp = ESN;
		} else {
			try
			{
				TelephonyManager telephonymanager = (TelephonyManager) DroidPollsApp
						.getInstance().getApplicationContext()
						.getSystemService(DroidPollsApp.TELEPHONY_SERVICE);
				ESN = telephonymanager.getDeviceId();
				// The string "unknown" counts as missing, so each fallback runs when the previous
				// source gave null or "unknown".
				if (ESN == null || "unknown".equals(ESN))
				{
					ESN = telephonymanager.getSubscriberId();
				}
				if (ESN == null || "unknown".equals(ESN))
				{
					ESN = android.os.Build.SERIAL;
				}
				if (ESN == null || "unknown".equals(ESN))
				{
					String serial = "ro.serialno";

					try
					{
						// SystemProperties is loaded by reflection. get(key, default) is static,
						// so the first invoke argument is ignored, and a missing key gives
						// "unknown".
						Class<?> c = Class.forName("android.os.SystemProperties");
						Method get = c.getMethod("get", String.class,
								String.class);
						ESN = (String) get.invoke(c, serial, "unknown");
					} catch (Exception e)
					{
						Log.e("ESN ERROR", "error:" + e.getMessage());
					}

				}
				Log.d("esn", "|" + ESN + "|");
			} catch (Exception e)
			{
				// A failure here skips the later fallbacks, and ESN keeps whatever the last step
				// assigned.
				Log.d("error", "Message" + e.getMessage());
				e.printStackTrace();
			}
			resp = ESN;
		}
		return resp;
	}

	/**
	 * Private constructor for a helper class.
	 */
	private Util()
	{

	}

	/**
	 * Method to exit the application finishing automatically all the active
	 * activities of the app.
	 */
	public static void exit()
	{

		// Each static reference is checked because an activity that was never opened leaves it
		// null. All three are finished before the process is ended.
		if (Util.configActivity != null)
		{
			Util.configActivity.finish();
		}
		if (Util.mainActivity != null)
		{
			Util.mainActivity.finish();
		}
		if (Util.hostConfigActivity != null)
		{
			Util.hostConfigActivity.finish();
		}
		UIHelper.killApp(true);

	}

	/**
	 * Converts a integer to boolean.
	 * 
	 * @param num
	 *            integer to be converted
	 * @return boolean value
	 */
	public static boolean intToBool(int num)
	{
		// Any non-zero value, negatives included, maps to true.
		return (num == 0) ? false : true;
	}

	/**
	 * Converts a boolean to integer.
	 * 
	 * @param condition
	 *            a boolean flag to be converted
	 * @return integer value
	 */
	public static int boolToInt(boolean condition)
	{
		return condition ? 1 : 0;
	}

	/**
	 * Adds a simple zero between single digits.
	 * 
	 * @param num
	 *            Integer value
	 * @return Transform string
	 */
	public static String addSimpleZero(int num)
	{
		// Pads to two digits for times: 5 gives "05", 12 gives "12".
		return (num <= 9) ? ("0" + num) : (String.valueOf(num));
	}

	/**
	 * Converts a fixed size of 200 dp to device pixels; the given value is
	 * not used.
	 * 
	 * @param dp
	 *            Size with application dp format
	 * @return Size in pixels
	 */
	public static int dpToPixel(int dp)
	{
		int size = 0;
		try
		{
			size = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					200,
					mainActivity.getResources()
							.getDisplayMetrics());
		} catch (Exception e)
		{
			// On any failure, such as mainActivity being null, 0 is returned.
			Log.d("dp-to-px-error", e.getMessage());
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Shows a message in an alert dialog box.
	 * 
	 * @param title
	 *            Title of the message
	 * @param message
	 *            Message to show
	 * @param activity
	 *            Activity reference
	 * @return Alert dialog reference with the open pop up
	 */
	public static AlertDialog showMessage(String title, String message,
			android.app.Activity activity)
	{
		AlertDialog alert = new AlertDialog.Builder(activity).create();
		alert.setTitle(title);
		alert.setMessage(message);
		// The listener is empty; pressing OK only closes the dialog.
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
		return alert;
	}

	/**
	 * Gets an alert dialog object to show in the main activity a message.
	 * 
	 * @param title
	 *            Pop-Up Title
	 * @param message
	 *            Pop-Up message
	 * @return Alert dialog reference
	 */
	public static AlertDialog getDialog(String title, String message)
	{
		// The dialog is built on mainActivity but not shown; the caller must call show().
		// mainActivity must be set first.
		AlertDialog alert = new AlertDialog.Builder(mainActivity).create();
		alert.setTitle(title);
		alert.setMessage(message);
		return alert;
	}

	/**
	 * Joins or concatenates the strings of an ArrayList using the specified
	 * separator.
	 * 
	 * @param ary
	 *            The ArrayList of strings to be joined
	 * @param glue
	 *            The separator used between each string
	 * @return The joined string
	 */
	public static String implode(ArrayList<String> ary, String glue)
	{
		return implode(ary.toArray(new String[0]), glue);
	}

	/**
	 * Joins or concatenates the strings of an array using the specified
	 * separator.
	 * 
	 * @param ary
	 *            The array of strings to be joined
	 * @param glue
	 *            The delimiter between each string
	 * @return The joined string
	 */
	public static String implode(String[] ary, String glue)
	{
		String out = "";
		// The separator goes only between items: {"a","b","c"} with "," gives "a,b,c". An empty
		// array gives "".
		for (int i = 0; i < ary.length; i++) {
			if (i != 0) {
				out += glue;
			}
			out += ary[i];
		}
		return out;
	}

	/**
	 * Formats a Date object to a date string in the format
	 * dd.MMM.yy - hh:mm aaa. This method returns the date in the local time
	 * zone.
	 * 
	 * @param date
	 *            Date to be formated
	 * @return The date in string format
	 */
	public static String formatDate(Date date)
	{
		// One formatter is shared by all calls. "hh" is the 12-hour clock, so the "aaa" marker
		// tells AM from PM.
		return formatter.format(date);
	}

	/**
	 * Checks if an object is null. This method can be used on any object
	 * whatsoever to make a quick check to see if the object is null or not.
	 * 
	 * @param obj
	 *            Object to be tested
	 * @return Resultant boolean value whether if the object is null or not
	 */
	public static <T> boolean isNull(T obj)
	{
		return (obj == null);
	}

	/**
	 * Shows if the activities must be closed.
	 * 
	 * @return {@link isFinishActivity} value
	 */
	public static boolean isFinishActivity()
	{
		return isFinishActivity;
	}

	/**
	 * Change the global finish activity flag.
	 */
	public static void changeFinish()
	{
		// Toggles the flag, so two calls restore the earlier value; use setFinish for a fixed
		// value.
		isFinishActivity = !isFinishActivity;
	}

	/**
	 * Switches manually the finish activity flag.
	 * 
	 * @param finish
	 *            new value to finish flag.
	 */
	public static void setFinish(boolean finish)
	{
		isFinishActivity = finish;
	}

	/**
	 * Shows a message in a toast.
	 * 
	 * @param message
	 *            Message to show.
	 */
	public static void showToast(String message)
	{
		Toast.makeText(DroidPollsApp.getInstance().getBaseContext(), message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Check if a value is a valid number.
	 * 
	 * @param phrase
	 *            value to be tested to be a number.
	 * @return true if is number and false if not.
	 */
	public static boolean isInteger(String phrase)
	{
		// verifies if every position is a digit
		return Pattern.matches("\\d+", phrase);

	}

	/**
	 * Check if there is network connectivity.
	 * 
	 * @return true o false if internet connectivity exists.
	 */
	public static boolean checkInternetConnection()
	{
		ConnectivityManager conMgr =
				(ConnectivityManager) DroidPollsApp.getInstance()
						.getApplicationContext()
						.getSystemService(DroidPollsApp.CONNECTIVITY_SERVICE);

		// The null check must come first; the && chain stops before isAvailable() is called on a
		// missing network.
		if (conMgr.getActiveNetworkInfo() != null
						&& conMgr.getActiveNetworkInfo().isAvailable()
						&& conMgr.getActiveNetworkInfo().isConnected())
		{
			return true;
		} else {
			return false;
		}

	}
}
