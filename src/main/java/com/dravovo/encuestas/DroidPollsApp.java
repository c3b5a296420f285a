/*
 * Application subclass that records its own instance when constructed and, at startup, stores the
 * SQLLITEDataProvider singleton in a static field that other code reads.
 */
package com.dravovo.encuestas;

import android.app.Application;

import com.dravovo.encuestas.data.DataProvider;
import com.dravovo.encuestas.data.SQLLITEDataProvider;

public class DroidPollsApp extends Application {
	private static DroidPollsApp instance;
	public static DataProvider dataProvider;
	
	 @Override
     public void onCreate() {
		    super.onCreate();
		    // Assigned only here, so dataProvider stays null until the application has started.
		    dataProvider = SQLLITEDataProvider.getInstance();
	 }
	 public DroidPollsApp() {
		 instance = this;
	 }
	 
	 public DataProvider getDataProvider() {
		 return dataProvider;
	 }
	 
	 public static DroidPollsApp getInstance() {
		 if (instance != null) {
			 return instance;
		 } else {
			 return new DroidPollsApp();
		 }
	 }
}
