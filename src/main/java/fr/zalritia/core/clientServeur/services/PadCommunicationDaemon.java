/*
 * Schedules exchanges towards the active master pad: execute handles blocking actions, queue
 * handles events, and both reach createTask, which wraps the exchange in a ClientServerComm and
 * hands it to queueTask on a new thread. queueTask starts the task right away when booleanLock is
 * clear and either nothing is running or the task is blocking, otherwise it parks it in tasks
 * under its tag. executeTask sets booleanLock, moves the task to runningTask and starts it; its
 * callback calls onTaskFinished, which clears the lock, reports service state, keeps failed events
 * and then resends one failed event or picks the next waiting task. With nothing waiting,
 * PingThread sends a Ping every PING_TIME milliseconds while pingRunning is true.
 */
package fr.zalritia.core.clientServeur.services;

import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.devices.WifiDevice;
import fr.zalritia.core.clientServeur.exchange.CSE_Actions;
import fr.zalritia.core.clientServeur.exchange.ClientServerComm;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.connecteurs.IConnecteurProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PadCommunicationDaemon implements IConnecteurProcess {

	/**
	 * Created on the first getInstance call.
	 */
	private static PadCommunicationDaemon INSTANCE;
	/**
	 * Waiting tasks keyed by tag; a task put under a tag already present replaces the earlier one.
	 */
	private HashMap<Integer , ClientServerComm> tasks;
	private HashMap<Integer, ClientServerComm> runningTask;
	private PadDaemonListener padListener;
	/**
	 * Set by executeTask and cleared by onTaskFinished or by a PAD_UNREGISTERED error; while set,
	 * queueTask parks new tasks and executeTask waits.
	 */
	private boolean booleanLock;
	/**
	 * Copies of failed Event tasks, oldest first; one is resent after each successful task.
	 */
	private List<ClientServerComm> failedEvents;
	public static final long PING_TIME = 3000;
	private PingThread pingThread;
	/**
	 * Shared with PingThread: nextTask clears it when it picks a waiting task and sets it when
	 * none are left.
	 */
	private boolean pingRunning;

	private static final Object lock = new Object();

	private PadCommunicationDaemon() {
		super();
		// Listener that does nothing, so the daemon can call it before setOnPadListener installs a
		// real one.
		padListener = new PadDaemonListener() {
			@Override
			public void onPause() {}
			@Override
			public void lock() {}
			@Override
			public void unLock() {}
		};
		this.failedEvents = new ArrayList<>();
		this.tasks = new HashMap<>();
		this.runningTask = new HashMap<>();
		this.booleanLock = false;

		pingThread = new PingThread();
		pingRunning = false;
	}

	public static PadCommunicationDaemon getInstance() {
		if(INSTANCE == null){
			INSTANCE = new PadCommunicationDaemon();
		}
		return INSTANCE;
	}

	@Override
	public void start() {
		// Clears only the running map; waiting tasks, failed events and the ping flag are kept.
		runningTask.clear();
	}

	@Override
	public void stop() {
		// Only clears the ping flag; the thread keeps sleeping in its loop and nextTask can turn
		// pings back on.
		pingThread.setRunning(false);
	}

	public void setOnPadListener(PadDaemonListener listener){
		this.padListener = listener;
	}

	/**
	 * Méthode la plus simple, event en queue et envoyer. En general, si on
	 * n'a pas de response, il n'y a rien à faire.
	 */
	public void queue(ClientServerExchange.Event cse){
		// The event is stored first, so it is kept even when no master can receive it.
		cse.insert();
		TabletDevice master = PadSlaveService.getInstance().getActifMaster();
		// With no master the event is answered locally, which runs recepteurManageResponse;
		// emetteurManageResponse is not called, so the stored event is not marked treated.
		if(master == null){
			//Impossible d'envoyer, mais l'inserted suffit
			cse.recepteurReply(cse.emetteurCreate());
		} else {
			createTask(master.getIp(), master.getPort(), cse);
		}
	}

	public void execute(ClientServerExchange.BlockingAction cse){
		execute(PadSlaveService.getInstance().getActifMaster(), cse);


	}

	public void execute(final WifiDevice device, final ClientServerExchange.BlockingAction cse){
		// With no device the action answers its own message locally and the result goes to the
		// listener, with no network exchange.
		if(device == null){
			SocketMsg message = cse.emetteurCreate();
			BridgeListener listener = cse.getBridgeListener();
			Object test = cse.emetteurManageResponse(cse.recepteurReply(message));
			if(listener != null){
				listener.result(test);
			}
		} else {
			execute(device.getIp(), device.getPort(), cse);
		}

	}

	public void execute(String ip, int port, ClientServerExchange.BlockingAction cse){
		createTask(ip, port, cse);
	}

	/**
	 * lock() is called before queueing so it always comes before the unLock that onTaskFinished
	 * sends for blocking exchanges.
	 */
	private synchronized void createTask(String ip, int port, ClientServerExchange cse){
		if(cse.isBlocking()){
			padListener.lock();
		}
		queueTask(new ClientServerComm(ip, port, cse));
	}

	private void queueTask(final ClientServerComm comm){
		// Each call gets its own thread so callers return at once; the start-or-park choice is
		// made under the static lock.
		Utils.ThreadUtils.createAndStart(getClass(), "queueTask", new Runnable() {

			@Override
			public void run() {
				synchronized (lock){
					// Example: lock clear and a Ping in runningTask; a blocking Action starts at
					// once, while a non-blocking Event is parked in tasks.
					if(!booleanLock&&(PadCommunicationDaemon.this.runningTask.isEmpty() || comm.isBloking())){
						Log_Dev.pad.i(getClass(), "queueTask", "start task "+comm.getTag());
						executeTask(comm);
					} else {
						tasks.put(comm.getTag(), comm);
						Log_Dev.pad.i(getClass(), "queueTask", "Put in tasks "+comm.toString());
					}
				}

			}
		});
	}

	private String printTasks(){
		return (new ArrayList<>(tasks.keySet())).toString();
	}

	private void executeTask(final ClientServerComm comm){
		// Waits until another thread clears the flag, then claims it for this task.
		while(booleanLock){
			//Attente active de la libération du verrou
		}
		booleanLock = true;
		// Removed from the waiting map so nextTask cannot pick the same task again.
		tasks.remove(comm.getTag());
		runningTask.put(comm.getTag(), comm);
		// Pings do not report running, so background pings leave the shown state alone.
		if(!comm.cse.isPing()){
			padListener.serviceState(ServiceState.running);
		}
		comm.start(new ClientServerComm.ServerComListener() {
			@Override
			public void onResponse(final SocketMsg reponse, Long temps) {
				Log_Dev.pad.i(PadCommunicationDaemon.class, "executeTask#onResponse", ""+comm.getCseLib()+" succed after "+temps);
				// The task is finished first, releasing the lock and queueing the next one, before
				// the measured delay is stored and the result reaches the listener.
				onTaskFinished(comm, true);
				PadSlaveService.getInstance().updateDelay(temps);
				TabletDevice host = TabletDeviceHolder.getInstance().getDevice();
				host.setLastDelay(temps);
				BridgeListener listener = comm.cse.getBridgeListener();
				Object result = comm.cse.emetteurManageResponse(reponse);
				if(listener != null){
					listener.result(result);
				}
			}
			@Override
			public void onError(ConnexionError error, Object param) {
				Log_Dev.pad.i(PadCommunicationDaemon.class, "executeTask#onResponse", ""+comm.getCseLib()+" failed "+error.name());
				// For PAD_UNREGISTERED only the lock is cleared: the task stays in runningTask, no
				// unLock is sent, nothing is retried and no next task is started.
				if(error != ConnexionError.PAD_UNREGISTERED){
					onTaskFinished(comm, false);
				} else {
					booleanLock = false;
				}
				TabletDevice host = TabletDeviceHolder.getInstance().getDevice();
				host.setCommunicationKO();
				BridgeListener listener = comm.cse.getBridgeListener();
				if(listener != null){
					listener.onError(error, param);
				}
			}
		});
	}

	private void onTaskFinished(final ClientServerComm comm, boolean sucess){
		ClientServerExchange cse = comm.cse;
		Log_Dev.pad.d(getClass(), "onTaskFinished", "Task "+comm.getTag()+" sucess = "+sucess);
		Log_Dev.pad.d(getClass(), "onTaskFinished: ", "on met current à null");
		runningTask.remove(comm.getTag());
		tasks.remove(comm.getTag());
		// Example: a successful non-ping with nothing waiting reports ok, a failed ping reports
		// ko, a successful ping reports ok, and a failed non-ping reports nothing.
		if(sucess && tasks.isEmpty()){
			padListener.serviceState(ServiceState.ok);
		} else if(cse.isPing()){
			padListener.serviceState(sucess?ServiceState.ok:ServiceState.ko);
		}
		if(cse.isBlocking()){
			padListener.unLock();
		}
		booleanLock = false;
		Log_Dev.pad.d(getClass(), "onTaskFinished", "Taches dans la pile : "+printTasks());

		if(!sucess){
			if(comm.cse instanceof ClientServerExchange.Event){//Si l'envoi c'est mal passé et si c'est un Event
				// The tag was removed from tasks just above, so this is true only if the same tag
				// was parked again in between.
				if(!tasks.containsKey(comm.getTag())){//Si elle n'a pas encore été traité
					// nbEssai is a ClientServerComm field; only copies where it is zero or more
					// are kept for a retry.
					if(comm.nbEssai >= 0){//S'il lui reste des essaies d'envoie
						Log_Dev.pad.d(getClass(), "onTaskFinished", "Tache "+comm.getTag()+" ajouté à la liste des events echoués");
						failedEvents.add(comm.clone());
					} else {
						Log_Dev.pad.e(getClass(), "onTaskFinished", "La tache n'a plus d'essaies valables");
					}
				}
			}
		}

		// When a failed event is resent, nextTask is not called, so waiting tasks wait until that
		// event finishes.
		if(sucess && !failedEvents.isEmpty()){//Si la demande à reussi et qu'il reste des events à traiter, on relance l'event parti le premier
			Log_Dev.pad.d(getClass(), "onTaskFinished", "reprise des events echoués");
			queueTask(failedEvents.remove(0));
		} else {
			Log_Dev.pad.d(getClass(), "onTaskFinished", "call next task");
			nextTask();
		}
	}

	private void nextTask(){
		if(tasks.size()>0){//Si d'autres tâches sont en attente.
			Log_Dev.pad.d(getClass(), "nextTask", "new task selected");
			pingRunning = false;
			// Takes the first key in HashMap iteration order, which is not the order of arrival.
			ClientServerComm newTask = tasks.get(tasks.keySet().iterator().next());
			queueTask(newTask);
		} else if(!pingRunning){//Sinon, si le Ping n'est pas lancé
			Log_Dev.pad.d(getClass(), "nextTask", "Ping is not running");
			pingThread.setRunning(true);
			// A thread can be started only once, so later calls just turn the ping flag back on.
			if(pingThread.getState() == Thread.State.NEW){
				pingThread.start();
			}
		}
	}

	private class PingThread extends Thread {
		private void setRunning(boolean run){
			pingRunning = run;
		}

		@Override
		public void run() {
			// Loops for the life of the process; any exception is ignored so the loop goes on, and
			// each tick with the flag set sends a Ping through execute.
			while(true){
				try {
					Thread.sleep(PING_TIME);
					if(pingRunning){
						Log_Dev.pad.d(getClass(), "ping", "Lancement du ping");
						execute(new CSE_Actions.Ping());
					}
				} catch (Exception e) {}
			}
		}
	}

	public interface PadDaemonListener{
		/**
		 * Default body so listeners only need to handle lock, unLock and onPause.
		 */
		default void serviceState(ServiceState state){}
		void lock();
		void unLock();
		void onPause();
	}

	public enum ServiceState{
		running, ok, ko;
	}

}
