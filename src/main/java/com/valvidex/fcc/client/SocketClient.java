/*
 * Reads from a given socket on its own thread, collecting each response in 4096-byte chunks, until
 * the socket closes or an I/O error occurs.
 */
package com.valvidex.fcc.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Take care of input functionality through the socket. 
 * 
 */
public class SocketClient implements Runnable {
	private Socket socket;
	
	public SocketClient(Socket socket) throws SocketException {
		this.socket = socket;
	}
	
	public void run()
	{
		while(!socket.isClosed())
		{
			try
			{
				//Receving the response from service
				String responsereceived = "";
				BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
				boolean endOfResponse =true;
				
				while(endOfResponse)
				{
					byte[] buffer   = new byte[4096];
					int bytesRead = in.read(buffer);
					if (bytesRead > 0) {
						responsereceived += new String(buffer, 0, bytesRead);
						// A read shorter than the buffer ends one response; e.g. 5000 bytes
						// arriving as 4096 and then 904 end after the second read.
						if (bytesRead < buffer.length) {
							endOfResponse = false;
						}
						if (socket.isClosed()) {
							endOfResponse = false;
						}//if
					} //if
					else if (bytesRead == -1) {
						// End of stream closes the socket, which also ends the outer loop.
						socket.close();
						break;
					}//else
				}//while

			}catch(SocketException exception){
				// Any I/O failure stops the thread.
				exception.printStackTrace();
				break;
			} catch (IOException exception) {
				exception.printStackTrace();
				break;
			}
		}//while
	}	
}
