/*
 * A dialog with OK and Cancel buttons that leaves the choice to its owner. The owner tells the
 * buttons apart by the view id passed to onSelectButton.
 */
package tv.vol2.fatcattv.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.norlabex.cat.fcd.player.R;

/**
 * Asks whether to leave the app; both buttons report their view id to the listener.
 */
public class ExitDlgFragment extends DialogFragment {
    private SelectButtonListener selectButtonListener;

    public interface SelectButtonListener {
        void onSelectButton(int viewId);
    }

    /**
     * Must be called before the dialog is shown, because both click handlers call the listener
     * without checking it.
     */
    public void setSelectButtonListener(SelectButtonListener selectButtonListener) {
        this.selectButtonListener = selectButtonListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_dlg_exit, container, false);
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> selectButtonListener.onSelectButton(v.getId()));
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> selectButtonListener.onSelectButton(v.getId()));
        // Focus starts on Cancel, so a select key pressed right away on a remote picks Cancel
        // rather than OK.
        view.findViewById(R.id.btn_cancel).requestFocus();
        return view;
    }
}
