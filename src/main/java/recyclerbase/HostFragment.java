package recyclerbase;

import androidx.fragment.app.Fragment;

/**
 * A page that lives in one of the app's activities.
 */
public class HostFragment extends Fragment {
}
