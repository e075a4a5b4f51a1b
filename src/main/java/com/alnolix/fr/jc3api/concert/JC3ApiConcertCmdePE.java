/*
 * Concert protocol E command frame: 26 bytes, with the 16-byte header and a 10-byte PRIV field,
 * and modes 0, 1 and C. It serves as the base of the E+ variant, which reuses these lists and
 * appends 8 bytes of extended fields.
 */
package com.alnolix.fr.jc3api.concert;

import java.util.ArrayList;
import java.util.List;

/**
 * classe JC3ApiConcertCmdePE, derivee de la classe abstraite {@link JC3ApiConcertCmde}
 * et etandant ses methodes aux fonctionnalites du protocole Concert V E
 */
public class JC3ApiConcertCmdePE
	extends JC3ApiConcertCmde
{
	protected static final List<String> MODE_SUPPORTED;
	
	protected static final List<String> TYPE_SUPPORTED;
	
	static {
		MODE_SUPPORTED = new ArrayList<>();
		MODE_SUPPORTED.add("0");
		MODE_SUPPORTED.add("1");
		MODE_SUPPORTED.add("C");
		
		TYPE_SUPPORTED = new ArrayList<>();
		TYPE_SUPPORTED.add("0");
		TYPE_SUPPORTED.add("1");
		TYPE_SUPPORTED.add("2");
		// No "A", so no cancel polling; TYPE "3" or "I"-mode print commands are rejected here.
		TYPE_SUPPORTED.add("4");
	}
	
	public JC3ApiConcertCmdePE(String modeIdx) throws IllegalArgumentException {
		super(modeIdx);
	}

	public JC3ApiConcertCmdePE(String modeIdx, byte[] buf) throws IllegalArgumentException {
		super(modeIdx, buf);
	}
	
	public String getName()                { return "Protocol E"; }
	/**
	 * E+ calls this through super and adds 8, giving 34 bytes.
	 */
	public int getConcertCmdeSize()         { return getConcertCmdePrivSize() + 16; }
	public List<String> getMODESupported() { return MODE_SUPPORTED; }
	public List<String> getTYPESupported() { return TYPE_SUPPORTED; }
	public int getConcertCmdePrivSize()     { return 10; }

	/**
	 * Only reached if a caller ignores cancelTYPESupported, which is false for this TYPE list.
	 */
	public JC3ApiConcertCmde makeCancelCmde() {
		/* Cancel not supported */
		return null;
	}

	/**
	 * Not supported
	 */
	public void setForceAuthorization(boolean b) {};
}
