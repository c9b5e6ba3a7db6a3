package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.ResultCode;
import app.listener.ActionListener;
import app.net.account.AccountViewModel;
import app.screens.QuizViewModel;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilerix.kossayinfo.R;

/**
 * Quiz screen that shows banner items from the quiz data and reports operation results through the
 * base fragment.
 */
public class QuizFragment extends BannerFragment implements ActionListener {

    public QuizViewModel viewModel;

    public Observer<ResultCode> stateObserver;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_quiz, viewGroup, false);
        // Both observers are kept in fields so onDestroy can remove exactly the same instances it
        // registered.
        listObserver = details -> setBannerItems(details);
        stateObserver = status -> handleOperationResult(status);
        viewModel = new ViewModelProvider(this).get(QuizViewModel.class);
        viewModel.init();
        viewModel.getQuiz().observe(getViewLifecycleOwner(), listObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // onDestroy may run without onCreateView having set the view model, so the null check avoids removing
        // observers that were never added.
        if (viewModel != null) {
            viewModel.getQuiz().removeObserver(listObserver);
            viewModel.statusLiveData.removeObserver(stateObserver);
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "quiz_fragment";
    }

}
