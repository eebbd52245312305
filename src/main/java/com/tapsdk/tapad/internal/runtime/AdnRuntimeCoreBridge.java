/*
 * Runs every ad-core call along one path. call() posts a task to the IO executor, which makes sure
 * the core is started through WasmRuntimeController, runs the call, and passes the outcome to
 * answer(). answer() posts onResult or onError to the main looper. NOT_INITIALIZED covers a
 * missing app context or a core that will not start, and an AdCoreException keeps the core's own
 * code. Any other throw, or a refused executor, gives INTERNAL_ERROR. Fire-and-forget reports pass
 * a null Result, so their outcome is dropped.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.CommonListener;
import com.tapsdk.tapad.internal.ionia.IoniaIdentityManager;
import com.tapsdk.tapad.internal.utils.AndroidUserAgent;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The only caller of the ad core. Every call runs on the IO executor (starting the core when it is
 * not yet started) and answers on the main thread.
 */
public final class AdnRuntimeCoreBridge {

    /**
     * The answer of one core call, on the main thread.
     */
    public interface Result<T> extends CommonListener {
        void onResult(T value);
    }

    /**
     * May throw anything. call() sorts AdCoreException from other failures.
     */
    private interface CoreCall<T> {
        T call(AdCore core) throws Exception;
    }

    private AdnRuntimeCoreBridge() {
    }

    /**
     * Loads ads of a format. The request's environment (identity and settings) is gathered on the
     * calling thread.
     */
    public static void load(final int format, final AdRequest request, Result<List<AdData>> result) {
        // A JSONException while building the environment is thrown to the caller of load as
        // IllegalStateException, not reported through result.
        final JSONObject env = environment();
        call(core -> {
            List<AdData> ads = core.load(format, request, env);
            // A null or empty list becomes NO_AD_FILL, so onResult always gets at least one ad.
            if (ads == null || ads.isEmpty()) {
                throw new AdCoreException(ErrorCodeEnum.NO_AD_FILL);
            }
            return ads;
        }, result);
    }

    public static void verifyReward(final AdData ad, Result<Boolean> result) {
        // A false verdict is a normal result through onResult, not an error.
        call(core -> core.verifyReward(ad), result);
    }

    public static void uploadUserActions(final List<UserAction> actions, Result<Void> result) {
        call(core -> {
            core.uploadUserActions(actions);
            // Void calls return null, which onResult receives as its value.
            return null;
        }, result);
    }

    public static void reportEvent(final AdData ad, final String event) {
        call(core -> {
            // No Result is passed, so failures of event reports are not heard by anyone.
            core.onEvent(ad, event);
            return null;
        }, null);
    }

    public static void reportWin(final AdData ad, final Map<String, Object> extra) {
        call(core -> {
            core.notifyWin(ad, extra);
            return null;
        }, null);
    }

    public static void reportLoadLoss(final String sessionId, final Map<String, Object> extra) {
        call(core -> {
            core.notifyLoss(sessionId, extra);
            return null;
        }, null);
    }

    private static JSONObject environment() {
        try {
            JSONObject env = IoniaIdentityManager.getInstance().toJson();
            env.put("user_agent", AndroidUserAgent.get());
            env.put("settings", PublisherSettingsBridge.toJson());
            return env;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> void call(final CoreCall<T> call, final Result<T> result) {
        // tryExecuteIO returns false when the executor does not take the task.
        boolean accepted = AsyncExecutor.tryExecuteIO(() -> {
            Context context = AppContextHolder.get();
            WasmRuntimeController controller = WasmRuntimeController.getInstance();
            // Checked on every call, so a call made before init, or after a failed start, answers
            // NOT_INITIALIZED instead of reaching the core.
            if (context == null || !controller.ensureAdCoreInitialized(context)) {
                answer(result, false, null, ErrorCodeEnum.NOT_INITIALIZED.getCode(), ErrorCodeEnum.NOT_INITIALIZED.getDesc());
                return;
            }
            try {
                // The call runs on the IO thread. Its value, null for Void calls, goes to
                // onResult.
                answer(result, true, call.call(controller.core()), 0, null);
            } catch (AdCoreException e) {
                answer(result, false, null, e.code, e.getMessage());
            } catch (Throwable t) {
                // Any other throw is reported with its toString as the message.
                answer(result, false, null, ErrorCodeEnum.INTERNAL_ERROR.getCode(), String.valueOf(t));
            }
        });
        // A refused call is still answered, posted from the caller's thread to the main looper.
        if (!accepted) {
            answer(result, false, null, ErrorCodeEnum.INTERNAL_ERROR.getCode(), "IO executor refused the call");
        }
    }

    private static <T> void answer(final Result<T> result, final boolean ok, final T value, final int code,
                                   final String message) {
        // Fire-and-forget calls pass null, and nothing is posted for them.
        if (result == null) {
            return;
        }
        // The answer is always posted, even from the main thread, so the callback never runs
        // inside the caller's stack.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                result.onResult(value);
            } else {
                result.onError(code, message);
            }
        });
    }
}
