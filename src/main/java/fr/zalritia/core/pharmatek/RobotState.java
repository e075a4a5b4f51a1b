/*
 * Reads a robot status reply into one of READY, NOT_READY or FAULT, together with its message
 * text.
 */
package fr.zalritia.core.pharmatek;

import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class RobotState extends RobotFonctions{

    private RobotStatues state;
    private String stateMsg;

    private static final String STATUS_CODE = "StatusCode";
    private static final String STATUS_MESSAGE = "StatusMessage";

    RobotState(JSONObject json) {
        super();

        this.state = RobotStatues.getStateFor(GetterUtil.getInt(json, STATUS_CODE));
        this.stateMsg = GetterUtil.getString(json, STATUS_MESSAGE);
    }

    public String getMsg(){
        return stateMsg;
    }

    public enum RobotStatues {
        READY(0),
        NOT_READY(1),
        FAULT(2);

        RobotStatues(int i) {
            this.state = i;
        }

        private int state;

        /**
         * Codes 0 and 1 map to READY and NOT_READY; 2 and every other value, such as 7, map to
         * FAULT, so an unknown code is treated as a fault.
         */
        static RobotStatues getStateFor(int i){
            switch(i){
                case 0 : return READY;
                case 1 : return NOT_READY;
                case 2 :
                default:
                    return FAULT;
            }
        }
    }
}
