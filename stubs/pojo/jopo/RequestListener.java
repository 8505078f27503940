// Stand-in for the cross-promotion ad SDK's start callback (the SDK is not available here).
package pojo.jopo;

/**
 * Told when the SDK's start request has finished.
 */
public interface RequestListener {
    void onFinish(int code, String message);
}
