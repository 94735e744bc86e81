/*
 * Attaches ContractFragment's refresh layout, list and evaluate button to the views found by id in
 * the inflated layout, and clears those fields again in unbind. Each lookup is required and typed,
 * so a missing id or a wrong view type fails while binding.
 */
package cn.ac.ia.iot.sportshealth.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.sportshealth.R;

public class ContractFragment_ViewBinding implements Unbinder {
    private ContractFragment target;

    @UiThread
    public ContractFragment_ViewBinding(ContractFragment target, View source) {
        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_contracts, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contract_recycle_view, "field 'recyclerView'", RecyclerView.class);
        target.mBtnEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_user_evaluate, "field 'mBtnEvaluate'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractFragment target = this.target;
        // A second unbind throws, because the first call sets target to null before it clears the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.recyclerView = null;
        target.mBtnEvaluate = null;
    }
}
