/*
 * Gathers the device identity as JSON for each ad load. A process-wide singleton holds the media
 * id. refreshFromPlatformState stores that id and sets up the GUID when none exists. toJson runs
 * that refresh itself from the init config before reading the GUID, the OAID and the GAID, so a
 * load made before host setup still gets a GUID when a config and context exist.
 */
package com.tapsdk.tapad.internal.ionia;

import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.AdnRuntimeBootstrap;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.storage.SafeSP;
import com.tapsdk.tapad.internal.utils.GUIDHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device identity sent with each load: the GUID, the OAID and GAID as OaidHelper knows them at
 * that moment (its fetches finish after init), and the media id of the init.
 */
public final class IoniaIdentityManager {

    private static final IoniaIdentityManager INSTANCE = new IoniaIdentityManager();

    /**
     * Written under the lock in refreshFromPlatformState and read without it in toJson. It is 0
     * until the first refresh.
     */
    private volatile long mediaId;

    private IoniaIdentityManager() {
    }

    public static IoniaIdentityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the media id, and makes or reads the GUID when the host setup has not yet.
     */
    public synchronized void refreshFromPlatformState(Context context, long mediaId) {
        this.mediaId = mediaId;
        // Storage and GUID setup happen only while no GUID exists, so repeated loads do not redo
        // them. SafeSP is initialised before the GUID helper.
        if (GUIDHelper.INSTANCE.getGuid() == null) {
            SafeSP.initialize(context);
            GUIDHelper.INSTANCE.init(context);
        }
    }

    public JSONObject toJson() throws JSONException {
        // A load can come before the host setup's refresh: it refreshes from the init's config.
        TapAdConfig config = AdnRuntimeBootstrap.getInstance().getConfig();
        Context context = AppContextHolder.get();
        if (config != null && context != null) {
            // Runs on every toJson, so media_id follows the config current at that load.
            refreshFromPlatformState(context, config.mMediaId);
        }
        OaidHelper oaidHelper = OaidHelper.getInstance();
        // The GAID is sent as "" when its collection is not allowed. If no GUID could be made,
        // org.json drops the guid key, because put with a null value removes the mapping.
        return new JSONObject()
                .put("guid", GUIDHelper.INSTANCE.getGuid())
                .put("oaid", oaidHelper.getOaid())
                .put("gaid", oaidHelper.isGaidCollectionAllowed() ? oaidHelper.getGaid() : "")
                .put("media_id", mediaId);
    }
}
