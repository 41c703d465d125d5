// The host's part that Robolectric leaves out: Android creates the content providers the manifest
// declares (here Picasso's, which gives Picasso.get() its context) before the app runs.
package stubs.host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Providers {
    private Providers() {
    }

    /** Creates each provider of the manifest, as the system does when the app's process starts. */
    public static void install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
    }
}
