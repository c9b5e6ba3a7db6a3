/*
 * Runnable that posts starting, fetches settings from url with a timeout argument of 8000, stores
 * the JSON in the view model's response and then posts success_url_settings; any exception posts
 * stopped through onFinished instead.
 */
package app.net.account;

import app.api.ApiClient;
import app.api.ResultCode;

public final class UrlSettingsTask implements Runnable {
    public final String url;
    public final AccountViewModel viewModel;

    public UrlSettingsTask(AccountViewModel viewModel, String url) {
        this.viewModel = viewModel;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            viewModel.showStarting();
            viewModel.response = ApiClient.getInstance().updateSettings(url, 8000);
            viewModel.onResult(ResultCode.success_url_settings);
        } catch (Exception e) {
            e.printStackTrace();
            viewModel.onFinished();
        }
    }
}
