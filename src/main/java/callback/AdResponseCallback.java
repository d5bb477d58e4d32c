package callback;

/**
 * Receives the result of one server request. The pid is the placement (or -1, -2 for requests not
 * tied to an ad), the tag is the media id the request was sent with.
 */
public interface AdResponseCallback {
    void onSuccess(int pid, String tag, String response);
    void onError(int pid, String tag, String message);
}
