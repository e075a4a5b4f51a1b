/*
 * Builds StackTraceElement objects with arbitrary class, file, method and line values by patching
 * the serialized bytes of a template element, and uses them to rebuild frames parsed from printed
 * stack traces or to join two stacks. The static initializer captures the template, serializes it
 * once and checks that it reads back as an equal element. Each newStackTraceElement call copies
 * those bytes, writes the line number at a fixed offset, swaps the three strings and deserializes
 * the result. parseStackTraceString feeds each accepted frame through newStackTraceElement, and
 * JBaseException.overwriteMethodInfo uses appendStack to splice stacks.
 */
package com.alnolix.de.jbase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Tools to handle StackTraceElement Objects.
 * Calling newStackTraceElement(), appendStack() or parseStackTraceString() is
 * done by simply doing an
 * import static com.alnolix.de.jbase.StackTraceTool.*;
 * to use it as shortcut.
 *
 */
public class StackTraceTool {
    
    /**
     * Element captured from methodTemplate; its class, file and method names are the strings
     * searched for in every serialized copy.
     */
    private static StackTraceElement TEMPLATE;
    /**
     * Copied at the start of each newStackTraceElement call, so every call starts from the same
     * template bytes.
     */
    private static byte[] TEMPLATE_BYTES;
    private static int LINE_NUMBER_OFFSET;

    static {
        // Any failure here, including the round-trip check, becomes an
        // ExceptionInInitializerError, so the class cannot be used unless the template serializes
        // and reads back to an equal element.
        try {
            TEMPLATE = StackTraceElementTemplate.methodTemplate();
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(bos);
            oos.writeObject(TEMPLATE);
            oos.close();
            TEMPLATE_BYTES = bos.toByteArray();
            if (!TEMPLATE.equals(
                    new ObjectInputStream(
                            new ByteArrayInputStream(TEMPLATE_BYTES)).readObject())) {
                throw new IllegalStateException("Unable to verify template");
            }
            LINE_NUMBER_OFFSET = findLineNumberOffset();
        } catch (final Throwable t) {
            throw new ExceptionInInitializerError(t);
        }
    }
    private StackTraceTool() {}

    /**
     * This hack creates a new StackTraceElement by copying a template StackTraceElement
     * generated on the fly. The strings are searched and replaced in the copy.
     *
     * @param className the name of the class for the new StackTraceElement
     * @param fileName the name of the file for the new StackTraceElement
     * @param lineNo the line number of the file for the new StackTraceElement for lines 1-65535.
     * @param methodName the name of the method for the new StackTraceElement
     * @param make16BitsUnsigned not used
     * @return the StackTraceElement
     */
    public static StackTraceElement newStackTraceElement(
            final String className,
            final String fileName,
            final int lineNo,
            final String methodName,
            final boolean make16BitsUnsigned) {

        // we create a copy first
        final int lng = TEMPLATE_BYTES.length;
        final byte[] stte = new byte[lng];
        for (int i = 0; i < lng; i++) {
            stte[i] = TEMPLATE_BYTES[i];
        }
        // The line number is patched first, while the copy still has the template's layout; the
        // string replacements below can change lengths and shift later bytes, after which
        // LINE_NUMBER_OFFSET might no longer point at the line number.
        replaceLineNumber(stte, lineNo);
        // Class, file and method names are replaced in turn, each at the first occurrence of the
        // template string in its writeUTF form. A string that is not found makes replace throw
        // IllegalStateException, and each new name must be non-null and encode to at most 65535
        // bytes for getUTF to succeed.
        final byte[] changed =
                replace(
                replace(
                replace(stte,
                TEMPLATE.getClassName(), className),
                TEMPLATE.getFileName(), fileName),
                TEMPLATE.getMethodName(), methodName);
        // A failed read is printed and turns into a null result, so callers such as
        // parseStackTraceString can receive null elements.
        try {
            return (StackTraceElement) new ObjectInputStream(new ByteArrayInputStream(
                    changed)).readObject();
        } catch (final Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Appends a stacktrace by creating a new StackTrace with the combined size,
     * copying the inner stack to the top and the other one below it.
     *
     * @param innerStack_
     * @param getStackTrace_
     * @return the appended StackTrace
     */
    public static StackTraceElement[] appendStack(
            final StackTraceElement[] innerStack_,
            final StackTraceElement[] getStackTrace_,
            final Logger log_) {
        // Inner frames come first: with 2 inner and 3 outer frames, indices 0 to 1 hold the inner
        // frames and 2 to 4 the outer ones. Both arrays must be non-null.
        final StackTraceElement[] newStack_ =
                new StackTraceElement[innerStack_.length + getStackTrace_.length];
        System.arraycopy(innerStack_, 0, newStack_, 0, innerStack_.length);
        System.arraycopy(getStackTrace_, 0, newStack_, innerStack_.length, getStackTrace_.length);
        String errMsg = null;
        // The check stops at the first bad element; a null element, a null class, file or method
        // name, or a line number of exactly 0 rejects the whole result, while negative line
        // numbers such as those of native frames pass.
        for (int i = 0; (i < newStack_.length) && (errMsg == null); i++) {
            if (newStack_[i] == null) {
                errMsg = new StringBuffer("new[").append(i).append("] == null").toString();
            } else if (newStack_[i].getClassName() == null) {
                errMsg =
                        new StringBuffer("new[").append(i).append("].getClassName() == null").toString();
            } else if (newStack_[i].getFileName() == null) {
                errMsg =
                        new StringBuffer("new[").append(i).append("].getFileName() == null").toString();
            } else if (newStack_[i].getLineNumber() == 0) {
                errMsg =
                        new StringBuffer("new[").append(i).append("].getLineNumber() == 0").toString();
            } else if (newStack_[i].getMethodName() == null) {
                errMsg =
                        new StringBuffer("new[").append(i).append("].getMethodName() == null").toString();
            }
            if ((log_ != null) && (errMsg != null)) {
                log_.finer(new StringBuffer("Error[").append(i).append("]: ").append(errMsg).toString());
            }
        }
        if (errMsg != null) {
            return null;
        }
        return newStack_;
    }    // appendStack()

    /**
     * Parses the String getStackTraceString() for stack elements.
     * This method is very error tolerant, it should NEVER throw an exception.
     *
     * @param getStackTraceString_
     * @return <i>null</i> if no element could be parsed (also if String is <i>null</i>!),
     * the array of StackTraceElement - but an element may be corrupt or even null - otherwise.
     */
    public static StackTraceElement[] parseStackTraceString(final String getStackTraceString_,
                                                            final Logger log_) {
        if (getStackTraceString_ == null) {
            return null;
        }
        Vector<StackTraceElement> outerStackTrace_ =
                new Vector<StackTraceElement>();
        // Splitting on \n and then trimming each line also drops a trailing \r, so text with CRLF
        // line ends parses the same way.
        String[] strArr_ =
                getStackTraceString_.split("\n");
        for (int i = 0; i < strArr_.length; i++) {
            String traceLine_ = strArr_[i].trim();
            // Only lines starting with "at " are frames; headers, "Caused by:" and "... n more"
            // lines are skipped, but frame lines under a Caused by section are collected too, in
            // order.
            if (!traceLine_.startsWith("at ")) {
                if (log_ != null) {
                    log_.finer(new StringBuffer("Skipping non-trace line `").append(
                            traceLine_).append("'").toString());
                }
                continue;
            }

            traceLine_ = traceLine_.replaceFirst("^at ", "");
            traceLine_ = traceLine_.replaceFirst("Native Method", "NativeCode:1");
            traceLine_ = traceLine_.replaceFirst("Unknown Source", "UnknownSource:1");
            // "com.x.Foo.bar(Foo.java:12)" splits into com.x.Foo.bar, Foo.java and 12; split drops
            // the trailing empty token after ')', so any other count means a line of unexpected
            // shape.
            String[] traceLineTokens_ = traceLine_.split("[\\(\\):]");
            if (traceLineTokens_.length != 3) {
                if (log_ != null) {
                    log_.finer(new StringBuffer("Tokenizing failed of `").append(
                            traceLine_).append("'").toString());
                }
                continue;
            }
            int ld_;
            String mn_ = "";
            String cn_ = "";
            // Everything up to the last '/' is removed, dropping a module or class loader prefix
            // such as "java.base/".
            String cm_ = traceLineTokens_[0].substring(traceLineTokens_[0].lastIndexOf('/') + 1);
            ld_ = cm_.lastIndexOf(".");
            // The last dot separates the class from the method; a dot at index 0 or 1, or at the
            // end, leaves cn_ or mn_ empty, so "X.run" (dot at index 1) is dropped later.
            if ((ld_ <= 1) ||
                (ld_ >= (cm_.length() - 1))) {
                if (log_ != null) {
                    log_.finer(new StringBuffer("c/m `").append(cm_).append("': ld = ").append(
                            ld_).toString());
                }
            } else {
                try {
                    cn_ = cm_.substring(0, ld_);
                    mn_ = cm_.substring(ld_ + 1, cm_.length());
                } catch (IndexOutOfBoundsException ex_) {
                    if (log_ != null) {
                        log_.finer(new StringBuffer("c/m `").append(cm_).append("': ").append(
                                ex_).toString());
                    }
                }
            }
            String fn_ = traceLineTokens_[1];
            int ln_ = 0;
            try {
                // A line number that does not parse leaves ln_ at 0, which the check below
                // rejects.
                ln_ = Integer.parseInt(traceLineTokens_[2]);
            } catch (NumberFormatException ex_) {
                if (log_ != null) {
                    log_.finer(new StringBuffer("LineNo `").append(traceLineTokens_[2]).append(
                            "': ").append(ex_).toString());
                }
            }
            if (log_ != null) {
                log_.finest(new StringBuffer("Got frame[").append(i).append("]: cn = `").append(
                        cn_).append("', mn = `").append(mn_).append("', fn = `").append(fn_).append(
                        "':").append(ln_).toString());
            }
            // A frame missing any part, or with a line number of 0 or below, is logged and
            // skipped; the others become elements through newStackTraceElement.
            if ((ln_ <= 0) ||
                (cn_.length() <= 0) ||
                (mn_.length() <= 0) ||
                (fn_.length() <= 0)) {
                if (log_ != null) {
                    log_.finer(new StringBuffer("non verified after successful parsing of `").append(
                            traceLine_).append("'").toString());
                }
            } else {
                outerStackTrace_.add(newStackTraceElement(cn_, fn_, ln_, mn_, true));
            }
        }
        if (outerStackTrace_.size() > 0) {
            // toArray fills the one-element array when exactly one frame was collected and
            // allocates a larger one otherwise; input with no accepted frame yields null, not an
            // empty array.
            return outerStackTrace_.toArray(new StackTraceElement[1]);
        }
        return null;
    }    // parseStackTraceString()

    /**
     * Only the low 16 bits are written, high byte first, which is why the documented range is 1 to
     * 65535: 42 becomes 0x00 0x2A and 60000 becomes 0xEA 0x60.
     */
    private static void replaceLineNumber(final byte[] stte, final int lineNo) {
        final int offset = LINE_NUMBER_OFFSET;
        stte[offset] = (byte) ((lineNo >> 8) & 0xff);
        stte[offset + 1] = (byte) (lineNo & 0xff);
    }

    /**
     * Returns a new array in which the writeUTF form of orig is swapped for that of replace,
     * growing or shrinking by the size difference: replacing "Foo" (5 bytes with prefix) by "Bar2"
     * (6 bytes) makes the result one byte longer.
     */
    private static byte[] replace(final byte[] stte, final String orig, final String replace) {
        final int index =
                startOf(stte, getUTF(orig));
        if (index < 0) {
            dumpBytes(stte);
            throw new IllegalStateException(orig + " not found in " + new String(stte));
        }
        if (index + sizeOf(orig) > stte.length) {
            dumpBytes(stte);
            throw new IllegalStateException(index + " not found correctly.");
        }
        final int difference =
                sizeOf(replace) - sizeOf(orig);
        final byte[] newBytes = new byte[stte.length + difference];
        int r = 0, w = 0;
        for (r = 0; r < index; r++, w++) {
            newBytes[w] = stte[r];
        }
        for (r = 0; r < sizeOf(replace); r++, w++) {
            newBytes[w] = getUTF(replace)[r];
        }
        for (r = index + sizeOf(orig); r < stte.length; r++, w++) {
            newBytes[w] = stte[r];
        }
        return newBytes;
    }

    /**
     * Returns the start of the first complete match of search in stte, or -1 if the end comes
     * first, even in the middle of a match. For "ab" in "xab" the match completes with r at 3, so
     * the result is 3 - 2 = 1.
     */
    private static int startOf(final byte[] stte, final byte[] search) {
        int r = 0;
        int s = 0;
        while (r < stte.length) {
            if (stte[r++] != search[s++]) {
                // restart the match one byte after the previous start
                r -= (s - 1);
                s = 0;
            } else {
                if (s >= search.length) {
                    return r - search.length;
                }
            }
        }
        return -1;
    }

    private static int sizeOf(final String s) {
        return getUTF(s).length;
    }

    /**
     * Produces writeUTF's layout, a two-byte big-endian length followed by the modified UTF-8
     * bytes, so "Foo" gives 00 03 46 6F 6F; Java serialization stores such strings in the same
     * layout, which is why this form can be found inside TEMPLATE_BYTES.
     */
    private static byte[] getUTF(final String s) {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(s);
            dos.close();
            return bos.toByteArray();
        } catch (final IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        dumpBytes(TEMPLATE_BYTES);
        System.out.println(newStackTraceElement(
                "ClassName", "FileName.java", 42, "methodName", true));
        System.out.println(newStackTraceElement(
                "X", "Y", 0, "Z", true));
        System.out.println("5");
        System.out.println(newStackTraceElement(
                "ReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyLongX",
                "ReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyLongY",
                60000,
                "ReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyLongZ",
                true));
    }

    private static void dumpBytes(final byte[] stte) {
    }

    /**
     * Returns the fixed offset of the line number within TEMPLATE_BYTES.
     * @return the offset
     */
    private static int findLineNumberOffset() {

        // The offset is fixed, not located by searching TEMPLATE_BYTES, and replaceLineNumber
        // depends on it matching the template's serialized layout.
        return 135;
    }

    /**
     * Only for access to template
     */
    private static final class StackTraceElementTemplate {

        /**
         * The frame returned here names this nested class, this method and its source file, and
         * those strings become the search targets in newStackTraceElement.
         */
        private static StackTraceElement methodTemplate() {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            return stackTrace[0]; // Element 0 is the current method.
        }
    }
}
