package com.alnolix.fr.jc3api;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an {@code xchannel} section in a JC3API message {@code c_extension} or {@code userdata3} field
 * <p>
 * Implemented as a subset of TLV, using embedded definitions for processing
 */
public class JC3ApiXChannelInfo
{
	/**
	 * The current order state
	 */
	public enum XChannelInfoOrderStates
	{
		ORDER_STATE_OPENED("1", "ORDER OPENED"),
		ORDER_STATE_CLOSED("2", "ORDER CLOSED");

		private String state_;
		private String label_;

		XChannelInfoOrderStates(String state, String label)
		{
			state_ = state;
			label_ = label;
		}

		/**
		 * Get state
		 * @return state, as a string
		 */
		public String getState()
		{
			return state_;
		}

		/**
		 * Get label
		 * @return label, as a string
		 */
		public String getLabel()
		{
			return label_;
		}

		/**
		 * Find state, from state string
		 * @param state_str state, as a string
		 * @return state, as an enum, or {@code null} if the {@code state_str} is {@code null} or if {@code state_str}
		 * is not found
		 */
		public static XChannelInfoOrderStates findState(String state_str)
		{
			if (state_str == null)
			{
				return null;
			}

			// This is a linear search over the two constants, comparing exact strings, so " 1" or
			// "01" do not match.
			for (XChannelInfoOrderStates state : XChannelInfoOrderStates.values())
			{
				if (state.getState().equals(state_str))
				{
					return state;
				}
			}

			return null;
		}
	}

	/**
	 * The current sale reference identifier
	 */
	protected String saleReferenceID_;

	/**
	 * The current payment identifier
	 */
	protected String paymentID_;

	/**
	 * The current order state
	 */
	protected String orderState_;

	/**
	 * The current order amount
	 */
	protected String orderAmount_;

	/**
	 * The current order amount currency
	 */
	protected String orderAmountCurrency_;

	/**
	 * The current Data 1
	 */
	protected String orderData1_;

	/**
	 * The current Data 2
	 */
	protected String orderData2_;

	/**
	 * The current Data 3
	 */
	protected String orderData3_;

	/**
	 * The current Data 4
	 */
	protected String orderData4_;

	/**
	 * Returns empty object, except for the Sale Reference ID, that is set
	 * @param saleReferenceID Sale reference ID
	 * @return the object that was created
	 */
	public static JC3ApiXChannelInfo getSaleReferenceIDInstance(String saleReferenceID)
	{
		JC3ApiXChannelInfo xChannelInfo = new JC3ApiXChannelInfo();

		// All other members stay null, so toTlvTags for this instance gives at most the sale
		// reference tag.
		xChannelInfo.setSaleReferenceID(saleReferenceID);

		return xChannelInfo;
	}

	/**
	 * Appends {@code add_str} to {@code buffer}, prepending a {@code ", "}, iff {@code buffer} is not empty
	 * @param buffer the effective string that is growing
	 * @param add_str the string fragment that is to be appended to {@code buffer}
	 */
	private void append(StringBuilder buffer, String add_str)
	{
		if (buffer.length() > 0)
		{
			buffer.append(", ");
		}

		buffer.append(add_str);
	}

	/**
	 * Returns the internal members, as consolidated as a String, useful for displaying purposes
	 * <p>
	 * If the object is empty, the string will be empty
	 * @return  the internal members, as consolidated as a String, useful for displaying purposes
	 */
	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();

		if (saleReferenceID_ != null)
		{
			append(ret, "Sale Reference ID : " + saleReferenceID_);
		}

		if (paymentID_ != null)
		{
			append(ret, "Payment ID : " + paymentID_);
		}

		if (orderState_ != null)
		{
			String value = "Order State : " + orderState_;

			// An unknown state code is still shown, just without the label in brackets; for
			// example "2" gives "Order State : 2 (ORDER CLOSED)" and "9" gives "Order State : 9".
			XChannelInfoOrderStates orderStates = getOrderStateEnum();

			if (orderStates != null)
			{
				value += " (" + orderStates.getLabel() + ")";
			}

			append(ret, value);
		}

		if (orderAmount_ != null)
		{
			append(ret, "Order Amount : " + orderAmount_);
		}

		if (orderAmountCurrency_ != null)
		{
			append(ret, "Order Amount Currency : " + orderAmountCurrency_);
		}

		if (orderData1_ != null)
		{
			append(ret, "Order Data 1 : " + orderData1_);
		}

		if (orderData2_ != null)
		{
			append(ret, "Order Data 2 : " + orderData2_);
		}

		if (orderData3_ != null)
		{
			append(ret, "Order Data 3 : " + orderData3_);
		}

		if (orderData4_ != null)
		{
			append(ret, "Order Data 4 : " + orderData4_);
		}

		return ret.toString();
	}

	/**
	 * Convenience method
	 * @return whether the object is empty
	 */
	public boolean isEmpty()
	{
		// Emptiness is derived from the display string, so an object is empty only when every
		// member is null. A member set to "" still produces a labelled entry, so the object does
		// not count as empty.
		return toString().isEmpty();
	}

	/**
	 * Get sale reference ID
	 * @return sale reference ID, as a string
	 */
	public String getSaleReferenceID()
	{
		return saleReferenceID_;
	}

    /**
     * Set sale reference ID
     * @param saleReferenceID_ sale reference ID, as a string
     */
	public void setSaleReferenceID(String saleReferenceID_)
	{
		this.saleReferenceID_ = saleReferenceID_;
	}

	/**
	 * Get payment ID
	 * @return payment ID, as a string
	 */
	public String getPaymentID()
	{
		return paymentID_;
	}

    /**
     * Set payment ID
     * @param paymentID_ payment ID, as a string
     */
	public void setPaymentID(String paymentID_)
	{
		this.paymentID_ = paymentID_;
	}

	/**
	 * Get order state
	 * @return order state, as a string
	 */
	public String getOrderState()
	{
		return orderState_;
	}

    /**
     * Set order state
     * @param orderState_ order state, as a string
     */
	public void setOrderState(String orderState_)
	{
		this.orderState_ = orderState_;
	}

	/**
	 * Get order state, as enum
	 * @return order state, as enum, or {@code null} if none is set or it is unknown
	 */
	public XChannelInfoOrderStates getOrderStateEnum()
	{
		return XChannelInfoOrderStates.findState(orderState_);
	}

	/**
	 * Set order state, as enum
	 * @param orderState_ order state, as enum
	 */
	public void setOrderStateEnum(XChannelInfoOrderStates orderState_)
	{
		// Only the state code is stored, so getOrderStateEnum recovers the enum by searching
		// values. Passing null throws a NullPointerException here; use setOrderState(null) to
		// clear the state.
		this.orderState_ = orderState_.getState();
	}

	/**
	 * Get order amount
	 * @return order amount, as a string
	 */
	public String getOrderAmount()
	{
		return orderAmount_;
	}

    /**
     * Set order amount
     * @param orderAmount_ order amount, as a string
     */
	public void setOrderAmount(String orderAmount_)
	{
		this.orderAmount_ = orderAmount_;
	}

	/**
	 * Get order amount currency
	 * @return order amount currency, as a string
	 */
	public String getOrderAmountCurrency()
	{
		return orderAmountCurrency_;
	}

    /**
     * Set order amount currency
     * @param orderAmountCurrency_ order amount currency, as a string
     */
	public void setOrderAmountCurrency(String orderAmountCurrency_)
	{
		this.orderAmountCurrency_ = orderAmountCurrency_;
	}

    /**
     * Get Data 1, as a string
     * @return Data 1, as a string
     */
	public String getOrderData1()
	{
		return orderData1_;
	}

    /**
     * Set Data 1, as a string
     * @param orderData1_ Data 1, as a string
     */
	public void setOrderData1(String orderData1_)
	{
		this.orderData1_ = orderData1_;
	}

    /**
     * Get Data 2, as a string
     * @return Data 2, as a string
     */
	public String getOrderData2() {return orderData2_;}

    /**
     * Set Data 2, as a string
     * @param orderData2_ Data 2, as a string
     */
	public void setOrderData2(String orderData2_)
	{
		this.orderData2_ = orderData2_;
	}

    /**
     * Get Data 3, as a string
     * @return Data 3, as a string
     */
	public String getOrderData3()
	{
		return orderData3_;
	}

    /**
     * Set Data 3, as a string
     * @param orderData3_ Data 3, as a string
     */
	public void setOrderData3(String orderData3_)
	{
		this.orderData3_ = orderData3_;
	}

    /**
     * Get Data 4, as a string
     * @return Data 4, as a string
     */
	public String getOrderData4() {return orderData4_;}

    /**
     * Set Data 4, as a string
     * @param orderData4_ Data 4, as a string
     */
	public void setOrderData4(String orderData4_)
	{
		this.orderData4_ = orderData4_;
	}

	/**
	 * Convert the object into a list of TLV tag values
	 * @return a list of TLV tag values, one per member that is set
	 */
	public List<JC3ApiC3TagValue> toTlvTags()
	{
		// Tags are emitted in the same fixed order as toString, and null members are skipped
		// entirely, so an empty object yields an empty list rather than null.
		List<JC3ApiC3TagValue> list = new ArrayList<>();

		if (saleReferenceID_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_SALE_REFERENCE_ID, saleReferenceID_));
		}

		if (paymentID_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentID_));
		}

		if (orderState_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_ORDER_STATE, orderState_));
		}

		if (orderAmount_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_ORDER_AMOUNT, orderAmount_));
		}

		if (orderAmountCurrency_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_ORDER_AMOUNT_CURRENCY, orderAmountCurrency_));
		}

		if (orderData1_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_1, orderData1_));
		}

		if (orderData2_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_2, orderData2_));
		}

		if (orderData3_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_3, orderData3_));
		}

		if (orderData4_ != null)
		{
			list.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_4, orderData4_));
		}

		return list;
	}

	/**
	 * Wrapper for {@link JC3ApiC3Tags#getTag(JC3ApiC3Tags, String)}
	 * @param buffer Buffer, as a TLV source object
	 * @param tag tag to search for
	 * @return list of found tag values, or {@code null} if the buffer is not parsable or none was found
	 */
	protected static String [] getAllTagValuesFromBuffer(TlvBuffer buffer, JC3ApiC3Tags tag)
	{
		// An unparsable buffer yields null before getTag is called, so getTag is never handed the
		// unset buffer of a TlvBufferC3CmdeUD3.
		return buffer.isParsable() ?
				JC3ApiC3Tags.getTag(tag, buffer.getBuffer()) :
				null;
	}

	/**
	 * Convenience wrapper for {@link #getAllTagValuesFromBuffer(TlvBuffer, JC3ApiC3Tags)}, that returns the first
	 * element of the array that was actually found
	 * @param buffer Buffer, as a TLV source object
	 * @param tag tag to search for
	 * @return the first tag value, or {@code null} if none was found
	 */
	protected static String getFirstTagValueFromBuffer(TlvBuffer buffer, JC3ApiC3Tags tag)
	{
		String[] found = getAllTagValuesFromBuffer(buffer, tag);
		// This relies on getTag giving either null or an array with at least one element; an empty
		// array would throw here. Later occurrences of a repeated tag are ignored.
		return found != null ? found[0] : null;
	}

	/**
	 * Convert {@code userdata3} or {@code c_extension} TLV-based object into a new object (which may be empty)
	 * @param buffer TLV-based object
	 * @return the object that was created
	 */
	protected static JC3ApiXChannelInfo fromTlvTagsOne(TlvBuffer buffer)
	{
		// Each tag is read independently; a missing tag leaves its member null, so a partially
		// filled buffer gives a partially filled object.
		JC3ApiXChannelInfo xChannelInfo = new JC3ApiXChannelInfo();

		String found;

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_SALE_REFERENCE_ID);
		if (found != null)
		{
			xChannelInfo.setSaleReferenceID(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID);
		if (found != null)
		{
			xChannelInfo.setPaymentID(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_ORDER_STATE);
		if (found != null)
		{
			xChannelInfo.setOrderState(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_ORDER_AMOUNT);
		if (found != null)
		{
			xChannelInfo.setOrderAmount(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_ORDER_AMOUNT_CURRENCY);
		if (found != null)
		{
			xChannelInfo.setOrderAmountCurrency(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_1);
		if (found != null)
		{
			xChannelInfo.setOrderData1(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_2);
		if (found != null)
		{
			xChannelInfo.setOrderData2(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_3);
		if (found != null)
		{
			xChannelInfo.setOrderData3(found);
		}

		found = getFirstTagValueFromBuffer(buffer, JC3ApiC3Tags.C3TAG_XCH_ORDER_DATA_4);
		if (found != null)
		{
			xChannelInfo.setOrderData4(found);
		}

		return xChannelInfo;
	}

	/**
	 * Convert {@code userdata3} or {@code c_extension} TLV-based object into a new object
	 * <p>
	 * If the object is empty, then {@code null} is returned instead
	 * @param buffer TLV-based object
	 * @return the object that was created (if non-empty), or {@code null}
	 */
	protected static JC3ApiXChannelInfo fromTlvTags(TlvBuffer buffer)
	{
		JC3ApiXChannelInfo xChannelInfo = fromTlvTagsOne(buffer);

		// This turns an empty result into null, so callers of the public fromTlvTags methods can
		// test for null rather than calling isEmpty.
		return xChannelInfo.isEmpty() ?
				null :
				xChannelInfo;
	}

	/**
	 * Convert the {@code UserData3} TLV-based content of a {@link JC3ApiC3CmdeExt} into a new object
	 * @param c3CmdeExt object containing a TLV object
	 * @return the object that was sent (if non-empty), or {@code null}
	 */
	public static JC3ApiXChannelInfo fromTlvTags(JC3ApiC3CmdeExt c3CmdeExt)
	{
		return fromTlvTags(new TlvBufferC3CmdeUD3(c3CmdeExt));
	}

	/**
	 * Convert the {@code c_extension} TLV-based content of a {@link JC3ApiC3RspnExt} into a new object
	 * @param c3RspnExt object containing a TLV object
	 * @return the object that was received (if non-empty), or {@code null}
	 */
	public static JC3ApiXChannelInfo fromTlvTags(JC3ApiC3RspnExt c3RspnExt)
	{
		return fromTlvTags(new TlvBufferC3Rspn(c3RspnExt));
	}

	/**
	 * Internal base class for a TLV-based source string
	 */
	static protected abstract class TlvBuffer
	{
		String buffer_;

		protected String getBuffer()
		{
			return buffer_;
		}

		protected void setBuffer(String buffer)
		{
			buffer_ = buffer;
		}

		abstract protected boolean isParsable();
	}

	/**
	 * Internal wrapper class around a plain TLV-based string, which is always parsable
	 */
	static protected class TlvBufferString extends TlvBuffer
	{
		TlvBufferString(String source)
		{
			setBuffer(source);
		}

		@Override
		protected boolean isParsable()
		{
			// Strings wrapped by this class always reach getTag, even when null or not valid TLV.
			return true;
		}
	}

	/**
	 * Internal wrapper class to abstract {@link JC3ApiC3CmdeExt#getUserData3()} into a TLV-based string
	 */
	static protected class TlvBufferC3CmdeUD3 extends TlvBuffer
	{
		JC3ApiC3CmdeExt c3cmdeExt_;

		TlvBufferC3CmdeUD3(JC3ApiC3CmdeExt c3cmdeExt)
		{
			c3cmdeExt_ = c3cmdeExt;

			// The buffer is set only when the data is parsable; otherwise buffer_ stays null, and
			// isParsable keeps it from being read.
			if (c3cmdeExt_.isUserData3Parsable())
			{
				// The TLV data follows a 3-character length prefix
				int tlvLength = Integer.parseInt(c3cmdeExt_.getUserData3TlvLength());
				// Anything after the declared length is dropped, so trailing data beyond the TLV
				// block is not parsed.
				setBuffer(c3cmdeExt_.getUserData3().substring(3, 3 + tlvLength));
			}
		}

		@Override
		protected boolean isParsable()
		{
			return c3cmdeExt_.isUserData3Parsable();
		}
	}

	/**
	 * Internal wrapper class to abstract {@link JC3ApiC3RspnExt#getcExtension()} into a TLV-based string
	 */
	static protected class TlvBufferC3Rspn extends TlvBuffer
	{
		JC3ApiC3RspnExt c3rspnExt_;

		TlvBufferC3Rspn(JC3ApiC3RspnExt c3rspnExt)
		{
			c3rspnExt_ = c3rspnExt;

			// The c_extension is stored whole, with no length prefix stripped, unlike UserData3;
			// parsability is checked lazily each time isParsable is called.
			setBuffer(c3rspnExt.getcExtension());
		}

		@Override
		protected boolean isParsable()
		{
			return c3rspnExt_.iscExtensionParsable();
		}
	}
}
