package com.belvovio.bms.core.tasks

/**
 * An operation with a result that is delivered to listeners.
 *
 * Listeners are attached first (each add method returns the task, so calls can be chained) and
 * then [execute] starts the work. Implementations set [complete], [successful], [result] and
 * [exception] and call the listeners that are set.
 */
abstract class ResultTask<T> {

    var complete: Boolean = false
        protected set

    var successful: Boolean = false
        protected set

    var result: T? = null
        protected set

    var exception: Exception? = null
        protected set

    protected var onCompleteListener: OnCompleteListener? = null
    protected var onSuccessListener: OnSuccessListener<T>? = null
    protected var onFailureListener: OnFailureListener? = null

    fun addOnCompleteListener(listener: OnCompleteListener): ResultTask<T> {
        onCompleteListener = listener
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): ResultTask<T> {
        onSuccessListener = listener
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): ResultTask<T> {
        onFailureListener = listener
        return this
    }

    /**
     * Starts the operation. The listeners attached before this call receive its outcome.
     */
    abstract fun execute()

    /**
     * Marks the task as succeeded with [value] and notifies the success and complete listeners.
     */
    protected fun deliverSuccess(value: T) {
        result = value
        exception = null
        successful = true
        complete = true
        onSuccessListener?.onSuccess(value)
        onCompleteListener?.onComplete()
    }

    /**
     * Marks the task as failed with [error] and notifies the failure and complete listeners.
     */
    protected fun deliverFailure(error: Exception) {
        exception = error
        successful = false
        complete = true
        onFailureListener?.onFailure(error)
        onCompleteListener?.onComplete()
    }
}
