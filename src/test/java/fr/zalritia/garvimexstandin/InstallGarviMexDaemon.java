package fr.zalritia.garvimexstandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The host's side of the GarviMex daemon stand-in: the daemon installed beside the app, so that the app's bindService
 * ("garvimex.intent.action.BIND_SDK", package io.garvimex.daemon) gets its binder. Robolectric keeps service bindings
 * on the app's Instrumentation, which exists only once the app is created, after the TestEnvironmentLifecyclePlugins
 * have run: StartDriver installs it, for the start and the tests. Robolectric's device has no NFC reader; a cashless
 * payment test gives it one ({@link #nfcReaderOn}), as other screens change with NFC at hand.
 */
public final class InstallGarviMexDaemon {

	private InstallGarviMexDaemon() {
	}

	/** A new daemon (with no card known yet) bound under its action and package. */
	public static GarviMexDaemon install(Application app) {
		GarviMexDaemon daemon = new GarviMexDaemon();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(GarviMexDaemon.ACTION).setPackage(GarviMexDaemon.PACKAGE),
				new ComponentName(GarviMexDaemon.PACKAGE, GarviMexDaemon.class.getName()), daemon.binder());
		return daemon;
	}

	/** The device given an NFC reader, turned on: before the app first looks for one (its NfcManager keeps what it finds). */
	public static void nfcReaderOn(Application app) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}
}
