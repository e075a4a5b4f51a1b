/*
 * Buffers timestamped log lines for one payment device and writes them as a single info log entry
 * headed by the device's name, device name and UUID.
 */
package fr.zalritia.tpe;

import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ELKLogger {

    private PaymentDevice device;
    private List<String> logsELK = new ArrayList<>();

    public ELKLogger(PaymentDevice device) {
        this.device = device;
    }

    public void add(String log){
        log = "[" + Utils.timeMillisFormatter.format(new Date()) + "] " + log;
        logsELK.add(log);
    }

    /**
     * Envoie tous les logs accumulés puis vide la liste
     */
    public void send() {
        if(logsELK.isEmpty()){
            return;
        }
		// Only this copy is read, because the list is replaced once the message is written.
		List<String> copy = new ArrayList<>(logsELK);
        String msg = device.getName() + " - " + device.getDeviceName() + " - " + device.getUUID();

        for(String log : copy){
            msg += log + "\r\n";
        }
        Log_Dev.i(device.getClass(), device.getName(), msg);

        logsELK = new ArrayList<>();
    }

    public void flush(){
		send();
		// The buffer is already empty after send, so a flush always leaves it empty.
		logsELK = new ArrayList<>();
    }
}
