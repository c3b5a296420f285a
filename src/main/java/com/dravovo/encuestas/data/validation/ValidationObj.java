package com.dravovo.encuestas.data.validation;

/**
 * Resultado de la validación de una pregunta: si fue exitosa y el mensaje a mostrar cuando no.
 */
public class ValidationObj {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
