package com.alnolix.pclservice;

import android.util.Log;

import com.alnolix.pclservice.PclService.PclLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Local half of an SSL bridge: connects to the plain TCP port on this device and copies what it
 * reads there to the SSL socket of the server thread. The server thread writes the other way
 * through m_os.
 */
class SslToIpBridgeThread extends Thread {
    private static final String TAG = "SslToIpBridgeThread";

    public DataOutputStream m_os;
    public DataInputStream m_is;

    private final int m_tcpPort;
    private final SslServerThread m_sslServer;
    private Socket m_socket;

    SslToIpBridgeThread(int tcpPort, SslServerThread sslServer) {
        m_tcpPort = tcpPort;
        m_sslServer = sslServer;
    }

    @Override
    public void run() {
        try {
            // The connection is made inside run(), so m_os and m_is stay null until the thread has
            // started and connected.
            m_socket = new Socket(InetAddress.getByName("127.0.0.1"), m_tcpPort);
            m_os = new DataOutputStream(m_socket.getOutputStream());
            m_is = new DataInputStream(m_socket.getInputStream());
            PclLog.d(TAG, String.format("(%d) connected", m_tcpPort));
            byte[] buffer = new byte[1024];
            // isInterrupted() is checked only between reads; a blocked socket read does not return
            // on interrupt, only on data, end of stream or a closed socket.
            while (!isInterrupted()) {
                int len = m_is.read(buffer);
                if (len < 0) {
                    PclLog.d(TAG, String.format("(%d) end of stream", m_tcpPort));
                    break;
                }
                // When the SSL side has no output stream, the bytes just read are dropped rather
                // than buffered.
                if ((len > 0) && (m_sslServer.m_os != null)) {
                    m_sslServer.m_os.write(buffer, 0, len);
                    m_sslServer.m_os.flush();
                }
            }
        } catch (IOException e) {
            PclLog.i(TAG, String.format("(%d) Exception: ", m_tcpPort) + Log.getStackTraceString(e));
        } finally {
            // finally closes the socket on every exit from run(): end of stream, interruption or
            // IOException.
            close();
        }
    }

    private void close() {
        try {
            if (m_socket != null) {
                m_socket.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, String.format("(%d) close: ", m_tcpPort) + e.getMessage());
        }
        // Setting the streams to null tells the server thread that this side can no longer be
        // written to.
        m_os = null;
        m_is = null;
    }
}
