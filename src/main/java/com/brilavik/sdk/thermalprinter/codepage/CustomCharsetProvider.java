package com.brilavik.sdk.thermalprinter.codepage;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.spi.CharsetProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Printer code pages (Cp437, Cp850, Cp852, Cp855, Cp857, Cp858, Cp860, Cp863, Cp865, Cp866,
 * Cp737) as charsets. Their decoder reads UTF-16 text ("Unicode", a byte order mark allowed)
 * and gives one char per printer byte, the char's value being the code page byte; their
 * encoder does the reverse. The byte of each character comes from the platform's table of the
 * same code page (IBMxxx).
 */
public class CustomCharsetProvider extends CharsetProvider {

    /** The code pages handled. */
    private static final String[] CODE_PAGES = {
            "Cp437", "Cp737", "Cp850", "Cp852", "Cp855", "Cp857", "Cp858", "Cp860", "Cp863", "Cp865", "Cp866"
    };

    @Override
    public Iterator<Charset> charsets() {
        List<Charset> list = new ArrayList<Charset>();
        for (String name : CODE_PAGES) {
            Charset charset = charsetForName(name);
            if (charset != null) {
                list.add(charset);
            }
        }
        return list.iterator();
    }

    @Override
    public Charset charsetForName(String charsetName) {
        if (charsetName == null) {
            return null;
        }
        for (String name : CODE_PAGES) {
            if (name.equalsIgnoreCase(charsetName)) {
                Charset table = findTable(name);
                return (table == null) ? null : new CodePageCharset("X-Printer-" + name, table);
            }
        }
        return null;
    }

    /**
     * The platform charset of a code page: "Cp437" is known as IBM437 or cp437.
     */
    private static Charset findTable(String name) {
        String number = name.substring(2);
        String[] candidates = {"IBM" + number, "IBM0" + number, "cp" + number, name.toLowerCase(Locale.ROOT)};
        for (String candidate : candidates) {
            try {
                if (Charset.isSupported(candidate)) {
                    return Charset.forName(candidate);
                }
            } catch (IllegalArgumentException e) {
                // Try the next name.
            }
        }
        return null;
    }

    /**
     * A code page seen from UTF-16 bytes.
     */
    private static class CodePageCharset extends Charset {

        private final Charset mTable;

        CodePageCharset(String canonicalName, Charset table) {
            super(canonicalName, null);
            mTable = table;
        }

        @Override
        public boolean contains(Charset cs) {
            return cs == this;
        }

        @Override
        public CharsetDecoder newDecoder() {
            return new Utf16ToCodePageDecoder(this, mTable);
        }

        @Override
        public CharsetEncoder newEncoder() {
            return new CodePageToUtf16Encoder(this, mTable);
        }
    }

    /**
     * UTF-16 bytes in, code page bytes (as chars 0 to 255) out. A character the code page lacks
     * becomes '?'.
     */
    private static class Utf16ToCodePageDecoder extends CharsetDecoder {

        private final CharsetEncoder mTableEncoder;
        /** True while the input is little endian (after a FF FE mark). */
        private boolean mLittleEndian = false;
        /** True once the first unit was read. */
        private boolean mStarted = false;

        Utf16ToCodePageDecoder(Charset cs, Charset table) {
            super(cs, 1.0f, 1.0f);
            mTableEncoder = table.newEncoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
        }

        @Override
        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            while (in.remaining() >= 2) {
                int b0 = in.get(in.position()) & 0xFF;
                int b1 = in.get(in.position() + 1) & 0xFF;
                char c = mLittleEndian ? (char) ((b1 << 8) | b0) : (char) ((b0 << 8) | b1);
                if (!mStarted) {
                    mStarted = true;
                    if (c == '\uFEFF') {
                        in.position(in.position() + 2);
                        continue;
                    }
                    if (c == '\uFFFE') {
                        mLittleEndian = true;
                        in.position(in.position() + 2);
                        continue;
                    }
                }
                if (!out.hasRemaining()) {
                    return CoderResult.OVERFLOW;
                }
                in.position(in.position() + 2);
                out.put((char) (toCodePage(c) & 0xFF));
            }
            return CoderResult.UNDERFLOW;
        }

        private byte toCodePage(char c) {
            if (c < 0x80) {
                return (byte) c;
            }
            try {
                ByteBuffer encoded = mTableEncoder.reset().encode(CharBuffer.wrap(new char[]{c}));
                return encoded.hasRemaining() ? encoded.get() : (byte) '?';
            } catch (CharacterCodingException e) {
                return (byte) '?';
            }
        }

        @Override
        protected void implReset() {
            mLittleEndian = false;
            mStarted = false;
        }
    }

    /**
     * Chars holding code page bytes in, UTF-16 big endian bytes of the matching characters out.
     */
    private static class CodePageToUtf16Encoder extends CharsetEncoder {

        private final Charset mTable;

        CodePageToUtf16Encoder(Charset cs, Charset table) {
            super(cs, 2.0f, 2.0f, new byte[]{0, (byte) '?'});
            mTable = table;
        }

        @Override
        protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
            while (in.hasRemaining()) {
                if (out.remaining() < 2) {
                    return CoderResult.OVERFLOW;
                }
                char c = in.get();
                char u = mTable.decode(ByteBuffer.wrap(new byte[]{(byte) c})).get(0);
                out.put((byte) (u >> 8));
                out.put((byte) u);
            }
            return CoderResult.UNDERFLOW;
        }
    }
}
