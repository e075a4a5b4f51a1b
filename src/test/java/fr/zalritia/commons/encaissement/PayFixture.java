package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.activities.configurationsNew.TabletConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigTPEWindow;
import fr.zalritia.commons.activities.encaissement.PaymentListener;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.popup.payments.PopupAbstractPayBehavior;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/**
 * The state the payment popups start from: an active lite profile (its database, admin seller) and a basket with one line;
 * or, for a test driven as a user does, the README's start and the tablet's checkout screen.
 */
public final class PayFixture {

	private PayFixture() {
	}

	/** Lite profile as RoverCashProfiles configures it, then the DocHolder's current sale holding one article at puTtc (VAT 20). */
	static LMBVente basket(String puTtc) {
		return basket(puTtc, 1);
	}

	/** qte -1 gives a return (refund) sale, as the basket's return option adds lines. */
	static LMBVente basket(String puTtc, int qte) {
		// Mode and type caches are per-process: a new company starts from a fresh process.
		ReglementMode.clear();
		ReglementType.clear();
		// The admin seller logged in, as the login screen leaves it (the app's screens close without one).
		SaleFixture.liteCompanyLoggedIn();
		// The database singleton outlives a test in this JVM: start from a new sale, as after a validated one.
		DocHolder.getInstance().clearCurrentDoc();
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		if (puTtc != null) {
			SaleFixture.add(vente, SaleFixture.article("Article", puTtc, "20"), qte);
		}
		return vente;
	}

	/**
	 * From the README's start on the tablet (StartDriver: sync with the back-office stand-in, Claire logged in), the
	 * home's favourite tapped into the basket, then "Encaisser": the checkout screen with the synced payment modes.
	 */
	static Activity checkout(String favourite) throws Exception {
		Activity home = new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
		tap(home, favourite);
		home.findViewById(fr.zalritia.commons.R.id.btn_encaisser).performClick();
		return next();
	}

	/**
	 * The coffee paid on the checkout (see checkout) in the mode shown as {@code mode} (see pay); returns the sale once
	 * the checkout has validated it and closed.
	 */
	static LMBVente payOnCheckout(String mode, java.util.function.Consumer<Activity> fill) throws Exception {
		Activity checkout = checkout("Café expresso");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		pay(checkout, mode, fill);
		waitFor(checkout::isFinishing);
		assertTrue(StartDriver.texts(checkout.getWindow().getDecorView()).contains("Payé : 1.50 €"));
		return vente;
	}

	/** On the checkout, the mode shown as {@code mode} tapped: its popup filled by {@code fill}, validated and handed back. */
	public static void pay(Activity checkout, String mode, java.util.function.Consumer<Activity> fill) throws Exception {
		tap(checkout, mode);
		Activity popup = next();
		fill.accept(popup);
		validate(popup);
		backTo(checkout, popup);
	}

	/** Taps what shows this text (its first clickable parent), as a user does, then lets the screen settle. */
	public static void tap(Activity activity, String text) {
		android.view.View v = StartDriver.find(activity.getWindow().getDecorView(), text);
		assertTrue(text + " shown: " + StartDriver.texts(activity.getWindow().getDecorView()), v != null);
		while (!v.isClickable()) v = (android.view.View) v.getParent();
		v.performClick();
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
	}

	/** The next screen the app started (waited for), built and shown. */
	public static Activity next() throws Exception {
		Intent it = null;
		for (long end = System.currentTimeMillis() + 60000; it == null && System.currentTimeMillis() < end; ) {
			StartDriver.settle(100);
			it = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (it == null) {
			org.junit.Assert.fail("no screen was opened; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; dialogs: " + dialogText());
		}
		Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		StartDriver.settle(1000);
		return a;
	}

	/** The popup's result handed back to the checkout screen that started it, as Android does when it closes. */
	public static void backTo(Activity checkout, Activity popup) throws InterruptedException {
		waitFor(popup::isFinishing);
		Shadows.shadowOf(checkout).receiveResult(popup.getIntent(), Shadows.shadowOf(popup).getResultCode(), Shadows.shadowOf(popup).getResultIntent());
		StartDriver.settle(2000);
	}

	/** The intent PopupAbstractPayBehavior.open sends for this mode and amount. */
	static Intent payIntent(Class<? extends Activity> popup, ReglementMode mode, BigDecimal toPay) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), popup);
		it.putExtra("ref_reglement_mode", mode.getKeyValue());
		it.putExtra(PopupAbstractPayBehavior.TO_PAY_AMT, toPay.doubleValue());
		it.putExtra("montant_max", mode.getMontantMaxForCurrentVente() != null ? mode.getMontantMaxForCurrentVente().toString() : "");
		return it;
	}

	static <A extends Activity> A open(Class<A> popup, ReglementMode mode, BigDecimal toPay) {
		return open(popup, payIntent(popup, mode, toPay));
	}

	static <A extends Activity> A open(Class<A> popup, Intent intent) {
		A a = Robolectric.buildActivity(popup, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * The checkout's click on a payment mode: PaymentListener.onClick (ReglementSelecterProcess) from a host screen.
	 * Returns the intent of the popup it started, or null when it started none.
	 */
	static Intent choose(LMDocument doc, ReglementMode mode) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new PaymentListener().onClick(host, doc, doc.getToPayValue(), mode, DeviseHolder.getCurrentId(),
				new PaymentAddedListener(null, doc) {
				}, (m, types) -> {
				});
		ShadowLooper.idleMainLooper();
		return Shadows.shadowOf(host).getNextStartedActivity();
	}

	/** Hands the popup's result to the sale as the checkout screen does (manageActivityResult then PaymentAddedListener). */
	static boolean deliver(Activity popup, LMDocument doc) {
		ShadowLooper.idleMainLooper();
		int code = Shadows.shadowOf(popup).getResultCode();
		Intent data = Shadows.shadowOf(popup).getResultIntent();
		return PopupAbstractPayBehavior.manageActivityResult(PopupAbstractPayBehavior.REQUEST_CODE_PAYMENT, code, data,
				new PaymentAddedListener(null, doc) {
				});
	}

	/** On the home, the back office's customer of this name found by its search and put on the sale. */
	static void attachCustomer(Activity home, String nom) {
		fr.zalritia.core.internet.utils.SearchEngineParam params = new fr.zalritia.core.internet.utils.SearchEngineParam();
		params.addFiltre("nom", nom);
		java.util.List<fr.zalritia.core.model.clients.LMBClient>[] found = new java.util.List[1];
		fr.zalritia.core.model.clients.ClientUtils.rechercheExterne(params, true, l -> found[0] = l);
		waitFor(() -> found[0] != null);
		attach(home, found[0].get(0));
	}

	/** The customer put on the current sale, as the customer screens do (ListenerUtils.setClientForCurrentVente). */
	public static void attach(Activity host, fr.zalritia.core.model.clients.LMBClient client) {
		boolean[] ok = {false};
		fr.zalritia.commons.utils.ListenerUtils.setClientForCurrentVente(host, client, new fr.zalritia.commons.utils.ListenerUtils.SelectClientListener() {
			@Override
			public void onSuccess() {
				ok[0] = true;
			}

			@Override
			public void onError(LMDocument.ResultSetClient r) {
				throw new AssertionError(r.name());
			}
		});
		waitFor(() -> ok[0]);
	}

	/** The user taps the popup's validate button (PopupAbstractPayActivity frame). */
	static void validate(Activity popup) {
		android.view.View v = popup.findViewById(fr.zalritia.commons.R.id.popup_pay_valider);
		assertTrue("validate button shown", v != null && v.getVisibility() == android.view.View.VISIBLE);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Config > Périphériques > TPE as a user: "Ajouter un TPE", then Wi-Fi/Ethernet; the terminal kinds are offered next. */
	static void addNetworkTerminal() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		android.widget.LinearLayout boutons = new android.widget.LinearLayout(host);
		TabletConfigurationWindowManager manager = new TabletConfigurationWindowManager(host, boutons);
		manager.setCurrentWindow(new TabletConfigTPEWindow(host, manager, 0));
		StartDriver.find(boutons, host.getString(fr.zalritia.commons.R.string.config_tpe_ajout)).performClick();
		waitFor(() -> dialogWith(fr.zalritia.commons.R.id.popup_add_tpe_btn_wifi) != null);
		dialogWith(fr.zalritia.commons.R.id.popup_add_tpe_btn_wifi).findViewById(fr.zalritia.commons.R.id.popup_add_tpe_btn_wifi).performClick();
	}

	/** Runs the main looper until cond holds (terminal and HTTP answers come from other threads). */
	public static void waitFor(java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out; dialogs: " + dialogText(), System.currentTimeMillis() < end);
			// The main looper's clock follows real time, so posted delays (waitAndFinish...) run too.
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** All texts of the dialogs showing now (MessagePopupNice, YesNoPopupNice...; progress HUDs may show over them). */
	static String dialogText() {
		StringBuilder sb = new StringBuilder();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null) collect(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** The showing dialog that holds a view with this id, or null. */
	static android.app.Dialog dialogWith(int id) {
		java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			android.app.Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(id) != null) return d;
		}
		return null;
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	static void assertAmount(String expected, BigDecimal actual) {
		assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
	}
}
