/*
 * Shows a swipeable banner of info items, uses a tab strip as its page indicator and moves to the
 * next page by itself after five seconds without a page change. setBannerItems puts new items into
 * the AdPagerAdapter, rebuilds its pages and tabs, and hides the container when the list is empty.
 * Each advance comes from a one-shot timer: onResume schedules an AutoScrollTask, and the page
 * change it causes reaches onPageSelected, which cancels that timer and schedules the next one.
 * onPause cancels the timer and detaches the listener, so no further advance is scheduled.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.event.ActionType;
import app.listener.ActionListener;
import app.model.InfoItem;
import app.ui.banner.AdFragment;
import app.ui.banner.AdPagerAdapter;
import app.ui.bundles.CardPagerTransformer;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerFragment extends BaseFragment implements ActionListener, ViewPager.OnPageChangeListener {
    public Timer autoScrollTimer;
    public Observer<List<InfoItem>> listObserver;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /** Moves the banner pager on by itself, posting the page change to the UI thread. */
    public static class AutoScrollTask extends TimerTask {
        public final ViewPager pager;
        public final Activity activity;

        public AutoScrollTask(ViewPager viewPager, Activity activity) {
            this.pager = viewPager;
            this.activity = activity;
        }

        @Override
        public void run() {
            int pageCount = 0;
            if (this.pager.getAdapter() != null) {
                pageCount = this.pager.getAdapter().getCount();
            }
            // The task moves forward while a later page exists, and otherwise wraps to the first
            // page only when there are two or more pages. With 3 pages on page 2, 2 < 2 fails and
            // 3 > 1 wraps to page 0. With no adapter, 0 pages or 1 page nothing is posted, so no
            // page change follows and no further timer is scheduled.
            if (this.pager.getCurrentItem() < pageCount - 1) {
                // The pager is changed on the UI thread because the timer calls run on its own
                // background thread.
                this.activity.runOnUiThread(new NextPageRunnable(this));
            } else if (pageCount > 1) {
                this.activity.runOnUiThread(new FirstPageRunnable(this));
            }
        }
    }

    /**
     * Replaces the banner content. A null list is ignored, and nothing happens unless the pager
     * already holds an AdPagerAdapter, which onViewCreated installs.
     */
    public void setBannerItems(List<InfoItem> list) {
        if (list != null) {
            if (this.viewPager != null && (this.viewPager.getAdapter() instanceof AdPagerAdapter)) {
                AdPagerAdapter adPagerAdapter = (AdPagerAdapter) this.viewPager.getAdapter();
                adPagerAdapter.ads = list;
                adPagerAdapter.fragments = new ArrayList<>();
                adPagerAdapter.fragmentManager.getFragments().clear();
                adPagerAdapter.fragments = new ArrayList<>();
                // The count is read after ads is replaced, so one fresh AdFragment is created per
                // page of the new list.
                int count = adPagerAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    adPagerAdapter.fragments.add(new AdFragment());
                }
                this.viewPager.getAdapter().notifyDataSetChanged();
                // Tabs are rebuilt after the pager is notified, so their number matches the new
                // page count.
                bindTabs(this.viewPager, this.tabLayout);
                if (getView() != null && getView().findViewById(R.id.pager_container) != null) {
                    if (list.size() > 0) {
                        getView().findViewById(R.id.pager_container).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.pager_container).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Makes the tab strip mirror the pager with one plain tab per page, then moves the indicator
     * to the current page, and does nothing if either view or the adapter is null. With 4 pages
     * and page 2 current, 4 tabs are added and tab 2 is selected. With 0 pages no tab is added,
     * and position 0 fails the range check.
     */
    public void bindTabs(ViewPager pager, TabLayout layout) {
        if (layout != null && pager != null && pager.getAdapter() != null) {
            int count = pager.getAdapter().getCount();
            layout.removeAllTabs();
            for (int i = 0; i < count; i++) {
                layout.addTab(layout.newTab());
            }
            int currentItem = pager.getCurrentItem();
            if (currentItem >= 0 && currentItem < layout.getTabCount()) {
                layout.setScrollPosition(pager.getCurrentItem(), 0.0F, true, true);
            }
        }
    }

    @Override
    public void onAction(int position, int childPosition, ActionType actionType) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * This fires for automatic and manual page changes alike, so a swipe also restarts the
     * five-second countdown.
     */
    @Override
    public void onPageSelected(int position) {
        if (this.tabLayout != null) {
            this.tabLayout.setScrollPosition(position, 0.0F, true, true);
        }
        Timer timer = this.autoScrollTimer;
        if (timer != null) {
            timer.cancel();
            this.autoScrollTimer = null;
        }
        scheduleAutoScroll();
    }

    @Override
    public void onResult(Object source, Object data) {
        if (data instanceof InfoItem) {
            AppUtils.openInfoItem(this.context, getPresenter(), (InfoItem) data);
        }
    }

    /**
     * Removing the listener stops a late page change from scheduling a new timer while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Timer timer = this.autoScrollTimer;
        if (timer != null) {
            timer.cancel();
            this.autoScrollTimer = null;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on onPause having cleared the previous timer, because scheduleAutoScroll
        // does not cancel one.
        scheduleAutoScroll();
        if (this.viewPager != null) {
            this.viewPager.addOnPageChangeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.tabLayout = view.findViewById(R.id.indicator);
        this.viewPager = view.findViewById(R.id.view_pager);
        this.viewPager.setOffscreenPageLimit(3);
        AdPagerAdapter adPagerAdapter = new AdPagerAdapter(getChildFragmentManager(), AppUtils.dpToPx(this.context, 2), null);
        adPagerAdapter.listener = this;
        this.viewPager.setAdapter(adPagerAdapter);
        CardPagerTransformer cardPagerTransformer = new CardPagerTransformer(this.viewPager, adPagerAdapter);
        this.viewPager.setPageTransformer(false, cardPagerTransformer);
        cardPagerTransformer.setActive(true);
    }

    /**
     * Runs AutoScrollTask once, 5000 ms from now, on a new Timer. Callers cancel any earlier timer
     * first, and the cast requires the context to be an Activity.
     */
    public final void scheduleAutoScroll() {
        this.autoScrollTimer = new Timer();
        this.autoScrollTimer.schedule(new AutoScrollTask(this.viewPager, (Activity) this.context), 5000L);
    }
}
