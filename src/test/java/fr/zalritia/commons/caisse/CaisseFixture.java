package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import android.app.Activity;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.Picasso;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCEtatCaisseActivity;
import fr.zalritia.rovercash.SaleFixture;

/** The state the till screens start from: a fresh lite company, as RoverCashProfiles makes it, and its admin seller logged in. */
final class CaisseFixture {

	private CaisseFixture() {
	}

	static LMBVendeur liteCompany() {
		// The app's holders are per-process singletons: a new company starts from a fresh process.
		clear(TerminalCaisseHolder.class, "INSTANCE");
		clear(RoverCashLicense.class, "SINGLETON");
		// Picasso's own content provider gives it the app context at start (the merged manifest of its AAR).
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
		} catch (IllegalStateException alreadySet) {
		}
		return SaleFixture.liteCompanyLoggedIn();
	}

	private static void clear(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static long especes() {
		return ReglementType.getEspeceEntrantID();
	}

	static long euro() {
		return LMBDevise.getCurrentDevise().getKeyValue();
	}

	/** Cash the drawer should hold, as the control screens compute it. */
	static BigDecimal cashInDrawer() {
		return TiroirCaisseContenu.getEspecesTheo(euro());
	}

	static void assertAmount(String expected, BigDecimal actual) {
		assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
	}

	/** Runs an asynchronous process and waits (running the main looper) for what it hands to its callback. */
	static <T> T await(Consumer<Consumer<T>> start) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicBoolean done = new AtomicBoolean();
		start.accept(t -> {
			result.set(t);
			done.set(true);
		});
		long end = System.currentTimeMillis() + 20000;
		while (!done.get() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("callback called", done.get());
		ShadowLooper.idleMainLooper();
		return result.get();
	}

	/**
	 * The till state screen (menu "Caisse" with the till open) for a drawer whose back-office params allow external cash in
	 * and out, with the cash management feature of the licence on.
	 */
	static Activity tillState() {
		Fonctionnalites.caisse.gestionCaisse.set(true);
		// the face the start settles (InitTasksManager): the screens it opens are picked by it (ActivityBridge)
		CommonsCore.updateOrientationMode(RuntimeEnvironment.getApplication());
		LMBTiroirCaisse tiroir = TerminalCaisseHolder.getInstance().getTiroirCaisse();
		tiroir.setData("params", "{\"caisse_apport_fond_libre\":[\"externe\"],\"caisse_prelevement_fond_libre\":[\"externe\"]}");
		tiroir.save();
		TerminalCaisseHolder.getInstance().loadCurrentTiroirCaisse();
		Activity activity = Robolectric.buildActivity(RCEtatCaisseActivity.class).setup().get();
		settle(2500);
		return activity;
	}

	/** Runs the main looper for this long (the screens post their builds with delays). */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	/** Clicks what shows this text (or its first clickable parent), then lets the screen settle. */
	static void click(View root, String text) {
		View v = StartDriver.find(root, text);
		assertTrue("shown: " + text, v != null);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle(800);
	}
}
