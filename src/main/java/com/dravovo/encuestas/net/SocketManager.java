/*
 * Opens a TCP connection to a fixed host and port and exchanges text lines with the server. The
 * constructor connects and sets the connected flags, sendMessage writes one line, and getMessage
 * returns the characters that arrive in one burst. Either destroy or close releases the socket.
 * The constructor and destroy keep Util.connected in step with the instance flag.
 */
package com.dravovo.encuestas.net;

import android.util.Log;

import com.dravovo.encuestas.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketManager {

  private static SocketManager instance;
  private Socket socket;

  private BufferedReader reader;
  private PrintWriter writer;

  private boolean connected;

  public boolean isConnected() {
    return connected;
  }
  private SocketManager() throws Exception {

    String host = "server.example";
    String port = "2222";

    socket = new Socket();
    // If the connect does not finish within 4000 ms it throws out of the constructor, so neither
    // flag is set.
    socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 4000);


    // Auto-flush sends each println line at once, with no explicit flush.
    writer = new PrintWriter(socket.getOutputStream(), true);
    reader = new BufferedReader(
        new InputStreamReader(socket.getInputStream()));

    Log.i("connection-done", "Succesfully connected to server");
    Util.connected = true;
    connected = true;
  }

  public void destroy(){
    try {
      // "/quit" is sent before the streams close so the server receives it. The finally block
      // resets both flags even if closing fails.
      this.sendMessage("/quit");
      writer.close();
      reader.close();
      socket.close();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("socket-destroy-error", "destroy:"+e.getMessage());
    } finally{
      instance = null;
      Util.connected = false;
      connected = false;
    }
  }

  public static synchronized SocketManager getInstance() throws Exception {
    // Each call builds a new instance and so opens a new connection.
    return new SocketManager();
  }

  public void sendMessage(String message) {
    try {
      writer.println(message);
    } catch (Exception e) {
      Log.e("send-error", "" + e.getMessage());
      Util.mainActivity.showToast("Error al contactar al servidor");
    }
  }

  public String getMessage() {


    StringBuilder sb = new StringBuilder();
    try {
      // Wraps the raw socket stream in a new reader on each call, apart from the reader field. A
      // burst "OK\n" returns "OK\n", and a stream that has ended returns "".
      InputStreamReader input = new InputStreamReader(socket.getInputStream());

      // Read until the stream ends or no more data is immediately available
      while (true) {

        // read blocks until a character arrives or the stream ends; the character is kept and the
        // loop then continues only while ready reports more buffered input.
        int tmp = input.read();
        if (tmp != -1)
          sb.append((char) tmp);
        if (tmp == -1 || !input.ready())
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return sb.toString();
  }

  public void close() {
    try {
      writer.close();
      reader.close();
      socket.close();
    } catch (Exception e) {
      Log.d("Closing-Connection", e.getMessage());
    }
  }

}
