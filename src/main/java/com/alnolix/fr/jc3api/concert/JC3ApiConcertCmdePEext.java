package com.alnolix.fr.jc3api.concert;

/**
 * classe JC3ApiConcertCmdePEext, derivee de la classe {@link JC3ApiConcertCmdePE}
 * et etandant ses methodes aux fonctionnalites du protocole Concert V E Extension
 * (champs DELAI et AUTO)
 */
public class JC3ApiConcertCmdePEext
	extends JC3ApiConcertCmdePE {
	
	public JC3ApiConcertCmdePEext(String modeIdx) throws IllegalArgumentException {
		super(modeIdx);
		// Set after super() so DELAI and AUTO, bytes 26-33, hold defaults; a supplied buffer
		// that holds these fields keeps its values.
		this.setExtFieldsDefaults();
	}

	public JC3ApiConcertCmdePEext(String modeIdx, byte[] buf) throws IllegalArgumentException {
		super(modeIdx, buf);
		if (buf.length < getConcertCmdeSize())
			this.setExtFieldsDefaults();
	}	

	public String getName()                 { return "Protocol E+"; }
	/**
	 * 26 + 8 = 34 bytes: DELAI at 26-29 and AUTO at 30-33.
	 */
	public int getConcertCmdeSize()         { return super.getConcertCmdeSize() + 8; }

	public void setForceAuthorization(boolean b) { setAUTOBoolean(b); }

	/** 
	 * Valeurs par defaut des champs etendus :
	 * <ul>
	 * 	<li> DELAI </li>
	 * 	<li> AUTO  </li>
	 * </ul>
	 **/
	private void setExtFieldsDefaults () { 
		setDELAIBoolean(false); 
		setAUTOBoolean(false); 
		}
	
	protected static String formatBoolean (String pre, boolean flag) {
		/** AutoEnabled  or DelayEnabled flag, field length=3 ... **/
		String strToFormat = ("01" + (flag ? "1" : "0")); 
		// Gives 4 characters: the first letter of pre, then "01" and the flag. Example: ("B",
		// true) gives "B011".
		return (pre.substring (0,1) + strToFormat); 
		}
	
	protected static boolean parseBoolean (String field) {
		/** return true only if the 4th character of a 4 characters field is 1 **/
		return ((field != null) && (field.length() == 4) && (field.substring(3, 4).equals("1")));
	}
	
	/**
	* DelayEnabled field, to set delayed authorization ..., 
	* refer to Concert documentation for its values  
	**/
	public void setDELAI (String delai) { setField (delai, 26, 4); }
	public String getDELAI () { return (getField(26, 4)) ; }	
	public void setDELAIBoolean(boolean flag) { setDELAI (formatBoolean("A", flag)); }
	public boolean getDELAIBoolean()          { return (parseBoolean (getDELAI ())); }
	
	/**
	* AutoEnabled field ...
	**/
	public void setAUTO(String auto) { setField (auto, 30, 4); }
	public String getAUTO()          { return (getField (30, 4)); }
	public void setAUTOBoolean(boolean flag) { setAUTO (formatBoolean("B", flag)); }
	public boolean getAUTOBoolean()          { return (parseBoolean (getAUTO ())); }

}
