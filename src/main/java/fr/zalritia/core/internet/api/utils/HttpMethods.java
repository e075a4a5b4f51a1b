/*
 * Supplies one strategy object per HTTP verb for building okhttp requests. finalizeRequestBody
 * turns a multipart builder into the body that initRequest then attaches while setting the verb on
 * a Request.Builder, and md5Body gives the digest of a body string. POST and PUT build and hash a
 * body, while GET and DELETE return a null body and an empty digest. In POST, and in PUT's
 * finalizeRequestBody, okhttp's exceptions for a missing body become an HttpRequestException with
 * the MISSING_BODY code.
 */
package fr.zalritia.core.internet.api.utils;

import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpMethods {

    public interface OkMethod {
        Request.Builder initRequest(Request.Builder builder, RequestBody body) throws HttpRequestNew.HttpRequestException;
        RequestBody finalizeRequestBody(MultipartBody.Builder builder) throws HttpRequestNew.HttpRequestException;
        String md5Body(String body);
    }

    public static final OkMethod POST = new OkMethod() {
        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) throws HttpRequestNew.HttpRequestException {
            try {
                // Okhttp rejects a POST without a body with IllegalArgumentException, which is
                // rethrown as the MISSING_BODY HttpRequestException.
                return builder.post(body);
            } catch (IllegalArgumentException e) {
                throw new HttpRequestNew.HttpRequestException(HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getErrorCode(),HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getMessage());
            }
        }

        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder builder) throws HttpRequestNew.HttpRequestException {
            try {
                // A multipart builder with no parts throws IllegalStateException on build, which
                // is mapped here to MISSING_BODY.
                return builder.build();
            } catch (IllegalStateException e) {
                throw new HttpRequestNew.HttpRequestException(HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getErrorCode(),HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getMessage());
            }
        }

        @Override
        public String md5Body(String body) {
            return EncodeUtils.inMD5(body);
        }

        public String toString(){return "POST";}
    };

    public static final OkMethod GET = new OkMethod(){
        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) {
            // GET sends no body, so the body argument is ignored and may be null.
            return builder.get();
        }

        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder builder) throws HttpRequestNew.HttpRequestException {
            // No body is built for GET; the multipart parts are discarded, and initRequest ignores
            // the null.
            return null;
        }

        @Override
        public String md5Body(String body) {
            // GET carries no body to hash, so the digest is the empty string whatever the
            // argument.
            return "";
        }
        public String toString(){return "GET";}
    };



    public static final OkMethod PUT = new OkMethod(){
        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) {
            return builder.put(body);
        }

        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder builder) throws HttpRequestNew.HttpRequestException {
            try {
                return builder.build();
            } catch (IllegalStateException e) {
                throw new HttpRequestNew.HttpRequestException(HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getErrorCode(),HttpRequestNew.CustomHttpErrorCode.MISSING_BODY.getMessage());
            }
        }

        @Override
        public String md5Body(String body) {
            return EncodeUtils.inMD5(body);
        }
        public String toString(){return "PUT";}
    };



    public static final OkMethod DELETE = new OkMethod(){
        @Override
        public Request.Builder initRequest(Request.Builder builder, RequestBody body) {
            // DELETE is sent without a body, the same as GET, which is why finalizeRequestBody
            // returning null fits it.
            return builder.delete();
        }

        @Override
        public RequestBody finalizeRequestBody(MultipartBody.Builder builder) throws HttpRequestNew.HttpRequestException {
            return null;
        }

        @Override
        public String md5Body(String body) {
            return "";
        }

        public String toString(){return "DELETE";}

    };


}
