package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.ResultCode;
import app.listener.ActionListener;
import app.net.account.AccountViewModel;
import app.screens.QuizViewModel;

import b.p.q;
import b.p.y;

import com.brilerix.kossayinfo.R;

/**
 * Quiz screen that shows banner items from the quiz data and reports operation results through the
 * base fragment.
 */
public class QuizFragment extends BannerFragment implements ActionListener {

    public QuizViewModel viewModel;

    public q<ResultCode> statusQuestion;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View X(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_quiz, viewGroup, false);
        // Both observers are kept in fields so Y can remove exactly the same instances it
        // registered.
        listObserver = details -> setBannerItems(details);
        statusQuestion = status -> handleOperationResult(status);
        viewModel = new y(this).a(QuizViewModel.class);
        viewModel.init();
        viewModel.getQuiz().e(M(), listObserver);
        viewModel.statusLiveData.e(M(), statusQuestion);
        return rootView;
    }

    @Override
    public void Y() {
        // Y may run without X having set the view model, so the null check avoids removing
        // observers that were never added.
        if (viewModel != null) {
            viewModel.getQuiz().h(listObserver);
            viewModel.statusLiveData.h(statusQuestion);
        }
        super.Y();
    }

    @Override
    public String getScreenName() {
        return "quiz_fragment";
    }

}
