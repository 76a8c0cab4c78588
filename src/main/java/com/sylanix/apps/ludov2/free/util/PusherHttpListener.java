/*
 * A reply reaches one of two success overloads, chosen by whether the body is a JSON object or a
 * JSON array. pusherHTTPFail carries only the async flag, not a message id.
 */
package com.sylanix.apps.ludov2.free.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replies to PusherManager's HTTP calls. isAsyncData is true for the pulled message cache.
 */
public interface PusherHttpListener {

    void pusherHTTPSuccess(boolean isAsyncData, int messageId, JSONObject response);

    void pusherHTTPSuccess(boolean isAsyncData, int messageId, JSONArray response);

    void pusherHTTPFail(boolean isAsyncData);
}
