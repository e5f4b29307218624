/*
 * Describes one outgoing HTTP request, built by the nested Builder. The Builder defaults the
 * method to POST and fills in an empty base URL from UrlResolver. setBody takes both the bytes and
 * the media type from a Payload. The constructor copies every builder field through the Builder's
 * static getters. getUrl joins base URL and path, and getHeaders turns the RequestHeaders into an
 * OkHttp Headers.Builder.
 */
package app.request;

import android.text.TextUtils;

import app.config.Endpoint;
import app.config.UrlResolver;
import okhttp3.Headers;
import okhttp3.MediaType;

public class HttpRequest {

    public String method;
    public String baseUrl;
    public String path;
    public byte[] body;
    public MediaType mediaType;
    public RequestHeaders headers;

    public HttpRequest(Builder builder) {

        baseUrl = Builder.getBaseUrl(builder);
        headers = Builder.getHeaders(builder);
        body = Builder.getBody(builder);
        method = Builder.getMethod(builder);
        mediaType = Builder.getMediaType(builder);
        path = Builder.getPath(builder);
    }

    public byte[] getBody() {

        return body;
    }

    public MediaType getMediaType() {

        return mediaType;
    }

    public Headers.Builder getHeaders() {

        return this.headers.toHeaders();
    }

    public String getMethod() {

        return method;
    }

    public String getUrl() {

        // Plain concatenation with no separator added; base "a" and path "/b" give "a/b".
        return baseUrl + path;
    }

    public static final class Builder {

        public String baseUrl;
        public RequestHeaders headers;
        public byte[] body;
        public MediaType mediaType;
        public String method = "POST";
        public String path;

        /**
         * Only the path is required; the other fields are optional, and the method starts as POST.
         */
        public Builder(String path) {

            this.path = path;
        }


        public static String getBaseUrl(Builder builder) {

            return builder.baseUrl;
        }

        public static RequestHeaders getHeaders(Builder builder) {

            return builder.headers;
        }

        public static byte[] getBody(Builder builder) {

            return builder.body;
        }

        public static String getMethod(Builder builder) {

            return builder.method;
        }

        public static MediaType getMediaType(Builder builder) {

            return builder.mediaType;
        }

        public static String getPath(Builder builder) {

            return builder.path;
        }

        public HttpRequest build() {

            // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
            // resolved location.
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = UrlResolver.resolve(Endpoint.LOCATION);
            }

            return new HttpRequest(this);
        }

        public Builder setBaseUrl(String baseUrl) {

            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setBody(Payload payload) {

            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            body = payload.getContent().getBytes();
            mediaType = payload.contentType();
            return this;
        }

        public Builder setHeaders(RequestHeaders headers) {

            this.headers = headers;
            return this;
        }

        public Builder setMethod(String method) {

            this.method = method;
            return this;
        }
    }

}
