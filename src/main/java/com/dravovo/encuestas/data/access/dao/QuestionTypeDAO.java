/*
 * Names the question_type table and its columns; the constructor only passes the context to
 * GeneralDAO, and the class adds no queries.
 */
package com.dravovo.encuestas.data.access.dao;

import android.content.Context;

import com.dravovo.encuestas.data.access.GeneralDAO;

public class QuestionTypeDAO extends GeneralDAO {

	public final static String TABLE = "question_type";
	
	public final static String ID = "id";
	
	public final static String REMOTE_ID = "remote_id";
	
	public static final String DESCRIPTION = "description";
	
	public QuestionTypeDAO(Context context) {
		super(context);
	}

}
