/*
 * Groups the concrete actions exchanged between a pad and the register side. Each action supplies
 * three steps: emetteurCreate builds the outgoing SocketMsg on the sender, recepteurReply builds
 * the answer on the receiver, and emetteurManageResponse turns that answer's end point and body
 * into the typed result for the callback. The end point integer carries the status: Ping and Check
 * reply 1, Connect uses 1, 0 or -1, and GetOpenningDatas uses 1, -1 or -2. Flags such as
 * isBlocking, alwaysAccept and getTimeOut tune how each action is scheduled and timed.
 */
package fr.zalritia.core.clientServeur.exchange;

import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caisseControle.LMBTerminalModeOuverture;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CSE_Actions
{

    ////////////////////////////
    //////// CONNEXION /////////
    ////////////////////////////

    /**
     * Ping de l'autre partie.
     */
    public static class Ping extends ClientServerExchange.Action<Boolean> {

        public Ping() {
        }

        public Ping(BridgeListener<Boolean> callback) {
            super(callback);
        }

        /**
         * Flags this action as a ping; the only override in this group that does so.
         */
        @Override
        public boolean isPing() {
            return true;
        }

        /**
         * Not blocking, unlike Check and Connect.
         */
        @Override
        public boolean isBlocking() {
            return false;
        }

        @Override
        public SocketMsg emetteurCreate() {
            return new SocketMsg(this);
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg sm) {
            // The receiver always answers with end point 1, which is the value the sender tests
            // for.
            return new SocketMsg(this, 1);
        }

        @Override
        public Boolean emetteurManageResponse(SocketMsg sm) {
            // True only when the reply's end point is exactly 1; any other value yields false.
            return sm.getEndPoint() == 1;
        }
    }

    /**
     * Vérifie qu'une connexion soit toujours active
     */
    public static class Check extends ClientServerExchange.Action<Boolean> {

        public Check() {
        }

        public Check(BridgeListener<Boolean> callback) {
            super(callback);
        }


        public boolean isBlocking() {
            return true;
        }

        /**
         * Like Connect, accepted by the receiver whatever its connection state.
         */
        public boolean alwaysAccept() {
            return true;
        }


        @Override
        public SocketMsg emetteurCreate() {
            return new SocketMsg(this);
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg sm) {
            return new SocketMsg(this, 1);
        }

        @Override
        public Boolean emetteurManageResponse(SocketMsg sm) {
            // Any reply at all counts as success; the end point is not read, so only a missing
            // reply shows a dead link.
            return true;
        }
    }

    /**
     * Demande la connexion d'un pad à la caisse
     */
    public static class Connect extends ClientServerExchange.Action<ConnexionResult> {
        /**
         * JSON keys written by recepteurReply and read back by emetteurManageResponse; both sides
         * must use the same names.
         */
        private final static String LMB_CODE = "lmb_code";
        private final static String LMB_URL = "lmb_url";

        public Connect() {
        }

        public Connect(BridgeListener<ConnexionResult> callback) {
            super(callback);
        }

        @Override
        public boolean isBlocking() {
            return true;
        }

        public boolean alwaysAccept() {
            return true;
        }

        /**
         * 5 * 1000 = 5000 ms; ClientServerComm arms its timeout timer with this value.
         */
        public long getTimeOut() {
            return 5*1000 ;
        }

        @Override
        public SocketMsg emetteurCreate() {
            Log_Dev.pad.i(getClass(), "emetteurCreate", "");
            return new SocketMsg(this);
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg sm) {
            SocketMsg msg;
            boolean isNew;
            // Receiver side: the master service decides whether the requesting tablet may connect.
            if( PadMasterService.getInstance().acceptConnexionFor(sm.getTabletDevice()) )
            {
                // isNew must be computed before register, since after registering the tablet
                // contains would report it as known.
                isNew = !PadMasterService.getInstance().contains(sm.getTabletDevice());
                PadMasterService.getInstance().register(sm.getTabletDevice());
                JSONObject jsonObject = new JSONObject();
                // URL and activation code are only sent to a tablet not yet registered, and only
                // when the active profile passes isActiveProfileLMB; otherwise the body is an
                // empty object.
                if(isNew) {
                    try {
                        if(ProfileHolder.isActiveProfileLMB())
                        {
                            jsonObject.put(LMB_URL, ProfileHolder.getActive().getAppUrl());
                            jsonObject.put(LMB_CODE, ProfileHolder.getActive().getmAppCodeActivation());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log_Dev.pad.i(getClass(), "recepteurReply", "Is new = "+isNew+" / body = "+jsonObject);

                // Connection is disabled after answering, on both the accept and the refuse path.
                PadMasterService.getInstance().disableConnection();
                // End point 1 means newly registered with credentials in the body, 0 means already
                // known; for example a second Connect from the same tablet gets 0 and body "{}".
                msg = new SocketMsg(this, isNew?1:0, jsonObject.toString());
            }
            else
            {
                Log_Dev.pad.i(getClass(), "recepteurReply", "Don't accept connexion");
                PadMasterService.getInstance().disableConnection();
                // -1 signals refusal; ClientServerComm treats end point -1 as a KO reply and does
                // not hand it to onResponse.
                msg = new SocketMsg(this, -1);
            }
            return msg;
        }

        @Override
        public ConnexionResult emetteurManageResponse(SocketMsg sm) {
            Log_Dev.pad.i(getClass(), "emetteurManageResponse", "Connexion reply is "+sm.getEndPoint());
            ConnexionResult result;
            // Example: end point 1 gives ok with the replying tablet as master plus URL and code;
            // 0 gives ok with all three null; any other value gives ok false.
            switch (sm.getEndPoint()){
                case 1:
                    JSONObject data = GetterUtil.getJson(sm.getBody());
                    result = new ConnexionResult(sm.getTabletDevice(), GetterUtil.getString(data, LMB_URL), GetterUtil.getString(data, LMB_CODE));
                    break;
                case 0:
                    result = new ConnexionResult(true);
                    break;
                default:
                    result = new ConnexionResult(false);
            }
            return result;
        }
    }

    /**
     * Result of Connect. ok is true both for a fresh registration and for an already known tablet;
     * only the three-argument constructor fills master, url and code.
     */
    public static class ConnexionResult{
       public TabletDevice master;
       public String url, code;
       public boolean ok;

        ConnexionResult(boolean ok) {
            this.ok = ok;
        }

        ConnexionResult(TabletDevice master, String url, String code) {
            this.master = master;
            this.url = url;
            this.code = code;
            this.ok= true;
        }
    }


    ////////////////////////////
    ////// OUVERTURE CAISSE ///
    ////////////////////////////

    public enum OpenningResult{
        SUCCESS, CLOSED, ERROR
    }

    public static class GetOpenningDatas extends ClientServerExchange.Action<OpenningResult> {
        private final static String MODE = "mode";
        private final static String TIROIR = "tiroir";
        /**
         * End point meaning the terminal is closed, kept distinct from -1, which recepteurReply
         * uses when the JSON cannot be built.
         */
        private final static int CODE_CLOSED = -2;

        public GetOpenningDatas() {
        }

        public GetOpenningDatas(BridgeListener<OpenningResult> callback) {
            super(callback);
        }

        @Override
        public SocketMsg emetteurCreate() {
            return new SocketMsg(this);
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg sm) {
            // Receiver side: opening data is only sent while the terminal is open; otherwise the
            // reply is CODE_CLOSED with no body.
            if(TerminalCaisseHolder.getInstance().isTerminalOpen()) {

                LMBTerminalModeOuverture mode = TerminalCaisseHolder.getInstance().getTerminalModeOuverture();
                LMBTiroirCaisse tiroir = TerminalCaisseHolder.getInstance().getTiroirCaisse();

                JSONObject jsonObject = new JSONObject();
                try {
                    // The mode's parameter map is nested as a JSON object under MODE; the drawer
                    // is optional and its key is simply left out when there is none.
                    jsonObject.put(MODE, new JSONObject(mode.getParams()));
                    if (tiroir != null) {
                        jsonObject.put(TIROIR, new JSONObject(tiroir.getParams()));
                    }

                    return new SocketMsg(this, 1, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when building the JSON threw.
                return new SocketMsg(this, -1);
            }else{
                return  new SocketMsg(this, CODE_CLOSED);
            }
        }

        @Override
        public OpenningResult emetteurManageResponse(SocketMsg sm) {
            // Sender side: the reply's end point selects how the local terminal state is updated.
            switch (sm.getEndPoint()){
                case 1:
                    // On success the local terminal is marked open and its opening mode is rebuilt
                    // from the MODE map sent by the other side.
                    TerminalCaisseHolder.getInstance().setTerminalOpen(true);
                    JSONObject data = GetterUtil.getJson(sm.getBody());
                    LMBTerminalModeOuverture mode = new LMBTerminalModeOuverture();
                    mode.setDatas(JsonUtils.jsonToMap(GetterUtil.getJson(data, MODE)));
                    TerminalCaisseHolder.getInstance().setTerminalModeOuverture(mode);
                    // A drawer is only replaced when the reply carries one; without the key, the
                    // holder keeps its current drawer.
                    if(data.has(TIROIR))
                    {
                        LMBTiroirCaisse tiroir = new LMBTiroirCaisse();
                        tiroir.setDatas(JsonUtils.jsonToMap(GetterUtil.getJson(data, TIROIR)));
                        TerminalCaisseHolder.getInstance().setTiroirCaisse(tiroir, "CSE Action", false);
                    }
                    return OpenningResult.SUCCESS;
                // The local terminal is marked closed to match the other side.
                case CODE_CLOSED:
                    TerminalCaisseHolder.getInstance().setTerminalOpen(false);
                    return OpenningResult.CLOSED;
                // Covers -1 and any unexpected end point; no local state changes.
                default:
                    return OpenningResult.ERROR;
            }
        }
    }

    ////////////////////////////
    ////////// DIVERS /////////
    ////////////////////////////

    public static class Answer extends ClientServerExchange {

        /**
         * End point value sent by emetteurCreate; no body accompanies it.
         */
        private int response;

        public Answer(int response) {
            this.response = response;
        }

        @Override
        public SocketMsg emetteurCreate() {
            Log_Dev.pad.i(getClass(), "emetteurCreate", "Response = "+response);
            return new SocketMsg(this, response);
        }

        /**
         * The receiving side builds no reply; it logs an error and returns null.
         */
        @Override
        public SocketMsg recepteurReply(SocketMsg sm) {
            Log_Dev.pad.e(getClass(), "recepteurReply", "Huuuuu WHAT SHOULD I DO NOW ?");
            return null;
        }

        @Override
        public void recepteurReply(SocketMsg sm, Repliyer repliyer) {
            // Passes that null reply on to the replier.
            repliyer.reponse(recepteurReply(sm));
        }

        @Override
        public Void emetteurManageResponse(SocketMsg sm) {
            Log_Dev.pad.e(getClass(), "emetteurManageResponse", "Huuuuu WHAT SHOULD I DO NOW ?");
            return null;
        }

        @Override
        public void execute() {
            Log_Dev.pad.e(getClass(), "execute", "Huuuuu WHAT SHOULD I DO NOW ?");
        }

        @Override
        public boolean isBlocking() {
            return false;
        }
    }


}
