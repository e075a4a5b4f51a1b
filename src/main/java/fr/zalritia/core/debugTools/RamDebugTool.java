/*
 * Measures, for each key the caller chooses, how much used RAM (in megabytes, read through
 * InfosDeviceUtils) changes between a begin and an end call. The singleton and the static map keep
 * one RamDetail per key for the whole process, and calling begin again on a key restarts its
 * reading.
 */
package fr.zalritia.core.debugTools;

import android.content.Context;

import fr.zalritia.core.utils.InfosDeviceUtils;

import java.util.HashMap;

public class RamDebugTool {

	private static class RamDetail {
		private double start ;
		private double end ;
		private double mem ;

		void start(Context context){
			start = InfosDeviceUtils.getUsedRamInMO(context);
		}

		void end(Context context, String method){
			end = InfosDeviceUtils.getUsedRamInMO(context);
			mem = end-start;
		}
	}

	private static HashMap<Object, RamDetail> map = new HashMap<>();

	private static RamDebugTool INSTANCE = null;
	public static RamDebugTool getInstance(){
		if(INSTANCE == null){
			INSTANCE = new RamDebugTool();
		}
		return INSTANCE;
	}
	private RamDebugTool(){

	}

	public void begin(Context context,Object method){
		if(map.containsKey(method)){
			map.get(method).start(context);
		}
		else{
			RamDetail ramdetails = new RamDetail();
			ramdetails.start(context);
			map.put(method, ramdetails);
		}
	}

	public void end(Context context,Object method){
		try{
			// A key that was never passed to begin has no entry, so the NullPointerException is
			// caught and the call does nothing.
			map.get(method).end(context, method.toString());
		}catch(NullPointerException e){
		}
	}

}
