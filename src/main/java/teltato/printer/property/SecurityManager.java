/*
 * Builds a randomized byte sequence that starts with two fixed command prefixes, each followed by
 * a random parameter byte. It then appends a slice of SECURITY_DATA, one of five fixed printer
 * commands and a second slice of SECURITY_DATA. The two random values decide which command is used
 * and how long both slices are. getSecurityCode is the only entry point and keeps no state between
 * calls.
 */
package teltato.printer.property;

import java.nio.ByteBuffer;
import java.util.Random;

public final class SecurityManager {

    private static final byte[]  SECURITY_COMMAND1 = new byte[]{0x1B, 0x1D};
    private static final byte[]  SECURITY_COMMAND2 = new byte[]{0x1C, 0x7A};

    //------------------------------------------------------------------------------------------
    private static byte[]  PRINTMODE_COMMAND = new byte[]{0x1B, 0x21, 0x10}; //font setting
    private static byte[]  JUSTIFICATION_COMMAND = new byte[]{0x1B, 0x61, 0x02}; //alignment setting
    private static byte[]  CHARACTERSIZE_COMMAND = new byte[]{0x1D, 0x21, 0x10}; //size setting
    private static byte[]  CUTTING_COMMAND = new byte[]{0x1D, 0x56, 0x42}; //cut
    private static byte[]  NVDOWNLOAD_COMMAND = new byte[]{0x1C, 0x71, 0x01}; //image
    //------------------------------------------------------------------------------------------

    private static byte[] SECURITY_DATA = new byte[30]; // placeholder for the printer security data

    /**
     * Returns a value in min..mod. For example, getSecurityCode passes (0, 300), which gives rnd %
     * 301, a value from 0 to 300.
     */
    private static int getRandom(int min, int mod){
    	Random r = new Random();
    	int rnd = r.nextInt(32767);

    	if(rnd < 0) rnd = rnd*(-1);
    	return (rnd%(mod-min+1))+min;
    }

    public static byte[] getSecurityCode() {

    	int printDetected, print, margin;

    	// Retries until print lands in 81..99.
    	do{
    		print = getRandom(0, 300);
        	print = print%100;
    	}while(print < 81 || 100 <= print);

    	// margin lands in 1..29 and must not divide print, so print % margin is never zero.
    	do{
    		margin = getRandom(0, 300);
    		margin = margin%30;
    	}while(margin <= 0 || 30 <= margin || (print % margin) == 0);

    	printDetected = print % margin;
    	// Example: print=85 and margin=12 give printDetected=1 and func=0+1=1. Since that is below
    	// 10, func becomes 19. The output is then 2+1+2+1 header bytes, 3 data bytes, the three
    	// bytes of JUSTIFICATION_COMMAND and 19-6=13 more data bytes, 25 in all.
    	int func = (int)(printDetected / 5) + (printDetected % 5);
    	if(func < 10) func = 20 - func;


    	ByteBuffer buffer = ByteBuffer.allocate(128);

    	buffer.put(SECURITY_COMMAND1);
	    buffer.put((byte)(print & 0xFF));
	    buffer.put(SECURITY_COMMAND2);
	    buffer.put((byte)(margin & 0xFF));

	    // The prefix takes 2 to 6 bytes, and the second slice starts where it ends, so the two
	    // slices never overlap.
	    buffer.put(SECURITY_DATA, 0, (printDetected % 5)+2);
	    switch(printDetected % 5) {
	    case 0:
	    	buffer.put(PRINTMODE_COMMAND);
	    	break;
	    case 1:
	    	buffer.put(JUSTIFICATION_COMMAND);
	    	break;
	    case 2:
	    	buffer.put(CHARACTERSIZE_COMMAND);
	    	break;
	    case 3:
	    	buffer.put(CUTTING_COMMAND);
	    	break;
	    case 4:
	    	buffer.put(NVDOWNLOAD_COMMAND);
	    	break;
	    }

	    buffer.put(SECURITY_DATA, (printDetected % 5)+2, func-((printDetected % 5)+5));

	    int size = buffer.position();
		buffer.position(0);
		byte[] returnByte = new byte[size];
		buffer.get(returnByte, 0, size);
		return returnByte;
    }
}
