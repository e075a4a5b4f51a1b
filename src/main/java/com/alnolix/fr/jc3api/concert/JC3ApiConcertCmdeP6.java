/*
 * Concert protocol 6 command frame, the only variant here whose TYPE list holds "A", so it can
 * build a cancel frame. The frame is the 16-byte common header plus a PRIV field whose size
 * depends on the MODE fixed at construction, and the print mode "I" carries the ticket text.
 */
package com.alnolix.fr.jc3api.concert;

import java.util.ArrayList;
import java.util.List;

/**
 * classe JC3ApiConcertCmdeP6, derivee de la classe abstraite {@link JC3ApiConcertCmde} et etandant ses methodes aux
 * fonctionnalites du protocole Concert V6
 */
public class JC3ApiConcertCmdeP6
	extends JC3ApiConcertCmde
{
	protected static final List<String> MODE_SUPPORTED;
	protected static final List<String> TYPE_SUPPORTED;
	
	static {
		MODE_SUPPORTED = new ArrayList<>();
		MODE_SUPPORTED.add("0");
		MODE_SUPPORTED.add("1");
		MODE_SUPPORTED.add("C");
		MODE_SUPPORTED.add("I");
		
		TYPE_SUPPORTED = new ArrayList<>();
		TYPE_SUPPORTED.add("0");
		TYPE_SUPPORTED.add("1");
		TYPE_SUPPORTED.add("2");
		TYPE_SUPPORTED.add("3");
		// "A" makes cancelTYPESupported true, so process polls for the CANCEL key between reads.
		TYPE_SUPPORTED.add("A");
	}

	public JC3ApiConcertCmdeP6(String modeIdx) throws IllegalArgumentException {
		super(modeIdx);
	}

	public JC3ApiConcertCmdeP6(String modeIdx, byte[] buf) throws IllegalArgumentException {
		super(modeIdx, buf);
	}
	
	public String getName()                  { return "Protocol 6"; }
	public int getConcertCmdeSize()           { return getConcertCmdePrivSize() + 16; }
	/**
	 * The base constructor assigns MODE_ before setMODE allocates the buffer, so the size is right
	 * on first use: mode "I" gives 104 + 16 = 120 bytes, other modes 26.
	 */
	public int getConcertCmdePrivSize()       { return MODE_.equals("I") ? 104 : 10; }
	public List<String> getMODESupported()   { return MODE_SUPPORTED; }
	public List<String> getTYPESupported()   { return TYPE_SUPPORTED; }
	
	public JC3ApiConcertCmde makeCancelCmde() {
		// setBuffer keeps the array passed in, so the cancel frame shares it and setTYPE("A") also
		// rewrites TYPE in this command.
		JC3ApiConcertCmdeP6 cmdeP6 = new JC3ApiConcertCmdeP6(getMODE(), getBuffer());
		cmdeP6.setTYPE("A");
		return cmdeP6;
	}
	
	/**
	 * Not supported
	 */
	public void setForceAuthorization(boolean b) {};
}
