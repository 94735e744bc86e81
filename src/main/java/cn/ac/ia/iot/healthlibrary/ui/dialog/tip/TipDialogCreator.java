/*
 * Collects the title, message, button texts, cancel flags and click callbacks through chained
 * setters, and newDialog() turns them into a dialog on the tip layout. Each text is applied only
 * when it is non-empty, and each button click cancels the dialog before running its callback. One
 * creator can build several dialogs. Their click listeners read the callback fields at click time,
 * so setting a callback after newDialog() also changes what dialogs already built will run.
 */
package cn.ac.ia.iot.healthlibrary.ui.dialog.tip;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import cn.ac.ia.iot.healthlibrary.R;

import java.lang.ref.WeakReference;

public class TipDialogCreator {

    public interface ClickedCallback {
        void clicked();
    }

    /**
     * Held weakly so a kept creator does not keep the context alive; newDialog() passes whatever
     * get() returns at that moment.
     */
    private WeakReference<Context> context;
    private ClickedCallback negativeCallback;
    private ClickedCallback positiveCallback;
    private TextView tvTitle, tvTip, tvNegative, tvPositive;
    private String strTitle, strTip, strNegative, strPositive;
    /**
     * Both flags default to true, so a dialog built without these setters can be dismissed with
     * back or by touching outside it.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    private TipDialogCreator(Context context) {
        this.context = new WeakReference<>(context);
    }

    public static TipDialogCreator create(Context context) {
        return new TipDialogCreator(context);
    }

    public TipDialogCreator setCancelable(boolean cancel) {
        this.cancelable = cancel;
        return this;
    }

    public TipDialogCreator setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public TipDialogCreator setTitle(String title) {
        this.strTitle = title;
        return this;
    }

    public TipDialogCreator setTip(String tip) {
        this.strTip = tip;
        return this;
    }

    public TipDialogCreator setNegativeText(String text) {
        this.strNegative = text;
        return this;
    }

    public TipDialogCreator setPositiveText(String text) {
        this.strPositive = text;
        return this;
    }

    public TipDialogCreator setNegativeCallback(ClickedCallback callback) {
        this.negativeCallback = callback;
        return this;
    }

    public TipDialogCreator setPositiveCallback(ClickedCallback callback) {
        this.positiveCallback = callback;
        return this;
    }

    public AppCompatDialog newDialog() {
        final AppCompatDialog compatDialog = new AppCompatDialog(context.get());
        compatDialog.setContentView(R.layout.layout_dialog_tip);
        // These fields are overwritten on every call and point at the views of the most recent
        // dialog.
        this.tvTitle = compatDialog.findViewById(R.id.dialog_title);
        this.tvTip = compatDialog.findViewById(R.id.dialog_tip);
        this.tvNegative = compatDialog.findViewById(R.id.dialog_negative);
        this.tvPositive = compatDialog.findViewById(R.id.dialog_positive);

        // A null or empty string skips the view, leaving its visibility and text as the layout
        // declares them; for example, setTip("") leaves the tip view untouched.
        if (strTip != null && !strTip.equals("")) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(strTip);
        }
        if (strTitle != null && !strTitle.equals("")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
        }
        if (strPositive != null && !strPositive.equals("")) {
            tvPositive.setVisibility(View.VISIBLE);
            tvPositive.setText(strPositive);
        }
        if (strNegative != null && !strNegative.equals("")) {
            tvNegative.setVisibility(View.VISIBLE);
            tvNegative.setText(strNegative);
        }

        compatDialog.setCancelable(cancelable);
        compatDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel runs first, so the callback executes while the dialog is already
                // closing; a null callback just closes it.
                compatDialog.cancel();
                if (positiveCallback != null) positiveCallback.clicked();
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compatDialog.cancel();
                if (negativeCallback != null) negativeCallback.clicked();
            }
        });
        return compatDialog;
    }

}
