package cn.renrodex.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that remembers the page fragments it has handed out, so the owner can
 * reach a live page by its position.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager mFragmentManager;
    private final SparseArray<Fragment> mPages = new SparseArray<Fragment>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    /**
     * Creates the fragment of a page that is not cached yet.
     */
    protected abstract Fragment createItem(int position);

    /**
     * The base adapter calls this only when it has no fragment, live or restored, for the
     * position.
     */
    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns a restored fragment when one exists, so the cache holds that instance, not
        // a new createItem result.
        Object item = super.instantiateItem(container, position);
        mPages.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // From here on getItemAt(position) returns null until the page is instantiated again.
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the live fragment of a page, or null when the page is not instantiated.
     */
    public Fragment getItemAt(int position) {
        return mPages.get(position);
    }

    /**
     * Removes every cached page from the fragment manager, e.g. when the pager's view goes away
     * while its host stays. A manager that is being destroyed takes its pages with it.
     */
    public void destroyItem() {
        if (!mFragmentManager.isDestroyed()) {
            // The removals are committed in one transaction for all cached pages.
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (int i = 0; i < mPages.size(); i++) {
                ft.remove(mPages.valueAt(i));
            }
            // Allows state loss because this can run after the host has saved its state; the
            // removals then are not part of the saved state.
            ft.commitAllowingStateLoss();
        }
        // Cleared in both branches so the cache never points at removed fragments.
        mPages.clear();
    }
}
