// Stand-in for the cross-promotion ad SDK's start call (the SDK is not available here). The SDK
// would fetch its promoted-apps list from its server; here that list is the local file that
// com.build.gate.Regex.MoreApp reads, so start only answers.
package pojo.jopo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.build.gate.Regex;

/**
 * Starts the SDK for a team and answers the listener on the main thread.
 */
public class App {

    /**
     * Answers 200 when the promoted-apps list is there, 404 when it is not.
     */
    public static void start(final Activity activity, String team, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Regex.MoreApp(activity).isEmpty()) {
                    listener.onFinish(404, "no promoted-apps list");
                } else {
                    listener.onFinish(200, "OK");
                }
            }
        });
    }
}
