/*
 * Sends customer-display messages one at a time through a single lazily created manager.
 * getInstance builds it from the favourite printer: if that printer has a displayer the manager is
 * active, otherwise it is inactive and ignores every post. Each post method wraps its content in a
 * DisplayAction and passes it to showMessage, which queues it and calls launchDisplayer to send
 * the head of the queue. The displayer's callback then clears the current action and sends the
 * next one. The queue, the current action and the displayer are static and shared, while the
 * pending delay and the activation flag belong to each instance.
 */
package fr.zalritia.core.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one action is sent at a time: currentAction is non-null from its send until the displayer's
 * callback reaches nextMessage.
 */
public class LMBDisplayerManager {
	private static LMBDisplayerManager DISPLAYER;

	private static LMBDisplayer currentDisplayer;
	private static List<DisplayAction> messages;
	private static DisplayAction currentAction;
	/**
	 * Milliseconds taken from the last sent action, waited out before the next send so that action
	 * stays on screen at least that long.
	 */
	private int currentDelay = 0;
	private boolean displayerIsActivated;

	public static LMBDisplayerManager getInstance() {
		if(DISPLAYER == null) {
			LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "createInstance", printer + "");
			if(printer instanceof WithDisplayer && ((WithDisplayer) printer).haveDisplayer()) {
				DISPLAYER = new LMBDisplayerManager(((WithDisplayer) printer).getDisplayer());
			}
			else {
				DISPLAYER = new LMBDisplayerManager();
			}
		}
		return DISPLAYER;
	}

	/**
	 * Inactive manager: the shared static fields are left as they are, and showMessage drops every
	 * action.
	 */
	private LMBDisplayerManager() {
		this.displayerIsActivated = false;
	}

	/**
	 * Replaces the shared queue and clears currentAction, so actions still pending from an earlier
	 * manager are dropped.
	 */
	private LMBDisplayerManager(LMBDisplayer disp) {
		currentDisplayer = disp;
		messages = new ArrayList<>();
		currentAction = null;
		this.displayerIsActivated = true;
	}

	public static void setDisplayer(LMBDisplayer displayer) {
		if(Log_Dev.afficheur.i()){
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "setDisplayer", displayer + "\n" +Utils.getLogStack());
		}
		DISPLAYER = new LMBDisplayerManager(displayer);
	}

	public void forceReload(){
		if(Log_Dev.afficheur.i()){
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "forceReload", Utils.getLogStack());
		}
		// Only the instance reference is cleared; the queue and displayer remain until getInstance
		// builds a new manager.
		DISPLAYER = null;
	}

	public void clear() {
		messages = new ArrayList<>();
	}

	public synchronized void post(final LMDocument doc) {
		if(!doc.isEmpty())
			showMessage(new DisplayAction.DisplayActionDocument(doc));
	}

	public synchronized void postPaymentAdded(Reglement reglement) {
		showMessage(new DisplayAction.DisplayActionReglementAdded(reglement));
	}

	public synchronized void postPaymentShow(ReglementMode mode) {
		showMessage(new DisplayAction.DisplayActionReglementShow(mode));
	}

	public synchronized void generatePostConsideringCart(LMBArticle article, LMDocument doc){
		LMBDocLineStandard line = DocumentUtils.getDocLineVenteWithNumLine(doc, article);
		// The line quantity is truncated to an int (2.5 becomes 2) and passed to the float
		// overload; an article with no matching line shows 1.
		int qteToDisplay = line != null ? line.getQuantity().intValue() : 1;
		post(article, qteToDisplay);
	}

	public synchronized void post(final LMBArticle article) {
		showMessage(new DisplayAction.DisplayActionArticle(article));
	}

	public synchronized void post(final LMBDocLineStandard line) {
		showMessage(new DisplayAction.DisplayActionDocLine(line));
	}

	public synchronized void post(final LMBArticle article, float qte) {
		showMessage(new DisplayAction.DisplayActionArticleAndQte(article, qte));
	}

	public synchronized void post(final String msg) {
		showMessage(new DisplayAction.DisplayActionText(msg));
	}

	public synchronized void postEndingVenteMessage(final Context context) {
		showMessage(new DisplayAction.DisplayActionEndingMessage(context));
	}

	public synchronized void postDefaultMessage() {
		try {
			JSONObject config = RoverCashVariableInstance.AFFICHEUR_CLIENT.get();
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "postDefaultMessage", config.toString());
			// getString throws if a key is missing, which is caught below, so nothing is shown.
			String msgTop = config.getString("text_line_1");
			String msgBottom = config.getString("text_line_2");
			StringBuilder defaultMessage = new StringBuilder();
			if(currentDisplayer != null) {
				// Each text is fitted to exactly one line width, so with width 20 the second text
				// always starts at character 20 of the message.
				defaultMessage.append(displayOneLineEndingWithSpaces(msgTop, currentDisplayer.getLineLenght()));
				defaultMessage.append(displayOneLineEndingWithSpaces(msgBottom, currentDisplayer.getLineLenght()));
			}
			else {
				defaultMessage.append(msgTop);
				defaultMessage.append(msgBottom);
			}
			showMessage(new DisplayAction.DisplayActionDefaultMessage(defaultMessage.toString()));
		} catch (JSONException e) {
			Log_Dev.afficheur.e(LMBDisplayerManager.class, "postDefaultMessage", e.getMessage(), e);
		}
	}

	private String displayOneLineEndingWithSpaces(String message, int lineLenght) {
		StringBuilder formatedString = new StringBuilder();
		// Truncates or pads to the width: "AB" with width 5 gives "AB" plus 3 spaces, 5 characters.
		if(message.length() > lineLenght) {
			// "ABCDEFG" with width 5 gives "ABCDE".
			formatedString.append(message.substring(0, lineLenght));
		}
		else {
			if(message.length() < lineLenght) {
				formatedString.append(message);
				formatedString.append(DisplayUtils.addSpaces(lineLenght - message.length()));
			}
			else {
				formatedString.append(message);
			}
		}
		return formatedString.toString();
	}

	private synchronized void showMessage(final DisplayAction action){
		if(this.displayerIsActivated) {
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "showMessage", action.getClass().getSimpleName());

			// The list can be null after restart, or when the inactive constructor is the only one
			// that has run.
			if (messages == null)
				messages = new ArrayList<>();

			messages.add(action);
			launchDisplayer();
		}
		else {
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "showMessage", "Displayer not activated");
		}
	}

	private void launchDisplayer() {
		Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Affichage d'un message sur l'afficheur client - DEBUT");

		// While the main printer has work to resume, the action stays queued and is only sent by a
		// later nextMessage or resumeDisplay.
		if(RCSinglePrinterManager.mainPrinterHasToResume()){
			RCSinglePrinterManager.mainPrinterResume();
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Une impression est en cours, on attend");
		}
		else {
			// A call made while an action is in flight only queues; the callback of that action
			// picks the queued one up.
			if (currentAction == null && messages != null && !messages.isEmpty()) {

				final DisplayAction nextAction = messages.remove(0);

				// Set before display so that posts arriving during the send queue up instead of
				// starting a second send.
				currentAction = nextAction;

				// A delay left by the previous action is applied before sending this one, blocking
				// the calling thread, which can be the main thread.
				if(currentDelay > 0){
					try {
						Log_Dev.afficheur.d(LMBDisplayerManager.class, "launchDisplayer", "Message affiché, sleep de "+currentDelay+"ms en cours");
						if(Utils.isMainThread()){
							Log_Dev.afficheur.e(LMBDisplayerManager.class, "launchDisplayer", "Sleep sur le main "+currentDelay+"ms");
						}
						Thread.sleep(currentDelay);
						currentDelay = 0;
					} catch (InterruptedException e) {
						// On interrupt currentDelay is not reset, but the action is still sent.
						e.printStackTrace();
					}
					currentDisplayer.display(callback, nextAction);
				}
				else {
					currentDisplayer.display(callback, nextAction);
					Log_Dev.afficheur.d(LMBDisplayerManager.class, "launchDisplayer", "Message affiché");
				}
				// If the callback already ran inside display, currentAction may be null or the
				// next action, and the delay read reflects that.
				if(currentAction != null && currentAction.getDelay() > 0){
					currentDelay = currentAction.getDelay();
				}
				Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Affichage d'un message sur l'afficheur client - FIN");
			} else {
				Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Pas de message a afficher");
			}
		}
	}

	/**
	 * Reached from the callback on success and on failure alike, so a failed send never stalls the
	 * queue.
	 */
	private synchronized void nextMessage() {
		currentAction = null;
		launchDisplayer();
	}

	/**
	 * Bound to this instance, so callbacks lock and advance the manager that sent the action.
	 */
	private LineDisplayerCallback callback = new LineDisplayerCallback() {

		@Override
		public void onSuccess() {
			nextMessage();
		}

		@Override
		public void onFailed() {
			nextMessage();
		}

	};

	public void disconnect() {
		if(Log_Dev.afficheur.i()){
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "disconnect", Utils.getLogStack());
		}
		if(currentDisplayer != null){
			currentDisplayer.disconnect();
		}
	}

	public boolean isDisplaying(){
		return currentAction != null;
	}

	public boolean hasToResumeDisplay() {
		return messages != null && !messages.isEmpty();
	}

	/**
	 * Clears currentAction and tries the head of the queue; meant to pair with hasToResumeDisplay
	 * after the printer path has finished.
	 */
	public void resumeDisplay() {
		nextMessage();
	}

	/**
	 * Drops the instance and all shared state and disconnects the displayer, so the next
	 * getInstance rebuilds from the current favourite printer.
	 */
	public static void restart(){
		if(Log_Dev.afficheur.i()){
			Log_Dev.afficheur.i(LMBDisplayerManager.class, "restart", Utils.getLogStack());
		}
		DISPLAYER = null;
		currentAction = null;
		if(messages != null){
			messages.clear();
			messages = null;
		}

		if(currentDisplayer != null){
			currentDisplayer.disconnect();
			currentDisplayer = null;
		}
	}

	public static void refreshStateCaisse() {
		// A STATE_CAISSE message is posted on the main looper before the default text is queued again.
		RoverCashMessageService.getInstance().post(Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.STATE_CAISSE));
		// This may create the manager, and on an inactive one the default text is not shown.
		LMBDisplayerManager.getInstance().postDefaultMessage();
	}

}
