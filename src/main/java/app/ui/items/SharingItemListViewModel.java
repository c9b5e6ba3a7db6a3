/*
 * Narrows the base item list to item_sharing entries.
 */
package app.ui.items;

import app.model.InfoItem;

public class SharingItemListViewModel extends BaseItemListViewModel {

  @Override
  public InfoItem.InfoType getItemType() {
    return InfoItem.InfoType.item_sharing;
  }
}
