/*
 * Scales and raises the cards of a ViewPager as the user swipes between them. The transformer
 * registers itself as the pager's page-change listener. On each scroll event it asks the
 * CardProvider for the two cards involved, growing one and shrinking the other. lastOffset carries
 * the previous offset between events to tell the swipe direction. active decides whether scale
 * changes apply, while elevation changes apply either way.
 */
package app.ui.bundles;

import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.ui.bundles.adapter.CardProvider;

public class CardPagerTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    public final ViewPager pager;
    public final CardProvider cardProvider;
    /**
     * Offset from the previous onPageScrolled call, compared with the new one to detect a leftward
     * swipe.
     */
    public float lastOffset;
    public boolean active;

    public CardPagerTransformer(ViewPager viewPager, CardProvider cardProvider) {
        this.cardProvider = cardProvider;
        this.pager = viewPager;

        pager.addOnPageChangeListener(this);
    }

    /**
     * Animates the current card down to 80% when switching from active to inactive, and back to
     * full size on the opposite switch; passing the unchanged value only stores it.
     */
    public void setActive(boolean active) {
            if (this.active && !active) {
                FrameLayout view = cardProvider.getCardAt(pager.getCurrentItem());
                if (view != null) {
                    view.animate().scaleY(0.8f);
                    view.animate().scaleX(0.8f);
                }
            }
            else if (!this.active && active) {
                FrameLayout view = cardProvider.getCardAt(pager.getCurrentItem());
                if (view != null) {
                    view.animate().scaleY(1);
                    view.animate().scaleX(1);

                }
            }

        this.active = active;
    }


    @Override
    public void transformPage(View page, float position) {
        // Scale and elevation are set from onPageScrolled, which knows both cards of a swipe.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        float elevation = cardProvider.getElevation();
        float realOffset;
        int nextPosition;

        // A falling offset means the swipe is moving back toward the lower page.
        boolean goingLeft = lastOffset > offset;

        // The swipe direction decides which card shrinks and which one grows
        if (goingLeft) {
            // Example: at position 2, offset 0.3 after 0.5 gives realOffset 0.7, with card 3 as
            // left and card 2 as right, so card 2 ends at scale 1.07 and card 3 at 1.03.
            realOffset = 1 - offset;
            nextPosition = position;
            position = position + 1;
        } else {
            realOffset = offset;
            nextPosition = position + 1;
        }

        // Both indices must name existing cards, so the last page, where position + 1 is past the
        // end, returns here before lastOffset is updated.
        if (nextPosition > cardProvider.getCount() - 1 || position > cardProvider.getCount() - 1) {
            return;
        }

        CardView left = cardProvider.getCardAt(position);

        if (left != null) {
            if (this.active) {
                // Scale runs from 1.1 at realOffset 0 down to 1.0 at 1, so a card grows by at most
                // 10%, and only while active.
                float scale = (float) (1 + 0.1 * (1 - realOffset));
                left.setScaleX(scale);
                left.setScaleY(scale);
            }
            // Elevation runs from four times the base at realOffset 0 down to the base at 1,
            // matching the fragment's maximum card elevation of four times its own.
            left.setCardElevation(elevation + 3 * elevation * (1 - realOffset));
        }

        CardView right = cardProvider.getCardAt(nextPosition);

        if (right != null) {
            if (this.active) {
                float scale = (float) (1 + 0.1 * (realOffset));
                right.setScaleX(scale);
                right.setScaleY(scale);
            }
            right.setCardElevation(elevation + 3 * elevation * realOffset);
        }

        lastOffset = offset;
    }
}
