package unnamed;

import android.app.Application;

public final class ChemionSdk {

    /**
     * Makes the application known to the SDK, for the calls that take no context.
     */
    public static void initialize(Application application, ChemionSdkConfig config) {
        AppContextHolder.application = application;
    }
}
