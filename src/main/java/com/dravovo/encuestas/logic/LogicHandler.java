/*
 * Holds one shared network handler that sends command strings over a SocketManager and reads the
 * replies. The socket must be set through setSocket before any network call.
 */
package com.dravovo.encuestas.logic;

import com.dravovo.encuestas.net.NetMessageParser;
import com.dravovo.encuestas.net.SocketManager;

public class LogicHandler {

	private NetMessageParser parser = NetMessageParser.getInstance();

	private SocketManager socket;

	private LogicHandler() {
	}

	public SocketManager getSocket() {
		return socket;
	}

	public void setSocket(SocketManager socket) {
		this.socket = socket;
	}

	private static LogicHandler instance;

	public static synchronized LogicHandler getInstance() {
		if (instance == null)
			instance = new LogicHandler();
		return instance;
	}

	// acciones sobre network

	public void sendResults() {
	}

	/**
	 * Returns the next message read from the socket as the reply to this request.
	 */
	public String getServerTime() {
		socket.sendMessage("/getServerTime");
		return socket.getMessage();
	}
	
}
