package com.valvidex.fcc.service;

/**
 * Outcome of an asynchronous service call: the operation name, and either its result or the
 * exception it ended with.
 */
public class OperationResult<T>
{
    private String methodName;
    private T result;
    private Exception exception;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
