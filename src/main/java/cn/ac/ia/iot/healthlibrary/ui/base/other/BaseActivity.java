/*
 * Subclasses opt into window transitions by overriding getTransaction; the feature request happens
 * ahead of super.onCreate, and the ButterKnife binding made in setContentView(int) lives until
 * onDestroy releases it.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.other;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Activity that binds its ButterKnife views once the content view is set and plays the
 * transition of getTransaction() when it enters and leaves.
 */
public class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = getTransaction();
            if (transition != null) {
                // Content transitions must be requested before the window gets any content, which
                // is why this block runs before super.onCreate and any setContentView.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(transition);
                getWindow().setExitTransition(transition);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding after super.setContentView lets ButterKnife find the inflated views; the other
        // setContentView overloads do not bind, so unbinder can stay null.
        unbinder = ButterKnife.bind(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Transition getTransaction() {
        // Null, the default, skips the whole transition setup in onCreate.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
