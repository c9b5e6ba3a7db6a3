package com.brilerix.internet.ui.activities;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.UserData;
import app.net.account.AccountViewModel;
import app.remote.jobs.SubscriptionManager;

import java.util.List;
import java.util.function.Function;

/**
 * View model of a screen that shows one section of the shared account data (HistoryActivity,
 * InvoicesActivity): the value is read from the data when first asked for, and read again on each
 * update of its section while the screen lives.
 */
abstract class SectionViewModel<T> extends AccountViewModel {
  public final ScreenType section;
  public final Function<UserData, T> reader;
  public MutableLiveData<T> sectionData;

  SectionViewModel(ScreenType section, Function<UserData, T> reader) {
    this.section = section;
    this.reader = reader;
    SubscriptionManager.getInstance().addListener(this);
  }

  public LiveData<T> getSectionData() {
    if (sectionData == null) {
      sectionData = new MutableLiveData<>();
      sectionData.setValue(reader.apply(SubscriptionManager.getInstance().getData()));
    }
    return sectionData;
  }

  /**
   * Called on the loading job's worker thread, so the value is posted.
   */
  @Override public void onSection(ScreenType screenType) {
    if (screenType == section) {
      if (sectionData != null) {
        sectionData.postValue(reader.apply(SubscriptionManager.getInstance().getData()));
      }
    } else {
      super.onSection(screenType);
    }
  }

  @Override public void onCleared() {
    List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
    if (listeners != null) {
      listeners.remove(this);
    }
  }
}
