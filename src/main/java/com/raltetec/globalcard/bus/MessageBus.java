/*
 * A single MessageBus, built with double-checked locking, holds a list of handlers and fans each
 * event out to all of them. Every broadcast walks the list while holding the class lock, and
 * removeHandler takes the same lock, so no entry can be removed while a loop is running.
 * addHandler does not take that lock and relies on Vector's own synchronization.
 */
package com.raltetec.globalcard.bus;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

// Delivers messages to every registered handler
public final class MessageBus {

    private final Vector<Handler> handlers;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static MessageBus instance;

    private MessageBus() {
        handlers = new Vector<>();
    }

    public static MessageBus getInstance() {
        if (instance == null) {
            synchronized (MessageBus.class) {
                if (instance == null) {
                    instance = new MessageBus();
                }
            }
        }
        return instance;
    }

    public final void broadcast(int messageTypeId) {
        synchronized (MessageBus.class) {
            for (int i = 0; i < handlers.size(); i++) {
                Handler handler = handlers.get(i);
                // Vector accepts null, so a null handler that was added is skipped here rather
                // than dereferenced.
                if (handler != null) {
                    handler.sendEmptyMessage(messageTypeId);
                }
            }
        }
    }

    public final void broadcastDelayed(int messageTypeId, long delayMs) {
        synchronized (MessageBus.class) {
            for (int i = 0; i < handlers.size(); i++) {
                Handler handler = handlers.get(i);
                if (handler != null) {
                    // Each handler gets its own delayed message with the same what value and
                    // delay.
                    handler.sendEmptyMessageDelayed(messageTypeId, delayMs);
                }
            }
        }
    }

    public final void broadcastWhat(int messageTypeId, Object body) {
        // This message serves only as a template, since broadcastMessage sends a copy of it to
        // each handler.
        Message msg = new Message();
        msg.what = messageTypeId;
        msg.obj = body;
        broadcastMessage(msg);
    }

    public final void addHandler(Handler handler) {
        // Duplicates are allowed, so a handler added twice receives every message twice.
        // Vector.remove drops only the first occurrence.
        handlers.add(handler);
    }

    public final void broadcastMessage(Message msg) {
        synchronized (MessageBus.class) {
            for (int i = 0; i < handlers.size(); i++) {
                Handler handler = handlers.get(i);
                if (handler != null) {
                    // A Message can sit in only one queue at a time, so each handler is sent its
                    // own copy made by Message.obtain.
                    handler.sendMessage(Message.obtain(msg));
                }
            }
        }
    }

    public final void removeHandler(Handler handler) {
        synchronized (MessageBus.class) {
            handlers.remove(handler);
        }
    }

}
