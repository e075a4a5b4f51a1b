package com.fenvilia.config.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Network side of the printer library: keeps the addresses of the printers that the last network
 * search found, so that a later connection can check or offer them.
 */
public class BXLNetwork {

	private static final Set<CharSequence> searchedAddress = new LinkedHashSet<CharSequence>();

	private BXLNetwork() {
	}

	/**
	 * Replaces the addresses found by the last search.
	 *
	 * @param addresses the addresses (null for none)
	 */
	public static void setSearchedAddress(Set<CharSequence> addresses) {
		synchronized (searchedAddress) {
			searchedAddress.clear();
			if (addresses != null) {
				for (CharSequence address : addresses) {
					if (address != null) {
						searchedAddress.add(address.toString());
					}
				}
			}
		}
	}

	/**
	 * Gets the addresses found by the last search.
	 *
	 * @return a read-only copy
	 */
	public static Set<CharSequence> getSearchedAddress() {
		synchronized (searchedAddress) {
			return Collections.unmodifiableSet(new LinkedHashSet<CharSequence>(searchedAddress));
		}
	}
}
