package com.tapsdk.tapad.internal.ionia;

import android.content.Context;

import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.utils.GUIDHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device identity sent with each load: the GUID, and the OAID, GAID and media id taken at the
 * last refresh.
 */
public final class IoniaIdentityManager {

    private static final IoniaIdentityManager INSTANCE = new IoniaIdentityManager();

    private volatile String oaid = "";
    private volatile String gaid = "";
    private volatile long mediaId;

    private IoniaIdentityManager() {
    }

    public static IoniaIdentityManager getInstance() {
        return INSTANCE;
    }

    public void refreshFromPlatformState(Context context, long mediaId) {
        OaidHelper oaidHelper = OaidHelper.getInstance();
        this.mediaId = mediaId;
        this.oaid = oaidHelper.getOaid();
        this.gaid = oaidHelper.isGaidCollectionAllowed() ? oaidHelper.getGaid() : "";
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("guid", GUIDHelper.INSTANCE.getGuid())
                .put("oaid", oaid)
                .put("gaid", gaid)
                .put("media_id", mediaId);
    }
}
