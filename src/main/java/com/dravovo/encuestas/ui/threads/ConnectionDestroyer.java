/*
 * Closes a JDBC connection on a separate thread and logs how many milliseconds the close took.
 */
package com.dravovo.encuestas.ui.threads;

import android.util.Log;

import java.sql.Connection;

public class ConnectionDestroyer extends Thread {

	private Connection con;
	
	public ConnectionDestroyer(Connection connection){
		this.con = connection;
	}
	
	public void run(){
		try {
			long start = System.currentTimeMillis();
			Log.d("real-closing-connection", "closing-connection...");
			con.close();
			Log.d("real-connection-closed", 
					"connection closed in " + (System.currentTimeMillis() - start));
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
}
