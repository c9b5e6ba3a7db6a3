/*
 * Supplies the pager's cards, their count and base elevation to the page transformer.
 */
package app.ui.bundles.adapter;

import androidx.cardview.widget.CardView;

public interface CardProvider {
    int getCount();
    float getElevation();
    CardView getCardAt(int position);
}
