/*
 * Serves as the SDK entry point. A lazily created singleton hands out ad loaders and forwards
 * user-action reports, while the static initializeHost prepares device identifiers and starts the
 * runtime from a config. Permission helpers check two runtime permissions and ask only for those
 * not yet granted. The single-shot variant keeps a flag in the tap_cache preferences so a
 * completed prompt is not repeated, and asks every time when that store is unavailable.
 */
package com.tapsdk.tapad;

import android.Manifest;
import android.content.Context;

import com.tapsdk.tapad.internal.AdnRuntimeBootstrap;
import com.tapsdk.tapad.internal.WasmUserActionReporter;
import com.tapsdk.tapad.internal.annotation.KeepForSdk;
import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.storage.SafeSP;
import com.tapsdk.tapad.internal.utils.ActivityUtil;
import com.tapsdk.tapad.internal.utils.GUIDHelper;
import com.tapsdk.tapad.internal.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;

@KeepForSdk
public final class TapAdManager {

  /**
   * 静态内部类实现单例模式
   */
  public static final class TapAdManagerHolder {
    /**
     * Created when the holder class is first initialized, which happens on the first get() call;
     * JVM class initialization makes this thread-safe without locking.
     */
    private static final TapAdManager INSTANCE = new TapAdManager();

    private TapAdManagerHolder() { }
  }

  /**
   * 获取 TapAdManager 的实例
   *
   * @return TapAdManager
   */
  public static TapAdManager get() {
    return TapAdManagerHolder.INSTANCE;
  }

  /**
   * 初始化宿主信息
   *
   * @param tapAdConfig 初始化配置参数
   */
  public static void initializeHost(Context context, TapAdConfig tapAdConfig) {
    // A null config makes the whole call a silent no-op: no GUID, OAID or runtime setup happens.
    if (tapAdConfig == null) {
      return;
    }
    GUIDHelper.INSTANCE.init(context);

    // Any config from build passes the controller check, since one is always set; the developer
    // OAID is cached for every channel except DIRICHLET, including the default empty one.
    if (tapAdConfig.mCustomController != null && !TapAdConfig.AggregationChannel.DIRICHLET.equals(tapAdConfig.aggregationChannel)) {
        String devOaid = tapAdConfig.mCustomController.getDevOaid();
        // 缓存开发者透传的 oaid
        OaidHelper.getInstance().cacheCustomOaid(devOaid);
    }
    // SDK 初始化时主动获取 OAID
    OaidHelper.getInstance().prefetchAllOaids(context);

    AdnRuntimeBootstrap.getInstance().start(context, tapAdConfig);
  }

  private TapAdManager() {
  }

  /**
   * 获取 TapAdNative 实例
   *
   * @param context 外部调用者上下文
   * @return TapAdNative
   */
  public TapAdNative createAdNative(Context context) {
    // Each call returns a new loader bound to the given context; nothing is cached here.
    return new TapAdNativeImpl(context);
  }

  /**
   * 上报用户行为事件
   *
   * @param userAction 用户行为事件
   * @param callback   回调
   */
  public void uploadUserAction(UserAction[] userAction, Callback callback) {
    WasmUserActionReporter.submit(userAction, callback);
  }

  /**
   * 简单处理广告所需权限检查并请求
   */
  public void requestPermissionIfNecessary(Context context) {
    ArrayList<String> permissions = new ArrayList<>();
    for (String permission : Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    )) {
      if (!PermissionUtil.checkPermission(context, permission)) {
        permissions.add(permission);
      }
    }
    // Only missing permissions are requested, so with both granted no prompt appears; any failure
    // while resolving the activity or requesting is caught and discarded.
    if (permissions.size() > 0) {
      try {
        PermissionUtil.requestPermissions(ActivityUtil.getActivity(context), permissions);
      } catch (Throwable e) {
        e.toString();
      }
    }
  }

  /**
   * 简单处理广告所需权限检查并请求
   *
   * @param context    上下文
   * @param requestOne 单次申请开关，为true 时使用本地储存的记录来判断是否申请权限
   */
  public void requestPermissionIfNecessary(Context context, boolean requestOne) {
    if (!requestOne) {
      requestPermissionIfNecessary(context);
      return;
    }
    SafeSP sp = SafeSP.getSP("tap_cache");
    if (sp == null) {
      requestPermissionIfNecessary(context);
      return;
    }
    // A missing key gives null, and String.valueOf(null) is "null", which parses as false, so the
    // first call asks. A stored string "TRUE" parses as true, is rewritten as a boolean below, and
    // no prompt follows.
    Object o = sp.getAll().get("permission_requested");
    boolean isBoolean = o instanceof Boolean;
    boolean permissionRequested;
    if (isBoolean) {
      permissionRequested = (boolean) o;
    } else {
      permissionRequested = Boolean.parseBoolean(String.valueOf(o));
    }
    if (permissionRequested) {
      // 非布尔类型的记录改写为布尔值
      if (!isBoolean) {
        sp.putBoolean("permission_requested", true);
      }
      return;
    }
    requestPermissionIfNecessary(context);
    // Marked as requested whatever the user answers, so later single-shot calls never ask again;
    // with no activity to ask through nothing was asked, and a later call asks.
    if (ActivityUtil.getActivity(context) != null) {
      sp.putBoolean("permission_requested", true);
    }
  }
}
