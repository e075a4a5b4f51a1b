/*
 * Connects to a pad at a given address by sending a Connect exchange from a background thread and
 * turns its result into ConnexionListener calls. The daemon is started before the Connect goes
 * out. A result that is not ok gives onError with R.string.error; ok with a blank url gives
 * onSuccess; ok with a url saves the master and calls onInfoReceived when its version is enabled,
 * otherwise calls onMustUpdate with the master's version. Daemon errors reach onError with the
 * error's resid.
 */
package fr.zalritia.core.clientServeur.services;

import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.R;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.exchange.CSE_Actions;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class PadConnexionProcess {

	private String ip;
	private int port;
	private ConnexionListener listener;

	public PadConnexionProcess(String ip, int port, ConnexionListener listener) {
		this.ip = ip;
		this.port = port;
		this.listener = listener;
	}

	public void start(){
		Utils.ThreadUtils.createAndStart(PadConnexionProcess.class, "start", new Runnable() {
			@Override
			public void run() {
				CSE_Actions.Connect connect = new CSE_Actions.Connect(new BridgeListener<CSE_Actions.ConnexionResult>() {
					@Override
					public void result(CSE_Actions.ConnexionResult value) {
						Log_Dev.init.i(getClass(), "start#result", "Connexion result : "+value.ok);
						if(value.ok){
							Log_Dev.init.i(getClass(), "start#result", "Infos : url = "+value.url+" | code = "+value.code);
							// isNotBlank treats null, empty and whitespace-only urls as blank,
							// which all lead to onSuccess.
							if(StringUtils.isNotBlank(value.url)){
								TabletDevice master = value.master;
								if(master.isVersionEnable()){
									// The master is saved before the listener is told about the
									// url and code.
									PadSlaveService.getInstance().saveMaster(master);
									listener.onInfoReceived(value.url, value.code);
								} else {
									listener.onMustUpdate(true, master.getVersion());
								}
							} else {
								listener.onSuccess();
							}
						} else {
							listener.onError(R.string.error);
						}
					}
					@Override
					public void onError(ConnexionError failMess, Object extra) {
						listener.onError(failMess.resid);
					}
				});
				PadCommunicationDaemon pad = PadCommunicationDaemon.getInstance();
				// Clears the daemon's running map before the Connect is queued.
				pad.start();
				// Sent straight to the given ip and port, not to the active master.
				PadCommunicationDaemon.getInstance().execute(ip, port, connect);
			}
		});
	}

	public interface ConnexionListener{
		void onSuccess();
		void onError(int errorMessageResId);
		void onInfoReceived(String url, String code);
		void onMustUpdate(boolean obligatoire, String newVersionDetected);
	}

}
