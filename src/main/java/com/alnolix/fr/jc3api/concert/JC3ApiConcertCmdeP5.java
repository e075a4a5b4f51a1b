/*
 * Concert protocol 5 command frame: a fixed 26-byte buffer holding the 16-byte common header
 * followed by a 10-byte PRIV field. The base constructor checks the MODE against MODE_SUPPORTED,
 * and setTYPE checks against TYPE_SUPPORTED, throwing IllegalArgumentException otherwise. No
 * cancel frame exists for this protocol.
 */
package com.alnolix.fr.jc3api.concert;

import java.util.ArrayList;
import java.util.List;

/**
 * classe JC3ApiConcertCmdeP5, derivee de la classe abstraite {@link JC3ApiConcertCmde} et 
 * etendant ses methodes aux fonctionnalites du protocole Concert V5
 */
public class JC3ApiConcertCmdeP5
	extends JC3ApiConcertCmde
{
	/**
	 * Shared by every instance; checkMODE and checkTYPE only test membership with contains.
	 */
	protected static final List<String> MODE_SUPPORTED;
	protected static final List<String> TYPE_SUPPORTED;
	
	static {
		MODE_SUPPORTED = new ArrayList<>();
		MODE_SUPPORTED.add("0");
		MODE_SUPPORTED.add("C");
		MODE_SUPPORTED.add("5");
		MODE_SUPPORTED.add("9");
		
		TYPE_SUPPORTED = new ArrayList<>();
		TYPE_SUPPORTED.add("0");
		TYPE_SUPPORTED.add("1");
		TYPE_SUPPORTED.add("2");
		TYPE_SUPPORTED.add("D");
		TYPE_SUPPORTED.add("F");
	}
	
	public JC3ApiConcertCmdeP5(String modeIdx) throws IllegalArgumentException {
		super(modeIdx);
	}
	
	public JC3ApiConcertCmdeP5(String modeIdx, byte[] buf) throws IllegalArgumentException {
		super(modeIdx, buf);
	}


	public String getName()                  { return "Protocol 5"; }
	/**
	 * 10 + 16 = 26 bytes; getBuffer allocates this size and setBuffer rejects any other length.
	 */
	public int getConcertCmdeSize()           { return getConcertCmdePrivSize() + 16; }
	public List<String> getMODESupported()       { return MODE_SUPPORTED; }
	public List<String> getTYPESupported()   { return TYPE_SUPPORTED; }
	public int getConcertCmdePrivSize()       { return 10; }

	/**
	 * TYPE_SUPPORTED lacks "A", so cancelTYPESupported is false and process never calls sendCancel
	 * with this class.
	 */
	public JC3ApiConcertCmde makeCancelCmde() {
		/* no cancel command for protocol 5 */
		return null;
	}
	
	/**
	 * Not supported
	 */
	public void setForceAuthorization(boolean b) {};

}
