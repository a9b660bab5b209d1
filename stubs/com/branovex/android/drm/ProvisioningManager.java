// Stand-in for com.branovex.android.drm.ProvisioningManager (runs a device provisioning request): only the members that the first-commit files call.
package com.branovex.android.drm;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.UUID;

public final class ProvisioningManager {
    public interface ProvisionedCallback {
        void onSuccess(Object response);

        void onError(Exception e);
    }

    private ProvisioningManager() {
    }

    /** Asks the callback for the provisioning response on a thread of its own. */
    public static void sendProvisionRequest(final UUID uuid, final BranovexMediaDrm mediaDrm, final MediaDrmCallback callback,
                                            final ProvisionedCallback provisionedCallback) {
        new Thread("ProvisioningManager") {
            @Override
            public void run() {
                try {
                    provisionedCallback.onSuccess(callback.executeProvisionRequest(uuid, mediaDrm.getProvisionRequest()));
                } catch (Exception e) {
                    provisionedCallback.onError(e);
                }
            }
        }.start();
    }
}
