package app.core.data.net.callback;

import java.util.Map;

/**
 * What a screen does with the answer of one request: the whole parsed body on success, the
 * message and code on failure, and onComplete after either.
 */
public interface ResponseCallback {
    void onSuccess(Map<String, Object> res);

    void onError(String msg, int code);

    void onComplete();
}
