package fr.zalritia.tpestandin;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of the C3NET driver's native add-on (libc3driver-jni, com.alnolix.c3driver.C3net): no library is
 * loaded, and start runs the driver stand-in of this JVM (C3Terminal), which the SDK then reaches on 127.0.0.1:9518.
 */
@Implements(className = "com.alnolix.c3driver.C3net", isInAndroidSdk = false)
public class ShadowC3Driver {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int start(String info) {
		try {
			C3Terminal.start();
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	@Implementation
	protected void stop() {
	}
}
