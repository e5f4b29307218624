package app.request;

import okhttp3.MediaType;

/**
 * A request body: its text and its content type.
 */
public interface Payload {

    String getContent();

    MediaType contentType();
}
