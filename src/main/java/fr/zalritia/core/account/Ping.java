/*
 * Sends a periodic ping for this terminal in the background. schedulePing creates, on the first
 * call only, a single-thread daemon executor that runs ping one minute later and then every 15
 * minutes. The static scheduler field is the guard against scheduling twice. Each ping silently
 * skips when there is no network or no positive stored terminal id; otherwise it sends a GET with
 * the terminal id and version and only logs the outcome.
 */
package fr.zalritia.core.account;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Signale régulièrement au serveur de licence que le terminal est en service :
 * GET /api.php/Terminaux/Ping/?id_terminal=n&code_version=v, toutes les 15 minutes, seulement pour
 * un terminal enregistré et avec du réseau. La réponse n'est pas exploitée.
 */
public class Ping {

    private static final long PERIOD_MINUTES = 15;
    private static final long FIRST_DELAY_MINUTES = 1;

    /**
     * Null until the first schedulePing; it is never reset in this class, so once started, pings
     * run for the life of the process.
     */
    private static ScheduledExecutorService scheduler;

    private Ping() {
    }

    /**
     * Sans effet si les pings sont déjà programmés.
     */
    public static synchronized void schedulePing() {
        // The null check under the class lock keeps concurrent callers from creating two
        // executors.
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "rc-ping");
            // A daemon thread does not keep the JVM alive on its own.
            thread.setDaemon(true);
            return thread;
        });
        // Runs at 1, 16, 31 minutes and so on; with a fixed rate, a late run delays the next one
        // but two runs never overlap on the single thread.
        scheduler.scheduleAtFixedRate(Ping::ping, FIRST_DELAY_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    private static void ping() {
        // An exception escaping a task given to scheduleAtFixedRate cancels every later run, so
        // everything is caught and logged here.
        try {
            if (!CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
                return;
            }
            Long idTerminal = RoverCashVariableInstance.ID_TERMINAL.get();
            // An unregistered terminal sends nothing and is checked again at the next period.
            if (idTerminal == null || idTerminal <= 0) {
                return;
            }
            // The body is read as a plain string because nothing in it is used.
            new RCHttpRequestNew(ApiUtil.APIs.PING.toString(), new httpResponseListenerNew() {
                @Override
                public void onFailed(int httpStatus, String message) {
                    Log_Dev.api.d(Ping.class, "ping", "Ping sans réponse : " + httpStatus);
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    Log_Dev.api.d(Ping.class, "ping", "Ping OK");
                }
            }).addParams("id_terminal", String.valueOf(idTerminal))
                    .addParams("code_version", CommonsCore.getRoverCashVersionWithoutBuildNumber())
                    .setResponseType(HttpRequestNew.ResponseType.STRING)
                    .responseInBackground(true)
                    .executeGet();
        } catch (Exception e) {
            Log_Dev.api.e(Ping.class, "ping", e);
        }
    }
}
