/*
 * Runs Runnables on the Android main thread through one shared Handler; post routes tasks through
 * handleMessage, while postDelayed lets the Handler run them directly as message callbacks.
 */
package com.lorradex.mainthread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.lorradex.meta.SourceTag;

@SourceTag(value = {0, 1, 1431, 17})
public class MainThreadHandler implements Handler.Callback {

    public Handler mHandler;

    public static MainThreadHandler getInstance() {
        return MainThreadHandler.Holder.INSTANCE;
    }

    private MainThreadHandler() {
        // All posted work runs on the main thread's looper.
        Looper looper = Looper.getMainLooper();
        mHandler = new Handler(looper, this);
    }

    public void post(Runnable runnable){
        // The message comes from Android's pool, and the Runnable travels in obj until
        // handleMessage runs it.
        Message message = Message.obtain();
        message.obj = runnable;
        mHandler.sendMessage(message);
    }

    public void postDelayed(Runnable runnable, long delay){
        mHandler.postDelayed(runnable, delay);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        Runnable runnable = (Runnable) message.obj;
        runnable.run();
        // Returning false lets the Handler also call its own empty handleMessage.
        return false;
    }

    @SourceTag(value = {0, 1, 1431, 77})
    private static class Holder{
        // Built on the first getInstance call, when the JVM initializes Holder.
        public static final MainThreadHandler INSTANCE = new MainThreadHandler();
    }
}
