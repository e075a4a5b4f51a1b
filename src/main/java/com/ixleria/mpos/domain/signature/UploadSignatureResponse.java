package com.ixleria.mpos.domain.signature;

import com.ixleria.mpos.domain.response.ResponseMessage;

/**
 * Reply to a signature upload.
 */
public class UploadSignatureResponse extends ResponseMessage {
}
