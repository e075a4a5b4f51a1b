package com.fenvilia.printer;

/**
 * ESC/POS paper cut commands (GS V). The plain forms cut at once; the _BS forms are the same cuts
 * with the function's ASCII parameter ('0' full, '1' partial); the FEED_PAPER forms feed the paper
 * to the cutting position first (GS V 'A' / 'B' with no extra feed).
 */
public final class POSCommand {

	private POSCommand() {
	}

	/** GS V 1: partial cut. */
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT = {0x1d, 0x56, 0x01};
	/** GS V '0': full cut. */
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT_BS = {0x1d, 0x56, 0x30};
	/** GS V '1': partial cut. */
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT_BS = {0x1d, 0x56, 0x31};
	/** GS V 'A' 0: feed to the cutting position, then full cut. */
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_FULL_CUT_BS = {0x1d, 0x56, 0x41, 0x00};
	/** GS V 'B' 0: feed to the cutting position, then partial cut. */
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS = {0x1d, 0x56, 0x42, 0x00};
}
