/*
 * Picks and holds one seller (vendeur) sign-in back end: GL_SSO, which talks to an external SSO
 * app through GL_SSO_Bridge, or a DummySSO fallback that sends callers to classic identification.
 * getService builds the shared instance once the active database exists, and initService must run
 * before the GL_SSO methods that use the bridge. Each GL_SSO flow gets a token string from the
 * bridge, decodes it as a JWT and maps its employeeID claim to a local LMBVendeur, reporting the
 * result through listener callbacks. If the bridge fails to start, the shared instance is swapped
 * to DummySSO.
 */
package fr.zalritia.core.GL.SSO;

import android.app.Activity;
import android.content.Context;

import com.auth0.android.jwt.JWT;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.LMBVendeurLogin;

public abstract class ServiceSSO {

    /**
     * Shared instance built lazily by getService; GL_SSO's initService may overwrite it with a
     * DummySSO.
     */
    private static ServiceSSO SERVICE;
    /**
     * Set by updateUnlogListener and run when the bridge reports a sign-out; when it is null,
     * nothing runs.
     */
    protected Runnable onVendeurDisconnect;

    /**
     * Outcomes of an interactive login: a matched seller, a token whose seller is unknown locally,
     * no token, or an SSO failure.
     */
    public interface VendeurLoginListener {
        void onVendeurConnected(LMBVendeur vendeur);

        void onVendeurNoFound();

        void onNoConnexion();

        void onSSOError();
    }

    /**
     * login calls logWithSSO first; false means the SSO path is skipped and the caller must run
     * its own identification.
     */
    public interface ConnectVendeurListener extends VendeurLoginListener {
        void logWithSSO(boolean withSSO);
    }


    /**
     * Private, so only the nested GL_SSO and DummySSO can extend this class.
     */
    private ServiceSSO() {
    }

    public static ServiceSSO getService() {
        if(SERVICE==null) {
            // Before the database is ready, a throwaway DummySSO is returned without caching it,
            // so a later call can still create the real service.
            if (DatabaseMaster.getInstance().isActiveDatabaseNull()){
                Log_Dev.sso.e(ServiceSSO.class, "getService", "Get du service SSO trop tot");
                return new DummySSO();
            }
            // GL_SSO is chosen only when isGL and useSSO are both true; for example isGL true with
            // useSSO false gives DummySSO.
            SERVICE = ApplicationTemplate.isGL() && ConfigAPK.useSSO() ? new GL_SSO() : new DummySSO();
            Log_Dev.sso.i(ServiceSSO.class, "getService", "Nouvelle instance du SSO: " + SERVICE.getClass().getSimpleName());
        }

        return SERVICE;
    }

    /**
     * Defaults to false; GL_SSO overrides it to report whether its bridge started.
     */
    public boolean isActif() {
        return false;
    }

    public abstract void initService(Context context);

    public abstract void updateUnlogListener(Runnable onLogout);

    public abstract void login(Activity activity, ConnectVendeurListener onVendeurLoaded);

    public abstract void identifyByNFC(String nfcId, GetResponse<LMBVendeur> loadVendeurListener);

    public abstract void goToLogin(VendeurLoginListener onVendeurLoaded);

    public abstract void logout(Runnable done);

    public abstract void checkVendeur(GetResponse<Boolean> loadVendeurListener);

    public abstract void logSuperviseur(GetResponse<LMBVendeur> getResponse);

    private static class GL_SSO extends ServiceSSO {
        private GL_SSO_Bridge bridge;
        /**
         * Written by the bridge's connection callback and polled from login's worker thread;
         * volatile makes the write visible to that thread.
         */
        private volatile boolean serviceConnected = false;
        /**
         * Cleared when bridge.start throws; login then falls back to classic identification.
         */
        private boolean SSOAvailable = true;

        private GL_SSO() {
            super();
        }

        @Override
        public void initService(Context context) {
            // The bridge is created only here, so the GL_SSO methods that use it depend on
            // initService having run first.
            bridge = new GL_SSO_Bridge();
            bridge.instanciate(context);
            Log_Dev.sso.i(GL_SSO.class, "initService", "init du service sso: début");
            Log_Kpi kpi_initService = new Log_Kpi(Log_Kpi.KpiMetrics.SSO, "initService");
            // The KPI timer ends when the service connects, or in the catch below if start fails.
            bridge.setOnUserServiceListener(() -> {
                kpi_initService.end();
                Log_Dev.sso.i(GL_SSO.class, "initService", "Connexion au service OK");
                serviceConnected = true;
            });
            // Exceptions thrown by the disconnect callback are caught and logged so they do not
            // propagate out of the bridge's sign-out event.
            bridge.setOnSignOutServiceListener(() -> {
                try {
                    Log_Dev.sso.i(ServiceSSO.class, "initService", "Le vendeur a été déloggué");
                    if (onVendeurDisconnect != null) {
                        onVendeurDisconnect.run();
                    }
                } catch (Exception e) {
                    Log_Dev.sso.e(GL_SSO.class, "initService", e);
                }
            });
            try {
                bridge.start();
            } catch (Exception e) {
                kpi_initService.end();
                Log_Dev.sso.e(ServiceSSO.class, "initService", "Application du SSO non disponible");
                SSOAvailable = false;
                // Later getService calls return DummySSO; callers still holding this instance see
                // isActif false and get the classic login path.
                SERVICE = new DummySSO();
            }
        }

        @Override
        public boolean isActif() {
            return SSOAvailable;
        }

        @Override
        public void updateUnlogListener(Runnable onLogout) {
            onVendeurDisconnect = onLogout;
        }

        @Override
        public void login(Activity activity, ConnectVendeurListener onVendeurLoaded) {
            if (!SSOAvailable) {
                Log_Dev.sso.i(ServiceSSO.class, "login", "Le service SSO n'est pas dispo: on lance une identification classique");
                onVendeurLoaded.logWithSSO(false);
                return;
            }
            // Reported synchronously, before the worker thread starts, so the caller knows the SSO
            // flow is under way.
            onVendeurLoaded.logWithSSO(true);
            // Runs on a new thread so the wait for the connection does not block the caller; every
            // outcome is posted back with runOnUiThread.
            new Thread(() -> {
                long millis = System.currentTimeMillis();
                // Wait up to 5 seconds for the SSO service to be connected
                while (!serviceConnected && System.currentTimeMillis() - millis < 5000) { }
                // If the flag is still false once 5000 ms have passed, the service never connected
                // and the caller gets onSSOError.
                if (serviceConnected) {
                    // A non-null access token logs the seller in directly; an error or a null
                    // token falls back to the interactive goToLogin.
                    bridge.getAccessToken(new SSO_interfaces.SsoListener<String>() {
                        @Override
                        public void onError(Throwable throwable) {
                            Log_Dev.sso.i(GL_SSO.class, "login#getAccessToken#onError", "Erreur: " + throwable.getMessage());
                            activity.runOnUiThread(() -> {
                                goToLogin(onVendeurLoaded);
                            });
                        }

                        @Override
                        public void onSuccess(String token) {
                            Log_Dev.sso.i(GL_SSO.class, "login#getAccessToken#onSuccess", "Token: " + (token != null));
                            activity.runOnUiThread(() -> {
                                if (token != null) {
                                    Log_Dev.sso.i(GL_SSO.class, "login#getAccessToken#onSuccess", "On log le vendeur");
                                    loadVendeurFrom(onVendeurLoaded, token);
                                } else {
                                    Log_Dev.sso.i(GL_SSO.class, "login#getAccessToken#onSuccess", "On redirige vers le login");
                                    goToLogin(onVendeurLoaded);
                                }
                            });
                        }
                    });
                } else {
                    Log_Dev.sso.e(GL_SSO.class, "login", "Service not connected");
                    activity.runOnUiThread(() -> {
                        onVendeurLoaded.onSSOError();
                    });
                }
            }).start();
        }

        @Override
        public void identifyByNFC(String nfcId, GetResponse<LMBVendeur> getResponse) {
            // Answers null on a bridge error, a null token, or a token whose employee has no local
            // seller.
            bridge.identificationMiFare(nfcId, new SSO_interfaces.SsoListener<String>() {
                @Override
                public void onError(Throwable throwable) {
                    Log_Dev.sso.e(GL_SSO.class, "identifyByNFC", throwable.getMessage(),false);
                    getResponse.onResponse(null);
                }

                @Override
                public void onSuccess(String token) {
                    getResponse.onResponse(token != null ? getVendeurFromJWT(token) : null);
                }
            });
        }

        @Override
        public void goToLogin(VendeurLoginListener onVendeurLoaded) {
            Log_Dev.sso.i(GL_SSO.class, "goToLogin");
            // Unlike in login, these callbacks are not posted to the UI thread; they run on
            // whichever thread the bridge calls them from.
            bridge.signIn(new SSO_interfaces.SsoListener<String>() {
                @Override
                public void onError(Throwable throwable) {
                    Log_Dev.sso.e(GL_SSO.class, "goToLogin#onError", throwable.getMessage(),false);
                    onVendeurLoaded.onSSOError();
                }

                @Override
                public void onSuccess(String token) {
                    Log_Dev.sso.i(GL_SSO.class, "goToLogin#onSuccess", "Identifier le client: " + (token != null));
                    if (token != null) {
                        loadVendeurFrom(onVendeurLoaded, token);
                    } else {
                        onVendeurLoaded.onNoConnexion();
                    }
                }
            });
        }

        @Override
        public void logout(Runnable done) {
            Log_Kpi kpi_logout = new Log_Kpi(Log_Kpi.KpiMetrics.SSO, "logout");
            Log_Dev.sso.i(GL_SSO.class, "logout");
            // done runs on both success and error, so the caller continues whichever way the
            // sign-out ends.
            bridge.signOut(new SSO_interfaces.SsoListener<String>() {
                @Override
                public void onError(Throwable throwable) {
                    kpi_logout.end();
                    Log_Dev.sso.e(GL_SSO.class, "logout", "onError: " + throwable);
                    done.run();
                }

                @Override
                public void onSuccess(String s) {
                    kpi_logout.end();
                    Log_Dev.sso.i(GL_SSO.class, "logout", "onSuccess : " + s);
                    done.run();
                }
            });
        }

        @Override
        public void checkVendeur(GetResponse<Boolean> loadVendeurListener) {
            Log_Kpi kpi_checkVendeur = new Log_Kpi(Log_Kpi.KpiMetrics.SSO, "checkVendeur");
            Log_Dev.sso.i(GL_SSO.class, "checkVendeur", "getAccessTokenAndRefresh");
            // Asks for a refreshed token to confirm that the SSO session still belongs to the
            // seller held locally.
            bridge.getAccessTokenAndRefresh(new SSO_interfaces.SsoListener<String>() {
                @Override
                public void onError(Throwable throwable) {
                    kpi_checkVendeur.end();
                    Log_Dev.sso.i(GL_SSO.class, "checkVendeur#onError", "Exception : "+throwable.getMessage());
                    loadVendeurListener.onResponse(false);
                }

                @Override
                public void onSuccess(String token) {
                    kpi_checkVendeur.end();
                    Log_Dev.sso.i(GL_SSO.class, "checkVendeur#onSuccess");
                    LMBVendeur vendeurFromJWT = token != null ? getVendeurFromJWT(token) : null;
                    // True only when the token maps to a seller whose key equals
                    // VendeurHolder.getCurrentId(); for example, a token for seller 12 while
                    // seller 7 is current gives false.
                    boolean ok = vendeurFromJWT != null && vendeurFromJWT.getKeyValue() == VendeurHolder.getCurrentId();
                    loadVendeurListener.onResponse(ok);
                }
            });
        }

        @Override
        public void logSuperviseur(GetResponse<LMBVendeur> getResponse) {
            Log_Dev.sso.i(GL_SSO.class, "logSuperviseur");
            // Elevated sign-in for a supervisor; the resulting seller is only handed back, never
            // stored as the current one here.
            bridge.elevatedSignIn(new SSO_interfaces.SsoListener<String>() {
                @Override
                public void onError(Throwable throwable) {
                    Log_Dev.sso.e(GL_SSO.class, "logSuperviseur", throwable.getMessage(),false);
                    getResponse.onResponse(null);
                }

                @Override
                public void onSuccess(String token) {
                    Log_Dev.sso.i(GL_SSO.class, "logSuperviseur", "onSuccess : " + (token != null));
                    if (token != null) {
                        LMBVendeur vendeur = getVendeurFromJWT(token);
                        getResponse.onResponse(vendeur);
                    } else {
                        getResponse.onResponse(null);
                    }
                }
            });
        }

        /**
         * Turns a token into onVendeurConnected or onVendeurNoFound; callers handle a null token
         * themselves before calling this.
         */
        private void loadVendeurFrom(VendeurLoginListener onVendeurLoaded, String token) {
            LMBVendeur vendeur = getVendeurFromJWT(token);
            if(vendeur!=null){
                onVendeurLoaded.onVendeurConnected(vendeur);
            }else{
                onVendeurLoaded.onVendeurNoFound();
            }
        }

        /**
         * Reads the employeeID claim, converts it to a local seller id through LMBVendeurLogin
         * with RefType piste_gl, and loads that seller from UIFront, returning null when no row
         * matches.
         */
        private static LMBVendeur getVendeurFromJWT(String token) {
            JWT jwt = new JWT(token);
            String refVendeur = jwt.getClaim("employeeID").asString();
            Log_Dev.sso.i(GL_SSO.class, "getVendeurFromJWT", "Ref vendeur = " + refVendeur);
            LMBVendeur vendeur = UIFront.getById(LMBVendeur.class, LMBVendeurLogin.getVendeurID(LMBVendeurLogin.RefType.piste_gl, refVendeur));
            if(vendeur == null){
                Log_Dev.sso.e(GL_SSO.class, "getVendeurFromJWT", "Aucun vendeur trouvé pour la refInterne" + refVendeur, false);
            }
            return vendeur;
        }
    }


    /**
     * Fallback used when SSO is disabled, when it is requested before the database is ready, or
     * when the bridge failed to start; isActif keeps the inherited false.
     */
    private static class DummySSO extends ServiceSSO {
        private DummySSO() {
            super();
        }

        @Override
        public void updateUnlogListener(Runnable onLogout) {

        }

        @Override
        public void initService(Context context) {
        }

        @Override
        public void login(Activity activity, ConnectVendeurListener onVendeurLoaded) {
            // Tells the caller to run its own identification on every call.
            onVendeurLoaded.logWithSSO(false);
        }

        @Override
        public void identifyByNFC(String nfcId, GetResponse<LMBVendeur> getResponse) {

        }

        @Override
        public void goToLogin(VendeurLoginListener onVendeurLoaded) {

        }

        @Override
        public void logout(Runnable done) {
            // There is no session to sign out of, so done runs at once on the calling thread.
            done.run();
        }

        @Override
        public void checkVendeur(GetResponse<Boolean> loadVendeurListener) {
            // Treats the session as valid when a seller is connected locally or the app is in tab
            // mode.
            loadVendeurListener.onResponse(VendeurHolder.getInstance().isConnected() || CommonsCore.isTabMode());
        }

        @Override
        public void logSuperviseur(GetResponse<LMBVendeur> getResponse) {

        }
    }
}
