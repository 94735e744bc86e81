/*
 * Shows plain short or long toasts with the context given at construction. Toaster_ViewBinding
 * fills the three annotated view fields.
 */
package cn.ac.ia.iot.healthlibrary.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

public class Toaster {
    private Context mContext;
    @BindView(R2.id.toastText)
    TextView toastText;
    @BindView(R2.id.toastIcon)
    ImageView toastIco;
    @BindView(R2.id.toastRoot)
    LinearLayout toastRoot;
    public Toaster(Context mContext) {
        this.mContext = mContext;
    }

    public void shortShow(String msg){
        show(msg, Toast.LENGTH_SHORT);
    }
    public void longShow(String msg){
        show(msg,Toast.LENGTH_LONG);
    }

    /**
     * Both public methods end here and differ only in the duration constant.
     */
    private void show(String msg,int time){
        Toast.makeText(mContext,msg,time).show();
    }
}
