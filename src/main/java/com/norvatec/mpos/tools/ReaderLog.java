/*
 * Collects recent Android logcat output for one tag plus chromium messages and returns at most the
 * last 100 lines as text, each followed by a newline. Any failure is printed, and the builder
 * keeps whatever was appended so far.
 */
package com.norvatec.mpos.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ReaderLog
{
	
	public static StringBuilder getLog(String sTagName) {
	    StringBuilder sb = new StringBuilder();
	    
      List<String> arrlog = new ArrayList<String>();
	    
	    try 
	    {
	        // Run logcat filtered on the given tag and chromium
	    		String sCmd = "logcat -d -v time *:S  "+sTagName+":D chromium:I";
	        // -d dumps the current buffer and exits, so readLine reaches end of stream; *:S
	        // silences every other tag.
	        Process process = Runtime.getRuntime().exec(sCmd);

	        BufferedReader bufferedReader = new BufferedReader(
	                new InputStreamReader(process.getInputStream()));
	        String line;
	        
	        
	        // Grab the results
	        while ((line = bufferedReader.readLine()) != null) {
	            StringBuilder log = new StringBuilder();
	            // Remove invalid characters
	            for (char ch : line.toCharArray()) {
	                // Keeps only characters in 0x20–0xD7FF and 0xE000–0xFFFD, which drops control
	                // characters, tabs and surrogate halves.
	                if ((0x20 <= ch && ch <= 0xD7FF)
	                        || (0xE000 <= ch && ch <= 0xFFFD)) {
	                    log.append(ch);
	                }
	            }
	            arrlog.add(log.toString());
	        }
	        
	        // Affichage de 100 lignes max
	        int iToStart = 0;
	        // With 250 collected lines, iToStart is 150 and entries 150 to 249 are returned.
	        if(arrlog.size() >= 100)
	        	iToStart = arrlog.size()-100;
	        for(int iCpt=iToStart; iCpt < arrlog.size(); iCpt++)
	        {
	        	sb.append(arrlog.get(iCpt));
	        	sb.append("\n");
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return sb;
	}
}
