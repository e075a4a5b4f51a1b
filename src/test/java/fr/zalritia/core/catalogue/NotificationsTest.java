/*
 * Tests, under Robolectric, the new-order notification and the internal message service.
 * UserNotification.addNotification should post one system notification that reopens the app with
 * the order id, on an existing channel, and only while ACTIVE_NOTIFICATIONS is on.
 * RoverCashMessageService should deliver each message only to handlers registered for its mask,
 * after the main looper is idled. The tests change process-wide singletons (VendeurHolder,
 * MappingManager, the message service), so most restore them in finally blocks.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.squareup.picasso.Picasso;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.clients.OrderManagementTest;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBCommandeFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.notifications.AppNotification;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.RoverCashFirstActivity;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.UserNotification;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.catalogue.CatalogueActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.DetailDocActivity;

/** The system notification of a new click & collect order, and the app's internal message service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * The NotificationManager of this application is shadowed by Robolectric, and the tests read
	 * back from it every notification that was posted.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	/**
	 * A bare order whose only set value is key 42, so the tests can follow 42 as the long extra
	 * "selected_doc_id" from the tap intent into the detail screen's intent.
	 */
	private LMBCommande commande() {
		LMBCommande cmd = new LMBCommande();
		cmd.setKeyValue(42);
		return cmd;
	}

	@Test
	public void newOrderNotificationReopensTheAppOnTheOrderDetailOnceASellerIsLoggedIn() {
		UserNotification.addNotification(app, "Nouvelle commande", "Commande de M. Martin", commande());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, so a duplicate post would fail here.
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// contentIntent is a PendingIntent; the shadow returns the Intent it wraps, so its target
		// and extras are checked without firing it.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(RoverCashFirstActivity.class.getName(), tap.getComponent().getClassName());
		// The default of -1 makes a missing extra fail distinctly instead of reading as 42.
		assertEquals(42L, tap.getLongExtra("selected_doc_id", -1));

		// RoverCashFirstActivity, started by the tap, hands its extras over.
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		// With no current seller, manageNotificationAction must return false so the caller's
		// normal start continues.
		VendeurHolder.getInstance().setCurrentVendeur(null);
		assertFalse("no seller: the normal start goes on", UserNotification.manageNotificationAction(first, tap.getExtras()));

		// Takes the first active seller of the vendeurs table; get(0) throws if the fixture has
		// none.
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		// Once a seller is set, the call reports it handled the tap and starts an activity from
		// first, which the shadow then returns.
		assertTrue(UserNotification.manageNotificationAction(first, tap.getExtras()));
		Intent opened = shadowOf(first).getNextStartedActivity();
		assertEquals(DetailDocActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(42L, opened.getLongExtra("selected_doc_id", -1));
	}

	/** From Android 8.0 a notification shows only on a channel the app created. */
	@Test
	public void newOrderNotificationIsPostedOnAChannelThatExists() {
		UserNotification.addNotification(app, "Nouvelle commande", "Commande de M. Martin", commande());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String channel = shadowOf(nm).getAllNotifications().get(0).getChannelId();
		// A null channel id is passed to assertNotNull as null, so the test fails rather than
		// looking up a null channel; the message carries the id.
		assertNotNull("notification channel " + channel, channel == null ? null : nm.getNotificationChannel(channel));
	}

	@Test
	public void noSystemNotificationWhenNotificationsAreOff() {
		// Changes the shared MappingManager singleton; the finally block switches it back so later
		// tests in the same process still get notifications.
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ACTIVE_NOTIFICATIONS, false);
		try {
			UserNotification.addNotification(app, "Nouvelle commande", "Commande", commande());
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(0, shadowOf(nm).getAllNotifications().size());
		} finally {
			MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ACTIVE_NOTIFICATIONS, true);
		}
	}

	@Test
	public void messagesReachOnlyTheListenersOfTheirType() {
		List<Object> notifications = new ArrayList<>();
		List<Object> printers = new ArrayList<>();
		// Registered for the NOTIFICATION mask, while the printer handler uses PRINTER; neither
		// message posted below is meant for PRINTER.
		MSHandler header = new MSHandler(NotificationsTest.class, MSMasks.NOTIFICATION) {
			@Override
			public void handle(Message message) {
				notifications.add(message.obj);
			}
		};
		MSHandler printer = new MSHandler(String.class, MSMasks.PRINTER) {
			@Override
			public void handle(Message message) {
				printers.add(message.obj);
			}
		};
		RoverCashMessageService service = RoverCashMessageService.getInstance();
		service.register(header);
		service.register(printer);
		try {
			AppNotification.NewCommande notif = new AppNotification.NewCommande(commande(), "Commande", "Nouvelle commande");
			// post() of the NewCommande must reach the header handler as the same object
			// (assertSame), while postInfo must reach neither handler.
			notif.post();
			service.postInfo("Synchronisation terminée");
			// Handlers run on the main looper; idling it drains the queued messages so handle()
			// has run before the assertions.
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, notifications.size());
			assertSame(notif, notifications.get(0));
			assertTrue(printers.isEmpty());
		} finally {
			// The service is a singleton, so a handler left registered would keep collecting
			// messages during later tests.
			service.unregister(header);
			service.unregister(printer);
		}
	}

	/** A screen's handler unregistered by the screen's class (the class it was made with) gets no more messages. */
	@Test
	public void handlerUnregisteredByItsCallingClassGetsNoMoreMessages() {
		List<Object> infos = new ArrayList<>();
		MSHandler screen = new MSHandler(NotificationsTest.class, MSMasks.INFO) {
			@Override
			public void handle(Message message) {
				infos.add(message.obj);
			}
		};
		RoverCashMessageService service = RoverCashMessageService.getInstance();
		service.register(screen);
		// Unregistering by class removes the handler made with NotificationsTest.class without
		// holding a reference to it.
		service.unregister(NotificationsTest.class);
		try {
			service.postInfo("Synchronisation terminée");
			shadowOf(Looper.getMainLooper()).idle();
			// infos.toString() as the message shows what arrived if anything did.
			assertTrue(infos.toString(), infos.isEmpty());
		} finally {
			// Unregisters the handler object as well, so it cannot outlive the test even if the
			// class-based call left it registered.
			service.unregister(screen);
		}
	}

	/** An order imported from the back office (LMBCommandeFactory) while a tablet screen is shown gives the notification. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void orderImportedWhileATabletScreenIsShownIsNotified() {
		// Picasso's singleton can be set only once per process; the IllegalStateException of a
		// second set is swallowed, so the test runs whether or not an earlier test set it.
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(app).build());
		} catch (IllegalStateException alreadySet) {
		}
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		ActivityController<CatalogueActivity> screen = Robolectric.buildActivity(CatalogueActivity.class).setup();

		// An anonymous subclass whose instance initializer calls the factory's addNotification
		// with the fake order, as the import path would.
		new LMBCommandeFactory() {
			{
				addNotification(commande());
			}
		};
		// Lets any work the factory posted to the main looper run before the notifications are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.notify_new_cdc_title), shadowOf(shown.get(0)).getContentTitle().toString());
		// Takes the screen through pause, stop and destroy so it does not remain alive after the
		// test.
		screen.pause().stop().destroy();
	}

	/**
	 * From the start on the tablet: a click & collect order the back office queues with its customer (Sophie Bernard's
	 * uuid) is notified with her name, and its row names her.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void orderReceivedWithItsCustomerIsNotifiedWithHerName() throws Exception {
		StartDriver.newProcess();
		// Runs the app's start as seller "Claire" with code "1234" until the home screen, so the
		// order arrives on a started tablet.
		new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
		LMBCommande recue = OrderManagementTest.receiveOrder("bo-cdc-0002");

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Reads the last notification, since the start may already have posted others.
		assertEquals("Nouvelle commande de Sophie Bernard", shadowOf(shown.get(shown.size() - 1)).getContentText().toString());
		assertEquals("Sophie Bernard", recue.getNomClient());
		// The order's client id must be the local key of the client row whose uuid is Sophie's,
		// not only her name.
		assertEquals(((LMBClient) UIFront.getByUuid(LMBClient.class, BackOfficeData.UUID_SOPHIE)).getKeyValue(), recue.getIdClient());
	}
}
