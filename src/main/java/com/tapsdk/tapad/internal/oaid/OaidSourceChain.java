/*
 * Keeps OAID sources in the order they were added to its Builder, frozen in an unmodifiable copy.
 * prefetchAll starts every source and runs one completion callback after all have answered.
 * getBestAvailable then reads the cached values in that order, so an earlier source wins over a
 * later one.
 */
package com.tapsdk.tapad.internal.oaid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * OAID sources in priority order.
 */
public final class OaidSourceChain {

    private final List<OaidSource> sources;

    private OaidSourceChain(List<OaidSource> sources) {
        this.sources = Collections.unmodifiableList(new ArrayList<>(sources));
    }

    /**
     * Fetches every source; onDone runs once, after all have answered. A source that throws
     * counts as answered, and a second answer from the same source is ignored.
     */
    public void prefetchAll(Context context, Runnable onDone) {
        // One count per source plus one held by the caller. Trace with three sources: the count
        // starts at 4, each source's first answer takes one, and the final release takes the last.
        // onDone runs on whichever thread brings it to 0. With no sources, it runs at once on the
        // caller's thread.
        final AtomicInteger pending = new AtomicInteger(sources.size() + 1);
        final Runnable answered = () -> {
            if (pending.decrementAndGet() == 0 && onDone != null) {
                onDone.run();
            }
        };
        for (OaidSource source : sources) {
            // A flag per source, so a source that answers twice, or answers and then throws, still
            // counts once.
            final AtomicBoolean once = new AtomicBoolean(false);
            final Runnable done = () -> {
                if (once.compareAndSet(false, true)) {
                    answered.run();
                }
            };
            try {
                source.fetchAsync(context, oaid -> done.run());
            } catch (Throwable ignored) {
                done.run();
            }
        }
        // Released last, so onDone cannot run while sources are still being started.
        answered.run();
    }

    /**
     * The first non-empty cached value in source order, or "".
     */
    public String getBestAvailable() {
        // A source giving null or "" is skipped, so a later source can supply the value.
        for (OaidSource source : sources) {
            String value = source.getCached();
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    public static final class Builder {
        /**
         * build copies this list, so later addSource calls do not change a chain already built.
         */
        private final List<OaidSource> sources = new ArrayList<>();

        public Builder addSource(OaidSource source) {
            sources.add(source);
            return this;
        }

        public OaidSourceChain build() {
            return new OaidSourceChain(sources);
        }
    }
}
