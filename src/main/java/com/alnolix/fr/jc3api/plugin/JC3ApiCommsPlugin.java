package com.alnolix.fr.jc3api.plugin;

/**
 * Communication channel used by the API: create, then connect, exchange bytes with read/write,
 * then disconnect and destroy.
 */
public interface JC3ApiCommsPlugin
{
    /**
     * create
     * Initialize the plugin
     * @pre
     *      - No other call to plugin has been done before
     * @post
     *      - Call destroy at the end of application
     * @param operationTimeout the timeout (in ms) applied to read and write operations behavior.
     * @param pluginObject the plugin-specific object to give to the plugin.
     * @param pluginLogger the logger to be used by the plugin.
     * @return the human-readable name of the plugin
     */
    String create(long operationTimeout, Object pluginObject, JC3ApiPluginLogger pluginLogger);

    /**
     * destroy
     * Finalize the plugin context
     */
    void destroy();


    /**
     * Outcome of connect; only CONNECT_OK means a usable session was opened.
     */
    enum JC3ApiCommsPluginConnectResult
    {
        CONNECT_OK,
        /**
         * Returned when a session is still open, so disconnect must come before reconnecting.
         */
        CONNECT_ERR_ALREADY_CONNECTED,
        CONNECT_ERR_BAD_PARAMS,
        CONNECT_ERR_REFUSED_BY_PEER,
        CONNECT_ERR_TIMEOUT,
        CONNECT_ERR_FAILED,
    }

    /**
     * Connect to the server socket
     * @param params the plugin parameters
     * @param connectTimeout the time out value to use for the connection operation
     * @pre
     *    - The plugin has been created
     * @post
     *    - Call disconnect at the end of application
     * @return the result of connection attempt
     *
     */
    JC3ApiCommsPluginConnectResult connect(String params, long connectTimeout);


    /**
     * Outcome of disconnect; only DISCONNECT_OK guarantees the session resources were released.
     */
    enum JC3ApiCommsPluginDisconnectResult
    {
        DISCONNECT_OK,
        DISCONNECT_ERR_NOT_CONNECTED,
        DISCONNECT_ERR_FAILED,
    }
    /**
     * disconnect
     * disconnect from the server socket
     * @pre
     *      - The plugin is connected
     * @return the result of disconnection attempt
     */
    JC3ApiCommsPluginDisconnectResult disconnect();


    /**
     * bypassConnectAndDisconnectPhases
     * Ask to bypass connect and disconnect phases.
     * @return true if connect and disconnect phases should be bypassed, false otherwise.
     */
    boolean bypassConnectAndDisconnectPhases();


    /**
     * Write and read error codes share values -1 and -2, so callers can test either set the same
     * way; 0 is kept for timeout and positive values for byte counts.
     */
    final int WRITE_ERR_CLOSED_BY_PEER =  -2;
    final int WRITE_ERR_FAILED = -1;
    /**
     * Bad parameters use -9, well apart from the transport errors.
     */
    final int WRITE_ERR_BAD_PARAMS = -9;


    /**
     * write
     * Write a certain number of bytes to the open session.
     * @param buffer Pointer to a buffer containing the data to be sent
     * @param operationTimeout Operation timeout in ms
     * @pre  The session has been opened
     * @return The length of data successfully written, 0 in case of timeout,
     *     or negative value if error occurred.
     *     Negative values are one of the WRITE_ERR_*.
     */
    int write(byte[] buffer, long operationTimeout);


    /**
     * Same numbering as the WRITE_ERR_* codes so read and write results can be handled alike.
     */
    final int READ_ERR_CLOSED_BY_PEER =  -2;
    final int READ_ERR_FAILED = -1;
    /**
     * Returned when maxLen exceeds the buffer length, before any byte is read.
     */
    final int READ_ERR_BAD_PARAMS = -9;

    /**
     * read
     * Read a certain number of bytes from the open session
     * @param buffer Pointer to a buffer which will receive the bytes read
     * @param maxLen Maximum number of bytes to read
     * @param operationTimeout Operation timeout in ms
     * @return The number of bytes successfully read, 0 in case of timeout,
     * or negative value if error occurred.
     * Negative values are one of the READ_ERR_*.
     */
    int read(byte[] buffer, int maxLen, long operationTimeout);
}
