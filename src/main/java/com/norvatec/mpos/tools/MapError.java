/*
 * Translates a list of integer error codes returned by the proxy into a response map. The map
 * holds responseCode (an ErrorDefinition string code), responseLabel (text from the two bundles
 * set by init) and, for every matched code, extendedCode. Groups of codes are checked in fixed
 * passes, and the first pass that sets responseCode returns, so group priority beats list order.
 * The source decides whether a code means a failed login or a refused transaction. A null or empty
 * list, or one with no known code, falls through to a generic failure.
 */
package com.norvatec.mpos.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

public class MapError
{
	/**
	 * codeMsg holds labels keyed by ErrorDefinition string codes, and msgMsg holds the detailed
	 * texts, several with a %% placeholder for the code. Both must be set through init before
	 * translateProxyError runs.
	 */
	private static ResourceBundle codeMsg= null;
	private static ResourceBundle msgMsg = null;
	
	
	/**
	 * Only SRC_LOGIN is ever compared against, so any other value, including SRC_DEBIT and
	 * SRC_CANCEL, takes the transaction path.
	 */
	public static final int SRC_LOGIN = 1;
	public static final int SRC_DEBIT = 2;
	public static final int SRC_CANCEL = 3;
	
	public static void init(ResourceBundle codeMsg, ResourceBundle msgMsg)
	{
	  MapError.msgMsg  = msgMsg;
	  MapError.codeMsg = codeMsg;
	}
  
	public static HashMap<String, Object> translateProxyError(List<Integer> listError, int source)
	{
		HashMap<String, Object> ret = new HashMap<String, Object>();
	  // A null list is treated as empty, which skips every pass and yields the generic failure at
	  // the end.
	  if(listError == null)
	    listError = new ArrayList<Integer>();
		// In this first pass codes 25 to 28 break at once, but 60, 62 and the connection codes do
		// not, so a later code in the list overwrites them. For a debit with [62, 25], 62 first
		// sets SESSION_EXPIRE, then 25 replaces it with TRANSACTION_REFUSED and extendedCode 25.
		for(Integer iCode:listError)
		{
			if(source != SRC_LOGIN && iCode.equals(25))
			{
        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_REFUSED.getStringCode()) + " : "+msgMsg.getString("AMOUNT_TOO_HIGH") );
        ret.put("extendedCode", 25);
				break;
			}
      if(source != SRC_LOGIN && iCode.equals(26))
      {
        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_REFUSED.getStringCode()) + " : "+msgMsg.getString("AMOUNT_TOO_LOW") );
        ret.put("extendedCode", 26);
        break;
      }
      if(source != SRC_LOGIN && iCode.equals(27))
      {
        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_REFUSED.getStringCode()) + " : "+msgMsg.getString("TrsToReverseNotFound") );
        ret.put("extendedCode", 27);
        break;
      }
      if(source != SRC_LOGIN && iCode.equals(28))
      {
        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_REFUSED.getStringCode()) + " : "+msgMsg.getString("TrsAlreadyVoided") );
        ret.put("extendedCode", 28);
        break;
      }
			if(iCode.equals(60))
			{
			  if(source == SRC_LOGIN)
			  {
          ret.put("responseCode", ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode());
	        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode()));
			  }
			  else
			  {
	        ret.put("responseCode", ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode());
	        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_REFUSED.getStringCode()) +" : "+msgMsg.getString("AuthentificationFailed"));
			  }
        ret.put("extendedCode", 60);
			}
			else if(iCode.equals(62))
			{
        ret.put("responseCode", ErrorDefinition.SESSION_EXPIRE.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.SESSION_EXPIRE.getStringCode()));
        ret.put("extendedCode", 62);
			}
			else if(iCode.equals(1000) || iCode.equals(105))
			{
        ret.put("responseCode", ErrorDefinition.CONNECTION_READER_FAILS.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_READER_FAILS.getStringCode()));
        ret.put("extendedCode", 1000);
			}
      else if(iCode.equals(1001) || iCode.equals(108))
      {
        ret.put("responseCode", ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode()));
        ret.put("extendedCode", 1001);
      }
		}
		// Each pass writes to ret only on a match, so a present responseCode means this pass
		// decided the result.
		if(ret.containsKey("responseCode"))
			return ret;

		//CARTE
		if(source != SRC_LOGIN)
		{
			// Card codes 17 and 23 are checked only after the whole first pass, so [17, 62]
			// reports the session expiry, not the card.
			for(Integer iCode:listError)
			{
				if(iCode.equals(17) || iCode.equals(23))
				{
	        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
	        // The %% in the bundle text is replaced by the matched code, so code 17 yields the
	        // ERROR_TYPE_R text with 17 in it.
	        ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_R").replace("%%", ""+iCode));
	        ret.put("extendedCode", iCode);
					break;
				}
			}
			if(ret.containsKey("responseCode"))
				return ret;
		}

		//MONTANT
		if(source != SRC_LOGIN)
		{
			for(Integer iCode:listError)
			{
				if(iCode.equals(30) || iCode.equals(31))
				{
	        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
	        // No code is substituted into the amount label, so 30 and 31 read the same and differ
	        // only in extendedCode.
	        ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_A"));
	        ret.put("extendedCode", iCode);
					break;
				}
			}
			if(ret.containsKey("responseCode"))
				return ret;
		}
		
		//SOCIETE
		
		for(Integer iCode:listError)
		{
			if(source != SRC_LOGIN && iCode.equals(9))
			{
        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
        ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_S").replace("%%", ""+iCode));
        ret.put("extendedCode", iCode);
				break;
			}
			
			// From here on some codes also apply to login, where they map to LOGIN_FAILS instead
			// of TRANSACTION_REFUSED with the same label. For a login with [25, 66], 25 is skipped
			// and 66 gives LOGIN_FAILS with extendedCode 66.
			if(iCode.equals(66))
			{
			  if(source == SRC_LOGIN)
        {
	        ret.put("responseCode", ErrorDefinition.LOGIN_FAILS.getStringCode());
	        ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_S").replace("%%", ""+iCode));
	        ret.put("extendedCode", iCode);
        }
        else
        {
          ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
          ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_S").replace("%%", ""+iCode));
          ret.put("extendedCode", iCode);
        }
				break;
			}
		}
		if(ret.containsKey("responseCode"))
			return ret;
		
		//INFORMATIONS
		
		for(Integer iCode:listError)
		{
			// During login only 72 can match in this pass; the listed codes refuse non-login
			// requests with the ERROR_TYPE_I text.
			if(source != SRC_LOGIN && (iCode.equals(12) || iCode.equals(14) || iCode.equals(18) || iCode.equals(19) || iCode.equals(20) || iCode.equals(21) || iCode.equals(24) || iCode.equals(102)))
			{
	      ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
	      ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_I").replace("%%", ""+iCode));
	      ret.put("extendedCode", iCode);
				break;
			}

  		if(iCode.equals(72))
  		{
  		  if(source == SRC_LOGIN)
        {
          ret.put("responseCode", ErrorDefinition.LOGIN_FAILS.getStringCode());
          ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_I").replace("%%", ""+iCode));
          ret.put("extendedCode", iCode);
        }
        else
        {
          ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
          ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_I").replace("%%", ""+iCode));
          ret.put("extendedCode", iCode);
        }
  			break;
  		}
		}
		if(ret.containsKey("responseCode"))
			return ret;
		//CONTRAT	établissement
		for(Integer iCode:listError)
		{
			if(source != SRC_LOGIN && (iCode.equals(32) || iCode.equals(90) || iCode.equals(103)))
			{
        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
        ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_F").replace("%%", ""+iCode));
        ret.put("extendedCode", iCode);
				break;
			}

      // These seven codes match for every source, unlike 32, 90 and 103 above, which are ignored
      // during login.
      if(iCode.equals(61) || iCode.equals(64) || iCode.equals(65) || iCode.equals(70) || iCode.equals(71) || iCode.equals(80) || iCode.equals(81))
			{
        if(source == SRC_LOGIN)
        {
          ret.put("responseCode", ErrorDefinition.LOGIN_FAILS.getStringCode());
          ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_F").replace("%%", ""+iCode));
          ret.put("extendedCode", iCode);
        }
        else
        {
          ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
          ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_F").replace("%%", ""+iCode));
          ret.put("extendedCode", iCode);
        }
				break;
			}
		}
		if(ret.containsKey("responseCode"))
			return ret;
		
		//INTERNE
		
		for(Integer iCode:listError)
		{
			if(source != SRC_LOGIN && (iCode.equals(0)|| iCode.equals(1) || iCode.equals(4) || iCode.equals(5) || iCode.equals(6) || iCode.equals(7) || iCode.equals(8) || iCode.equals(13) || iCode.equals(15) || iCode.equals(16) || iCode.equals(22) || iCode.equals(91) || iCode.equals(101)))
			{
        ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
        ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_T").replace("%%", ""+iCode));
        ret.put("extendedCode", iCode);
				break;
			}
			
  		if(iCode.equals(63))
  		{
  		  if(source == SRC_LOGIN)
        {
          ret.put("responseCode", ErrorDefinition.LOGIN_FAILS.getStringCode());
          ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_T").replace("%%", ""+iCode));
          ret.put("extendedCode", iCode);
        }
        else
        {
          ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
          ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_T").replace("%%", ""+iCode));
          ret.put("extendedCode", iCode);
        }
				break;
			}
			// 1003 has no break, so a later code matched in this loop replaces the Bluetooth
			// result.
			if(iCode.equals(1003))
      {
        ret.put("responseCode", ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode());
        ret.put("responseLabel", codeMsg.getString(ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode()));
        ret.put("extendedCode", iCode);
      }
		}
		if(ret.containsKey("responseCode"))
			return ret;
		
		//FONCTIONNEL
		
		for(Integer iCode:listError)
		{
			// Matched only outside login; during login 1002 and 111 reach the fallback.
			if(source != SRC_LOGIN && (iCode.equals(1002) || iCode.equals(111)))
			{
	      ret.put("responseCode", ErrorDefinition.TRANSACTION_WAITING_STATE.getStringCode());
	      ret.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_WAITING_STATE.getStringCode()));
	      ret.put("extendedCode", iCode);
	      break;
			}
		}
		if(ret.containsKey("responseCode"))
			return ret;
		
		//ET TECHNIQUE
		
		for(Integer iCode:listError)
		{
			// Code 3 is the last specific check, and its ERROR_TYPE_U label gets no code
			// substitution.
			if(source != SRC_LOGIN && iCode.equals(3))
			{
	      ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
	      ret.put("responseLabel", msgMsg.getString("ERROR_TYPE_U"));
	      ret.put("extendedCode", iCode);
	      break;
			}
		}
		if(ret.containsKey("responseCode"))
			return ret;

		
		
	  // Reached only when no pass matched. The label joins the login-failure or refusal text with
	  // the OTHER text, and no extendedCode is set.
	  if(source == SRC_LOGIN)
    {
      ret.put("responseCode", ErrorDefinition.LOGIN_FAILS.getStringCode());
      ret.put("responseLabel", codeMsg.getString(ErrorDefinition.LOGIN_FAILS.getStringCode())+" : "+codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
    }
    else
    {
      ret.put("responseCode", ErrorDefinition.TRANSACTION_REFUSED.getStringCode());
      ret.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_REFUSED.getStringCode()) +" : "+codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
    }
		
		return ret;
	}
}
