package pages;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page of the main screen. rootView is the view the page created; isActive tells whether the
 * page is on screen.
 */
public class PageFragment extends Fragment {
    public View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
    }

    public final boolean isActive() {
        return this.isVisible();
    }
}
