/*
 * Carries one tag-length-value element as three public fields, and measures how many hex
 * characters a tag occupies at a given offset of a hex string. Entries are filled either by the
 * three-argument constructor or by setting the fields after the no-argument one. TagList.findNode
 * and TlvIterator.next take the second path, copying the value bytes out of the list's buffer.
 * tagSizeAt follows the same tag-continuation rules that the binary parsers in TagList and
 * TlvIterator apply, but treats each tag byte as two characters of text, so it steps through the
 * string two characters at a time.
 */
package com.sylavex;

/**
 * <b><font class="Title" size="+1">TagEntry Class</font></b>
 * <b>
 * <br><br><font class="Section1">Synopsis</font></b>
 * <blockquote><b><font class="Below">public </font></b><b><font class="Below">final </font></b><b><font class="Below">class TagEntry</font></b></blockquote>
 * <p>
 * <hr width="100%" size="2" align="left">
 * <b><font class="Section1">Description</font></b>
 * <p>
 * This TagEntry is structure typed corresponding to the <b><b>TLV </b></b>(Tag Length Value) format.
 */
public final class TagEntry {

    // Tag values, not referenced
    private static int TAG_DFE328 = 14672680;
    private static int TAG_DFE229 = 14672425;
    private static int TAG_DFE22A = 14672426;
    private static int TAG_DFE22B = 14672427;
    private static int TAG_DFE22C = 14672428;
    private static int TAG_DFE32D = 14672685;
    private static int TAG_DFE22E = 14672430;
    private static int TAG_DFE12F = 14672175;
    private static int TAG_FFE0817D = -2064003;
    private static int TAG_DFE330 = 14672688;
    private static int TAG_DFE331 = 14672689;
    private static int TAG_DFE232 = 14672434;
    private static int TAG_DFE233 = 14672435;
    private static int TAG_DFE334 = 14672692;
    private static int TAG_DFE335 = 14672693;
    private static int TAG_DFE336 = 14672694;
    private static int TAG_DFE337 = 14672695;
    private static int TAG_DFE338 = 14672696;
    private static int TAG_DFE339 = 14672697;
    private static int TAG_DFE33A = 14672698;
    private static int TAG_DFE23B = 14672443;
    private static int TAG_DFE33C = 14672700;
    private static int TAG_DFE33D = 14672701;
    private static int TAG_DFE33E = 14672702;
    private static int TAG_DFE33F = 14672703;
    private static int TAG_FFE340 = 16769856;
    private static int TAG_DFE25B = 14672475;
    private static int TAG_DFE25C = 14672476;
    private static int TAG_DFE25D = 14672477;
    private static int TAG_DFE35E = 14672734;
    private static int TAG_DFE15F = 14672223;
    private static int TAG_DFE360 = 14672736;
    private static int TAG_DFE361 = 14672737;
    private static int TAG_DFE362 = 14672738;
    private static int TAG_DFE263 = 14672483;
    private static int TAG_FFE364 = 16769892;
    private static int TAG_DFE265 = 14672485;
    private static int TAG_DFE266 = 14672486;
    private static int TAG_DFE267 = 14672487;
    private static int TAG_DFE268 = 14672488;
    private static int TAG_DFE269 = 14672489;
    private static int TAG_DFE36A = 14672746;
    private static int TAG_DFE36B = 14672747;
    private static int TAG_FFE36C = 16769900;
    private static int TAG_FFE36D = 16769901;
    private static int TAG_DFE36E = 14672750;
    private static int TAG_DFE36F = 14672751;
    private static int TAG_DFE270 = 14672496;
    private static int TAG_DFE271 = 14672497;
    private static int TAG_DFE172 = 14672242;
    private static int TAG_DFE373 = 14672755;
    private static int TAG_DFE374 = 14672756;
    private static int TAG_DFE241 = 14672449;
    private static int TAG_DFE242 = 14672450;
    private static int TAG_DFE243 = 14672451;
    private static int TAG_DFE344 = 14672708;
    private static int TAG_DFE345 = 14672709;
    private static int TAG_DFE346 = 14672710;
    private static int TAG_DFE347 = 14672711;
    private static int TAG_DFE248 = 14672456;
    private static int TAG_DFE349 = 14672713;
    private static int TAG_DFE24A = 14672458;
    private static int TAG_DFE34B = 14672715;
    private static int TAG_DFE34C = 14672716;
    private static int TAG_DFE14D = 14672205;
    private static int TAG_FFE34E = 16769870;
    private static int TAG_DFE34F = 14672719;
    private static int TAG_DFE350 = 14672720;
    private static int TAG_DFE351 = 14672721;
    private static int TAG_FFE352 = 16769874;
    private static int TAG_FFE353 = 16769875;
    private static int TAG_FFE354 = 16769876;
    private static int TAG_FFE355 = 16769877;
    private static int TAG_FFE356 = 16769878;
    private static int TAG_FFE357 = 16769879;
    private static int TAG_FFE358 = 16769880;
    private static int TAG_DFE359 = 14672729;
    private static int TAG_DFE25A = 14672474;
    private static int TAG_DFE3810F = -538738417;
    private static int TAG_DFE38110 = -538738416;
    private static int TAG_FFE08111 = -2064111;
    private static int TAG_DFE38112 = -538738414;
    private static int TAG_DFE1811A = -538869478;
    private static int TAG_DFE3811B = -538738405;
    private static int TAG_DFE3811C = -538738404;
    private static int TAG_DFE38120 = -538738400;
    private static int TAG_DFE38121 = -538738399;
    private static int TAG_DFE28122 = -538803934;
    private static int TAG_DFE38123 = -538738397;
    private static int TAG_DFE38124 = -538738396;
    private static int TAG_DFE38125 = -538738395;
    private static int TAG_FFE08126 = -2064090;
    private static int TAG_DFE38127 = -538738393;
    private static int TAG_DFE38128 = -538738392;
    private static int TAG_FFE0812B = -2064085;
    private static int TAG_FFE0812C = -2064084;
    private static int TAG_DFE3812D = -538738387;
    private static int TAG_DFE38132 = -538738382;
    private static int TAG_DFE38133 = -538738381;
    private static int TAG_DFE38134 = -538738380;
    private static int TAG_DFE28136 = -538803914;
    private static int TAG_DFE38136 = -538738378;
    private static int TAG_DFE18137 = -538869449;
    private static int TAG_DFE38138 = -538738376;
    private static int TAG_DFE375 = 14672757;
    private static int TAG_DFE376 = 14672758;
    private static int TAG_FFE377 = 16769911;
    private static int TAG_DFE378 = 14672760;
    private static int TAG_DFE379 = 14672761;
    private static int TAG_DFE27A = 14672506;
    private static int TAG_FFE07B = 16769147;
    private static int TAG_DFE27C = 14672508;
    private static int TAG_DFE27D = 14672509;
    private static int TAG_DFE27E = 14672510;
    private static int TAG_DFE37F = 14672767;
    private static int TAG_DFE28100 = -538803968;
    private static int TAG_DFE28101 = -538803967;
    private static int TAG_FFE08102 = -2064126;
    private static int TAG_DFE18103 = -538869501;
    private static int TAG_DFE28104 = -538803964;
    private static int TAG_DFE18105 = -538869499;
    private static int TAG_DFE18106 = -538869498;
    private static int TAG_DFE38107 = -538738425;
    private static int TAG_DFE28108 = -538803960;
    private static int TAG_DFE28109 = -538803959;
    private static int TAG_DFE2810A = -538803958;
    private static int TAG_DFE3810B = -538738421;
    private static int TAG_DFE2810C = -538803956;
    private static int TAG_FFE0810D = -2064115;
    private static int TAG_DFE3810E = -538738418;
    private static int TAG_DFE28157 = -538803881;
    private static int TAG_DFE38158 = -538738344;
    private static int TAG_FFE08159 = -2064039;
    private static int TAG_DFE3815A = -538738342;
    private static int TAG_DFE3815B = -538738341;
    private static int TAG_DFE3815C = -538738340;
    private static int TAG_DFE2815D = -538803875;
    private static int TAG_DFE3815E = -538738338;
    private static int TAG_DFE2815F = -538803873;
    private static int TAG_FFE08160 = -2064032;
    private static int TAG_DFE28161 = -538803871;
    private static int TAG_DFE38162 = -538738334;
    private static int TAG_DFE28163 = -538803869;
    private static int TAG_DFE38164 = -538738332;
    private static int TAG_DFE38165 = -538738331;
    private static int TAG_DFE18166 = -538869402;
    private static int TAG_DFE28167 = -538803865;
    private static int TAG_DFE28168 = -538803864;
    private static int TAG_DFE28169 = -538803863;
    private static int TAG_DFE1816A = -538869398;
    private static int TAG_DFE1816B = -538869397;
    private static int TAG_DFE3816C = -538738324;
    private static int TAG_DFE3816D = -538738323;
    private static int TAG_DFE3816E = -538738322;
    private static int TAG_DFE38170 = -538738320;
    private static int TAG_FFE0817A = -2064006;
    private static int TAG_FFE08139 = -2064071;
    private static int TAG_DFE1813D = -538869443;
    private static int TAG_DFE2813B = -538803909;
    private static int TAG_DFE2813C = -538803908;
    private static int TAG_DFE3813E = -538738370;
    private static int TAG_DFE3813F = -538738369;
    private static int TAG_FFE08140 = -2064064;
    private static int TAG_FFE08141 = -2064063;
    private static int TAG_DFE38142 = -538738366;
    private static int TAG_DFE38143 = -538738365;
    private static int TAG_DFE38144 = -538738364;
    private static int TAG_DFE18145 = -538869435;
    private static int TAG_DFE38146 = -538738362;
    private static int TAG_DFE38147 = -538738361;
    private static int TAG_DFE38148 = -538738360;
    private static int TAG_DFE38149 = -538738359;
    private static int TAG_DFE3814A = -538738358;
    private static int TAG_DFE2814B = -538803893;
    private static int TAG_DFE3814C = -538738356;
    private static int TAG_DFE28150 = -538803888;
    private static int TAG_DFE38151 = -538738351;
    private static int TAG_FFE08152 = -2064046;
    private static int TAG_DFE38153 = -538738349;
    private static int TAG_DFE38154 = -538738348;
    private static int TAG_DFE38155 = -538738347;
    private static int TAG_DFE28156 = -538803882;
    private static int TAG_DFE101 = 14672129;
    private static int TAG_DFE3817B = -538738309;
    private static int TAG_DFE3817C = -538738308;
    private static int TAG_DFE302 = 14672642;
    private static int TAG_DFE103 = 14672131;
    private static int TAG_DFE306 = 14672646;
    private static int TAG_DFE307 = 14672647;
    private static int TAG_DFE308 = 14672648;
    private static int TAG_DFE311 = 14672657;
    private static int TAG_DFE312 = 14672658;
    private static int TAG_DFE313 = 14672659;
    private static int TAG_DFE314 = 14672660;
    private static int TAG_DFE315 = 14672661;
    private static int TAG_DFE216 = 14672406;
    private static int TAG_DFE317 = 14672663;
    private static int TAG_DFE318 = 14672664;
    private static int TAG_DFE219 = 14672409;
    private static int TAG_DFE11E = 14672158;
    private static int TAG_DFE120 = 14672160;
    private static int TAG_DFE121 = 14672161;
    private static int TAG_DFE122 = 14672162;
    private static int TAG_DFE323 = 14672675;
    private static int TAG_DFE324 = 14672676;
    private static int TAG_DFE325 = 14672677;
    private static int TAG_DFE326 = 14672678;

    /**
     * The tag bytes are packed big-endian into this int, so the two bytes 0x9F, 0x02 give 0x9F02.
     * A four-byte tag whose first byte is 0x80 or above makes this value negative.
     */
    public int tag; /* TLV TAG */
    /**
     * Kept apart from value and never checked against value.length; appendNode writes value.length
     * into the buffer, not this field.
     */
    public int length; /* TLV LENGTH */
    public byte[] value; /* TLV VALUE */

    /**
     * Leaves tag and length at 0 and value null; appendNode returns -1 for an entry whose value is
     * still null.
     */
    public TagEntry() {
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * this entry.
     */
    public TagEntry(int tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    /**
     * <p>
     * Determines the size in hexadecimal characters taken by an included <b><b>tag</b></b> in a TLV.
     *
     * @param buffer          A buffer containing TLV datas.
     * @param bufferTagOffset The starting offset of the <b><b>tag</b></b>.
     * @return Returns the tag size in characters (between 2 and 8), 0 if the buffer is too short for the first tag byte, or -1 if the tag size can't be determined.
     */
    public static int tagSizeAt(String buffer, int bufferTagOffset) {
        // Holds what ByteCodec.copyStringBytes reports as copied; each step expects exactly one
        // byte.
        int tmpSize;
        // Counts characters, not bytes: it starts at 2 for the first tag byte and grows by 2 for
        // each further byte.
        int tagSize = 2;

        // A null buffer counts as undeterminable rather than too short.
        if (buffer == null) {
            return -1;
        }

        // Fewer than two characters left at the offset returns 0, which tells the caller it ran
        // out before any tag, not that the tag is malformed. For example, a buffer of length 4
        // with offset 4 gives 4 < 6, so the result is 0.
        if (buffer.length() < (bufferTagOffset + tagSize)) {
            return 0;
        }

        // One scratch byte, reused for every tag byte examined below.
        byte[] tmpBuffer = new byte[1];

        tmpSize = ByteCodec.copyStringBytes(tmpBuffer, 0, buffer, bufferTagOffset, 1);
        // Any other count from the conversion means the characters could not be read as a byte, so
        // the size is reported as undeterminable.
        if (tmpSize != 1) return -1;
        // Only when the low five bits of the first byte are all set does the tag continue. For
        // 0x5A, 0x5A & 0x1F is 0x1A, so the result is 2. For 0x9F the masked value is 0x1F, so the
        // second byte is examined.
        if ((tmpBuffer[0] & 0x1F) != 0x1F) return tagSize; // No extended tag

        tagSize += 2;
        // Once the first byte announces more tag bytes, running short returns -1, not 0, so a tag
        // cut off in the middle counts as malformed.
        if (buffer.length() < bufferTagOffset + tagSize) return -1;
        // Non sense of specifying an extended tag on one byte.
        tmpSize = ByteCodec.copyStringBytes(tmpBuffer, 0, buffer, bufferTagOffset + 2, 1);
        // The second byte starts two characters after the offset.
        if (tmpSize != 1) return -1;
        // Bit 7 clear on a following byte ends the tag. For the text "9F02", 0x02 & 0x80 is 0, so
        // the size is 4.
        if ((tmpBuffer[0] & 0x80) != 0x80) return tagSize; // 2-byte encoded tag end

        tagSize += 2;
        // Same truncation rule as for the second byte, now needing six characters from the offset.
        if (buffer.length() < bufferTagOffset + tagSize) return -1;
        // Need a third byte: Probably never occurs in real applications
        tmpSize = ByteCodec.copyStringBytes(tmpBuffer, 0, buffer, bufferTagOffset + 4, 1);
        if (tmpSize != 1) return -1;
        // A third byte with bit 7 clear gives a three-byte tag, that is 6 characters.
        if ((tmpBuffer[0] & 0x80) != 0x80) return tagSize; // 3-byte encoded tag end

        tagSize += 2;
        // Eight characters are needed before the fourth byte can be read.
        if (buffer.length() < bufferTagOffset + tagSize) return -1;
        // Need a fourth byte: Probably never occurs in real applications
        tmpSize = ByteCodec.copyStringBytes(tmpBuffer, 0, buffer, bufferTagOffset + 6, 1);
        if (tmpSize != 1) return -1;
        // A fourth byte with bit 7 clear gives the largest accepted size, 8 characters.
        if ((tmpBuffer[0] & 0x80) != 0x80) return tagSize; // 4-byte encoded tag end

        // Bit 7 still set on the fourth byte would call for a fifth byte, which the int tag used
        // by the binary parsers cannot hold. Those parsers reject the same case with "Bad format".
        return -1;
    }
}
