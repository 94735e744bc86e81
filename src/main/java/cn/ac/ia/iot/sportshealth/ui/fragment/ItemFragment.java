/*
 * Empty fragment whose only member is a callback interface through which a host receives a tapped
 * DummyContent.DummyItem.
 */
package cn.ac.ia.iot.sportshealth.ui.fragment;

import android.support.v4.app.Fragment;

import cn.ac.ia.iot.sportshealth.ui.fragment.dummy.DummyContent;

public class ItemFragment extends Fragment {

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
