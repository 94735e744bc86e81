package cn.ac.ia.iot.sportshealth.im;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.implview.ImChatActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the contacts and chat tests: sign-in with the IM permissions, the contacts tab, the instructor over HTTP. */
public abstract class ImTestBase extends AppTestBase {
    /** The seed instructor of the test users' county (110108). */
    protected static final String INSTRUCTOR = "900002";
    protected Activity chat;
    protected ActivityController<ImChatActivity> chatController;

    @Override
    protected Activity top() {
        return chat != null ? chat : activity;
    }

    /** A new user of the given area stored on the server, not signed in: returns the user name. */
    protected static String userOf(String orgId) {
        String name = newUser("secret1");
        server.store().findUser(name).put("orgId", orgId);
        return name;
    }

    protected static String uid(String name) {
        return (String) server.store().findUser(name).get("userId");
    }

    /** Opens the contacts tab and waits until the list has loaded (rows or the empty text). */
    protected RecyclerView contacts() {
        ((TabLayout) view(R.id.tl_main)).getTabAt(2).select();
        idle();
        RecyclerView list = view(R.id.contract_recycle_view);
        waitFor("contacts", () -> list.getChildCount() > 0 && (rowOf("赵明") != null || rowOf("您尚未绑定指导员") != null
                || shown(R.id.tv_user_evaluate)));
        return list;
    }

    /** The shown view whose text contains this text, or null. */
    protected View rowOf(String text) {
        return find(top().getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the contact with this name and starts the chat activity it asks for. */
    protected ImChatActivity openChat(String contact) {
        ((View) rowOf(contact).getParent()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImChatActivity.class.getName(), intent.getComponent().getClassName());
        chatController = Robolectric.buildActivity(ImChatActivity.class, intent).setup();
        ImChatActivity a = chatController.get();
        chat = a;
        idle();
        return a;
    }
}
