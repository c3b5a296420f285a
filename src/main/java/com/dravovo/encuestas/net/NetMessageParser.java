/*
 * Keeps one lazily created shared instance, handed out by the synchronized getInstance; the class
 * holds no other state or behaviour.
 */
package com.dravovo.encuestas.net;

public class NetMessageParser {
  
  private static NetMessageParser instance;
  
  
  /**
   * @return the instance of the class
   */
  public synchronized static NetMessageParser getInstance() {
    if (instance == null){
      instance = new NetMessageParser();
    }
    return instance;
  } 
  
  private NetMessageParser() {

  
  }
  
  
}
