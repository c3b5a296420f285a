/*
 * Reads and updates the polls table: it searches by description, lists active polls, pages through
 * them by id, marks one inactive and counts rows. Each query method opens the database through
 * GeneralDAO, runs one query or update, and closes it again; cursor rows become Poll objects
 * through one shared mapper. Cancelling does not delete a row, it sets active to 0. That removes
 * the poll from getAll and the paged read, but not from the description search or the row count.
 */
package com.dravovo.encuestas.data.access.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravovo.encuestas.data.access.GeneralDAO;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class PollDAO extends GeneralDAO {

    public static final String TAG = PollDAO.class.getSimpleName();

    public static final String TABLE = "polls";
	public static final String ID = "id";
    public static final String REMOTE_ID = "remote_id";
	public static final String DESCRIPTION = "description";
	public static final String INTRODUCTION = "introduction";
	public static final String ACTIVE = "active";
	public static final String MODIFIED = "modified";
	
	private static PollDAO instance = null;
	
	private PollDAO(Context context)
	{
		super(context);
	}
	
	public static PollDAO getInstance(Context context)
	{
		// Lazily created on the first call; later calls reuse the instance and ignore their
		// context.
		if(instance == null) instance = new PollDAO(context);
			
		return instance;
	}
	
    public ArrayList<Poll> getPollByPattern(String param)
    {
    	super.openDB();
    	
    	ArrayList<Poll> polls = new ArrayList<Poll>();
    
    	
    	String[] fields = new String [] {ID, REMOTE_ID, DESCRIPTION, INTRODUCTION, ACTIVE, MODIFIED};
        String qry = DESCRIPTION+" like ?  ";
        // The parameter is wrapped in % on both sides and bound as an argument, so "enc" matches
        // any description containing it, while % or _ inside param still act as LIKE wildcards.
        // Inactive polls are included, and the most recently modified comes first.
        Cursor dataSet = dataBase.query(TABLE, fields, qry, new String[]{"%"+param+"%"}, null, null, MODIFIED+" desc");
        
        while(dataSet.moveToNext())
        	polls.add(createPollBasedOnCursor(dataSet));
        
        dataSet.close();
        super.closeDB();
    
        return polls;
    }
    
    public ArrayList<Poll> getAll()
    {
    	super.openDB();
    	String[] fields = new String [] {ID, REMOTE_ID, DESCRIPTION,INTRODUCTION, ACTIVE, MODIFIED};
        // Returns only rows with active = 1, in no set order.
        Cursor dataSet = dataBase.query(TABLE, fields,ACTIVE+" = 1", null, null, null, null);
        ArrayList<Poll> polls = new ArrayList<Poll>();
        
        while(dataSet.moveToNext())
        	polls.add(createPollBasedOnCursor(dataSet));
        
        dataSet.close();        
        super.closeDB();
        
        return polls;
    }

    /**
     * Paging: returns active polls whose id is greater than stepPoll, at most pollsLimiter of
     * them, ordered by id, the column of the cut-off, so the next page starts after the last one.
     */
    public ArrayList<Poll> getPollsBasedOnLimiter(int stepPoll, int pollsLimiter){
        ArrayList<Poll> polls;
        Cursor dataSet;

        try {
            openDB();
            String[] fields = new String[]{ID, REMOTE_ID, DESCRIPTION, INTRODUCTION, ACTIVE, MODIFIED};
            // With stepPoll 0 and pollsLimiter 10, the first page holds the ten lowest active ids.
            // Passing the last id of that page, say 14, returns the next ten above 14, and an
            // empty list means there are no more pages.
            String ql = ID + " > " + stepPoll + " AND " + ACTIVE + " = 1";
            dataSet = dataBase.query(TABLE, fields, ql, null, null, null, ID, String.valueOf(pollsLimiter));
            polls = new ArrayList<Poll>();

            while (dataSet.moveToNext()) {
                polls.add(createPollBasedOnCursor(dataSet));
            }

            dataSet.close();

        } catch (SQLiteException ex) {
            Log.d(TAG, ex.getMessage());
            throw ex;
        } finally {
            closeDB();
        }

        return polls;
    }
    
    /**
     * Expects a cursor holding all six poll columns. Modified is read as a long and passed to
     * Date(long), which takes milliseconds since the epoch; active goes through Util.intToBool.
     */
    private Poll createPollBasedOnCursor(Cursor dataSet){
    	
    	Poll poll = new Poll();   
		
		poll.setId(dataSet.getInt(dataSet.getColumnIndex(ID)));
        poll.setRemoteId(dataSet.getInt(dataSet.getColumnIndex(REMOTE_ID)));
		poll.setDescription(dataSet.getString(dataSet.getColumnIndex(DESCRIPTION)));
		poll.setIntroduction(dataSet.getString(dataSet.getColumnIndex(INTRODUCTION)));		
		poll.setActive(Util.intToBool(dataSet.getInt(dataSet.getColumnIndex(ACTIVE))));
		poll.setModified(new Date(dataSet.getLong(dataSet.getColumnIndex(MODIFIED))));
		
		return poll;
    }
    
    public Poll get(int id)
    {
    	openDB();
    	Cursor c = dataBase.query(TABLE, null, null, null, null, null, null);
    	
    	if(c.moveToFirst())
    	{
    		for(String f : c.getColumnNames())
    			Log.d("testing la db: ", f + c.getString(1));
    	}
    	c.close();
    	closeDB();
    	
        return null;
    }
    
    public boolean cancel(int id)
    {
    	return cancelPoll(id);
    }
    
    public boolean cancel(Poll poll)
    {
    	return cancelPoll(poll.getId());
    }

    /**
     * Soft cancel: sets active to 0 for the matching id. Returns true only when exactly one row
     * changed, so an unknown id gives false, as does any SQLiteException; the database is closed
     * in finally either way.
     */
    private boolean cancelPoll(int id)
    {
    	try{
    		this.openDB();
            Log.d("Data Base", "" + dataBase.isOpen());
    		ContentValues values = new ContentValues();
    		Log.d("Data Base", dataBase.toString());
    		values.put(ACTIVE, 0);
    		
    		int rowsAffected = dataBase.update(TABLE, values, ID + "=" + id, null);
    		boolean res = false;
    		
    		if(rowsAffected == 1)
    			res = true;
        
    		// Only valid while a transaction is in progress on dataBase; outside one,
    		// SQLiteDatabase throws IllegalStateException.
    		dataBase.setTransactionSuccessful();
    		
    		return res;
    	}
    	catch(SQLiteException ex)
    	{
    		Log.d("Data Base", dataBase.toString());
    		return false;
    	}
    	finally
    	{
    		this.closeDB();
    	}

    }

    /**
     * Counts every row, active or not, and narrows the long count to int. Being synchronized, two
     * callers of this method cannot interleave their open and close of the database.
     */
    public synchronized int getPollsQuantityInTheDB(){
        int pollsQuantity;
        try
        {
            openDB();
            long numberOfRows = DatabaseUtils.queryNumEntries(dataBase, TABLE);
            pollsQuantity = (int)numberOfRows;
        }catch (SQLiteException ex)
        {
            Log.d(TAG, ex.getMessage());
            throw ex;
        }finally
        {
            closeDB();
        }

        return pollsQuantity;
    }
}
