/*
 * Keeps a C3 frame as a fixed-size byte buffer of text fields, each found by offset and length
 * through JC3ApiC3FrameFields. Subclasses give the frame size and name and store extended tags,
 * which this class reads and writes by tag string. APDU and JSON data are held apart from the
 * buffer. logC3Fields builds a debug listing by calling a get<Name> getter through reflection for
 * each field, masking sensitive values first.
 */
package com.alnolix.fr.jc3api;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class JC3ApiC3Frame
{
	protected byte[] apdu_;
	protected String json_;
	protected byte[] buffer_;

	/**
	 * getC3FrameSize runs from this base constructor, before subclass fields are set, so it must
	 * not depend on them. The new buffer starts filled with spaces.
	 */
	public JC3ApiC3Frame()
	{
		buffer_ = new byte[getC3FrameSize()];
		clear();
	}

	/**
	 * Takes an existing frame; its length must equal getC3FrameSize().
	 */
	public JC3ApiC3Frame(byte[] buf) throws IllegalArgumentException
	{
		setBuffer(buf);
	}

	protected abstract static interface JC3ApiC3FrameFields
	{
		// return field length
		public int getLength();
		// return field name
		public String getName();
		// return field offset in C3 frame
		public int getOffset();
		// return true if field is an enum
		public boolean isEnum();
		// return true if field is pci sensitive and should always be masked
		public boolean isSensitive();
	}

	// ---------------------------

	protected void checkCurrency(String currency)
	{
		// Reject unknown currencies
		if ((currency != null) && (JC3ApiConstants.C3Currencies.findCodeNum(currency) == null))
		{
			throw new IllegalArgumentException("Cannot set currency `" + currency + "', unknown value");
		}

	}

	// Values longer than 99 characters are split over several occurrences of the same tag
	protected void setRepeatableTagValueToExtension(JC3ApiC3Tags tag, String value)
	{
		// Example: a 250-character value adds three entries of 99, 99 and 52 characters under the
		// same tag. An empty value adds one empty entry.
		while (true)
		{
			int maxLen = (value.length() <= 99) ? value.length() : 99;

			setTagValueToExtension(tag.getTag(), value.substring(0, maxLen));

			// Switch to next block of data
			value = value.substring(maxLen);

			// Check no more data
			if (value.length() <= 0)
			{
				break;
			}

			// Loop and add another triplet in the extension for the same tag
		}
	}

	protected abstract void setTagValueToExtension(String tag, String value);

	protected String[] getAllTagValuesFromExtension(JC3ApiC3Tags tag)
	{
		return getAllTagValuesFromExtension(tag.getTag());
	}

	protected abstract String[] getAllTagValuesFromExtension(String tag);

	/**
	 * Returns null when the subclass returns null for the tag; otherwise it returns the first
	 * stored value.
	 */
	protected String getFirstTagValueFromExtension(String tag)
	{
		String []values = getAllTagValuesFromExtension(tag);

		return ((values != null) ? values[0] : null);
	}

	protected String getFirstTagValueFromExtension(JC3ApiC3Tags tag)
	{
	    return getFirstTagValueFromExtension(tag.getTag());
	}

	public String getExtendedTag(final String tag)
	{
	    return getFirstTagValueFromExtension(tag);
	}

	public void setExtendedTag(final String tag, final String val)
	{
	    setTagValueToExtension(tag, val);
	}

	public abstract Map<String,String[]> getExtendedTags();

	public String[] getExtendedTagValues(final String tag)
	{
	    return getAllTagValuesFromExtension(tag);
	}

	/**
	 * Adds each value in array order through setExtendedTag, so one tag can hold several values.
	 */
	public void setExtendedTagValues(final String tag, final String[] values)
	{
	    for (String value : values)
	    {
    	    setExtendedTag(tag, value);
	    }
	}

	public abstract void dumpToLog(Logger logger);

	public void clear()
	{
		// A blank frame is all spaces, not zeros.
		Arrays.fill(buffer_, (byte)' ');
	}

	protected byte[] getBuffer()
	{
		return buffer_;
	}

	/**
	 * Rejects any length other than the frame size, then stores the array returned by
	 * nonAscii2Space.
	 */
	protected void setBuffer(byte[] buf) throws IllegalArgumentException
	{
		if (buf.length != getC3FrameSize())
		{
    		throw new IllegalArgumentException("Bad " + getC3FrameName() + " length " + buf.length);
		}

		// Replace non-ASCII bytes with spaces
		buf = JC3ApiUtils.nonAscii2Space(buf);

		buffer_ = buf;
	}

	protected abstract int getC3FrameSize();
    protected abstract String getC3FrameName();

    public byte[] getApdu()
	{
    	return apdu_;
	}

    public void setApdu(byte[] apdu)
	{
    	apdu_ = apdu;
	}

    public String getJson()
	{
    	return json_;
	}

    public void setJson(final String json)
	{
    	json_ = json;
	}

	/**
	 * Returns null if the byte conversion reports an unsupported encoding.
	 */
	protected String getField(int offset, int length)
	{
		try
		{
			return JC3ApiUtils.bytes2String(buffer_, offset, length);
		}
		catch (UnsupportedEncodingException uee)
		{
			return null;
		}
	}

	/**
	 * A null value leaves the field unchanged. The copy is capped by the field length, the value
	 * length and the space left in the buffer, with no padding. Example: writing "ABC" into an
	 * 8-byte field changes only the first 3 bytes.
	 */
	protected void setField(final String value, int offset, final int length)
	{
		if (value == null)
		{
			return;
		}

		int cpyLen = length;

		if (value.length() < cpyLen)
		{
			cpyLen = value.length();
		}

		if (cpyLen > (buffer_.length - offset))
		{
			cpyLen = buffer_.length - offset;
		}

		try
		{
			byte []valBuf = JC3ApiUtils.string2Bytes(value);
			System.arraycopy(valBuf, 0, buffer_, offset, cpyLen);
		}
		catch (UnsupportedEncodingException uee)
		{
		}
	}

	protected String getField(final JC3ApiC3FrameFields info)
	{
		return getField(info.getOffset(), info.getLength());
	}

	protected void setField(final JC3ApiC3FrameFields info, final String strValue)
	{
		setField(strValue, info.getOffset(), info.getLength());
	}

    /**
     * Pads the name to 18 characters and trims trailing spaces from the value. A blank value logs
     * only "name :", and a null argument logs nothing.
     */
    protected static void logC3Field(Logger logger, final String fieldName, final String fieldValue)
    {
        if ((logger == null) || (fieldName == null) || (fieldValue == null))
        {
            return;
        }

        String logEntry = JC3ApiUtils.padRight(fieldName, 18);
        logEntry += " :";

        String trimmedValue = JC3ApiUtils.trimRight(fieldValue);

        if (trimmedValue.length() > 0)
        {
        	logEntry += " ";
        	logEntry += trimmedValue;
        }

        logger.debug(logEntry);
    }

    /**
     * Replaces the whole value of a sensitive field with a mask. If masking fails, it logs a
     * warning and returns an empty string so the raw value is never logged.
     */
    protected static class MaskFieldDefaultCallback implements MaskFieldCallback
    {
    	@Override
    	public String maskField(Logger logger, JC3ApiC3FrameFields field, String fieldValue)
    	{
    		if (field.isSensitive())
    		{
				try
				{
					// Mask whole field
					fieldValue = JC3ApiUtils.pciMaskStringWhole(fieldValue);
				}
				catch (UnsupportedEncodingException e)
				{
					logger.warn("Failed to mask " + field.getName());
					return "";
				}
    		}

    		return fieldValue;
    	}
    }

    protected static interface MaskFieldCallback
	{
    	public String maskField(Logger logger, JC3ApiC3FrameFields field, String fieldValue);
	}

    protected void logC3Fields(Logger logger, final String frameType, final JC3ApiC3FrameFields[] fields)
    {
    	logC3Fields(logger, frameType, new MaskFieldDefaultCallback(), fields);
    }

    /**
     * Example: a field named Amount is read through getAmount(). If that field is an enum and not
     * blank, getAmountEnum() is also called and its constant name is added in parentheses. A
     * missing getter is logged as an error; other reflection failures skip that field silently.
     */
    protected void logC3Fields(Logger logger, final String frameType, MaskFieldCallback maskCb, final JC3ApiC3FrameFields[] fields)
    {
        logger.debug(frameType + " fields :");

        for (JC3ApiC3FrameFields field : fields)
        {
        	String methodName = null;
        	String fieldValue = null;

			try
			{
    	        methodName = ("get" + field.getName());
				fieldValue = (String) getClass().getMethod(methodName).invoke(this);

				fieldValue = maskCb.maskField(logger, field, fieldValue);

    	        if (field.isEnum() == true)
    	        {
    	        	if (fieldValue.trim().length() > 0)
    	        	{
		        		methodName += "Enum";

						Enum<?> enumField = (Enum<?>) getClass().getMethod(methodName).invoke(this);

						if (enumField != null)
						{
		        			fieldValue += " (" + enumField.name() + ")";
		        		}
    	        	}
    	        }

    	        logC3Field(logger, field.getName(), fieldValue);
			}
			catch (NoSuchMethodException nsme) // getClass().getMethod()
			{
				logger.error("Method " + methodName + "() not found ?");
			}
			catch (SecurityException se) // getClass().getMethod()
			{
				// Do nothing !
			}
			catch (IllegalAccessException iae) // .invoke()
			{
				// Do nothing !
			}
			catch (IllegalArgumentException iae) // .invoke()
			{
				// Do nothing !
			}
			catch (InvocationTargetException ite) // .invoke()
			{
				// Do nothing !
			}
        }
    }
}
