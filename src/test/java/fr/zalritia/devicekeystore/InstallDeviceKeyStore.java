package fr.zalritia.devicekeystore;

import java.security.Security;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's side of the device keystore: Robolectric runs this (META-INF/services) before it creates the app in
 * each test and in the start (StartApp), as a device has its "AndroidKeyStore" provider before any app runs. Each
 * test is a new device with new app data, so it gets a new, empty keystore; the app's restarts within a test keep it.
 */
public class InstallDeviceKeyStore implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		Security.removeProvider(DeviceKeyStoreProvider.NAME);
		Security.addProvider(new DeviceKeyStoreProvider());
	}
}
