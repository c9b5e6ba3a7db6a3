/*
 * Lazily exposes, as LiveData, the sorted item-category InfoItems of the type a subclass returns
 * from getItemType.
 */
package app.ui.items;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.model.InfoItem;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.List;

public class BaseItemListViewModel extends AccountViewModel {

  public MutableLiveData<List<InfoItem>> items;

  public InfoItem.InfoType getItemType() {
    return InfoItem.InfoType.none;
  }

  /**
   * Make the first call on the main thread, because setValue is used. The list is loaded once and
   * is not refreshed on later calls.
   */
  public LiveData<List<InfoItem>> getItems() {
    if (items == null) {
      items = new MutableLiveData<>();
      items.setValue(SubscriptionManager.getInstance().getData().getSortedRules(InfoItem.InfoCategory.item, getItemType()));
    }

    return items;
  }
}
