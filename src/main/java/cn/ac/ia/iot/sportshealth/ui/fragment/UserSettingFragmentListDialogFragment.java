/*
 * Bottom sheet dialog fragment holding only a listener interface that reports a clicked row by
 * position.
 */
package cn.ac.ia.iot.sportshealth.ui.fragment;

import android.support.design.widget.BottomSheetDialogFragment;

public class UserSettingFragmentListDialogFragment extends BottomSheetDialogFragment {

    public interface Listener {
        void onUserSettingFragmentClicked(int position);
    }
}
