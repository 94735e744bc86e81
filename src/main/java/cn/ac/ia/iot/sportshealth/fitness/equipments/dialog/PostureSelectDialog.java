/*
 * Full-screen popup that lets the user pick one of an equipment's supported postures over a
 * blurred copy of the screen. Callers must call init with the view to blur, then setEquipmentInfo,
 * which fills the three-column grid inside the layout that init inflates, then showMoreWindow.
 * Opening runs a circular reveal of the panel, a rotation of the close icon and staggered
 * slide-ins of the grid items. Tapping an item reports it to the OnPostureSelectListener and then
 * runs closeAnimation, which dismisses the popup when its reveal ends; tapping the background
 * closes it the same way.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideBlurTransformation;
import cn.ac.ia.iot.healthlibrary.util.UIUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.Equipments;

import com.bumptech.glide.request.RequestOptions;

public class PostureSelectDialog extends PopupWindow implements View.OnClickListener {

    /**
     * Panel that the circular reveal grows and shrinks.
     */
    private View bgView;
    private Activity mContext;
    private ImageView close, blurringView;
    private RelativeLayout layout;
    /**
     * mWidth and mHeight come from the visible display frame in init and also fix the reveal
     * centre.
     */
    private int statusBarHeight, mWidth, mHeight;

    /**
     * Bound to the Looper of the thread that constructs the dialog; every animation step is posted
     * through it.
     */
    private Handler mHandler = new Handler();

    private OnPostureSelectListener mOnPostureSelectListener = null;
    /**
     * Default until setEquipmentInfo replaces it.
     */
    private Equipments mEquipmentInfo = Equipments.MULTI_FIT_EQUIPMENT;


    public PostureSelectDialog(Activity context) {
        mContext = context;
    }



    /**
     * 全屏窗体
     */
    public void init(View root) {

        // 初始化尺寸
        statusBarHeight = UIUtils.getStatusHeight(mContext);
        // The status bar height read from UIUtils is overwritten by rect.top below, so the visible
        // frame decides all three sizes.
        Rect rect = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        mWidth = rect.right - rect.left;
        // (bottom - top) + top equals rect.bottom, so the popup spans from the screen top to the
        // bottom of the visible frame; a top of 72 and a bottom of 1920 give 1920.
        mHeight = (rect.bottom - rect.top) + statusBarHeight;


        // 设置大小
        setWidth(mWidth);
        setHeight(mHeight);


        // 设置视图
        layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_posture_select, null);
        setContentView(layout);
        close = layout.findViewById(R.id.iv_close);
        // A click on the background reaches onClick, which closes the popup.
        layout.setOnClickListener(this);

        blurringView = (ImageView) layout.findViewById(R.id.blurring_view);
        Bitmap bitmap = UIUtils.screenshot(root);
        {
            int left = 0;
            int top = 0;
            int width = mWidth;
            // Only the height is clamped to the screenshot, so the screenshot must be at least
            // mWidth wide or createBitmap throws.
            int height = Math.min(mHeight, bitmap.getHeight());

            Bitmap rectBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
            // Glide blurs the cropped screenshot and loads it into blurringView as the backdrop
            // behind the panel.
            GlideApp.with(blurringView).load(rectBitmap).apply(new RequestOptions().transform(new GlideBlurTransformation())).into(blurringView);

        }
        bgView = layout.findViewById(R.id.rl_multi_posture);

        setOutsideTouchable(true);
        setFocusable(true);
        // With clipping off, the window may extend past the screen bounds, so the full mHeight is
        // kept.
        setClippingEnabled(false);
    }

    /**
     * 根据器械设置选择视图
     * @param equipment
     */
    public void setEquipmentInfo(Equipments equipment) {

        // Requires init to have run, because layout is read below; each call appends views to the
        // grid rather than clearing it.
        mEquipmentInfo = equipment;

        GridLayout gridLayout = layout.findViewById(R.id.gl_postures);
        for (int i = 0; i < mEquipmentInfo.getEquipmentSupportPostures().size(); i++) {

            final Equipments.EquipmentUsePosture posture = mEquipmentInfo.getEquipmentSupportPostures().get(i);
            LinearLayout item_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_posture_to_select, null);

            TextView tv_posture_name = item_layout.findViewById(R.id.tv_posture_name);
            ImageView  imageView = item_layout.findViewById(R.id.img_posture);
            GlideApp.with(imageView).load(posture.getImgRes()).into(imageView);
            tv_posture_name.setText(posture.getPosture());

            // Three columns fill row by row: item 4 goes to row 1, column 1.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 3, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % 3, 1f);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowSpec, colSpec);
            // Zero size with weight 1f makes the cells share the grid's rows and columns evenly.
            param.height=0;
            param.width=0;
            if (i / 3 == 0) {// 第一行设置底部间距
                param.bottomMargin = UIUtils.dip2px(mContext, 2);
            }
            if (i % 3 == 1) {// 第中间列设置两边间距
                param.leftMargin = UIUtils.dip2px(mContext, 2);
                param.rightMargin = UIUtils.dip2px(mContext, 2);
            }


            gridLayout.addView(item_layout, param);


            // The item handles its own click, so the listener is told of the posture first and the
            // popup then closes.
            item_layout.setClickable(true);
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 更新选择
                    if(mOnPostureSelectListener!=null){
                        mOnPostureSelectListener.onPostureSelect(posture);
                    }

                    // close
                    if(isShowing()){
                        closeAnimation();
                    }

                }
            });

        }


    }

    public void setOnPostureSelectListener(OnPostureSelectListener onPostureSelectListener) {
        mOnPostureSelectListener = onPostureSelectListener;
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showMoreWindow(View parent) {
        // Shown at the top-start corner at 0, 0 so that it covers the parent's window.
        showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);

        // Posted to run after the current main-thread message, once the popup is showing; any
        // exception from the reveal is printed instead of thrown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int cx = mWidth / 2;
                        // The reveal centre is the horizontal middle, 25dp above the bottom: a
                        // width of 1080 gives cx 540, and at 3 pixels per dp a height of 1920
                        // gives cy 1845.
                        int cy = mHeight -UIUtils.dip2px(mContext,25);
                        Animator anim = ViewAnimationUtils.createCircularReveal(bgView, cx, cy, 0, bgView.getHeight());
                        anim.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                        });
                        anim.setDuration(500);
                        anim.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts right away; its own steps are posted through mHandler.
        showAnimation(layout);

    }

    private void showAnimation(final ViewGroup layout) {
        try {
            GridLayout gridLayout = layout.findViewById(R.id.gl_postures);

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The close icon turns to 90 degrees over 400 ms.
                    close.animate().rotation(90).setDuration(400);

                }
            });

            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                final View view = gridLayout.getChildAt(i);
                // Hidden first so an item does not appear in its final place before its slide-in
                // starts.
                view.setVisibility(View.INVISIBLE);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);

                        // Each item slides from 600 px below its place up to 0 over 400 ms,
                        // passing its place slightly before it settles.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 600, 0);
                        animator.setDuration(400);
                        KickBackAnimator kickAnimator = new KickBackAnimator();
                        // The value is divided back out inside the evaluator, so any nonzero value
                        // gives the same curve.
                        kickAnimator.setDuration(4000f);
                        animator.setEvaluator(kickAnimator);
                        animator.start();
                    }
                }, i * 100 + 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The close icon turns back and the panel shrinks toward the same centre used when opening;
     * below Lollipop the popup is dismissed without the reveal.
     */
    private void closeAnimation() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Turns the close icon back to -90 degrees, the opposite of the opening turn.
                close.animate().rotation(-90).setDuration(400);
            }
        });
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = mWidth / 2;
                int cy = mHeight - UIUtils.dip2px(mContext,25);
                // Shrinks the panel from its full height to 0 around the same centre used when
                // opening, then dismisses the popup.
                Animator anim = ViewAnimationUtils.createCircularReveal(bgView, cx, cy, bgView.getHeight(), 0);
                anim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                });
                anim.setDuration(500);
                anim.start();
            } else {
                // Without the reveal the popup closes at once.
                dismiss();
            }
        } catch (Exception e) {
        }


    }

    @Override
    public void onClick(View view) {
        // Reached only by clicks on the background layout; clicks on items go to their own
        // listeners.
        if (isShowing()) {
            closeAnimation();
        }
    }


    /**
     * Receives the posture the user tapped, before the popup starts closing.
     */
    public interface OnPostureSelectListener {
        void onPostureSelect(Equipments.EquipmentUsePosture posture);
    }


}
