package com.dravovo.encuestas.server.db;

import com.dravovo.encuestas.managers.ConfigManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBHandler {

	/**
	 * Instance of the class
	 */
	public static DBHandler instance;

	/**
	 * Connection to the database
	 */
	private Connection con;

	/**
	 * This is to create an instance of the database handler
	 * @return the instance of the database handler
	 * @throws Exception 
	 */
	public static synchronized DBHandler getInstance() throws Exception{
	
		if(instance == null){
			instance = new DBHandler();
		}	
		return instance;
	}


	/**
	 * Connects on construction. A missing driver or a failed login throws out of getInstance and
	 * leaves instance null.
	 */
	private DBHandler() throws Exception {

		// Host and port are the ones saved on the configuration screens.
		String host 				= (String) ConfigManager.getInstance().get("server");
		String port 				= (String) ConfigManager.getInstance().get("port");
		String databaseName 		= "polls_db";
		String user 				= "polls_user";
		String password 			= "<DB_PASSWORD>";
		String driverClass 			= "com.mysql.jdbc.Driver";
		String providerName			= "mysql";


		long inicio	= System.currentTimeMillis();

		Class.forName(driverClass);

		String connectionUrl = "";
		// providerName is fixed to mysql here, so only this branch runs; the other branch builds a
		// semicolon-separated URL.
		if("mysql".equalsIgnoreCase(providerName)){
			connectionUrl =
					"jdbc:mysql://" + host + ":" + port + "/" + databaseName + "?user=" + user
					+ "&password=" + password + "&connectTimeout=5000";
		} else {
			connectionUrl =
					"jdbc:"+ providerName +"://" + host + ":" + port + ";databaseName="+ databaseName +
					";user=" + user + ";password=" + password + ";";

		}

		// Caps the login wait at 4 seconds, alongside the 5000 ms connectTimeout set in the URL.
		DriverManager.setLoginTimeout(4);

		this.con = DriverManager.getConnection(connectionUrl);
		System.out.println((System.currentTimeMillis() -inicio) + " mms en conectarse");

	}




	/**
	 * @return the connection to the database
	 */
	public Connection getCon() {
		return con;
	}
	
	/**
	 * Destroy the object so it will be created again
	 */
	public static void invalidate (){
		// Closes the shared connection and clears instance so the next getInstance reconnects.
		// Nothing is closed when no connection is held, as after a failed reconnect.
		try {
			if (instance != null) {
				instance.getCon().close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		instance = null;
	}
	
	
}
