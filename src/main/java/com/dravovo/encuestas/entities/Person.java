/*
 * Serializable holder for one person's full name, which starts null and is stored exactly as
 * given, unchecked.
 */
package com.dravovo.encuestas.entities;

import java.io.Serializable;

/**
 * Persona encuestada o usuario actual del dispositivo.
 */
public class Person implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fullName;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
