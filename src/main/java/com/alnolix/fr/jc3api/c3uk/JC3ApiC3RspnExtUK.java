package com.alnolix.fr.jc3api.c3uk;

import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;

/**
 * Class implementing the UKAPACS extension for the C3-Answer in extended mode.
 * 
 * 
 */
public class JC3ApiC3RspnExtUK extends JC3ApiC3RspnExt
{

	/**
	 * Constructor
	 */
	public JC3ApiC3RspnExtUK()
	{
		super();
	}

	/**
	 * Constructor, with initialisation from a buffer
	 * 
	 * @param buffer buffer containing the concatenation of C3-Answer and of C3-Answer-Extension
	 * @throws IllegalArgumentException if the Java Object cannot be created
	 */
	public JC3ApiC3RspnExtUK(byte[] buffer) throws IllegalArgumentException
	{
		super(buffer);
	}

	/**
	 * Build an C3RspnExtUK from a C3RspnExt
	 * 
	 * @param c3RspnExt source to use
	 * @return built C3RspnExtUK
	 */
	public static JC3ApiC3RspnExtUK fromC3RspnExt(JC3ApiC3RspnExt c3RspnExt)
	{
		if (c3RspnExt == null) return (null);

		/**
		 * Important to 'touch' the c3-message, so that the internal buffer is filled with a binary image of the message
		 */
		byte[] buf_output = JC3ApiC3RspnExt.toBuffer(c3RspnExt);
		JC3ApiC3RspnExtUK c3RspnExtUK = new JC3ApiC3RspnExtUK();
		// The copy fills only the first buf_output.length bytes and relies on the new object's
		// buffer being at least that long; any tail beyond is left as constructed.
		System.arraycopy(buf_output, 0, c3RspnExtUK.getBuffer(), 0, buf_output.length);

		/**
		 * The object itself is unchanged
		 */
		c3RspnExtUK.setApdu (c3RspnExt.getApdu());
		// These fields are set on the copy only; the source response is read, not modified.
		c3RspnExtUK.setJson (c3RspnExt.getJson());
		c3RspnExtUK.setCustomerTicket (c3RspnExt.getCustomerTicket());
		c3RspnExtUK.setMerchantTicket (c3RspnExt.getMerchantTicket());

		return (c3RspnExtUK);
	}

	/**
	 * Return the c-cardtype as an enum
	 * 
	 * @return the c-cardtype
	 */
	public JC3ApiConstantsUK.C3CardTypesUK getcCardTypeEnumUK()
	{
		// Returns null when the stored card type is null or matches no entry.
		return JC3ApiConstantsUK.C3CardTypesUK.findType (getcCardType());
	}

	/**
	 * Set the c-cardtype with an enum
	 * 
	 * @param c3CardTypeUK new card type to use
	 */
	public void setcCardTypeEnumUK (JC3ApiConstantsUK.C3CardTypesUK c3CardTypeUK)
	{
		// A null argument is ignored, so the current card type stays as it was.
		if (c3CardTypeUK != null) setcCardType (c3CardTypeUK.getCardType());
	}

}
