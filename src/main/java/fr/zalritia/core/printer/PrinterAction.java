/*
 * A single queued printer job that carries a status label, a copy of a wrapper queue and a
 * Runnable that does the work. act runs the Runnable, and onSuccess or onFail passes the outcome
 * on to each wrapper in the copied queue.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;

public final class PrinterAction {
	public static final String STATUS_WAIT = "En attente";
	public static final String STATUS_FAIL = "Erreur";
	public static final String STATUS_DONE = "Success";
	public static final String STATUS_RUN = "En cours";

	/**
	 * status, doneOrFailed and timedOut are only written by callers; this class never changes
	 * them.
	 */
	public String status			= STATUS_WAIT;
	public boolean doneOrFailed 	= false;
	public int id;
	public LMBWrapperQueue wrapperQueue;
	public boolean timedOut = false;
	public Runnable callback;

	public PrinterAction(LMBWrapperQueue wrapperQueue){
		// -1 marks an action with no queue; in that case the result methods do nothing.
		id = wrapperQueue != null ? wrapperQueue.getId() : -1;
		if(wrapperQueue != null)
			this.wrapperQueue = new LMBWrapperQueue(wrapperQueue);
	}

	DrawerManager drawerManager;

	public PrinterAction(LMBWrapperQueue wrapperQueue, DrawerManager manager) {
		this(wrapperQueue);
		// -2 marks a drawer action, overriding the id copied from the queue.
		this.id = -2;
		drawerManager = manager;
	}

	public final void setCallback(Runnable callback){
		this.callback = callback;
	}

	public final void act() {
		Log_Dev.printers.i(PrinterAction.class, "act", "id : " + id );
		// setCallback must have been called first, because a null callback throws here.
		callback.run();
	}

	public void onSuccess() {
		Log_Dev.printers.i(PrinterAction.class, "onSuccess", "id : " + id );
		if(wrapperQueue != null) {
			for (LMBWrapper wrapper : wrapperQueue.getQueue()) {
				wrapper.onSuccess();
			}
		}
	}

	public void onFail() {
		Log_Dev.printers.i(PrinterAction.class, "onFail", "id : " + id );
		if(wrapperQueue != null) {
			for(LMBWrapper wrapper : wrapperQueue.getQueue()){
				wrapper.onFail();
			}
		}
	}
}
