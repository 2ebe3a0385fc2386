/*
 * Narrows BaseActivity so that subclasses supply only loadData.
 */
package com.raltetec.globalcard.base;

/**
 * BaseActivity for screens that register no logics of their own: loadData runs where initLogics
 * would, in onCreate.
 */
public abstract class BaseActivity2 extends BaseActivity {

    protected abstract void loadData();

    @Override
    protected final void initLogics() {
        // initLogics is final here, so loadData is the only hook subclasses get.
        loadData();
    }
}
