/*
 * A support fragment with an empty body and the default behaviour only.
 */
package norrirel.com.ccc.fragment;

import android.support.v4.app.Fragment;

public class ThirdFragment extends Fragment {
}
