/*
 * Stand-in: the device's Android keystore, the JCA provider named "AndroidKeyStore" that a device
 * registers itself and Robolectric lacks. The app (DeviceModel.initKeyStore, SignatureUtils) keeps
 * the NF525 signing key pair there: KeyStore.getInstance("AndroidKeyStore"), load(null),
 * setKeyEntry(alias, key, null, chain), getKey and getCertificate.
 *
 * This provider keeps the entries it is given in memory for as long as it is installed, as the
 * device keeps them across the app's restarts; like the device's store it needs no password and has
 * no file to store to. The host installs one per device (the tests' setup).
 */
package fr.zalritia.devicekeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceKeyStoreProvider extends Provider {
	public static final String NAME = "AndroidKeyStore";

	/** An entry: a key with its certificate chain, or a trusted certificate alone (key null). */
	private static final class Entry {
		final Key key;
		final Certificate[] chain;
		final Date created = new Date();

		Entry(Key key, Certificate[] chain) {
			this.key = key;
			this.chain = chain;
		}
	}

	private final Map<String, Entry> entries = new ConcurrentHashMap<>();

	public DeviceKeyStoreProvider() {
		super(NAME, "1.0", "the device keystore (stand-in)");
		putService(new Service(this, "KeyStore", NAME, Spi.class.getName(), null, null) {
			@Override
			public Object newInstance(Object constructorParameter) {
				return new Spi(entries);
			}
		});
	}

	private static final class Spi extends KeyStoreSpi {
		private final Map<String, Entry> entries;

		Spi(Map<String, Entry> entries) {
			this.entries = entries;
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			Entry e = entries.get(alias);
			return e == null ? null : e.key;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			Entry e = entries.get(alias);
			return e == null || e.key == null ? null : e.chain.clone();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			Entry e = entries.get(alias);
			return e == null || e.chain == null || e.chain.length == 0 ? null : e.chain[0];
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			Entry e = entries.get(alias);
			return e == null ? null : e.created;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			if (chain == null || chain.length == 0 || chain[0] == null) {
				throw new KeyStoreException("a key is kept with its certificate chain");
			}
			entries.put(alias, new Entry(key, chain.clone()));
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("Operation not supported because key encoding is unknown");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			entries.put(alias, new Entry(null, new Certificate[] {cert}));
		}

		@Override
		public void engineDeleteEntry(String alias) {
			entries.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(entries.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return entries.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return entries.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			Entry e = entries.get(alias);
			return e != null && e.key != null;
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			Entry e = entries.get(alias);
			return e != null && e.key == null;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			for (Map.Entry<String, Entry> e : entries.entrySet()) {
				if (e.getValue().chain != null && e.getValue().chain.length > 0 && e.getValue().chain[0].equals(cert)) {
					return e.getKey();
				}
			}
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("the device keystore keeps its entries itself");
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
			if (stream != null) {
				throw new IllegalArgumentException("the device keystore is not loaded from a stream");
			}
		}
	}
}
