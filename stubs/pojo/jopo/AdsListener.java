// Stand-in for the cross-promotion ad SDK's listener (the SDK is not available here).
package pojo.jopo;

/**
 * Told about the full-screen ads of each placement.
 */
public interface AdsListener {
    void onLoaded(String placement);

    void onError(String placement, String message);

    void onDismissed(String placement);
}
