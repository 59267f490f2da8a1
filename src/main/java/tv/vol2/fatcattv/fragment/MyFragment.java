package tv.vol2.fatcattv.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * A page of HomeActivity that may take the keys before the activity does.
 */
public abstract class MyFragment extends Fragment {
    public abstract boolean myOnKeyDown(KeyEvent event);
}
