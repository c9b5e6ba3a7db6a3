/*
 * Narrows the base item list to item_services entries.
 */
package app.ui.items;

import app.model.InfoItem;

public class ServicesItemListViewModel extends BaseItemListViewModel {

  @Override
  public InfoItem.InfoType getItemType() {
    return InfoItem.InfoType.item_services;
  }
}
