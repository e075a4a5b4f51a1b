// Stand-in for the JavaPOS constants of HP's closed JavaPOS for Android (jpos.JposConst):
// the standard UnifiedPOS values that the tree uses.
package jpos;

public interface JposConst {
    int JPOS_S_CLOSED = 1;
    int JPOS_S_IDLE = 2;
    int JPOS_S_BUSY = 3;
    int JPOS_S_ERROR = 4;

    int JPOSERR = 100;
    int JPOS_SUCCESS = 0;
    int JPOS_E_CLOSED = 101;
    int JPOS_E_CLAIMED = 102;
    int JPOS_E_NOTCLAIMED = 103;
    int JPOS_E_NOSERVICE = 104;
    int JPOS_E_DISABLED = 105;
    int JPOS_E_ILLEGAL = 106;
    int JPOS_E_NOHARDWARE = 107;
    int JPOS_E_OFFLINE = 108;
    int JPOS_E_NOEXIST = 109;
    int JPOS_E_EXISTS = 110;
    int JPOS_E_FAILURE = 111;
    int JPOS_E_TIMEOUT = 112;
    int JPOS_E_BUSY = 113;
    int JPOS_E_EXTENDED = 114;

    int JPOS_PN_DISABLED = 0;
    int JPOS_PN_ENABLED = 1;
    int JPOS_PS_UNKNOWN = 2000;
    int JPOS_PS_ONLINE = 2001;
}
