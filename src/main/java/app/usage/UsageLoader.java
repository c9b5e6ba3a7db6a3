package app.usage;

import app.api.ApiClient;
import app.model.Offer;

import base.util.AppUtils;

import java.util.List;
import java.util.Objects;

/** Loads the product list for the entered number and refreshes the price of the selected flexy product. */
public final class UsageLoader implements Runnable {
    /**
     * The view model this loader reads from and writes back into. It is also the lock-free target
     * of the background work, so its fields change while the screen may be reading them.
     */
    public final UsageViewModel viewModel;

    @Override
    public final void run() {
        try {
            viewModel.showLoading();
            // usageList is replaced before any pricing, so the updatePrice calls below look codes
            // up in the fresh list.
            List<Offer> usageList = ApiClient.getInstance().getProducts(AppUtils.normalizeNumber(viewModel.msisdn), 10000);
            // A loader replaced by a newer number's one (or stopped with the screen) writes nothing.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            viewModel.usageList = usageList;
            Offer product = viewModel.getSelectedFlexy();
            // If no flexy product is selected, product is null and this throws. The catch below
            // logs it, and loading is still hidden.
            viewModel.updatePrice(product.getCode(), product.price);
            List<Offer> products = viewModel.usageList;
            int size = products != null ? products.size() : 0;
            for (int i = 0; i < size; i++) {
                // Every match re-applies its price, so with duplicate codes the last entry in the
                // list wins.
                if (Objects.equals(product.getCode(), viewModel.usageList.get(i).getCode())) {
                    viewModel.updatePrice(product.getCode(), viewModel.usageList.get(i).price);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged. Execution then falls through to hideLoading, so the
            // spinner never stays on.
            e.printStackTrace();
        }
        viewModel.hideLoading();
    }

    public UsageLoader(UsageViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
