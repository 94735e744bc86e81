/*
 * Shows loading dialogs built from one layout and keeps every dialog it creates in a static list,
 * so one hide() call can cancel them all. show() builds and displays a plain dialog. create()
 * returns a Builder that sets cancel behaviour and tip text, and build() hands the dialog back for
 * the caller to show.
 */
package cn.ac.ia.iot.healthlibrary.ui.dialog.loading;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import cn.ac.ia.iot.healthlibrary.R;

import java.util.ArrayList;

public class Loader {

    /**
     * Shared across all callers, and entries stay until hide() clears them.
     */
    private static final ArrayList<AppCompatDialog> LOAD_DIALOGS = new ArrayList<>();

    public static void show(Context context) {
        AppCompatDialog dialog = createDefault(context);
        LOAD_DIALOGS.add(dialog);
        dialog.show();
    }

    /**
     * Cancels dialogs from both show() and create(), including ones that were never shown, then
     * empties the list so a later hide() does not cancel them again.
     */
    public static void hide() {
        for (AppCompatDialog dialog : LOAD_DIALOGS) {
            if (dialog != null) dialog.cancel();
        }
        LOAD_DIALOGS.clear();
    }

    public static Builder create(Context context) {
        Builder builder = new Builder(context);
        LOAD_DIALOGS.add(builder.appCompatDialog);
        return builder;
    }

    private static AppCompatDialog createDefault(Context context) {
        AppCompatDialog appCompatDialog = new AppCompatDialog(context);
        appCompatDialog.setContentView(R.layout.layout_dialog_loading);
        return appCompatDialog;
    }

    public static class Builder {

        Context context;
        AppCompatDialog appCompatDialog;
        TextView tvTip;

        public Builder(Context context) {
            this.context = context;
            this.appCompatDialog = new AppCompatDialog(context);
            this.appCompatDialog.setContentView(R.layout.layout_dialog_loading);
            this.tvTip = appCompatDialog.findViewById(R.id.dialog_tip);
        }

        public Builder setCancelable(boolean cancel) {
            appCompatDialog.setCancelable(cancel);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            appCompatDialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setTip(String tip) {
            tvTip.setText(tip);
            return this;
        }

        public AppCompatDialog build() {
            return appCompatDialog;
        }
    }
}
