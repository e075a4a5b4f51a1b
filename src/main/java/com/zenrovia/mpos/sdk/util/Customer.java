/*
 * Maps customers both ways between the domain MposCustomer and the SDK's MCustomer by copying nine
 * fields into a new object; the two methods mirror each other, so a round trip keeps every copied
 * value.
 */
package com.zenrovia.mpos.sdk.util;

import com.ixleria.mpos.domain.payment.MposCustomer;
import com.zenrovia.mpos.sdk.MCustomer;

public class Customer
{
    public static MCustomer transformMposCustomer (MposCustomer in)
    {
        MCustomer out = new MCustomer();

        out.setFirstName(in.getFirstName());
        out.setLastName(in.getLastName());
        // The phone field has a different name on each side: the domain getPhone feeds
        // setPhoneNumber here.
        out.setPhoneNumber(in.getPhone());
        out.setEmail(in.getEmail());
        out.setAddress(in.getAddress());
        out.setCountry(in.getCountry());
        out.setReference(in.getReference());
        out.setTitle(in.getTitle());
        out.setType(in.getType());

        return out;
    }

    public static MposCustomer transformMCustomer (MCustomer in)
    {
        MposCustomer out = new MposCustomer();

        out.setFirstName(in.getFirstName());
        out.setLastName(in.getLastName());
        // This is the reverse of the rename above: getPhoneNumber feeds the domain setPhone.
        out.setPhone(in.getPhoneNumber());
        out.setEmail(in.getEmail());
        out.setAddress(in.getAddress());
        out.setCountry(in.getCountry());
        out.setReference(in.getReference());
        out.setTitle(in.getTitle());
        out.setType(in.getType());

        return out;
    }
}
