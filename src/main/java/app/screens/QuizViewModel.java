/*
 * Supplies the quiz screen's image items, read once from the subscription data under a fixed rule
 * key on the first getQuiz call. The constructor registers with the subscription manager, and
 * onCleared removes the view model from its listener list.
 */
package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.List;

public class QuizViewModel extends AccountViewModel implements SectionListener {

    public MutableLiveData<List<InfoItem>> quizData;

    public QuizViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    /**
     * No section type is handled, so the quiz items stay as first read.
     */
    @Override
    public void onSection(ScreenType screenType) {
    }

    public LiveData<List<InfoItem>> getQuiz() {
        if (quizData == null) {
            quizData = new MutableLiveData<>();
            quizData.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "QUIZ_FRAGMENT_40013"));
        }
        return quizData;
    }

}
