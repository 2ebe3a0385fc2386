/*
 * A ViewPager adapter that gives each page position a fragment, tagged by container id and item
 * id. The tag lets a fragment that already exists be reattached instead of created again.
 * instantiateItem, destroyItem and restoreFragment queue their work in one shared
 * FragmentTransaction, which is opened lazily and committed in finishUpdate. Fragments
 * implementing FragmentMarker are put in the inherited items cache instead of being added.
 * setPrimaryItem, through restoreItem, adds such a fragment when its page becomes primary and
 * gives the primary fragment its menu and user-visible hint.
 */
package com.raltetec.globalcard.moudle.setting.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public abstract class CachingFragmentPagerAdapter extends CachingPagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by every call up to finishUpdate. It is null when no work is
     * queued.
     */
    private FragmentTransaction currentTransaction = null;

    public CachingFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /** Fragments of this type are only cached when created, not added to the container. */
    public interface FragmentMarker {
    }

    /**
     * The position doubles as the id. For example, position 2 in a container with id 7 gets the
     * tag "android:switcher:7:2", so overriding this changes which fragment each page finds.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        String tag = makeFragmentTag(container.getId(), itemId);
        // A fragment found under the tag is reattached as is, so its state survives; only a
        // missing tag leads to createItem.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = (Fragment) createItem(container, position);
            // Marker fragments are not added here. They wait in items until restoreFragment adds
            // them when their page becomes primary.
            if (fragment instanceof FragmentMarker) {
                items.put(position, fragment);
            } else {
                currentTransaction.add(container.getId(), fragment, tag);
            }
        }
        // Every page except the current one starts with its menu and hint off. setPrimaryItem
        // later turns them on for the shown page.
        if (fragment != getCurrentItem()) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        String tag = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // With no fragment under the tag, the object is detached in the transaction; with one found,
        // the cache entry at position is dropped and the found fragment is detached.
        if (fragment == null) {
            currentTransaction.detach((Fragment) object);
        } else {
            items.remove(position);
            currentTransaction.detach(fragment);
        }
    }

    /** The shown page gets its menu and visible hint, which instantiateItem turns off. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Read before the super call, because super replaces the current item with object.
        Fragment previous = (Fragment) getCurrentItem();
        super.setPrimaryItem(container, position, object);
        if (object != previous) {
            if (previous != null) {
                previous.setMenuVisibility(false);
                previous.setUserVisibleHint(false);
            }
            if (object != null) {
                ((Fragment) object).setMenuVisibility(true);
                ((Fragment) object).setUserVisibleHint(true);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A cached marker fragment that has not been added has no view yet, so it matches no page
        // view until restoreFragment adds it.
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Committing with state loss allowed lets the update go through after state is saved.
            // Executing pending transactions right away gives new fragments their views before the
            // pager matches them.
            currentTransaction.commitAllowingStateLoss();
            // Cleared before executing, so the next instantiate or destroy call opens a fresh
            // transaction.
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    /** Adds a cached fragment to the container if it is not attached yet. */
    public Fragment restoreFragment(ViewGroup viewGroup, int position) {
        // Positions with no cache entry, which covers any fragment not created as a marker, return
        // null.
        Fragment fragment = (Fragment) items.get(position);
        if (fragment == null) {
            return null;
        }
        long itemId = getItemId(position);
        String tag = makeFragmentTag(viewGroup.getId(), itemId);
        // Only a fragment not yet under its tag is added. Otherwise it is returned unchanged and
        // stays in items.
        if (null == fragmentManager.findFragmentByTag(tag)) {
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }
            currentTransaction.add(viewGroup.getId(), fragment, tag);
            // Once queued for adding it leaves the cache, and later lookups find it by tag.
            items.remove(position);

        }
        return fragment;
    }

    @Override
    public Object restoreItem(ViewGroup container, int position) {
        return restoreFragment(container, position);
    }
}
