package cn.ac.ia.iot.sportshealth.usercenter;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;

public class ScratchUserTest extends AppTestBase {
    @Test
    public void explore() {
        signedIn();
        ((TabLayout) view(R.id.tl_main)).getTabAt(3).select();
        waitFor("name", () -> text(R.id.tv_user_growth_value).length() > 0);
        ShadowLog.stream = System.out;
        click(R.id.ll_user_logout);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("x", () -> false, 3000);
        StringBuilder sb = new StringBuilder();
        dump(activity.getWindow().getDecorView(), "", sb);
        System.out.println("DUMP\n" + sb);
    }
}
