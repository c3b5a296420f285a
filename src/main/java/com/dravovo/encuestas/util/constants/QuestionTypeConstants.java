package com.dravovo.encuestas.util.constants;

/**
 * Constants utility class for managing question types constants.
 * 
 */
public final class QuestionTypeConstants {
	
	/**
	 * Constant value for identifying a single text option for a question.
	 */
	public static final int SINGLE_TEXT = 1;
	/**
	 * Constant value for identifying a single choice option for a question.
	 */
	public static final int SINGLE_CHOICE = 2;
	/**
	 * Constant value for identifying a multiple choice option for a question.
	 */
	public static final int MULTIPLE_CHOICE = 3;

}
