package com.dravovo.encuestas.util;

import android.util.Log;

import com.dravovo.encuestas.entities.Time;

import java.util.StringTokenizer;

/**
 * Esta es una clase auxiliar utilitaria para parsear tiempos de cadenas de
 * caracteres a valores más comprensibles y manejables.
 * 
 */
public class TimeHelper {

	/**
	 * Access modifier
	 */
	private TimeHelper()
	{
		
	}
	/**
	 * Parsea una cadena con formato de tiempo servidor a un objeto
	 * {@link Time}
	 * 
	 * @param time
	 *            Tiempo del servidor
	 * @return Tiempo transformado con todos los valores posibles
	 */
	public static Time parseServerTime(String time)
	{
		// "7/1/2010 6:38:13 AM
		Time result = new Time();
		try {
			// The part after the first space is used, so "7/1/2010 6:38:13 AM" gives "6:38:13",
			// which is split on colons.
			StringTokenizer stringTokenizer = new StringTokenizer(time
					.split(" ")[1], ":");
			result.setHours(Integer.parseInt(stringTokenizer.nextToken()));
			result.setMinutes(Integer.parseInt(stringTokenizer.nextToken()));
			result.setSeconds(Integer.parseInt(stringTokenizer.nextToken()
					.substring(0, 2)));
			// "6:38:13 PM" becomes 18:38:13 and "12:05:00 AM" becomes 0:05:00.
			applyMeridiem(result, time);
		} catch (Exception e) {
			// Failures are only logged. Fields set before the failure keep their values in the
			// returned Time.
			Log.e("time-parse-error", "ERROR: " + e.getMessage());
		}
		return result;

	}

	/**
	 * Parsea una cadena de tiempo de apertura o cierre dada por los sondeos a
	 * un objeto de tipo {@link Time}
	 * 
	 * @param time
	 *            Cadena con el tiempo en formato especifico de sondeos.
	 * @return Tiempo convertido en Java
	 */
	public static Time parseClosingTime(String time)
	{
		// 7:00 PM
		Time result = new Time();
		// Unlike parseServerTime, nothing is caught here, so malformed input throws to the caller.
		StringTokenizer stringTokenizer = new StringTokenizer(time, ":");
		result.setHours(Integer.parseInt(stringTokenizer.nextToken()));
		// The token after the colon is "00 PM", so only its first two characters are read as
		// minutes.
		result.setMinutes(Integer
				.parseInt(stringTokenizer.nextToken().substring(0, 2)));
		result.setSeconds(0);
		applyMeridiem(result, time);
		return result;

	}

	/**
	 * Pasa la hora de 12 a 24 horas segun la marca AM o PM de la cadena.
	 */
	private static void applyMeridiem(Time result, String time)
	{
		// "7:00 PM" becomes 19:00. The check keeps "12:30 PM" at 12, and "12:00 AM" becomes 0:00.
		if(time.contains("PM") && result.getHours() < 12)
		{
			result.setHours(result.getHours()+12);
		}
		else if(time.contains("AM") && result.getHours() == 12)
		{
			result.setHours(0);
		}
	}
}
