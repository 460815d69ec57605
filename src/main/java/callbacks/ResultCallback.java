package callbacks;

/**
 * Receives the body of a fetch: (data, true) on success, or (null or "", false).
 */
public interface ResultCallback {
    void onResult(String data, boolean ok);
}
