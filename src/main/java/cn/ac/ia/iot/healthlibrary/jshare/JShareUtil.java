/*
 * Shares an article through the system chooser as a plain-text ACTION_SEND: the title becomes the
 * subject, and the content, link and image path are joined into the body.
 */
package cn.ac.ia.iot.healthlibrary.jshare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 分享文章链接：用系统的分享面板发送标题、内容和链接（分享图片的地址随文字一起发送）
 */
public class JShareUtil {
    private final Activity mActivity;
    private final String mUrl;
    private final String mTitle;
    private final String mContent;
    private final String mImagePath;

    public JShareUtil(Activity activity, String url, String title, String content, String imagePath) {
        mActivity = activity;
        mUrl = url;
        mTitle = title;
        mContent = content;
        mImagePath = imagePath;
    }

    public void showBroadView() {
        StringBuilder text = new StringBuilder();
        // Content Tips, link u and path p give the text Tips, u and p on three lines; an empty
        // content or path drops its line.
        if (!TextUtils.isEmpty(mContent)) text.append(mContent).append('\n');
        text.append(mUrl);
        if (!TextUtils.isEmpty(mImagePath)) text.append('\n').append(mImagePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        mActivity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
