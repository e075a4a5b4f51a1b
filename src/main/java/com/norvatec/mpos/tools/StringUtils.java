package com.norvatec.mpos.tools;

import java.util.Arrays;
import java.util.List;

/**
 * Chaines de caracteres
 */

public class StringUtils
{
	public static final String TYPE_NUMBER = "^\\d+$";
	public static final String TYPE_ALPHA = "^[a-zA-Z0-9]+$";
	
    public static final String TYPE_ALPHA_EXT = "^[a-zA-Z0-9\\u00C0-\\u017F\\.\\ _-]+";
	/**
	 * \p{L} accepts letters of any script. The part after @ must end with a dot and at least one
	 * letter or digit.
	 */
	public static final String TYPE_EMAIL = "^((-|\\.|_)*(\\p{L}|\\d))*@(\\p{L}|\\d)+((-|\\.|_)(\\p{L}|\\d)+)*(\\.(\\p{L}|\\d)+)$";
	/**
	 * Optional leading plus, then digits only, with no length bound, so "+1" passes.
	 */
	public static final String TYPE_MOBILE = "^\\+?\\d+";


	
	//*********************************************************
	//
	// isNullEmpty
	//
	// @brief Verifie si une chaine est nulle ou vide
	// @param String aStr
	// @return boolean
	//
	//*********************************************************
	public static boolean isNullEmpty(String aStr)
	{
		return (aStr == null) || (aStr.isEmpty());
	}    
	
	// Verifie qu'une chaine contient uniquement des chiffres
	public static boolean isNumber(String aStr)
	{
		return is(aStr, TYPE_NUMBER);
	}
	
	// Verifie qu'une chaine contient uniquement des chiffres ou bien des lettres
	public static boolean isAlphaNumeric(String aStr)
	{
		return is(aStr, TYPE_ALPHA);
	}
    
    // Verifie qu'une chaine contient uniquement des chiffres ou bien des lettres avec accents
    public static boolean isAlphaNumericExt(String aStr)
    {
        return is(aStr, TYPE_ALPHA_EXT);
    }

	// Verifie si une chaine est au format Email
	public static boolean isEmail(String aStr)
	{
		return is(aStr, TYPE_EMAIL);
	}
		
	// Verifie si une chaine est au format mobile
	public static boolean isMobile(String aStr)
	{
		return is(aStr, TYPE_MOBILE);
	}
	
	//*********************************************************
	//
	// Is
	//
	// @brief Verifie si une chaine non vide est au format d'un type
	// @param String aStr
	// @param String aType
	// @return boolean
	//
	//*********************************************************
	public static boolean is(String aStr, String aType)
	{
		boolean Result = false;
        
		// aStr must not be null or this throws; check isNullEmpty first. An empty string is always
		// false, even for a pattern that could match it.
		Result = !aStr.isEmpty();
		if(Result)
        {
			Result = aStr.matches(aType);
        }
		return Result;
	}
	
	//*********************************************************
	//
	// LPadding
	//
	// @brief Ajoute des caracteres sur la gauche d'une chaine
	// @param String aStr
	// @param char aChar
	// @param int ALen
	// @return String
	//
	//*********************************************************
	public static String lPadding(String aStr, char aChar, int ALen)
	{
		String Result;
		Result = aStr;
		// Strings already ALen long or longer come back unchanged, never truncated. lPadding("42",
		// '0', 5) gives "00042".
		if(aStr.length() < ALen)
		{
			Result = stringOfChar(aChar, ALen-aStr.length()) + Result;
		}
		return Result;
	}

	//*********************************************************
	//
	// StringOfChar
	//
	// @brief Repete un caractere ALen fois
	// @param char aChar
	// @param int ALen
	// @return String
	//
	//*********************************************************
	public static String stringOfChar(char aChar, int ALen)
	{
        String Result;
        Result = "";
        // Zero or negative lengths give "" instead of a NegativeArraySizeException.
        if(ALen > 0)
        {
            char[] Tab = new char[ALen];
            Arrays.fill(Tab, aChar);
            Result = new String(Tab);
        }
		return Result;
	}

	//*********************************************************
	//
	// Join
	//
	// @brief Concatene une liste de chaines avec un separateur
	// @param String[] r
	// @param String separator
	// @return String
	//
	//*********************************************************
	public static String join(String r[], String separator)
	{
	    return join(r, separator, false);
	}
	
	/**
	 * With OnlyNotEmpty, empty entries are dropped so no doubled separators appear: {"a","","b"}
	 * with "," gives "a,b", otherwise "a,,b". Null entries throw when OnlyNotEmpty is true.
	 */
	public static String join(String r[], String separator, boolean OnlyNotEmpty)
	{
	    String Result;
	    Result = "";
	    int Index;
	    Index = 0;
	    for (String aStr : r)
		{
	    	if((!OnlyNotEmpty) || (!aStr.isEmpty())) 
	    	{
                // Index counts kept entries, so the separator only goes between kept ones.
                if(Index != 0)
                {
                	Result = Result + separator + aStr;
                }
            	else
                {
            		Result = aStr;
                }
            	Index ++;
	    	}
	    }
	    return Result;
	}

	public static String join(List<String> r, String separator)
	{
	    return join(r, separator, false);
	}

	/**
	 * Same rules as the array version.
	 */
	public static String join(List<String> r, String separator, boolean OnlyNotEmpty)
	{
	    String Result;
	    Result = "";
	    int Index;
	    Index = 0;
	    for (String aStr : r)
		{
	    	if((!OnlyNotEmpty) || (!aStr.isEmpty())) 
	    	{
                if(Index == 0)
                {
                	Result = aStr;
                }
                else
                {
                	Result = Result + separator + aStr;
                }
            	Index ++;
	    	}
	    }
	    return Result;
	}
}
