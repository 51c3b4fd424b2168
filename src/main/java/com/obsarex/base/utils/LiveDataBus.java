/*
 * Hands out one Channel per name, created on first use and kept for the app's life; every caller
 * of the same name shares it.
 */
package com.obsarex.base.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/** App-wide event channels by name. An observer hears only the events sent after it registers. */
public final class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    /**
     * A plain HashMap; access goes only through the synchronized with.
     */
    private final Map<String, Channel<Object>> channels = new HashMap<>();

    public static LiveDataBus getInstance() {
        return INSTANCE;
    }

    public synchronized MutableLiveData<Object> with(String key) {
        Channel<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new Channel<>();
            channels.put(key, channel);
        }
        return channel;
    }

    /** The channel typed by its payload. */
    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> with(String key, Class<T> type) {
        // Unchecked cast: a wrong type fails only when a value is used.
        return (MutableLiveData<T>) (MutableLiveData<?>) with(key);
    }

    static final class Channel<T> extends MutableLiveData<T> {
        /**
         * Counts setValue calls; postValue ends in setValue on the main thread, so both are
         * counted.
         */
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            int since = version;
            super.observe(owner, value -> {
                // The wrapper drops values from before registration: with version 2 at observe,
                // the replayed current value is skipped, and the next setValue (version 3) is
                // delivered.
                if (version > since) observer.onChanged(value);
            });
        }
    }
}
