package com.fenrevan.android.mename.stub;

/**
 * Answers one endpoint of the local stand-in of the HR server. Returns the reply body (sent as
 * UTF-8 text with status 200), or null when it sent its own reply (HrServer.send, notFound).
 */
public interface Handler {
    String handle(Request request) throws Exception;
}
