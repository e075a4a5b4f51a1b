/*
 * Receipt selections, each with a numeric code from 0 to 4; fromCode turns a code string back into
 * a constant, while TicketPrinter picks the constants directly.
 */
package com.sylavex;

public enum TicketRecipient
{
	None(0),
	Customer(1),
	Merchant(2),
	CustomerAndMerchant(3),
	MerchantAndCustomer(4);
	
    private TicketRecipient(int code)
    {
        this.code = code;
    }
    
    private int code;
    
    private int getCode()
    {
    	return this.code;
    }
    
    private static TicketRecipient fromName(String code)
    {
        return Enum.valueOf(TicketRecipient.class,code);
    }

    private static TicketRecipient fromCode(String codeString)
    {
        // Null, non-numeric text and numbers outside 0 to 4 all fall back to CustomerAndMerchant,
        // e.g. "7" or "x" both give code 3.
        if (codeString == null)
            return CustomerAndMerchant;
        try
        {
            int code = Integer.parseInt(codeString);
            switch (code)
            {
            case 0:
                return None;
            case 1:
                return Customer;
            case 2:
                return Merchant;
            case 3:
                return CustomerAndMerchant;
            case 4:
                return MerchantAndCustomer;
            }
        }
        catch (Exception e) {}
        return CustomerAndMerchant;
    }

    public static TicketRecipient[] copyValues()
    {
        return values().clone();
    }
}
