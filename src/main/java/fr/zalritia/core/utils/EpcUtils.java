package fr.zalritia.core.utils;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

public class EpcUtils {

    private static int[] lengthCompany = new int[] {40, 37, 34, 30, 27, 24, 20};
    private static int[] lengthItem = new int[] {4, 7, 10, 14, 17, 20, 24};

    public static String getEAN(String epc) throws Exception {
        // BigInteger drops leading zeros, so the binary form is left-padded back to the 96 bits of
        // the tag.
        String epcInBinary = new BigInteger(epc.trim(), 16).toString(2);
        while (epcInBinary.length() < 96) {
            epcInBinary = "0" + epcInBinary;
        }

        String epcHeader = StringUtils.substring(epcInBinary, 0, 8);

        // Only this 8-bit header value is accepted; any other header throws.
        if (!epcHeader.equals("00110000")) {
            throw new Exception("incorrect-header");
        }

        // The partition bits select the split between company prefix and item reference
        int bits = new BigInteger(StringUtils.substring(epcInBinary, 11, 14), 2).intValue();
        // Each company length and its item length sum to 44 bits, so the item always ends at bit
        // 58. A partition value of 7 has no table entry and throws.
        int positionCompany = (14 + EpcUtils.lengthCompany[bits]);
        String company = StringUtils.substring(epcInBinary, 14, positionCompany);
        String item = StringUtils.substring(epcInBinary, positionCompany, positionCompany + EpcUtils.lengthItem[bits]);

        BigInteger companyBig = new BigInteger(company, 2);
        BigInteger itemBig = new BigInteger(item, 2);

        // Company prefix has 12 - partition digits and item reference 1 + partition digits, the
        // first of which is the GTIN indicator digit, not part of the EAN-13
        String ean = String.format("%0" + (12 - bits) + "d", companyBig) + String.format("%0" + (1 + bits) + "d", itemBig).substring(1);
        return ean + calculateKey(ean);
    }

    // EAN-13 check digit: weight 1 on even indexes, 3 on odd indexes
    private static String calculateKey(String ean) {
        // Only the first twelve digits are read, so a shorter string throws.
        int calcSum = (GetterUtil.getInt(ean.charAt(0)) + GetterUtil.getInt(ean.charAt(2)) + GetterUtil.getInt(ean.charAt(4)) + GetterUtil.getInt(ean.charAt(6)) + GetterUtil.getInt(ean.charAt(8)) + GetterUtil.getInt(ean.charAt(10)));
        calcSum += 3 * (GetterUtil.getInt(ean.charAt(1)) + GetterUtil.getInt(ean.charAt(3)) + GetterUtil.getInt(ean.charAt(5)) + GetterUtil.getInt(ean.charAt(7)) + GetterUtil.getInt(ean.charAt(9)) + GetterUtil.getInt(ean.charAt(11)));
        // Distance to the next multiple of ten, with 0 when the sum is already a multiple. For
        // example, 57 gives (10+50-57)%10 = 3, and 60 gives 0.
        calcSum = ((10 + (calcSum - (calcSum % 10))) - calcSum) % 10;
        return GetterUtil.getString(calcSum);
    }

}
