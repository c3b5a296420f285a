package com.dravovo.encuestas.util.constants;

/**
 * This interface provides the basic restriction constraint constants for
 * questions.
 * 
 */
public interface QuestionConstraintConstants {
	/** 1 Int question constraint */
	final static int NUMERIC = 1;
}
