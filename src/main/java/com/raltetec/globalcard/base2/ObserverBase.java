/*
 * Base class for logic objects that watch content URIs and talk to UI handlers through the shared
 * MessageBus. attach stores the context and registers a content observer for each URI a subclass
 * returns from getObservedUris. Any change under those URIs is passed to onContentChanged. Handler
 * registration and every post go to the single MessageBus, so a handler added through one subclass
 * also receives broadcasts sent by any other.
 */
package com.raltetec.globalcard.base2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

public abstract class ObserverBase implements Subscriber {

    protected Context context;
    /**
     * Keyed by URI, so registering the same URI a second time replaces the stored observer in this
     * map.
     */
    private final Map<Uri, ContentObserver> observers = new HashMap<>();

    public void postEvent(int what, Object obj) {
        MessageBus.getInstance().broadcastWhat(what, obj);
    }

    @Override
    public void attach(Context appContext) {
        this.context = appContext;

        Uri[] uris = getObservedUris();
        if (uris != null) {
            for (Uri uri : uris) {
                registerObserver(uri);
            }
        }
    }

    protected final void registerObserver(final Uri uri) {
        // new Handler() binds to the looper of the calling thread, so attach must run on a thread
        // that has a Looper, and onChange is delivered on that thread.
        final ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onContentChanged(selfChange, uri);
            }
        };
        // The true argument also reports changes to descendant URIs of the one given.
        context.getContentResolver().registerContentObserver(uri, true, observer);
        observers.put(uri, observer);
    }

    @Override
    public final void register(Handler handler) {
        MessageBus.getInstance().addHandler(handler);
    }

    public void postMessage(Message msg) {
        MessageBus.getInstance().broadcastMessage(msg);
    }

    // Called when content behind one of the observed URIs changes
    protected void onContentChanged(boolean selfChange, Uri uri) {

    }

    public void broadcast(int what) {
        MessageBus.getInstance().broadcast(what);
    }

    @Override
    public final void unregister(Handler handler) {
        MessageBus.getInstance().removeHandler(handler);
    }

    /**
     * Returning null, the default, registers no observers at all.
     */
    protected Uri[] getObservedUris() {
        return null;
    }

    protected String getSessionToken() {
        return UserSessionManager.getInstance().getLoginToken();
    }

}
