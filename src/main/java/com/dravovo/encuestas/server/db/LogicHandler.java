package com.dravovo.encuestas.server.db;

import android.util.Log;

import com.dravovo.encuestas.util.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class holds database access methods
 */
public class LogicHandler {

  /**
   * Instance of the class
   */
  private static LogicHandler instance;

  /**
   * Instance of the database handler
   */
  private DBHandler db;


  /**
   * Prepared statement for all the actions available per answer
   */
  private PreparedStatement ppdGetAnswerActions;

  /**
   * Prepared statement for all the actions available per answer for a specific question
   */
  private PreparedStatement ppdGetAnswerActionsPerQuestion;

  /**
   * Prepared statement for all the answers available for a specific question
   */
  private PreparedStatement ppdGetAnswers;

  /**
   * Prepared statement for getting the id of a device by its serial
   */
  private PreparedStatement ppdGetDeviceId;

  /**
   * Prepared Statement for all the polls available per device
   */
  private PreparedStatement ppdGetPolls;

  /**
   * Prepared Statement for all the questions per poll
   */
  private PreparedStatement ppdGetQuestions;

  /**
   * Prepared Statement for tagging a Poll as Delivered
   */
  private PreparedStatement ppdSetPollDelivered;

  /**
   * Prepared Statement for getting a Poll summary
   */
  private PreparedStatement ppdGetPollsSummary;

  /**
   * Prepared statement for looking up a remote poll result id from a local id, the people id, a
   * poll id and a random value.
   */
  private PreparedStatement ppdGetPollResultId;

  /**
   * Prepared Statement for getting a full Poll
   */
  private PreparedStatement ppdGetPoll;

  /**
   * Prepared statement to know whether an answer has been sent already
   */
  private PreparedStatement ppdIsPollResultAnswerSent;


  /**
   * Prepared Statement for adding a Poll result
   */
  private PreparedStatement ppdAddPollResult;

  /**
   * Prepared Statement for adding an answer to a Poll result
   */
  private PreparedStatement ppdAddPollResultAnswer;
  private PreparedStatement ppdGetMaxPollResultID;
  private PreparedStatement ppdGetMaxAnswResultID;

  /**
   * Unlike DBHandler.getInstance this is not synchronized. The first call connects through
   * DBHandler and prepares every statement; later calls reuse them.
   */
  public static LogicHandler getInstance() throws Exception{
    Log.d("Logic Handler instance creation", "Attemping to create new Logic handler, ");
    if(instance == null){
      Log.d("ABOUT TO CREATE Logic Handler", "ABOUT TO CREATE Logic handler");
      instance = new LogicHandler();
      Log.d("Logic Handler Created", "Logic handler has been created");
    } else {
      Log.d("Logic Handler NOT Created", "Logic handler has NOT been created");
    }
    return instance;
  }


  /**
   * A method to initiate prepared statements and other initialization tasks
   */
  private void init(){
    try {
      ppdAddPollResult =
          db.getCon().prepareStatement("{call addPollResult2(?,?,?,?,?,?)}");
      ppdAddPollResultAnswer =
          db.getCon().prepareStatement("{call addPollResultAnswer2(?,?,?,?,?)}");
      ppdGetAnswerActions =
          db.getCon().prepareStatement("{call getAnswerActions()}");
      ppdGetAnswerActionsPerQuestion =
          db.getCon().prepareStatement("{call getAnswerActionsPerQuestion(?)}");
      ppdGetAnswers =
          db.getCon().prepareStatement("{call getAnswers(?)}");
      ppdGetDeviceId =
          db.getCon().prepareStatement("{call getDeviceId(?)}");
      ppdGetPolls =
          db.getCon().prepareStatement("{call getPolls(?)}");
      ppdGetQuestions =
          db.getCon().prepareStatement("{call getQuestions(?)}");
      ppdSetPollDelivered =
          db.getCon().prepareStatement("{call setPollDelivered(?,?)}");
      ppdGetPollsSummary =
          db.getCon().prepareStatement("{call getPollsSummary(?)}");
      ppdGetPoll =
          db.getCon().prepareStatement("{call getPoll(?)}");

      ppdGetPollResultId =
          db.getCon().prepareStatement("{call getPollResultId2(?,?,?,?)}");

      ppdIsPollResultAnswerSent
      = db.getCon().prepareStatement("{call isPollResultAnswerSent2(?,?,?,?,?)}");

    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }
  }


  /**
   * @param deviceId
   */
  public ResultSet getPollsSummary(int deviceId) {
    // All query methods share one pattern: they return null when the call fails, after restart has
    // tried to reconnect and rebind the statements. Each statement is reused, so running it again
    // closes the ResultSet it returned earlier. Callers must finish reading a result before calling
    // the same method again.
    ResultSet result = null;
    try {
      ppdGetPollsSummary.setInt(1, deviceId);
      result = ppdGetPollsSummary.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return result;
  }

  /**
   * @param pollId
   * @return A ResultSet that has a Poll full structure.
   */
  public ResultSet getPoll(int pollId) {
    ResultSet result = null;
    try {
      ppdGetPoll.setInt(1, pollId);
      result = ppdGetPoll.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return result;
  }

  /**
   * 
   * @param pollId
   * @param peopleId
   * @param localId
   * @param completed
   * @param applied
   * @param rand
   * @return the id of the poll result, or -1 if none was returned
   */
  public int addPollResult(int pollId, int peopleId, int localId, int completed, long applied,
      int rand) {
    // -1 is returned both when the call yields no row and when it fails.
    int poll_result_id = -1;
    try {
      ppdAddPollResult.setInt(1, pollId);
      ppdAddPollResult.setInt(2, peopleId);
      ppdAddPollResult.setInt(3, localId);
      ppdAddPollResult.setInt(4, completed);
      // applied is the only parameter bound as a 64-bit value.
      ppdAddPollResult.setLong(5, applied);
      ppdAddPollResult.setInt(6,rand);

      ResultSet rs = ppdAddPollResult.executeQuery();

      // The new id is read from the first column of the first row only.
      if (rs.next())
        poll_result_id = rs.getInt(1);

    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return poll_result_id;
  }






  /**
   * @param pollResultId
   * @param answerId
   * @param localId
   * @param answer
   * @param rand_local
   * @return whether the statement was executed
   */
  public boolean addPollResultAnswer(int pollResultId, int answerId, int localId, String answer, int rand_local) {
    // True only means execute returned without an exception; the affected row count is not
    // checked.
    boolean success = false;

    try {
      ppdAddPollResultAnswer.setInt(1, pollResultId);
      ppdAddPollResultAnswer.setInt(2, answerId);
      ppdAddPollResultAnswer.setInt(3, localId);
      ppdAddPollResultAnswer.setString(4, answer);
      ppdAddPollResultAnswer.setInt(5, rand_local);

      ppdAddPollResultAnswer.execute();
      success = true;
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return success;
  }

  /**
   * @return A ResultSet with All the Answer Actions in the server
   */
  public ResultSet getAnswerActions(){
    ResultSet result = null;
    try {
      result = ppdGetAnswerActions.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return result;
  }

  /**
   * @param questionId
   * @return A ResultSet with All the Answer Actions for a specific question
   */
  public ResultSet getAnswerActionsPerQuestion(int questionId){
    ResultSet result = null;
    try {
      ppdGetAnswerActionsPerQuestion.setInt(1, questionId);
      result = ppdGetAnswerActionsPerQuestion.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return result;
  }

  /**
   * @param questionId
   * @return A ResultSet with all the answers for a specific question
   */
  public ResultSet getAnswers(int questionId){
    ResultSet result = null;
    try {
      ppdGetAnswers.setInt(1, questionId);
      result = ppdGetAnswers.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return result;
  }

  /**
   * @param serial
   * @return a ResultSet with the device registered under the given serial
   */
  public ResultSet getDeviceId(String serial){
    ResultSet result = null;
    try {
      ppdGetDeviceId.setString(1, serial);
      result = ppdGetDeviceId.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }
    return result;
  }

  /**
   * @param deviceId
   */
  public ResultSet getPolls(int deviceId) {
    ResultSet result = null;
    try {
      ppdGetPolls.setInt(1, deviceId);
      result = ppdGetPolls.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return result;
  }

  /**
   * @param pollId
   */
  public ResultSet getQuestions(int pollId){
    ResultSet result = null;
    try {
      ppdGetQuestions.setInt(1, pollId);
      result = ppdGetQuestions.executeQuery();
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }
    return result;
  }

  /**
   * @param pollId
   * @param deviceId
   * @return whether the statement was executed
   */
  public boolean setPollDelivered(int pollId, int deviceId){
    boolean success = false;
    try {
      ppdSetPollDelivered.setInt(1, pollId);
      ppdSetPollDelivered.setInt(2, deviceId);
      ppdSetPollDelivered.execute();
      success = true;
    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Reconnects to the database and prepares the statements again
   */
  private void restart(){
    System.out.println("restarting server...");
    // Closes the current connection first, so the statements prepared on it can no longer be used
    // until init rebinds them.
    DBHandler.invalidate();

    try {
      // If this throws, db still refers to the handler whose connection was just closed, and the
      // statements are rebound only on the next restart that reconnects.
      db = DBHandler.getInstance();
      init();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }
  /**
   * @throws Exception
   */
  private LogicHandler() throws Exception{
    // Reuses the shared DBHandler if one exists, otherwise connects, before preparing the
    // statements on its connection.
    db= DBHandler.getInstance();
    init();
  }

  public static void invalidate (){

    // Closes the shared database connection as well, so the next getInstance opens a fresh one.
    DBHandler.invalidate();
    instance = null;
    Log.d("Logic Handler Invalidated", "Logic handler has been Invalidated");
  }

  /**
   * Drops the instance without closing the database connection
   */
  public static void invalidateSafely (){

    // DBHandler and its connection stay open, so the next LogicHandler reuses that same
    // connection.
    instance = null;
    Log.d("error closing logic", "SAFELY Invalidated logic");
  }

  public boolean isPollResultAnswerSent(int remoteId, int answerId,
      int resId, String answer, int local_rand) {
    // Unlike the other methods, a failure here does not call restart. The method returns false for
    // a failed query, for no row, and for a count of zero or less.
    boolean res = false;
    int count;
    
    try{
      ppdIsPollResultAnswerSent.setInt(1, remoteId);
      ppdIsPollResultAnswerSent.setInt(2, answerId);
      ppdIsPollResultAnswerSent.setInt(3, resId);
      ppdIsPollResultAnswerSent.setString(4, answer);
      ppdIsPollResultAnswerSent.setInt(5, local_rand);
      ResultSet rs = ppdIsPollResultAnswerSent.executeQuery();
      
      if (rs.next()){
        count = rs.getInt(1);
        if(count > 0){
          res = true;
        } else{
          res = false;
        }
      }
      
    } catch (SQLException e){
      e.printStackTrace();
    }
    return res;
  }


  /**
   * The people id comes from the global Util.peopleId, not from a parameter. The method returns -1
   * when there is no row or the call fails.
   */
  public int getPollResultId(int localPollResultId, int pollId, int rand_id) {
    int poll_result_id = -1;
    try {
      ppdGetPollResultId.setInt(1, localPollResultId);
      ppdGetPollResultId.setInt(2, Util.peopleId);
      ppdGetPollResultId.setInt(3, pollId);
      ppdGetPollResultId.setInt(4, rand_id);

      ResultSet rs = ppdGetPollResultId.executeQuery();

      if (rs.next())
        poll_result_id = rs.getInt(1);

    } catch (SQLException e) {
      restart();
      e.printStackTrace();
    }

    return poll_result_id;
  }

}
