/*
 * Holds the table and column names for question constraints; it runs no queries.
 */
package com.dravovo.encuestas.data.access.dao;

public class QuestionConstraintDAO {
	
	public static String TABLE = "question_constraints";
	
	public static String ID = "id";
	
	public static final String REMOTE_ID = "remote_id";
	
	public static String NAME = "name";

}
