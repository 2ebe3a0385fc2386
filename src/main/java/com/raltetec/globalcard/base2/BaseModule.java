/*
 * Registry of logic objects keyed by class, filled by the subclass's attach during construction;
 * each logic receives the context as it is registered, and handler registration goes to the
 * MessageBus singleton.
 */
package com.raltetec.globalcard.base2;

import android.content.Context;
import android.os.Handler;

import com.raltetec.globalcard.bus.MessageBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one logic instance per key type and joins UI handlers to the MessageBus.
 */
public abstract class BaseModule {

    private final Context context;

    private final Map<Class<?>, Subscriber> logics = new HashMap<>();

    public BaseModule(Context context) {
        this.context = context;
        // attach runs from the constructor, before subclass field initializers, so it must not
        // depend on subclass fields; context is already set for register.
        attach(context);
    }

    protected abstract void attach(Context context);

    protected void register(Class<?> key, Subscriber logic) {
        logic.attach(context);
        logics.put(key, logic);
    }

    public Subscriber findLogic(Class<?> key) {
        return logics.get(key);
    }

    public Object getService(Class<?> key) {
        return logics.get(key);
    }

    // A handler is on the bus at most once
    public void addHandler(Handler handler) {
        MessageBus.getInstance().removeHandler(handler);
        MessageBus.getInstance().addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        MessageBus.getInstance().removeHandler(handler);
    }
}
