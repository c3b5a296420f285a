/*
 * Serializable time of day kept as three separate int fields, each stored exactly as set.
 */
package com.dravovo.encuestas.entities;

import java.io.Serializable;

/**
 * Hora del día en horas, minutos y segundos.
 */
public class Time implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * No range check or carry happens: setHours(25) keeps 25, and minutes never roll over into
     * hours.
     */
    private int hours;
    private int minutes;
    private int seconds;

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
