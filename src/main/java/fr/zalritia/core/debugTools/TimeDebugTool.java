/*
 * Times named steps in milliseconds and writes their averages to performance_results.csv in the
 * app's external folder. Calls to begin and end bracket each run of a key and add to that key's
 * count, total and maximum in a static map. Every tenth register call writes a header of the keys
 * and a row of their averages, then starts a fresh map.
 */
package fr.zalritia.core.debugTools;

import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TimeDebugTool {

	public enum Methods{
		generateDetails, matchingLines, lineAndNbEffects;
	}

	public enum Tasks{
		FULL_PROCESS,
		CHECK_AM,
		APPLY_AM;
	}

	private static class TimeDetails{
		private int count = 0;
		private double total = 0;
		/**
		 * Set when the entry is created, so the first begin on a key, which only creates the
		 * entry, still starts the clock at that moment.
		 */
		private Long temp = System.currentTimeMillis();
		private Long max = 0L;

		void start(){
			temp = System.currentTimeMillis();
		}

		void end(String method){
			// temp holds the start time until this line and the elapsed duration after it, so each
			// end needs its own begin before it.
			temp = System.currentTimeMillis() - temp;

			total += temp;
			count++;
			max = Math.max(temp, max);
		}

		double moyenne(){
			if(count > 0){
				// Example: runs of 100, 200 and 300 ms give a total of 600 and an average of
				// 200.0.
				return total / count;
			}
			return 0;
		}

	}

	private List<List<String>> lines = new ArrayList<>();

	private static HashMap<Object, TimeDetails> map = new HashMap<>();

	private static TimeDebugTool INSTANCE = null;

	public static TimeDebugTool getInstance(){
		if(INSTANCE == null){
			INSTANCE = new TimeDebugTool();
		}
		return INSTANCE;
	}

	private int count = 10;

	private TimeDebugTool(){
		FileUtils.createFile(AppFileStorage.getAppExternalFolderPath()+File.separator+"performance_results.csv", true);
		map = new HashMap<>();
	}

	private void initHeader(){
		List<String> header = new ArrayList<>();
		header.add("Panier size");
		header.add("");
		for(Map.Entry<Object, TimeDetails > entry : map.entrySet()){
			header.add(entry.getKey().toString());
		}
		String content = StringUtils.join(header, ",")+"\n";
		File csv = FileUtils.createFile(AppFileStorage.getAppExternalFolderPath()+File.separator+"performance_results.csv", false);
		FileUtils.putContent(csv, content, true);
	}

	public void begin(Object method){
		if(map.containsKey(method)){
			map.get(method).start();
		}
		else{
			TimeDetails timeDetails = new TimeDetails();
			map.put(method, timeDetails);
		}
	}

	public void end(Object method){
		try{
			map.get(method).end(method.toString());
		}catch(NullPointerException e){
		}
	}

	public void register(){
		// count starts at 10, so calls one to nine only decrement it and return. The tenth call
		// reaches 0, writes the output and resets count, so timings build up over ten register
		// cycles.
		if(--count > 0){
			return;
		}else{
			initHeader();
			count = 10;
		}

		List<String> line = new ArrayList<>();
		line.add("");
		line.add("");
		// This is the same unchanged map that initHeader just iterated, so each average lines up
		// under its key's header column.
		for(Map.Entry<Object, TimeDetails > entry : map.entrySet()){
			line.add(String.valueOf(entry.getValue().moyenne()));
		}
		lines.add(line);

		printCSV();

		map = new HashMap<>();
	}

	public void printCSV(){
		File csv = FileUtils.createFile(AppFileStorage.getAppExternalFolderPath()+File.separator+"performance_results.csv", false);
		for(List<String> line : lines){
			String content = StringUtils.join(line, ",")+"\n";
			FileUtils.putContent(csv, content, true);
		}
		lines = new ArrayList<>();
	}

}
