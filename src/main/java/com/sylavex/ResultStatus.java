/*
 * Status values shown to the user, each with a text looked up by a one-based language number. The
 * static block fills one map per language slot when the enum loads, and getMessage falls back from
 * the requested slot to slot 1 and then to the constant's name.
 */
package com.sylavex;

import java.util.HashMap;

/**
 * Displayable status with a text per language
 */
public enum ResultStatus
{
	TEST,
	FORBIDDEN,
	DENIED,
	ALREADY_USED;

	/**
	 * Seven slots, but the static block fills only indexes 0 to 5, so slot 6 stays an empty map.
	 */
	@SuppressWarnings("unchecked")
    private static final HashMap<ResultStatus, String>[] messagesByLevel = new HashMap[7];
	
	static
	{
        for (int i = 0; i < messagesByLevel.length; ++i)
            messagesByLevel[i] = new HashMap<ResultStatus, String>();

        // index 0 holds the French texts, indexes 1 to 5 the English ones
        messagesByLevel[0].put(TEST, "TEST");
        messagesByLevel[1].put(TEST, "TEST");
        messagesByLevel[2].put(TEST, "TEST");
        messagesByLevel[3].put(TEST, "TEST");
        messagesByLevel[4].put(TEST, "TEST");
        messagesByLevel[5].put(TEST, "TEST");
	
        messagesByLevel[0].put(FORBIDDEN, "INTERDIT");
        messagesByLevel[1].put(FORBIDDEN, "FORBIDDEN");
        messagesByLevel[2].put(FORBIDDEN, "FORBIDDEN");
        messagesByLevel[3].put(FORBIDDEN, "FORBIDDEN");
        messagesByLevel[4].put(FORBIDDEN, "FORBIDDEN");
        messagesByLevel[5].put(FORBIDDEN, "FORBIDDEN");
        
        messagesByLevel[0].put(DENIED, "REFUSE");
        messagesByLevel[1].put(DENIED, "DENIED");
        messagesByLevel[2].put(DENIED, "DENIED");
        messagesByLevel[3].put(DENIED, "DENIED");
        messagesByLevel[4].put(DENIED, "DENIED");
        messagesByLevel[5].put(DENIED, "DENIED");
		
        messagesByLevel[0].put(ALREADY_USED, "DEJA UTILISE");
        messagesByLevel[1].put(ALREADY_USED, "ALREADY USED");
        messagesByLevel[2].put(ALREADY_USED, "ALREADY USED");
        messagesByLevel[3].put(ALREADY_USED, "ALREADY USED");
        messagesByLevel[4].put(ALREADY_USED, "ALREADY USED");
        messagesByLevel[5].put(ALREADY_USED, "ALREADY USED");
	}
	
	private ResultStatus()
	{
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
	 * for null.
	 */
	private static ResultStatus fromName(String code)
	{
		return ResultStatus.valueOf(ResultStatus.class, code);
	}

	private static ResultStatus[] copyValues()
	{
		return values().clone();
	}

	public final String getMessage(int language)
	{
		String result = null;
		try
		{
			// language is one-based: 1 reads index 0 and 2 reads index 1. Language 7 hits the
			// empty slot 6 and falls back to index 1; 0 or 8 is out of bounds, and the catch turns
			// that into name(), e.g. "DENIED".
			result = messagesByLevel[language-1].get(this);
			// fall back on the English text
			if (result == null)
				result = messagesByLevel[1].get(this);
			if (result == null)
				result = name();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = name();
		}
		return result;
	}
}
