package com.fenvilia.config.util;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One answer to a network printer search. An answer starts with the response header of its
 * interface ("IMIN" wired, "__[I_F]__[REG_RSP]" wireless); the printer's IPv4 address follows,
 * as dotted text or, where no such text is present, as the four bytes right after the header.
 * A packet without the header (such as the search request itself, echoed back) has no address.
 */
public class SearchResponse {

	private static final Pattern IPV4 = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	private final boolean valid;
	private final CharSequence ipAddress;
	private final byte[] data;

	/**
	 * Parses an answer.
	 *
	 * @param header   the response header expected
	 * @param received the received packet (zero-padded)
	 */
	public SearchResponse(byte[] header, byte[] received) {
		this.data = (received == null) ? new byte[0] : received.clone();
		boolean matches = header != null && data.length >= header.length
				&& Arrays.equals(Arrays.copyOfRange(data, 0, header.length), header);
		CharSequence address = null;
		if (matches) {
			int end = data.length;
			while (end > header.length && data[end - 1] == 0) {
				end--;
			}
			StringBuilder text = new StringBuilder();
			for (int i = header.length; i < end; i++) {
				int c = data[i] & 0xFF;
				text.append((c >= 0x20 && c < 0x7F) ? (char) c : ' ');
			}
			Matcher m = IPV4.matcher(text);
			if (m.find()) {
				address = m.group();
			} else if (data.length >= header.length + 4) {
				address = (data[header.length] & 0xFF) + "." + (data[header.length + 1] & 0xFF) + "."
						+ (data[header.length + 2] & 0xFF) + "." + (data[header.length + 3] & 0xFF);
			}
		}
		this.valid = address != null;
		this.ipAddress = address;
	}

	/**
	 * Whether the packet was an answer carrying an address.
	 *
	 * @return true for an answer
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Gets the printer's address.
	 *
	 * @return the IPv4 address, or null when the packet was no answer
	 */
	public CharSequence getIpAddress() {
		return ipAddress;
	}

	/**
	 * Gets the received packet.
	 *
	 * @return a copy of the packet
	 */
	public byte[] getData() {
		return data.clone();
	}
}
