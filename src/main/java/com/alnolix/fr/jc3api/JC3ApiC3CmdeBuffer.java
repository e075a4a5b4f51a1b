package com.alnolix.fr.jc3api;

/**
 * Base class for a C3 command buffer.<br/>
 * The class encapsulates<br/>
 * <ul>
 *   <li>the actual C3 command buffer (see {@link #getBuffer()})</li>
 *   <li>An optional APDU buffer (see {@link #getApdu()} and {@link #setApdu(byte[])})</li>
 *   <li>An optional printed ticket buffer (see {@link #getTicket()} and {@link #setTicket(byte[])})</li>
 *   <li>An optional JSON string (see {@link #getJson()} and {@link #setJson(String)})</li>
 * </ul>
 */
public class JC3ApiC3CmdeBuffer {
  
  /**
   * Buffer of EMV commands (APDU)
   */
  protected byte[] apdu_;
  
  /**
   * Buffer mapping the C3 command
   */
  protected byte[] buffer_;
  
  /**
   * A JSON string associated to the C3 command
   */
  protected String json_;
  
  /**
   * A printed ticket buffer. See {@link #getTicket()}, {@link #setTicket(byte[])}
   */
  protected byte[] ticket_;
  
  /**
   * Constructor for an empty C3 command buffer
   */
  public JC3ApiC3CmdeBuffer () {
    ;
  }
  
  /**
   * Constructor for a C3 command buffer 
   * @param buffer the C3 command buffer <code>byte[]</code> to set.
   */
  public JC3ApiC3CmdeBuffer(byte[] buffer) {
    // A null buffer is accepted and stored as is.
    setBuffer(buffer);
  }
  
  /**
   * Get the C3 command buffer byte[] 
   * @return The byte[] serving as a C3 command buffer for the API
   */
  public byte[] getBuffer() {
    return buffer_;
  }

  /**
   * Set the C3 command buffer byte[]
   * @param buffer - A byte buffer. The reference is kept, not copied
   */
  public void setBuffer(byte[] buffer) {
    // Only the reference is stored. Callers that keep changing the array after this call change
    // the command as well.
    this.buffer_ = buffer;
  }
  
  /**
   * Get the apdu byte[].
   * @return the APDU buffer, <code>null</code> if not set
   */
  public byte[] getApdu() {
    return apdu_;
  }

  /**
   * Set the APDU buffer.
   * @param apdu - APDU buffer. May be null
   */
  public void setApdu(byte[] apdu) {
    // The APDU is only attached here. The buffer and the other fields are not changed.
    this.apdu_ = apdu;
  }

  /**
   * A printed ticket byte buffer (if any).
   * @return the printed ticket buffer, or <code>null</code> .
   */
  public byte[] getTicket() {
    return ticket_;
  }

  /**
   * A printed ticket byte buffer
   * @param ticket - the printed ticket byte buffer.<br/>
   */
  public void setTicket(byte[] ticket) {
    this.ticket_ = ticket;
  }
  
  /**
   * Get the JSON string
   * @return - a JSON string, or <code>null</code> if not set
   */
  public String getJson() {
    return json_;
  }

  /**
   * Set the JSON string.
   * @param json - a JSON string. May be <code>null</code>.
   */
  public void setJson(String json) {
    this.json_ = json;
  }

}
