/*
 * Outcome returned by a process. The two-argument constructor builds a SUCCESS carrying the
 * merchant transaction, while the four-argument one records a message, code, cause and type.
 * isError is true for every type except SUCCESS, so a PROCESS_ERROR result gives isError true and
 * isServerError false.
 */
package com.zenrovia.mpos.sdk.process.manager;

import com.zenrovia.mpos.sdk.MTransaction;

public class Result {

  public enum ResultType {
    SUCCESS, UNKNOWN_ERROR, MPOS_SERVER_ERROR, CARDREADER_ERROR, PROCESS_ERROR
  }

  ResultType type;
  String message;
  String code;
  MTransaction transaction;
  Throwable error;
  /**
   * Set after construction and stays false unless a process asks for a restart.
   */
  boolean needRestart = false;

  public Result(String message, MTransaction transaction) {
    this.message = message;
    this.type = ResultType.SUCCESS;
    this.transaction = transaction;
  }

  /**
   * Takes no transaction, so getTransaction returns null for these results.
   */
  public Result(String message, String code, Throwable error, ResultType type) {
    this.message = message;
    this.code = code;
    this.error = error;
    this.type = type;
  }

  @Override
  public String toString() {
    // Leaves out code and transaction.
    return "Result{" + "type=" + type + ", message='" + message + '\'' + ", error=" + error + ", needRestart="
        + needRestart + '}';
  }

  public boolean isError() {
    return !type.equals(ResultType.SUCCESS);
  }

  public boolean isCardReaderError() {
    return type.equals(ResultType.CARDREADER_ERROR);
  }

  public boolean isServerError() {
    return type.equals(ResultType.MPOS_SERVER_ERROR);
  }

  public ResultType getType() {
    return type;
  }

  public void setType(ResultType type) {
    this.type = type;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Throwable getError() {
    return error;
  }

  public void setError(Throwable error) {
    this.error = error;
  }

  public boolean isNeedRestart() {
    return needRestart;
  }

  public void setNeedRestart(boolean needRestart) {
    this.needRestart = needRestart;
  }

  public MTransaction getTransaction() {
    return transaction;
  }

  public String getCode() {
    return code;
  }
}
