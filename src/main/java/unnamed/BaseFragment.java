/*
 * Base fragment whose onPrepareUi hook does nothing unless a subclass overrides it.
 */
package unnamed;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public void onPrepareUi() {
    }
}
