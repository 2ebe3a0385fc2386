/*
 * Contract for objects that are given a context once and let handlers join or leave message
 * delivery.
 */
package com.raltetec.globalcard.base2;

import android.content.Context;
import android.os.Handler;

public interface Subscriber {

    void attach(Context context);

    void register(Handler handler);

    void unregister(Handler handler);

}
