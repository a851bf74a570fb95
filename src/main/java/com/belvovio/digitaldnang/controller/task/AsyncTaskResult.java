/*
 * Carries either a value or an exception from a background task. The no-argument form, with both
 * fields null, marks success with nothing to return, as the Void tasks use it.
 */
package com.belvovio.digitaldnang.controller.task;

public class AsyncTaskResult<T> {
    private T _value;
    private Exception _exception;


    public AsyncTaskResult(){
        _value = null;
        _exception = null;
    }

    /**
     * A failed result also has a null value, so callers must test getException to tell failure
     * from success.
     */
    public AsyncTaskResult(Exception exception){
        this._value = null;
        this._exception = exception;
    }

    public AsyncTaskResult(T value) {
        this._exception = null;
        this._value = value;
    }

    public T getValue(){
        return this._value;
    }

    public Exception getException(){
        return this._exception;
    }

}
