package com.dravovo.encuestas.entities;

import java.io.Serializable;

/**
 * Respuesta guardada dentro de un resultado de encuesta.
 */
public class PollResultAnswer implements Serializable {
    private static final long serialVersionUID = 1L;
    private PollResult result;

    public PollResult getResult() {
        return result;
    }

    public void setResult(PollResult result) {
        this.result = result;
    }
}
