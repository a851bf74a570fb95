package com.belvovio.digitaldnang.controller.exception;

/**
 * Exception carrying only a caller-supplied message, with no code or cause.
 */
public class PreferencesException extends Exception{

    public PreferencesException(String message){
        super(message);
    }
}
