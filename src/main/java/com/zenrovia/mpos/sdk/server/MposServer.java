/*
 * Sends a domain Message to a server and returns the server's reply messages, with methods to set
 * the server URL and to set up and reset the connection.
 */
package com.zenrovia.mpos.sdk.server;

import com.ixleria.mpos.domain.Message;
import com.zenrovia.mpos.sdk.server.error.MposServerException;

import java.util.List;

public interface MposServer {
    void prepare();

    void clean();

    List<Message> sendMessage(Message message) throws MposServerException;

    void changeMposServerUrl(String mposServerUrl) throws MposServerException;

    String getMposServerUrl();

    void setMposServerUrl(String mposServerUrl);

    void init() throws MposServerException;

}
