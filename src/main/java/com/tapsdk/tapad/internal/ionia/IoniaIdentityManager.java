package com.tapsdk.tapad.internal.ionia;

import android.content.Context;

import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.utils.GUIDHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device identity sent with each load: the GUID, the OAID and GAID as OaidHelper knows them at
 * that moment (its fetches finish after init), and the media id of the last refresh.
 */
public final class IoniaIdentityManager {

    private static final IoniaIdentityManager INSTANCE = new IoniaIdentityManager();

    private volatile long mediaId;

    private IoniaIdentityManager() {
    }

    public static IoniaIdentityManager getInstance() {
        return INSTANCE;
    }

    public void refreshFromPlatformState(Context context, long mediaId) {
        this.mediaId = mediaId;
    }

    public JSONObject toJson() throws JSONException {
        OaidHelper oaidHelper = OaidHelper.getInstance();
        return new JSONObject()
                .put("guid", GUIDHelper.INSTANCE.getGuid())
                .put("oaid", oaidHelper.getOaid())
                .put("gaid", oaidHelper.isGaidCollectionAllowed() ? oaidHelper.getGaid() : "")
                .put("media_id", mediaId);
    }
}
