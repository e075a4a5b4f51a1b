/*
 * Single-method callback through which an operation's result is delivered.
 */
package fr.zalritia.tpe.operationResult;

public interface OperationListener {
    void onResult(OperationResult result);
}
