/*
 * Empty fragment whose only member is a callback interface that hands its host a Uri.
 */
package cn.ac.ia.iot.sportshealth.ui.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class CompassFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
