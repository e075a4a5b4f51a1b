package com.fenvilia.util;

import android.util.Log;

/**
 * Wrappers over android.util.Log that split long messages into chunks of at most MAX_LENGTH
 * characters.
 */
public final class LogService {
	
	/**
	 * Chunk size in characters for one log call.
	 */
	private final static int MAX_LENGTH = 4048;
	
	/**
	 * Returns the Log result for a short message. For a long one it returns msg.length() when
	 * every chunk was written. Otherwise it returns the start offset of the first chunk that Log
	 * reports as not written (result <= 0).
	 */
	public static int println(int priority,String tag,String msg) {
		
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				// The last chunk takes only the remainder: a 5000-char message goes out as 4048 +
				// 952.
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.println(priority, tag, msg.substring(i,i + end)) <= 0) {
					 return i;
				}
			}
			return msg.length();	
		}
		return Log.println(priority, tag, msg);
	}
	
	/**
	 * Called first by every level method below. The body is empty.
	 */
	public static void saveLog(String tag,String msg){
	}
	
	/**
	 * Send a debug log message
	 * @param tag
	 * @param msg
	 * @return int
	 */
	public static int d(String tag,String msg) {
		saveLog(tag,msg);
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.d(tag,msg.substring(i,i + end)) <= 0) {
					 return i;
				}
			}
			return msg.length();	
		}
		return Log.d(tag,msg);
	}
	/**
	 * Send a debug log message
	 * @param tag
	 * @param msg
	 * @param tr
	 * @return int
	 */
	public static int d(String tag,String msg,Throwable tr) {
		saveLog(tag,msg);
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.d(tag,msg.substring(i,i + end),tr) <= 0) {
					 return i;
				}
			}
			return msg.length();	
		}
		return Log.d(tag,msg,tr);
	}
	/**
	 * Send a error log message
	 * @param tag
	 * @param msg
	 * @return int
	 */
	public static int e(String tag,String msg) {
		saveLog(tag,msg);
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.e(tag,msg.substring(i,i + end)) <= 0) {
					 return i;
				}
			}
			return msg.length();
		}
		return Log.e(tag,msg);
	}
	/**
	 * Send a error log message
	 * @param tag
	 * @param msg
	 * @param tr
	 * @return int
	 */
	public static int e(String tag,String msg,Throwable tr) {
		saveLog(tag,msg);
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.e(tag,msg.substring(i,i + end),tr) <= 0) {
					 return i;
				}
			}
			return msg.length();	
		}
		return Log.e(tag,msg,tr);
	}
	/**
	 * Send a information log message
	 * @param tag
	 * @param msg
	 * @return int
	 */
	public static int i(String tag,String msg) {
		saveLog(tag,msg);
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.i(tag,msg.substring(i,i + end)) <= 0) {
					 return i;
				}
			}
			return msg.length();	
		}
		return Log.i(tag,msg);
	}

	/**
	 * Send a verbose log message
	 * @param tag
	 * @param msg
	 * @return int
	 */
	public static int v(String tag,String msg) {
		saveLog(tag,msg);
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.v(tag,msg.substring(i,i + end)) <= 0) {
					 return i;
				}
			}
			return msg.length();	
		}
		return Log.v(tag,msg);
	}
	/**
	 * Send a warning log message
	 * @param tag
	 * @param msg
	 * @return int
	 */
	public static int w(String tag,String msg) {
		saveLog(tag,msg);
		if( msg.length() > MAX_LENGTH) {
			for (int i = 0; i < msg.length(); i = i + MAX_LENGTH) {
				int end;
				if( msg.length() - i < MAX_LENGTH) {
					end = msg.length() - i;
				} else {
					end = MAX_LENGTH;
				}
				if(Log.w(tag,msg.substring(i,i + end)) <= 0) {
					 return i;
				}
			}
			return msg.length();	
		}
		return Log.w(tag,msg);
	}
}
