package com.belvovio.digitaldnang.controller.exception;

/**
 * Carries a numeric long code but no message, so the inherited getMessage returns null.
 */
public class UnwrapContentFileException extends Exception{

    private long errorCode;

    public long getErrorCode(){
        return this.errorCode;
    }

    public UnwrapContentFileException(long errorCode){
        this.errorCode = errorCode;
    }
}
