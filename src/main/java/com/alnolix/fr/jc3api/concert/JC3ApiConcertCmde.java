package com.alnolix.fr.jc3api.concert;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * classe JC3ApiConcertCmde, classe abstraite base de toutes les trames du protocole Concert
 */
abstract public class JC3ApiConcertCmde
	implements JC3ApiConstants, JC3ApiConcertConstants
{
	// le mode est indispensable tout de suite
	protected String MODE_;
	
	/**
	 * Created lazily by getBuffer() at the subclass size, filled with spaces.
	 */
	protected byte[] buffer_;

	public JC3ApiConcertCmde(String MODE)
		throws IllegalArgumentException
	{
		MODE_ = MODE;
		buffer_ = null;
		// Validates MODE against the subclass list; MODE_ is set first because
		// getConcertCmdePrivSize() in protocol 6 reads it to size the buffer.
		setMODE(MODE);
	}
	
	public JC3ApiConcertCmde(String MODE, byte[] buffer)
		throws IllegalArgumentException
	{
		this(MODE);
		setBuffer(buffer);
		// MODE_ holds the requested mode while getMODE() reads byte 11 of the supplied buffer, so
		// a buffer of another mode is rejected.
		if (!getMODE().equals(MODE_)) {
			throw new IllegalArgumentException("Provided MODE is not compatible with buffer");
		}
	}


	/********************************************************************
	 * Accesseurs intrinseques
	 ******************************************************************/
	abstract public String getName();
	abstract public int getConcertCmdeSize();
	abstract public int getConcertCmdePrivSize();
	abstract public List<String> getMODESupported();
	abstract public List<String> getTYPESupported();
	
	// Determine si le champ TYPE supporte la valeur 'A' (Annulation)
	public boolean cancelTYPESupported() {
		List<String> types = getTYPESupported();
		// A null list counts as no cancel support.
		return ((types != null) && (types.contains("A")));
	}

	
	// Pour chaque protocole Concert (5, 6, E, E+), construire la commande ANNULATION correspondante
	abstract public JC3ApiConcertCmde makeCancelCmde();
	
	abstract public void setForceAuthorization(boolean b);
	
	
	public static JC3ApiConcertCmde fromC3Cmde(JC3ApiC3Cmde c3cmde, 
											   String concertProtocol,
											   Logger logger) 
	{
		if (c3cmde == null) {
			return null;
		}
		JC3ApiConcertCmdeFactory factory = new JC3ApiConcertCmdeFactory(concertProtocol);
		JC3ApiConcertCmde concertCmde = null;
		JC3ApiConstants.C3Operations op = JC3ApiConstants.C3Operations.findOperation(c3cmde);
		if (op != null) {
			switch (op) {
				case C3_OPERATION_DEBIT:
					// Only DEBIT with a cheque tender uses the cheque-only mode; any other tender
					// uses mode "0" and may carry the force-authorization flag.
					if (c3cmde.getcTenderTypeEnum() == JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_CHQ) {
						// si type d'operation CHEQUE uniquement
						concertCmde = factory.getConcertCmdeChequeOnly();
					} else {
						// sinon n'importe quel type d'instrument de paiement
						concertCmde = factory.getConcertCmdeAny();
						if (c3cmde.getcAutoTypeEnum() == JC3ApiConstants.C3AutoTypes.C3_AUTOTYPE_FORCE_AUTHORIZATION) {
							// Only protocol E+ stores this flag; the other protocols ignore it.
							concertCmde.setForceAuthorization(true);
						}
					}
					// Each TYPE must be in the chosen protocol's list, else setTYPE throws; e.g.
					// refund "1" is accepted by all four, ticket reprint "3" only by protocol 6.
					concertCmde.setTYPE("0");			
					break;
				case C3_OPERATION_DEBIT_CHEQUE:
					concertCmde = factory.getConcertCmdeChequeOnly();
					concertCmde.setTYPE("0");
					break;
				case C3_OPERATION_REFUND:
					concertCmde = factory.getConcertCmdeAny();
					concertCmde.setTYPE("1");			
					break;
				case C3_OPERATION_VOID_LAST:
				case C3_OPERATION_VOID_ANY:
					concertCmde = (c3cmde.getcTenderTypeEnum() == JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_CHQ) ? factory.getConcertCmdeChequeOnly() : factory.getConcertCmdeAny();
					concertCmde.setTYPE("2");			
					break;
				case C3_OPERATION_VOID_CHEQUE:
					concertCmde = factory.getConcertCmdeChequeOnly();
					concertCmde.setTYPE("2");			
					break;
				case C3_OPERATION_TICKET_REPRINT:
					concertCmde = factory.getConcertCmdeAny();
					concertCmde.setTYPE("3");			
					break; 
				case C3_OPERATION_PRE_AUTHORISATION_OPEN:
					concertCmde = factory.getConcertCmdeAny();
					concertCmde.setTYPE("4");			
					break;
				case C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT:
					// A null ticket leaves concertCmde null, which is turned into an
					// IllegalArgumentException below.
					if (c3cmde.getTicket() != null) {
						// print text demande...
						try {
							String ticketText = JC3ApiUtils.unix2Dos(JC3ApiUtils.bytes2String(c3cmde.getTicket()));
							logger.info("Sale receipt to print :" + LS + ticketText);
							
							// Byte 4 is appended after the ticket bytes; setPRIVBin truncates the
							// result to the PRIV size, 104 bytes in protocol 6 mode "I".
							ByteBuffer ticketBuff = new ByteBuffer(c3cmde.getTicket());
							// marqueur de fin de ticket
							ticketBuff.append((byte) 4);
							
							// Mode "I" is only in protocol 6's list; other protocols throw
							// IllegalArgumentException here.
							concertCmde = factory.getConcertCmdePrint();
							concertCmde.setPRIVBin(ticketBuff.getArray());
						}
						catch (UnsupportedEncodingException e) {
							logger.error("Failed to build string : " + e);
						}
					}
					break;
				default:
					break;
			}
		}
		if (concertCmde == null) {
			throw new IllegalArgumentException("Failed to convert C3 command (operation " + c3cmde.getcOperation() + ") to a Concert command !");
		}

		// Application du champ TerminalID (=Poste) de la commande C3.
		// On prendra les 2 chiffres [6, 7].
		concertCmde.setECR(c3cmde.getcTermNum().substring(6, 8));
		
		// Application du champ Amount de la commande C3, formate sur 8 octets
		if (JC3ApiUtils.isN(c3cmde.getcAmount())) {
			// Non-numeric or absent amounts fall back to zero instead of failing.
			concertCmde.setMNT(JC3ApiUtils.formatN8l(Long.parseLong(c3cmde.getcAmount())));
		}
		else {
			concertCmde.setMNT(JC3ApiUtils.formatN8l(0L));			
		}
		// indicateur IND
		concertCmde.setIND("1");
		
		// Code devise
		if (JC3ApiUtils.isN(c3cmde.getcCurrency())) {
			// Non-numeric currency becomes "000".
			concertCmde.setDEV(c3cmde.getcCurrency());
		}
		else {
			concertCmde.setDEV("000");
		}
		
		return concertCmde;
	}

	/*******************************************************************
	 * Memory Buffer get/set
	 *******************************************************************/

	// fabrique a la volee le buffer et le remplit avec des espaces, ou renvoie le buffer si deja cree
	public byte[] getBuffer() {
		// fabrication volontaire du buffer
		if (buffer_ == null) {
			buffer_ = new byte[getConcertCmdeSize()];
			// Spaces are the default for every field that is never set.
			Arrays.fill(buffer_, (byte)' ');
		}
		return buffer_;
	}

	protected void setBuffer(byte[] buffer)
		throws IllegalArgumentException
	{
		// Rejects a buffer of the wrong size so field offsets stay valid.
		if (buffer.length != getConcertCmdeSize()) {
			throw new IllegalArgumentException("Bad Concert Command length " + buffer.length + " (expecting " + getConcertCmdeSize() + ")"); 
		}
		buffer_ = buffer;
	}
	
	protected String getField(int ichar, int lg) {
		try {
			return JC3ApiUtils.bytes2String(getBuffer(), ichar, lg);
		}
		catch (UnsupportedEncodingException e) {}
		// Returns null only when the encoding is unsupported.
		return null;
	}
	
	/**
	 * Positionne en buffer le champ <i>s</i> de longueur <i>lg</i>, a l'emplacement <i>ichar</i>.
	 * S'il est plus long que <i>lg</i>, il sera tronque.
	 * S'il est nul, rien ne sera fait
	 ******************************************************************/
	protected void setField(String s, int ichar, int lg) {
		if (s == null) {
			return;
		}
		try {
			setFieldBin(JC3ApiUtils.string2Bytes(s), ichar, lg);
		}
		catch (UnsupportedEncodingException e) {}
	}


	/**
	 * Positionne en buffer le champ <i>a</i> de longueur <i>lg</i>, a l'emplacement <i>ichar</i>.
	 * S'il est plus long que <i>lg</i>, il sera tronque.
	 * S'il est nul, rien ne sera fait
	 ******************************************************************/
	protected void setFieldBin(byte[] a, int ichar, int lg) {
		if (a == null) {
			return;
		}
		byte[] buf = getBuffer();
		int len = a.length;
		if (len < lg) {
			lg = len;
		}
		// Also clamps to the buffer end; a value shorter than lg leaves the remaining field bytes
		// unchanged, not space-padded.
		if (lg > (buf.length - ichar)) {
			lg = buf.length - ichar;
		}
		System.arraycopy(a, 0, buf, ichar, lg);
	}


	/*******************************************************************
	 * Serialisation fabriquant un buffer a envoyer a CONCERT
	 *******************************************************************/
	
	public static byte[] toBuffer(JC3ApiConcertCmde cmde) {
		// Returns the live buffer, not a copy; later setters change what was returned.
		return cmde.getBuffer();
	}

	/*******************************************************************
	 * Accesseurs intrinseques
	 *******************************************************************/
	
	// ECR
	public void setECR(String ECR) {
		// Fixed layout: ECR 0-1, MNT 2-9, IND 10, MODE 11, TYPE 12, DEV 13-15, PRIV from 16.
		setField(ECR, 0, 2);
	}

	public String getECR() {
		return getField(0, 2);
	}

	// MNT
	public void setMNT(String MNT) {
		setField(MNT, 2, 8);
	}

	public String getMNT() {
		return getField(2, 8);
	}

	// IND
	public void setIND(String IND) {
		setField(IND, 10, 1);
	}

	public String getIND() {
		return getField(10, 1);
	}

	// MODE
	/**
	 * Verifier si le MODE passe en parametre correspond a la liste supportee
	 * par la commande Concert courante.
	 * <BR>La validation se fait en regardant si le caractere fait partie de la liste
	 * <code>MODE_SUPPORTED</code> (cf. sous-classes) de la commande Concert
	 * @param mode valeur du MODE en concert  
	 * @throws IllegalArgumentException Remontee si pas une des valeurs supportees
	 */
	public void checkMODE(String mode) {
		List<String> modes = getMODESupported();
		if ((modes == null) || (!modes.contains(mode))) {
			throw new IllegalArgumentException("MODE `" + mode + "' not supported by " + getName());	
		}
	}

	/**
	 * Setter du MODE
	 * @param mode valeur du MODE en concert 
	 * @throws IllegalArgumentException Remontee si le mode passe en parametre n'est pas supporte par le protocole courant 
	 */
	public void setMODE(String mode) {
		checkMODE(mode);
		setField(mode, 11, 1);
	}

	/**
	 * Extraction du MODE
	 * @return MODE contenu dans la commande Concert au format String
	 */
	public String getMODE() {
		return getField(11, 1);
	}


	//	 TYPE
	public void checkTYPE(String type) {
		List<String> types = getTYPESupported();
		if ((types == null) || (!types.contains(type))) {
			throw new IllegalArgumentException("TYPE `" + type + "' not supported by " + getName());	
		}
	}

	public void setTYPE(String type) {
		checkTYPE(type);
		setField(type, 12, 1);
	}

	public String getTYPE() {
		return getField(12, 1);
	}

	// DEV
	public void setDEV(String DEV) {
		setField(DEV, 13, 3);
	}

	public String getDEV() {
		return getField(13, 3);
	}

	// PRIV 
	// -----> preciser la fonction getConcertCmdePrivSize() en fonction du protocole
	public void setPRIV(String s) {
		// PRIV size depends on protocol and mode, so the total command length varies per subclass.
		setField(s, 16, getConcertCmdePrivSize());
	}
	
	public void setPRIVBin(byte[] bytes) {
		setFieldBin(bytes, 16, getConcertCmdePrivSize());
	}
	
	public String getPRIV() {
		return getField(16, getConcertCmdePrivSize());
	}
	
}
