package com.obrinia.exksoap2.mtom;

import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.dom.BinaryBody;

/**
 * Immutable Body backed by a given <code>InputStream</code> returned by {@link #getInputStream() }.
 */
public class StreamBinaryBody extends BinaryBody {
  /**
   * The stream is not buffered, so it is read only when the part is written.
   */
  private final InputStream content;

  /**
   * Constructs a new binary body from a given stream.
   * 
   * @param content
   *        the body content as a stream.
   */
  StreamBinaryBody(final InputStream content) {
    this.content = content;
  }

  /**
   * Returns the stream backing this body.
   * 
   * @return a stream of this body's content.
   */
  @Override
  public InputStream getInputStream() throws IOException {
    return content;
  }

  /**
   * The copy shares the same stream, so reading one consumes the other and the content can be
   * written only once.
   */
  @Override
  public StreamBinaryBody copy() {
    return new StreamBinaryBody(content);
  }

}
