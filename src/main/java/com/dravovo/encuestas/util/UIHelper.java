package com.dravovo.encuestas.util;

/**
 * Ayudas de interfaz que no pertenecen a una pantalla.
 */
public class UIHelper {

	private UIHelper()
	{

	}

	/**
	 * Ends the application's process. When killSafely is true the process ends through Android;
	 * otherwise the virtual machine is stopped directly.
	 *
	 * @param killSafely
	 *            true to end the process through android.os.Process
	 */
	public static void killApp(boolean killSafely)
	{
		if (killSafely)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			System.exit(0);
		}
	}
}
