// Stand-in for the ad library's service API (the library is not available here); no service
// class is installed, so AdServiceManager logs the failed load and runs without one.
package com.lordavia.ad.core;

import android.app.Application;

/**
 * An ad network's service, set up once for the application.
 */
public interface IAdService {

    void initService(Application application, String facebookId, Boolean isRateGuideApp);

    /**
     * Whether the service preloads interstitials, so a loaded one can be shown at once.
     */
    boolean isPrestrain();
}
