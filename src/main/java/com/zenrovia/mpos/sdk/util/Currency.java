/*
 * Maps currencies both ways between the domain MposCurrency and the SDK's MCurrency, copying the
 * same five fields into a new object, so each method mirrors the other.
 */
package com.zenrovia.mpos.sdk.util;

import com.ixleria.mpos.domain.connection.MposCurrency;
import com.zenrovia.mpos.sdk.MCurrency;

public class Currency
{
    public static MCurrency transformMposCurrency (MposCurrency in)
    {
        MCurrency          out     = new MCurrency();
        out.setLabel(in.getLabel());
        out.setAlphaCode(in.getAlphaCode());
        out.setCode(in.getCode());
        // The exponent is copied unchanged, so both sides describe amounts with the same number of
        // decimal places.
        out.setExponent(in.getExponent());
        out.setSymbol(in.getSymbol());

        return out;
    }

    public static MposCurrency transformMCurrency (MCurrency in)
    {
        MposCurrency out     = new MposCurrency();
        out.setLabel(in.getLabel());
        out.setAlphaCode(in.getAlphaCode());
        out.setCode(in.getCode());
        out.setExponent(in.getExponent());
        out.setSymbol(in.getSymbol());

        return out;
    }
}
