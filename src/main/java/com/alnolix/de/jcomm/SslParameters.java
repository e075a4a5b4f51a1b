package com.alnolix.de.jcomm;

/**
 * Process-wide SSL settings of the SSL connectors and connections: key store, trust store,
 * client authentication, Diffie-Hellman suites and enabled protocols. Defaults come from the
 * standard javax.net.ssl system properties.
 */
public class SslParameters {

  private static SslParameters instance_;

  private String keyStore_;
  private char[] keyStorePassword_;
  private String trustStore_;
  private char[] trustStorePassword_;
  private boolean clientAuth_;
  private boolean noDH_;
  private String[] enabledProtocols_;

  private SslParameters() {
    keyStore_ = System.getProperty("javax.net.ssl.keyStore");
    String ksp = System.getProperty("javax.net.ssl.keyStorePassword");
    keyStorePassword_ = (ksp != null) ? ksp.toCharArray() : null;
    trustStore_ = System.getProperty("javax.net.ssl.trustStore");
    String tsp = System.getProperty("javax.net.ssl.trustStorePassword");
    trustStorePassword_ = (tsp != null) ? tsp.toCharArray() : null;
    clientAuth_ = false;
    noDH_ = false;
    enabledProtocols_ = new String[] { "TLSv1.2" };
  }

  public static synchronized SslParameters getInstance() {
    if (instance_ == null) {
      instance_ = new SslParameters();
    }
    return instance_;
  }

  public String getKeyStore() {
    return keyStore_;
  }

  public void setKeyStore(String keyStore) {
    keyStore_ = keyStore;
  }

  public char[] getKeyStorePassword() {
    return keyStorePassword_;
  }

  public void setKeyStorePassword(char[] password) {
    keyStorePassword_ = password;
  }

  public String getTrustStore() {
    return trustStore_;
  }

  public void setTrustStore(String trustStore, char[] password) {
    trustStore_ = trustStore;
    trustStorePassword_ = password;
  }

  /**
   * Makes the configured trust store the one the JSSE default trust manager uses.
   */
  public void setTrustStore() {
    if (trustStore_ != null) {
      System.setProperty("javax.net.ssl.trustStore", trustStore_);
      if (trustStorePassword_ != null) {
        System.setProperty("javax.net.ssl.trustStorePassword", new String(trustStorePassword_));
      }
    }
  }

  /** Server side: the client must authenticate; client side: a client certificate is sent. */
  public boolean getClientAuth() {
    return clientAuth_;
  }

  public void setClientAuth(boolean clientAuth) {
    clientAuth_ = clientAuth;
  }

  /** Leaves the Diffie-Hellman cipher suites out. */
  public boolean getNoDH() {
    return noDH_;
  }

  public void setNoDH(boolean noDH) {
    noDH_ = noDH;
  }

  public String[] getEnabledProtocols() {
    return enabledProtocols_.clone();
  }

  public void setEnabledProtocols(String[] protocols) {
    enabledProtocols_ = protocols.clone();
  }
}
