package com.obrinia.exksoap2.mtom;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.james.mime4j.dom.SingleBody;
import org.apache.james.mime4j.dom.TextBody;

/**
 * Text body backed by a stream without buffering, like StreamBinaryBody.
 */
public class StreamTextBody extends TextBody {
  private final InputStream content;

  private final String charset;

  /**
   * Constructs a new text body from a given stream and charset.
   * 
   * @param content
   *        the body content as a stream.
   * @param charset
   *        the charset of the content.
   */
  StreamTextBody(final InputStream content, String charset) {
    this.content = content;
    this.charset = charset;
  }

  @Override
  public String getMimeCharset() {
    return charset;
  }

  @Override
  public java.nio.charset.Charset getCharset() {
    return charset != null ? java.nio.charset.Charset.forName(charset) : null;
  }

  /**
   * Returns a reader for this body's content.
   * 
   * @return the <code>Reader</code>.
   */
  @Override
  public Reader getReader() throws IOException {
    // Each call wraps the same stream, so readers share one read position. The charset name must
    // be one InputStreamReader accepts; a null name throws NullPointerException.
    return new InputStreamReader(getInputStream(), charset);
  }

  /**
   * Returns a stream for this body's content.
   * 
   * @return the <code>InputStream</code>.
   */
  @Override
  public InputStream getInputStream() throws IOException {
    return content;
  }

  /**
   * Returns a new body backed by the same stream and charset.
   * 
   * @return the copy.
   */
  @Override
  public SingleBody copy() {
    // The copy shares the stream, so the content can still be read only once across both bodies.
    return new StreamTextBody(content, charset);
  }

}
