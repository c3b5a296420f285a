package com.dravovo.encuestas.entities;

/**
 * Enum que contiene los tipos de resultados soportados por la aplicación
 */
public enum PollFilter {
    /**
     * The order of the constants fixes their ordinal values, so reordering them changes those
     * values.
     */
    LIST_HOME, ALL, PENDING, APPLIED;
}
