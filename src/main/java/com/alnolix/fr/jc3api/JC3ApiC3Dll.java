/*
 * Maps a native C3 library through JNA. Each call passes a 1024-byte command structure and a
 * 1024-byte reply structure along with Java callbacks that native code may call during the call.
 * c3dll_v2 adds a sales confirmation callback and an extension command string to c3dll, and
 * c3dll_v3 adds a generic callback before that string.
 */
package com.alnolix.fr.jc3api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface JC3ApiC3Dll extends Library
{
	/**
	 * JNA lays out fields in the order getFieldOrder returns, so the name listed must match the
	 * field exactly. The array is embedded inline as 1024 bytes.
	 */
	public static class TPVMESSIN_EXTENDED extends Structure
	{
		public byte[] c3cmde = new byte[1024];

		protected List<String> getFieldOrder()
		{
			return Arrays.asList("c3cmde");
		}
	}

	/**
	 * Reply block filled by native code; its 1024-byte size is the fixed native layout.
	 */
	public static class TPVMESSOUT_EXTENDED extends Structure
	{
		public byte[] c3rspn = new byte[1024];

		protected List<String> getFieldOrder()
		{
			return Arrays.asList("c3rspn");
		}
	}

	public static interface GetSecurity extends Callback
	{
		public int callback();
	}

	/**
	 * Native code passes a data block with its length, plus two further pointers whose parameter
	 * names suggest an APDU string and JSON; the int result goes back to the library.
	 */
	public static interface GenericCallback extends Callback
	{
		public int callback(Pointer pData,
							int nDataLen,
							Pointer pStrApdu,
							Pointer pJson);
	}

	public static interface GetKey extends Callback
	{
		public short callback();
	}

	/**
	 * Receives a prompt and a native reply buffer of nReplyLen bytes to fill.
	 */
	public static interface GetString extends Callback
	{
		public int callback(Pointer pStrReply,
							int nReplyLen,
							String strPrompt);
	}

	public static interface Display extends Callback
	{
		public void callback(String strMessage,
							 int nPosition,
							 short nMode);
	}

	public static interface PrintTicket extends Callback
	{
		public void callback(String strTicket);
	}

	public static interface GetSalesConfirmation extends Callback
	{
		public int callback();
	}

	// ================

	public void c3dll(TPVMESSIN_EXTENDED c3message,
					  TPVMESSOUT_EXTENDED c3reply,
					  GetSecurity getSecurity,
					  GetKey getKey,
					  GetString getString,
					  Display display,
					  PrintTicket printTicket);

	/**
	 * Same as c3dll, plus the sales confirmation callback and the extension string.
	 */
	public void c3dll_v2(TPVMESSIN_EXTENDED c3message,
					  TPVMESSOUT_EXTENDED c3reply,
					  GetSecurity getSecurity,
					  GetKey getKey,
					  GetString getString,
					  Display display,
					  PrintTicket printTicket,
					  GetSalesConfirmation getSalesConfirmation,
					  String strCmdExt);

	/**
	 * Same as c3dll_v2, plus the generic callback placed before the extension string.
	 */
	public void c3dll_v3(TPVMESSIN_EXTENDED c3message,
					  TPVMESSOUT_EXTENDED c3reply,
					  GetSecurity getSecurity,
					  GetKey getKey,
					  GetString getString,
					  Display display,
					  PrintTicket printTicket,
					  GetSalesConfirmation getSalesConfirmation,
			 		  GenericCallback genericCallback,
					  String strCmdExt);
}
