/*
 * One shared start-up task: onPreExecute takes the LogicHandler singleton, marks the task running
 * and briefly waits for Util.connected, while doInBackground only publishes progress 0 and returns
 * 0. destroy stops and drops the shared instance so the next getInstance builds a new one;
 * getInstance must have run first.
 */
package com.dravovo.encuestas.ui.threads;

import android.os.AsyncTask;
import android.util.Log;

import com.dravovo.encuestas.logic.LogicHandler;
import com.dravovo.encuestas.util.Util;

public class InitAsyncTask extends AsyncTask<String, Integer, Integer>{
	
	private static InitAsyncTask instance;	
	private boolean running;
	private LogicHandler logic;
	
	public boolean isRunning() {
		return running;
	}
	public static synchronized InitAsyncTask getInstance(){
		if(instance == null)
			instance = new  InitAsyncTask();
		
		return instance;		
	}
	private InitAsyncTask(){
		Log.d("creating", "creating init asynch task");
	}
	public void stop(){
		running = false;
	}
	public static void destroy(){
		instance.stop();
		instance = null;		
	}
	@Override
	protected void onPreExecute() {
		logic = LogicHandler.getInstance();		
		running  = true;
		try {
			// wait briefly for a connection
			long millicounter=0;
			// The post-increment test passes for 0, 1 and 2, so there are at most three 100 ms
			// sleeps, about 300 ms in all.
			while((millicounter++ < 3) && (!Util.connected)){
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected Integer doInBackground(String... arg0) {
		publishProgress(0);
		return 0;
	}
	  protected void onProgressUpdate(Integer... progress) {

	  }
	 
	  protected void onPostExecute(Integer i) {
		  	super.onPostExecute(i);
	  }
}
