package com.alnolix.fr.jc3api;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiInterface.JC3ApiCallbacks;
import com.alnolix.fr.jc3api.JC3ApiInterface.JC3ApiCallbacksExt;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.c3net.C3NetInterfaceExe;
import com.alnolix.fr.jc3api.concert.JC3ApiConcertCmde;
import com.alnolix.fr.jc3api.concert.JC3ApiConcertRspn;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceDll;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterfaceDll;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static helpers of the JC3Api: C3 field formats and checks, byte/string conversions (in the
 * JC3Api charset), network byte order, CRC16, PCI-DSS masking, C3 config files, OS detection and
 * the creation of the C3NET / PCL interfaces.
 */
public class JC3ApiUtils implements JC3ApiConstants
{
    //
    // -------------------------------------------------------------------
    // Hidden areas
    // -------------------------------------------------------------------
    //

    /**
     * A range of a buffer (index, length), e.g. a sensitive field to hide in logs.
     */
    public static class IndexLength
    {
        private int index_;
        private int length_;

        public IndexLength(int index, int length)
        {
            index_ = index;
            length_ = length;
        }

        public int getIndex()
        {
            return index_;
        }

        public int getLength()
        {
            return length_;
        }

        public void setIndex(int index)
        {
            index_ = index;
        }

        public void setLength(int length)
        {
            length_ = length;
        }

        @Override
        public String toString()
        {
            return "[" + index_ + "," + length_ + "]";
        }
    }

    /**
     * The sensitive fields of a C3 response frame (offsets in the frame).
     */
    public static final List<IndexLength> C3RSPN_HIDE_AREAS;
    static
    {
        List<IndexLength> areas = new ArrayList<IndexLength>();
        for (JC3ApiC3Frame.JC3ApiC3FrameFields field : JC3ApiC3Rspn.JC3ApiC3RspnFields.values())
        {
            if (field.isSensitive())
            {
                areas.add(new IndexLength(field.getOffset(), field.getLength()));
            }
        }
        C3RSPN_HIDE_AREAS = Collections.unmodifiableList(areas);
    }

    /** The character that replaces hidden data. */
    private static final char MASK_CHAR = '*';

    //
    // -------------------------------------------------------------------
    // Time
    // -------------------------------------------------------------------
    //

    /**
     * Monotonic tick in milliseconds.
     */
    public static long GetTick()
    {
        return System.nanoTime() / 1000000L;
    }

    //
    // -------------------------------------------------------------------
    // C3 field checks (one per C3 field format)
    // -------------------------------------------------------------------
    //

    private static boolean matches(String value, String regex)
    {
        return (value != null) && value.matches(regex);
    }

    /** numeric. */
    public static boolean isN(String value)
    {
        return matches(value, "[0-9]+");
    }

    /** numeric, left padded with spaces. */
    public static boolean isNlp(String value)
    {
        return matches(value, " *[0-9]+");
    }

    /** numeric, right padded with spaces. */
    public static boolean isNrp(String value)
    {
        return matches(value, "[0-9]+ *");
    }

    /** numeric or spaces. */
    public static boolean isNs(String value)
    {
        return matches(value, "[0-9 ]+");
    }

    /** alphabetic. */
    public static boolean isA(String value)
    {
        return matches(value, "[A-Za-z]+");
    }

    /** alphabetic or spaces. */
    public static boolean isAs(String value)
    {
        return matches(value, "[A-Za-z ]+");
    }

    /** alphanumeric. */
    public static boolean isAn(String value)
    {
        return matches(value, "[A-Za-z0-9]+");
    }

    /** alphanumeric or spaces. */
    public static boolean isAnp(String value)
    {
        return matches(value, "[A-Za-z0-9 ]+");
    }

    /** alphanumeric and special (printable ASCII). */
    public static boolean isAns(String value)
    {
        return matches(value, "[\\x20-\\x7E]+");
    }

    /** alphanumeric, special and control characters (any ASCII). */
    public static boolean isAnsc(String value)
    {
        return matches(value, "[\\x00-\\x7F]+");
    }

    /** hexadecimal digits, even count. */
    public static boolean isAhex(String value)
    {
        return matches(value, "([0-9A-Fa-f]{2})+");
    }

    /** single character. */
    public static boolean isC(String value)
    {
        return (value != null) && (value.length() == 1);
    }

    /** printable characters (Latin-1). */
    public static boolean isP(String value)
    {
        return matches(value, "[\\x20-\\x7E\\xA0-\\xFF]+");
    }

    /** special characters only. */
    public static boolean isS(String value)
    {
        return matches(value, "[\\x20-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E]+");
    }

    /** track 2 data (digits and separators). */
    public static boolean isZ1(String value)
    {
        return matches(value, "[0-9=D?;]+");
    }

    /** track 1 data (printable characters and separators). */
    public static boolean isZ2(String value)
    {
        return matches(value, "[\\x20-\\x7E%^?]+");
    }

    /**
     * True for a C3 field holding only spaces, '?' fillers or nothing.
     */
    public static boolean c3FieldEmpty(String value)
    {
        return (value == null) || (value.replace(' ', '?').replace("?", "").length() == 0);
    }

    public static boolean c3FieldNotEmpty(String value)
    {
        return !c3FieldEmpty(value);
    }

    /** IPv4 address "a.b.c.d". */
    public static boolean isIP(String value)
    {
        if (value == null)
        {
            return false;
        }
        String[] parts = value.split("\\.", -1);
        if (parts.length != 4)
        {
            return false;
        }
        for (String part : parts)
        {
            if (!isN(part) || (part.length() > 3) || (Integer.parseInt(part) > 255))
            {
                return false;
            }
        }
        return true;
    }

    /** Bluetooth/Ethernet address "AA:BB:CC:DD:EE:FF" (':' or '-' separated). */
    public static boolean isMAC(String value)
    {
        return matches(value, "[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}");
    }

    /** Serial port name: COMn on Windows, /dev/... elsewhere. */
    public static boolean isCOMPort(String value)
    {
        return matches(value, "(?i)COM[0-9]+") || ((value != null) && value.startsWith("/dev/"));
    }

    /** True for a loopback address or a name/address of this host. */
    public static boolean isLocalHost(String address)
    {
        if (address == null)
        {
            return false;
        }
        if (address.equalsIgnoreCase("localhost") || address.startsWith("127.") || address.equals("::1"))
        {
            return true;
        }
        try
        {
            InetAddress inet = InetAddress.getByName(address);
            return inet.isLoopbackAddress() || inet.isAnyLocalAddress() || (NetworkInterface.getByInetAddress(inet) != null);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    //
    // -------------------------------------------------------------------
    // Formats
    // -------------------------------------------------------------------
    //

    private static String formatN(long value, int length)
    {
        String s = Long.toString(value);
        if (s.length() > length)
        {
            throw new IllegalArgumentException("Value " + value + " does not fit in " + length + " digits");
        }
        StringBuilder sb = new StringBuilder(length);
        for (int i = s.length(); i < length; i++)
        {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    public static String formatN2(int value)
    {
        return formatN(value, 2);
    }

    public static String formatN4(int value)
    {
        return formatN(value, 4);
    }

    public static String formatN6(int value)
    {
        return formatN(value, 6);
    }

    public static String formatN6l(long value)
    {
        return formatN(value, 6);
    }

    public static String formatN8(int value)
    {
        return formatN(value, 8);
    }

    public static String formatN8(String value)
    {
        return formatN(Long.parseLong(value.trim()), 8);
    }

    public static String formatN8l(long value)
    {
        return formatN(value, 8);
    }

    public static String formatN12(int value)
    {
        return formatN(value, 12);
    }

    public static String formatN12l(long value)
    {
        return formatN(value, 12);
    }

    /**
     * An input length as the two digits the C3 input request expects.
     */
    public static String convertInputRequestLength(int length)
    {
        return formatN2(Math.max(0, Math.min(99, length)));
    }

    /**
     * Formats a C3 amount (minor units) with its currency: "1234", "978" gives "12,34 EUR" (or
     * "12.34" with a point, without the code).
     */
    public static String formatAmountNum(String amount, String currencyCodeNum, boolean withCurrency, boolean point)
    {
        long value = (amount == null || amount.trim().length() == 0) ? 0L : Long.parseLong(amount.trim());
        C3Currencies currency = (currencyCodeNum != null) ? C3Currencies.findCodeNum(currencyCodeNum) : null;
        int decimals = 2;
        if (currency != null)
        {
            try
            {
                decimals = Math.max(0, Currency.getInstance(currency.getCurrencyCodeAlpha()).getDefaultFractionDigits());
            }
            catch (IllegalArgumentException e)
            {
                decimals = 2;
            }
        }
        String sign = value < 0 ? "-" : "";
        value = Math.abs(value);
        String s;
        if (decimals == 0)
        {
            s = sign + value;
        }
        else
        {
            long div = (long) Math.pow(10, decimals);
            String frac = Long.toString(value % div);
            while (frac.length() < decimals)
            {
                frac = "0" + frac;
            }
            s = sign + (value / div) + (point ? "." : ",") + frac;
        }
        if (withCurrency && (currency != null))
        {
            s += " " + currency.getCurrencyCodeAlpha();
        }
        return s;
    }

    /** The numeric C3 currency code of a currency ("978" for EUR). */
    public static String toCurrencyCode(Currency currency)
    {
        C3Currencies c3Currency = C3Currencies.findCodeAlpha(currency.getCurrencyCode());
        if (c3Currency != null)
        {
            return c3Currency.getCurrencyCodeNum();
        }
        return formatN(currency.getNumericCode(), 3);
    }

    public static String trimRight(String value)
    {
        if (value == null)
        {
            return null;
        }
        int end = value.length();
        while ((end > 0) && (value.charAt(end - 1) <= ' '))
        {
            end--;
        }
        return value.substring(0, end);
    }

    public static String padRight(String value, int length)
    {
        StringBuilder sb = new StringBuilder(value == null ? "" : value);
        while (sb.length() < length)
        {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Line ends to CR LF. */
    public static String unix2Dos(String text)
    {
        if (text == null)
        {
            return null;
        }
        return text.replace("\r\n", "\n").replace("\n", "\r\n");
    }

    /** Every CR becomes LF. */
    public static ByteBuffer cr2lf(ByteBuffer buffer)
    {
        byte[] bytes = buffer.getArray().clone();
        for (int i = 0; i < bytes.length; i++)
        {
            if (bytes[i] == '\r')
            {
                bytes[i] = '\n';
            }
        }
        return new ByteBuffer(bytes);
    }

    /** Every LF becomes CR (a CR LF pair gives one CR). */
    public static ByteBuffer lf2cr(ByteBuffer buffer)
    {
        byte[] bytes = buffer.getArray();
        ByteBuffer out = new ByteBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            if (bytes[i] == '\n')
            {
                if ((i == 0) || (bytes[i - 1] != '\r'))
                {
                    out.append((byte) '\r');
                }
            }
            else
            {
                out.append(bytes[i]);
            }
        }
        return out;
    }

    /** Every byte outside printable ASCII becomes a space. */
    public static byte[] nonAscii2Space(byte[] buffer)
    {
        byte[] out = buffer.clone();
        for (int i = 0; i < out.length; i++)
        {
            if ((out[i] < 0x20) || (out[i] > 0x7E))
            {
                out[i] = ' ';
            }
        }
        return out;
    }

    //
    // -------------------------------------------------------------------
    // Bytes
    // -------------------------------------------------------------------
    //

    public static String bytes2String(byte[] bytes) throws UnsupportedEncodingException
    {
        return new String(bytes, CHARSET_JC3API);
    }

    public static String bytes2String(byte[] bytes, int offset, int length) throws UnsupportedEncodingException
    {
        return new String(bytes, offset, length, CHARSET_JC3API);
    }

    public static String bytes2String(ByteBuffer bytes) throws UnsupportedEncodingException
    {
        return bytes2String(bytes.getArray());
    }

    public static byte[] string2Bytes(String value) throws UnsupportedEncodingException
    {
        return value.getBytes(CHARSET_JC3API);
    }

    /** Appends value as 2 bytes, most significant first. */
    public static void htons(int value, ByteBuffer buffer)
    {
        buffer.append((byte) ((value >> 8) & 0xFF));
        buffer.append((byte) (value & 0xFF));
    }

    /** Appends value as 4 bytes, most significant first. */
    public static void htonl(int value, ByteBuffer buffer)
    {
        buffer.append((byte) ((value >> 24) & 0xFF));
        buffer.append((byte) ((value >> 16) & 0xFF));
        buffer.append((byte) ((value >> 8) & 0xFF));
        buffer.append((byte) (value & 0xFF));
    }

    /** Reads 2 bytes at offset, most significant first. */
    public static int ntohs(ByteBuffer buffer, int offset)
    {
        byte[] b = buffer.getArray();
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    /** Reads 4 bytes at offset, most significant first. */
    public static int ntohl(ByteBuffer buffer, int offset)
    {
        byte[] b = buffer.getArray();
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    /**
     * CRC16 (reflected polynomial 0xA001, the one sent low byte first after the frames) of one
     * more byte.
     */
    public static int updateCrc16(byte value, int crc)
    {
        crc ^= (value & 0xFF);
        for (int i = 0; i < 8; i++)
        {
            if ((crc & 0x0001) != 0)
            {
                crc = (crc >>> 1) ^ 0xA001;
            }
            else
            {
                crc >>>= 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** CRC16 of a whole buffer, starting from 0. */
    public static int computeCrc16(ByteBuffer buffer)
    {
        int crc = 0;
        for (byte b : buffer.getArray())
        {
            crc = updateCrc16(b, crc);
        }
        return crc;
    }

    /**
     * Inflates image data sent compressed (gzip or deflate); data with another or no encoding is
     * returned unchanged, a failure gives null.
     */
    public static byte[] decompressData(byte[] data, C3CompressionModes encoding, Logger logger)
    {
        if (encoding == null)
        {
            return data;
        }
        try
        {
            java.io.InputStream in;
            if (encoding == C3CompressionModes.C3_COMPRESSIONMODE_GZIP)
            {
                in = new GZIPInputStream(new ByteArrayInputStream(data));
            }
            else if (encoding == C3CompressionModes.C3_COMPRESSIONMODE_DEFLATE)
            {
                in = new InflaterInputStream(new ByteArrayInputStream(data));
            }
            else
            {
                return data;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            if (logger != null)
            {
                logger.warn("Decompression (" + encoding.getMode() + ") failed", e);
            }
            return null;
        }
    }

    //
    // -------------------------------------------------------------------
    // PCI-DSS masking
    // -------------------------------------------------------------------
    //

    private static final Pattern PAN_PATTERN = Pattern.compile("[0-9]{13,19}");

    /** A PAN with all but the first 6 and last 4 digits hidden. */
    public static String pciDssPan(String pan)
    {
        if (pan == null)
        {
            return null;
        }
        String p = pan.trim();
        if (p.length() <= 10)
        {
            return p;
        }
        StringBuilder sb = new StringBuilder(p.substring(0, 6));
        for (int i = 6; i < p.length() - 4; i++)
        {
            sb.append(MASK_CHAR);
        }
        return sb.append(p.substring(p.length() - 4)).toString();
    }

    /** A PAN as printed on the customer ticket: only the last 4 digits shown. */
    public static String b13Pan(String pan)
    {
        if (pan == null)
        {
            return null;
        }
        String p = pan.trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.length() - 4; i++)
        {
            sb.append(MASK_CHAR);
        }
        return sb.append(p.substring(Math.max(0, p.length() - 4))).toString();
    }

    /** Every PAN-like digit run in the text masked as pciDssPan does. */
    public static String pciMaskString(String text)
    {
        if (text == null)
        {
            return null;
        }
        Matcher m = PAN_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            m.appendReplacement(sb, pciDssPan(m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The whole text hidden, one mask character per byte of its JC3Api encoding. */
    public static String pciMaskStringWhole(String text) throws UnsupportedEncodingException
    {
        if (text == null)
        {
            return null;
        }
        byte[] bytes = string2Bytes(text);
        java.util.Arrays.fill(bytes, (byte) MASK_CHAR);
        return bytes2String(bytes);
    }

    /**
     * A copy of the buffer with the hidden areas masked; each area index is shifted by offset
     * (e.g. 1 for a frame that starts with a header byte).
     */
    public static byte[] pciMaskBuffer(byte[] buffer, List<IndexLength> hideAreas, int offset)
    {
        byte[] out = buffer.clone();
        if (hideAreas != null)
        {
            for (IndexLength area : hideAreas)
            {
                int start = area.getIndex() + offset;
                for (int i = start; (i < start + area.getLength()) && (i < out.length); i++)
                {
                    if (i >= 0)
                    {
                        out[i] = (byte) MASK_CHAR;
                    }
                }
            }
        }
        return out;
    }

    private static byte[] maskFields(byte[] buffer, JC3ApiC3Frame.JC3ApiC3FrameFields[] fields)
    {
        List<IndexLength> areas = new ArrayList<IndexLength>();
        for (JC3ApiC3Frame.JC3ApiC3FrameFields field : fields)
        {
            if (field.isSensitive())
            {
                areas.add(new IndexLength(field.getOffset(), field.getLength()));
            }
        }
        return pciMaskBuffer(buffer, areas, 0);
    }

    /** The command buffer with its sensitive fields hidden. */
    public static byte[] pciMaskC3Cmde(JC3ApiC3Cmde cmde)
    {
        return maskFields(cmde.getBuffer(), JC3ApiC3Cmde.JC3ApiC3CmdeFields.values());
    }

    /** The response buffer with its sensitive fields hidden. */
    public static byte[] pciMaskC3Rspn(JC3ApiC3Rspn rspn)
    {
        return maskFields(rspn.getBuffer(), JC3ApiC3Rspn.JC3ApiC3RspnFields.values());
    }

    private static byte[] maskPans(byte[] buffer)
    {
        byte[] out = buffer.clone();
        int run = 0;
        for (int i = 0; i <= out.length; i++)
        {
            boolean digit = (i < out.length) && (out[i] >= '0') && (out[i] <= '9');
            if (digit)
            {
                run++;
            }
            else
            {
                if (run >= 13 && run <= 19)
                {
                    for (int j = i - run + 6; j < i - 4; j++)
                    {
                        out[j] = (byte) MASK_CHAR;
                    }
                }
                run = 0;
            }
        }
        return out;
    }

    /** The Concert command buffer with card numbers hidden. */
    public static byte[] pciMaskConcertCmde(JC3ApiConcertCmde cmde)
    {
        return maskPans(cmde.getBuffer());
    }

    /** The Concert response buffer with card numbers hidden. */
    public static byte[] pciMaskConcertRspn(JC3ApiConcertRspn rspn)
    {
        return maskPans(rspn.getBuffer());
    }

    //
    // -------------------------------------------------------------------
    // C3 responses
    // -------------------------------------------------------------------
    //

    /**
     * EMV tags from a hex string of TLV data (tag, one-byte or multi-byte length, value): tag ->
     * value, both in hex.
     */
    public static Map<String, String> parseEMVTagsAHexString(String ahex)
    {
        Map<String, String> tags = new LinkedHashMap<String, String>();
        if (ahex == null)
        {
            return tags;
        }
        String s = ahex.trim().toUpperCase();
        int i = 0;
        try
        {
            while (i + 4 <= s.length())
            {
                int tagStart = i;
                int first = Integer.parseInt(s.substring(i, i + 2), 16);
                i += 2;
                if ((first & 0x1F) == 0x1F)
                {
                    int next;
                    do
                    {
                        next = Integer.parseInt(s.substring(i, i + 2), 16);
                        i += 2;
                    } while ((next & 0x80) != 0);
                }
                String tag = s.substring(tagStart, i);
                int len = Integer.parseInt(s.substring(i, i + 2), 16);
                i += 2;
                if ((len & 0x80) != 0)
                {
                    int nb = len & 0x7F;
                    len = Integer.parseInt(s.substring(i, i + 2 * nb), 16);
                    i += 2 * nb;
                }
                if (i + 2 * len > s.length())
                {
                    break;
                }
                tags.put(tag, s.substring(i, i + 2 * len));
                i += 2 * len;
            }
        }
        catch (RuntimeException e)
        {
            // malformed tail: keep what was read
        }
        return tags;
    }

    /**
     * The text typed on the terminal, from an input response option label ("nn" length followed
     * by the text); null when there is none.
     */
    public static String parseInputResponse(String optionLibelle)
    {
        if (optionLibelle == null)
        {
            return null;
        }
        String s = trimRight(optionLibelle);
        if ((s.length() >= 2) && isN(s.substring(0, 2)))
        {
            int len = Integer.parseInt(s.substring(0, 2));
            if (s.length() >= 2 + len)
            {
                return s.substring(2, 2 + len);
            }
        }
        return s.length() > 0 ? s : null;
    }

    /**
     * Offline transactions upload result from user data 2: 6 digits sent then 6 digits remaining.
     */
    public static int[] parseSendOfflineTransactionsResponse(String userData2)
    {
        if (userData2 == null)
        {
            return null;
        }
        String s = userData2.trim();
        if ((s.length() < 12) || !isN(s.substring(0, 12)))
        {
            return null;
        }
        return new int[] { Integer.parseInt(s.substring(0, 6)), Integer.parseInt(s.substring(6, 12)) };
    }

    /** Names of the peripherals in the order of the status string. */
    private static final String[] PERIPHERALS = { "Pinpad", "Printer", "Card reader (chip)", "Card reader (swipe)",
            "Contactless reader", "Modem", "Ethernet", "Wi-Fi", "GPRS", "Bluetooth", "USB", "Serial port", "Barcode reader",
            "Display", "Keyboard" };

    /**
     * Peripheral statuses from user data 2: one digit per peripheral; -1 for a position that is
     * not a digit.
     */
    public static int[] parsePeripheralsStatusResponseInt(String userData2)
    {
        if (userData2 == null)
        {
            return null;
        }
        String s = userData2.trim();
        if (s.length() == 0)
        {
            return null;
        }
        int[] status = new int[Math.min(s.length(), PERIPHERALS.length)];
        for (int i = 0; i < status.length; i++)
        {
            char c = s.charAt(i);
            status[i] = Character.isDigit(c) ? (c - '0') : -1;
        }
        return status;
    }

    /** Peripheral statuses from user data 2 as readable lines. */
    public static String[] parsePeripheralsStatusResponse(String userData2)
    {
        int[] status = parsePeripheralsStatusResponseInt(userData2);
        if (status == null)
        {
            return null;
        }
        String[] lines = new String[status.length];
        for (int i = 0; i < status.length; i++)
        {
            String state;
            switch (status[i])
            {
            case 0:
                state = "absent";
                break;
            case 1:
                state = "OK";
                break;
            case 2:
                state = "KO";
                break;
            default:
                state = "unknown (" + userData2.trim().charAt(i) + ")";
                break;
            }
            lines[i] = padRight(PERIPHERALS[i], 20) + ": " + state;
        }
        return lines;
    }

    /**
     * Logs the result of a force offline mode (true) or back to online mode (false) command.
     */
    public static void logOfflineModeResponse(Logger logger, boolean forceOffline, JC3ApiC3Rspn c3Rspn)
    {
        if (logger == null)
        {
            return;
        }
        String userData2 = c3Rspn.getcUserData2();
        logger.info("Terminal " + (forceOffline ? "forced to offline mode" : "back to online mode")
                + ((userData2 != null && userData2.trim().length() > 0) ? " (" + userData2.trim() + ")" : ""));
    }

    /**
     * Reads the image type, compression and barcode symbology of an XML POS display message
     * (attributes type, encoding and symbology). False when the type is missing or unknown, or
     * when an encoding or symbology is given but unknown.
     */
    public static boolean parseImageInfosFromXmlPosDisplay(String xml, C3ImageTypes[] type, C3CompressionModes[] encoding,
            C3BarcodeSymbologies[] symbology, Logger logger)
    {
        String typeStr = xmlAttribute(xml, "type");
        String encodingStr = xmlAttribute(xml, "encoding");
        String symbologyStr = xmlAttribute(xml, "symbology");
        type[0] = (typeStr != null) ? C3ImageTypes.findType(typeStr) : null;
        encoding[0] = (encodingStr != null) ? C3CompressionModes.findMode(encodingStr) : null;
        symbology[0] = (symbologyStr != null) ? C3BarcodeSymbologies.findSymbology(symbologyStr) : null;
        boolean ok = (type[0] != null) && ((encodingStr == null) || (encoding[0] != null))
                && ((symbologyStr == null) || (symbology[0] != null));
        if (!ok && (logger != null))
        {
            logger.warn("Bad image infos in POS display message `" + xml + "'");
        }
        return ok;
    }

    private static String xmlAttribute(String xml, String name)
    {
        if (xml == null)
        {
            return null;
        }
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    //
    // -------------------------------------------------------------------
    // Callbacks
    // -------------------------------------------------------------------
    //

    public static boolean isCallbacksExtended(JC3ApiCallbacks callbacks)
    {
        return callbacks instanceof JC3ApiCallbacksExt;
    }

    /**
     * Calls an extended callback; null when the method is missing, not supported by the
     * integrator or fails (logged).
     */
    public static Object invokeCallbacksExtended(JC3ApiCallbacksExt callbacks, Method method, Object[] args, Logger logger)
    {
        if ((callbacks == null) || (method == null))
        {
            return null;
        }
        try
        {
            return method.invoke(callbacks, args);
        }
        catch (InvocationTargetException e)
        {
            if (logger != null)
            {
                if (e.getCause() instanceof UnsupportedOperationException)
                {
                    logger.info("Extended callback " + method.getName() + " not supported");
                }
                else
                {
                    logger.error("Extended callback " + method.getName() + " failed", e.getCause());
                }
            }
        }
        catch (IllegalAccessException e)
        {
            if (logger != null)
            {
                logger.error("Extended callback " + method.getName() + " not accessible", e);
            }
        }
        return null;
    }

    /**
     * Shows a message on the POS display row 1 (or 2 for an error); nothing for an empty message.
     */
    public static void displayInfoOnPos(JC3ApiCallbacks callbacks, String message, boolean error)
    {
        if ((callbacks == null) || (message == null) || (message.trim().length() == 0))
        {
            return;
        }
        callbacks.display(message, error ? 2 : 1);
    }

    //
    // -------------------------------------------------------------------
    // TPV number
    // -------------------------------------------------------------------
    //

    /**
     * Replaces the terminal (TPV) number of the command according to jc3api.c3tpv.from:
     * "fromc3cmde" keeps it, "fromparams" takes jc3api.c3tpv.fromparams, "fromfile" reads the
     * property jc3api.c3tpv.fromfile.property of the file jc3api.c3tpv.fromfile.
     */
    public static void replaceTpvInC3Cmde(JC3ApiC3Cmde c3cmde, JC3ApiParams params, Logger logger)
    {
        String from = params.getC3TpvFrom();
        String tpv = null;
        if ("fromparams".equalsIgnoreCase(from))
        {
            tpv = params.getC3TpvFromParams();
        }
        else if ("fromfile".equalsIgnoreCase(from))
        {
            java.util.Properties properties = new java.util.Properties();
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(params.getC3TpvFromFile());
                properties.load(in);
                tpv = properties.getProperty(params.getC3TpvFromFileProperty());
            }
            catch (IOException e)
            {
                if (logger != null)
                {
                    logger.warn("Cannot read TPV file `" + params.getC3TpvFromFile() + "'", e);
                }
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        // NOP
                    }
                }
            }
        }
        if (tpv != null)
        {
            tpv = tpv.trim();
            if ((tpv.length() == 8) && isN(tpv))
            {
                if (logger != null)
                {
                    logger.info("TPV number `" + c3cmde.getcTermNum() + "' replaced by `" + tpv + "' (" + from + ")");
                }
                c3cmde.setcTermNum(tpv);
            }
            else if (logger != null)
            {
                logger.warn("Bad TPV number `" + tpv + "' (" + from + "), kept `" + c3cmde.getcTermNum() + "'");
            }
        }
    }

    //
    // -------------------------------------------------------------------
    // C3 config file
    // -------------------------------------------------------------------
    //

    /** The c3config file: the path itself, or "c3config" in it when it is a directory. */
    public static File getC3ConfigFile(String configFile)
    {
        File file = new File(configFile);
        if (file.isDirectory())
        {
            file = new File(file, "c3config");
        }
        return file;
    }

    /** Reads the lines of the c3config file into lines; false if it cannot be read. */
    public static boolean readC3ConfigList(String configFile, List<String> lines, Logger logger)
    {
        File file = getC3ConfigFile(configFile);
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET_JC3API));
            String line;
            while ((line = reader.readLine()) != null)
            {
                lines.add(line);
            }
            return true;
        }
        catch (IOException e)
        {
            if (logger != null)
            {
                logger.warn("Cannot read c3config `" + file + "'", e);
            }
            return false;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // NOP
                }
            }
        }
    }

    /** Writes the lines to the c3config file; false if it cannot be written. */
    public static boolean saveC3Config(String configFile, List<String> lines, Logger logger)
    {
        File file = getC3ConfigFile(configFile);
        Writer writer = null;
        try
        {
            if (file.getParentFile() != null)
            {
                file.getParentFile().mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET_JC3API);
            for (String line : lines)
            {
                writer.write(line);
                writer.write(LS);
            }
            return true;
        }
        catch (IOException e)
        {
            if (logger != null)
            {
                logger.warn("Cannot write c3config `" + file + "'", e);
            }
            return false;
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    // NOP
                }
            }
        }
    }

    //
    // -------------------------------------------------------------------
    // Logs
    // -------------------------------------------------------------------
    //

    /** Sets the logger level from its name ("DEBUG", "INFO"...); false for an unknown name. */
    public static boolean updateLog4jLevel(String level, Logger logger)
    {
        if ((level == null) || (logger == null))
        {
            return false;
        }
        Level l = Level.toLevel(level.trim().toUpperCase(), null);
        if (l == null)
        {
            return false;
        }
        logger.setLevel(l);
        return true;
    }

    //
    // -------------------------------------------------------------------
    // OS
    // -------------------------------------------------------------------
    //

    public static boolean isOsAndroid()
    {
        String vm = System.getProperty("java.vm.name", "");
        String vendor = System.getProperty("java.vendor", "");
        return vm.toLowerCase().contains("dalvik") || vendor.toLowerCase().contains("android");
    }

    public static boolean isOsWindows()
    {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static boolean isOsMac()
    {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    public static boolean isOsLinux()
    {
        return System.getProperty("os.name", "").toLowerCase().contains("linux") && !isOsAndroid();
    }

    /** "windows", "linux", "mac", "android" or the os.name in lower case. */
    public static String getOsName()
    {
        if (isOsAndroid())
        {
            return "android";
        }
        if (isOsWindows())
        {
            return "windows";
        }
        if (isOsMac())
        {
            return "mac";
        }
        if (isOsLinux())
        {
            return "linux";
        }
        return System.getProperty("os.name", "").toLowerCase().replace(' ', '_');
    }

    public static boolean isJre32Bits()
    {
        String model = System.getProperty("sun.arch.data.model");
        if (model != null)
        {
            return model.equals("32");
        }
        String arch = System.getProperty("os.arch", "");
        return !arch.contains("64");
    }

    /**
     * Starts a process (command and arguments) in startDir (or the current dir) with extra
     * environment variables (or none).
     */
    public static Process startProcess(Logger logger, String name, String[] command, String startDir, Map<String, String> env)
            throws IOException
    {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (startDir != null)
        {
            builder.directory(new File(startDir));
        }
        if (env != null)
        {
            builder.environment().putAll(env);
        }
        builder.redirectErrorStream(true);
        if (logger != null)
        {
            logger.info("Starting " + name + " : " + java.util.Arrays.toString(command));
        }
        return builder.start();
    }

    //
    // -------------------------------------------------------------------
    // Interfaces
    // -------------------------------------------------------------------
    //

    /** The C3NET interface of the desktop platforms (C3NET executable). */
    public static C3NetInterface getC3NetInterface(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
    {
        return new C3NetInterfaceExe(callbacks, params, logger);
    }

    /** The PCL API interface of the desktop platforms (PCL library). */
    public static PclApiInterface getPclApiInterface(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
    {
        return new PclApiInterfaceDll(callbacks, params, logger);
    }

    /** The PCL utilities interface of the desktop platforms (PCL library). */
    public static PclUtilsInterface getPclUtilsInterface(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
    {
        return new PclUtilsInterfaceDll(callbacks, params, logger);
    }
}
