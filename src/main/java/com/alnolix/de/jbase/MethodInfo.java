/*
 * Read-only source location made of file, line and method, either given directly or copied from
 * the top frame of a Throwable's stack trace, with a readable toString.
 */
package com.alnolix.de.jbase;

public class MethodInfo {

    public MethodInfo(final String file_, final int line_,
                      final String methodName_) {
        this.file_ = file_;
        this.line_ = line_;
        this.methodName_ = methodName_;
    }

    public MethodInfo(final Throwable t_) {
        file_ = "";
        line_ = 0;
        methodName_ = "";
        StackTraceElement[] stackTrace_ =
            t_.getStackTrace();

        if (stackTrace_.length > 0) {
            file_ = stackTrace_[0].getFileName();
            line_ = stackTrace_[0].getLineNumber();
            methodName_ = stackTrace_[0].getMethodName();
        }
    }

    public String getFile() {
        return file_;
    }

    public int getLine() {
        return line_;
    }

    public String getMethodName() {
        return methodName_;
    }

    public String toString() {
        StringBuffer buffer_ = new StringBuffer();

        if ((file_ != null) && (file_.length() > 0))
            buffer_.append(this.file_);
        else
            buffer_.append("unknown.java");

        buffer_.append(':')
        .append(line_);

        if ((methodName_ != null) && (methodName_.length() > 0))
            buffer_.append(' ')
            .append('`')
            .append(this.methodName_)
            .append("()'");

        return buffer_.toString();
    }

    private String file_;
    private int line_;
    private String methodName_;
}
