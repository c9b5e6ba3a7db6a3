/*
 * Shows each new price in the flexy_price_txt view inside priceView, formatted by the
 * FlexyDialog's amountFormat, so the label follows the price data as it changes.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.brilerix.kossayinfo.R;

public final class PriceObserver implements Observer<Double> {

    public final FlexyDialog fragment;
    public final View priceView;

    public PriceObserver(FlexyDialog fragment, View priceView) {
        this.fragment = fragment;
        this.priceView = priceView;
    }

    @Override
    public final void onChanged(Double price) {
        ((TextView)priceView.findViewById(R.id.flexy_price_txt)).setText(
                fragment.amountFormat.format(price)
        );
    }
}
