/*
 * Converts a domain-layer card reader into the SDK's MCardReader by copying its seven fields one
 * to one into a fresh object, with no value transformed along the way.
 */
package com.zenrovia.mpos.sdk.util;

public class CardReader
{
    public static MCardReader transformCardReader (com.ixleria.mpos.domain.payment.CardReader in)
    {
        MCardReader out = new MCardReader();

        out.setTerminalId(in.getTerminalId());
        out.setTerminalVersion(in.getTerminalVersion());
        out.setSerialNumber(in.getSerialNumber());
        out.setManufacturerId(in.getManufacturerId());
        out.setModel(in.getModel());
        out.setLastUpdateDate(in.getLastUpdateDate());
        out.setNlpa(in.getNlpa());

        return out;
    }
}
