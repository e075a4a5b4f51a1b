package teltato.printer.utility;

/**
 * Decryption of the font tables the printer maker ships encrypted in the assets (ks5601.bin,
 * big5.bin, gb2312.bin, shift_jis.bin). The key is not part of this tree, so nothing is
 * decrypted: decrypt gives null, and ServiceManager.executeCommand ignores a null buffer (no
 * font table is sent to the printer).
 */
public final class Encryptor {

	private Encryptor() {
	}

	/**
	 * @return always null: without the maker's key the table cannot be decrypted
	 */
	public static byte[] decrypt(byte[] encrypted) {
		return null;
	}
}
