/*
 * Base of the exception hierarchy: each constructor records where the exception was created as a
 * MethodInfo, and subclasses shape the text through two hooks, getClassHint for the fallback hint
 * and appendSpecialToInfoStream for extra toString detail. getMessage returns getHint, so
 * Throwable reports the hint rather than the bare message. overwriteMethodInfo lets a caller
 * change the reported origin and place the frames of another stack, joined by
 * StackTraceTool.appendStack, ahead of this exception's own frames.
 */
package com.alnolix.de.jbase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public abstract class JBaseException
extends Exception {

    /**
     * MethodInfo reads the top frame of this exception's stack trace, which Throwable's
     * constructor has already filled in by the time this line runs.
     */
    protected JBaseException() {
        super();
        methodInfo_ = new MethodInfo(this);
    }

    protected JBaseException(final String message_) {
        super(message_);
        methodInfo_ = new MethodInfo(this);
    }

    protected JBaseException(final String message_, final Throwable cause_) {
        super(message_, cause_);
        methodInfo_ = new MethodInfo(this);
    }

    protected JBaseException(final Throwable cause_) {
        super(cause_);
        methodInfo_ = new MethodInfo(this);
    }

    public void appendInfo(final String infix_) {
        info_ = new StringBuffer()
                .append(info_)
                .append(infix_)
                .toString();
    }

    public String getMessage() {
        return getHint();
    }

    public String toString() {
        StringBuffer buffer_ = new StringBuffer();

        buffer_.append(super.toString())
        .append(appendSpecialToInfoStream());

        if (info_.length() > 0)
            buffer_.append(": ").append(info_);

        // The raw message is added only when that part does not contain it already, which keeps it
        // from appearing twice, since getHint normally includes it.
        if ((super.getMessage() != null) &&
            (super.getMessage().length() > 0) &&
            (super.toString().indexOf(super.getMessage()) == -1))
            buffer_.append("; ")
            .append(super.getMessage());

        MethodInfo methodInfo_ = getMethodInfo();
        buffer_.append(" [thrown in `")
        .append(methodInfo_.getMethodName())
        .append("()' at ")
        .append(methodInfo_.getFile())
        .append(", line ")
        .append(methodInfo_.getLine())
        .append(']');

        return buffer_.toString();
    }

    /**
     * A hint set through setHint replaces the class hint, and the raw message follows in
     * parentheses, e.g. "This functionality is not implemented (parser)".
     */
    public String getHint() {
        StringBuffer buffer_ = new StringBuffer();
        if (hint_.length() == 0)
            buffer_.append(getClassHint());
        else
            buffer_.append(hint_);

        if ((super.getMessage() != null) &&
            (super.getMessage().length() > 0))
            buffer_.append(" (")
            .append(super.getMessage())
            .append(')');

        return buffer_.toString();
    }

    public void setHint(final String hint_) {
        this.hint_ = hint_;
    }

    protected String getClassHint() {
        return "";
    }

    protected String appendSpecialToInfoStream() {
        return "";
    }

    public String getInfo() {
        return info_;
    }

    public MethodInfo getMethodInfo() {
        return new MethodInfo(methodInfo_.getFile(),
                              methodInfo_.getLine(),
                              methodInfo_.getMethodName());
    }

    protected void setInfo(final String info_) {
        this.info_ = info_;
    }

    public String getStackTraceString() {
        StringWriter strWriter_ = new StringWriter();
        PrintWriter writer_ = new PrintWriter(strWriter_);
        printStackTrace(writer_);
        return strWriter_.toString();
    }

    /**
     * Each argument is applied on its own: a null MethodInfo keeps the old origin, and a null or
     * empty inner stack, or one that appendStack rejects, leaves the stack trace unchanged; each
     * of these cases is logged at finer when a logger is given.
     */
    public void overwriteMethodInfo(final MethodInfo methodInfo_,
                                    final StackTraceElement[] innerStack_,
                                    final Logger log_) {
        if (methodInfo_ != null) {
            this.methodInfo_ = methodInfo_;
        } else if (log_ != null) {
            log_.finer("methodInfo == null!");
        }

        if ((innerStack_ == null) || (innerStack_.length == 0)) {
            if (log_ != null) {
                log_.finer("innerStack == null!");
            }
        } else {
            StackTraceElement[] newStack_ =
                StackTraceTool.appendStack(innerStack_, getStackTrace(), log_);
            if (newStack_ != null) {
                setStackTrace(newStack_);
            } else if (log_ != null) {
                log_.finer("newStack == null!");
            }
        }
    }

    private String info_ = new String();
    private String hint_ = new String();
    private MethodInfo methodInfo_;
}
