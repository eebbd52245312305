package com.tapsdk.tapad;

import static com.tapsdk.tapad.SdkTesting.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.runtime.StandInAdCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapAdSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void invalidConfigsLeaveSdkUninitializedAndLoadsAnswerNotInitialized() throws Exception {
        SdkTesting.resetSdk();
        TapAdSdk.init(app, null);
        TapAdSdk.init(app, SdkTesting.config(SdkTesting.key(63)));
        TapAdSdk.init(null, SdkTesting.config(SdkTesting.key(64)));
        assertFalse(TapAdSdk.isInitialized());

        TapAdManager.get().createAdNative(app).loadRewardVideoAd(new AdRequest.Builder().withSpaceId(1).build(),
                new TapAdNative.RewardVideoAdListener() {
                    public void onRewardVideoCached(TapRewardVideoAd ad) { }

                    public void onRewardVideoAdLoad(TapRewardVideoAd ad) { }

                    public void onError(int code, String message) {
                        heard.add("error " + code);
                    }
                });
        assertEquals(List.of("error " + ErrorCodeEnum.NOT_INITIALIZED.getCode()), heard);
    }

    @Test
    public void initRunsHostSetupAndSettingsAndUserActionsReachTheCore() throws Exception {
        SdkTesting.initSdk(app);
        String guid = app.getSharedPreferences("tap_cache", 0).getString("guid", null);
        assertEquals(1001, StandInAdCore.started.config.mMediaId);

        TapAdSdk.putMediaGlobalSettings("personal_ads_type", "{\"v\":\"0\"}");
        TapAdManager.get().createAdNative(app).loadBannerAd(new AdRequest.Builder().withSpaceId(9).build(),
                new TapAdNative.BannerAdListener() {
                    public void onBannerAdLoad(TapBannerAd ad) {
                        heard.add("banner");
                    }

                    public void onError(int code, String message) { }
                });
        await(() -> heard.contains("banner"));
        JSONObject env = StandInAdCore.started.envs.get(StandInAdCore.started.envs.size() - 1);
        assertEquals("0", env.getJSONObject("settings").getJSONObject("personal_ads_type").getString("v"));
        assertEquals(guid, env.getString("guid"));

        UserAction action = new UserAction.Builder().withActionType(2).withAmount(30).build();
        Callback callback = new Callback() {
            public void onSuccess() {
                heard.add("ok");
            }

            public void onError(int code, String message) {
                heard.add("error " + code);
            }
        };
        TapAdManager.get().uploadUserAction(new UserAction[]{action}, callback);
        TapAdManager.get().uploadUserAction(new UserAction[]{new UserAction.Builder().build()}, callback);
        await(() -> heard.size() == 3);
        assertTrue(StandInAdCore.started.userActions.contains(action));
        assertTrue(heard.contains("ok"));
        assertTrue(heard.contains("error " + ErrorCodeEnum.INVALID_PARAMETER.getCode()));
    }

    @Test
    public void permissionsAskedOnlyWhenMissingAndOnceInSingleShotForm() throws Exception {
        SdkTesting.initSdk(app);
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdManager.get().requestPermissionIfNecessary(first, true);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdManager.get().requestPermissionIfNecessary(second, true);
        assertNull(shadowOf(second).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TapAdManager.get().requestPermissionIfNecessary(second);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(second).getLastRequestedPermission().requestedPermissions);
    }
}
