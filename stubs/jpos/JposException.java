// Stand-in for jpos.JposException of HP's closed JavaPOS for Android: a JavaPOS error code
// (JposConst.JPOS_E_*), an extended code and the original exception.
package jpos;

public class JposException extends Exception implements JposConst {

    private static final long serialVersionUID = 1L;

    protected int errorCode;
    protected int errorCodeExtended;
    protected Exception origException;

    public JposException(int errorCode) {
        this(errorCode, 0, "", null);
    }

    public JposException(int errorCode, String description) {
        this(errorCode, 0, description, null);
    }

    public JposException(int errorCode, int errorCodeExtended, String description) {
        this(errorCode, errorCodeExtended, description, null);
    }

    public JposException(int errorCode, String description, Exception origException) {
        this(errorCode, 0, description, origException);
    }

    public JposException(int errorCode, int errorCodeExtended, String description, Exception origException) {
        super(description, origException);
        this.errorCode = errorCode;
        this.errorCodeExtended = errorCodeExtended;
        this.origException = origException;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorCodeExtended() {
        return errorCodeExtended;
    }

    public Exception getOrigException() {
        return origException;
    }
}
