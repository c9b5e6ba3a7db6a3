/*
 * Shows a list of strings in a bottom sheet, scrolled to selectedPosition. Choosing an entry
 * stores its position, sends POSITIVE to the navigator and closes. items and selectedPosition must
 * be set before the view is created, and a caller reads selectedPosition back once the event
 * arrives. The sheet uses a translucent style and is expanded each time it starts.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilerix.kossayinfo.R;

import app.event.ActionType;
import app.event.EventType;
import app.listener.ActionListener;
import app.ui.choice.ChoiceAdapter;

import java.util.List;

public class ListDialog extends BaseSheetDialog implements ActionListener{
    // components
    public List<String> items;
    public int selectedPosition;
    // handlers
    @Override
    public void onCreate(@Nullable final Bundle aBundle) {
        super.onCreate(aBundle);
        // The style is set in onCreate, before the dialog is built, so it applies to the sheet.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTranslucentTheme);
    }
    // handlers
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater aInflater,
                  @Nullable final ViewGroup aContainer,
                  @Nullable final Bundle aBundle) {
        View root = aInflater.inflate(R.layout.dialog_list, aContainer, false);
        RecyclerView regionsList = root.findViewById(R.id.departments_list);
        regionsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The adapter receives the current position and calls back into this dialog through
        // onAction.
        ChoiceAdapter adapter = new ChoiceAdapter(context, items, selectedPosition);
        adapter.listener = this;
        regionsList.setAdapter(adapter);
        // scroll to the current selected position
        regionsList.scrollToPosition(selectedPosition);
        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on start, when getView() already returns the inflated root.
        expandSheet(getView());
    }
    // action listener
    @Override
    public void onResult(final Object aResult, final Object aUser) { }
    // action listener
    @Override
    public void onAction(int aId, int aPosition, ActionType aAction) {
        // Any action other than SELECT closes the sheet without notifying anyone and leaves
        // selectedPosition unchanged.
        if (ActionType.SELECT.equals(aAction)) {
            selectedPosition = aPosition;
            // selectedPosition is updated before the event, so the navigator's handler reads the
            // new position.
            navigator.onEvent(EventType.POSITIVE, "list_fragment");
        }
        dismiss();
    }
}
