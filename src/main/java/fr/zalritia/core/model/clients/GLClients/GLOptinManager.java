/*
 * Indexes consents by channel, then by owner code. It answers whether a channel is consented, lets
 * callers change flags, and serialises everything back to a flat JSON array. The constructor fills
 * the two-level map from GLOptIn.getOptins, and a later entry with the same channel and code
 * replaces an earlier one.
 */
package fr.zalritia.core.model.clients.GLClients;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GLOptinManager {

	public enum OPTIN_STATE {OK, KO, NONE}

	/**
	 * The outer key is the channel and the inner key is the owner code, so there is at most one
	 * GLOptIn per pair.
	 */
	private HashMap<GLOptIn.OptinType, HashMap<GLOptIn.CodeType,GLOptIn>> optinMap = new HashMap<>();

	public GLOptinManager(JSONArray optinsJson){
		List<GLOptIn> optins = GLOptIn.getOptins(optinsJson);
		for(GLOptIn optin : optins){
			HashMap<GLOptIn.CodeType, GLOptIn> tmp = new HashMap<>();
			if(optinMap.containsKey(optin.type)){
				tmp = optinMap.get(optin.type);
			}
			tmp.put(optin.codeType, optin);
			optinMap.put(optin.type, tmp);
		}
	}

	/**
	 * OK wins over KO, and KO over NONE. The two-argument overload returns NONE only when the
	 * channel has no entry at all, so this also returns NONE only then; otherwise it returns OK if
	 * either code is consented, else KO.
	 */
	public OPTIN_STATE hasOptin(GLOptIn.OptinType type){
		OPTIN_STATE optingEnsg = hasOptin(type, GLOptIn.CodeType.ENSG);
		OPTIN_STATE optingPart = hasOptin(type, GLOptIn.CodeType.PART);

		if(optingEnsg == OPTIN_STATE.OK || optingPart == OPTIN_STATE.OK){
			return OPTIN_STATE.OK;
		}
		else if(optingEnsg == OPTIN_STATE.KO || optingPart == OPTIN_STATE.KO){
			return OPTIN_STATE.KO;
		}
		else {
			return OPTIN_STATE.NONE;
		}
	}


	public void setOptin(GLOptIn.OptinType type, GLOptIn.CodeType codeType, boolean hasOptin){
		HashMap<GLOptIn.CodeType, GLOptIn> tmp = optinMap.containsKey(type) ? optinMap.get(type) : new HashMap<GLOptIn.CodeType, GLOptIn>();
		// A missing pair is created here with a null id; an existing one keeps its id and only its
		// flag changes.
		GLOptIn optin = tmp.containsKey(codeType) ? tmp.get(codeType) : new GLOptIn(type, codeType, hasOptin);
		optin.optin = hasOptin;
		tmp.put(codeType, optin);
		optinMap.put(type, tmp);
	}

	public void unvalidOptin(GLOptIn.OptinType type){
		setOptin(type, GLOptIn.CodeType.PART, false);
		setOptin(type, GLOptIn.CodeType.ENSG, false);
	}

	public OPTIN_STATE hasOptin(GLOptIn.OptinType type, GLOptIn.CodeType codeType){
		OPTIN_STATE optingFinal = OPTIN_STATE.NONE;
		if(optinMap.containsKey(type)){
			HashMap<GLOptIn.CodeType, GLOptIn> optins = optinMap.get(type);
			// A channel that is present without this code counts as KO, not NONE.
			if(optins.containsKey(codeType) && optins.get(codeType).optin){
				optingFinal = OPTIN_STATE.OK;
			}
			else{
				optingFinal = OPTIN_STATE.KO;
			}
		}
		return optingFinal;
	}

	public JSONArray toJSONArray(){
		JSONArray array = new JSONArray();
		// HashMap iteration order is unspecified, so the element order in the array can differ
		// from the order of the input array.
		Iterator it = optinMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			HashMap<GLOptIn.CodeType, GLOptIn> tmp = (HashMap<GLOptIn.CodeType, GLOptIn>) pair.getValue();
			Iterator it2 = tmp.entrySet().iterator();
			while (it2.hasNext()) {
				Map.Entry pair2 = (Map.Entry)it2.next();
				GLOptIn currentOptin = (GLOptIn) pair2.getValue();
				array.put(currentOptin.toJson());
			}
		}
		return array;
	}
}
