/*
 * Switches a list's placeholder view between a loading indicator and a message for empty data or a
 * load error. State and message ids can be set before any view is attached; setEmpty looks up the
 * tv_empty_notify text and loading_default indicator and replays the stored state onto them.
 */
package cn.ac.ia.iot.sportshealth.widget;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import cn.ac.ia.iot.healthlibrary.widgets.refresh.LoadingView;
import cn.ac.ia.iot.sportshealth.R;

/**
 * 显示列表数据的状态
 */
public class ListEmptyHolder {

    /**
     * Other values are stored by setState but change nothing on screen.
     */
    public static final int STATE_LOADING = 0, STATE_EMPTY = 1, STATE_ERROR = 2;

    private View mEmpty = null;
    private TextView mTvEmpty = null;
    private LoadingView mLoadingView = null;
    private int mEmptyText = R.string.data_empty;
    private int mErrText = R.string.load_err_please_retry;
    private int mState = STATE_LOADING;

    public ListEmptyHolder() {

    }

    /**
     * Without an attached view only the state is kept; setEmpty applies it later.
     */
    public void setState(int state) {
        mState = state;
        if (mEmpty != null) {
            if (mState == STATE_LOADING) {
                onLoading();
            } else if (mState == STATE_EMPTY) {
                onDataEmpty();
            } else if (mState == STATE_ERROR) {
                onError();
            }
        }
    }

    public void setStateAndText(int state, @StringRes int text) {
        mState = state;
        // The text is stored even with no view attached, so setEmpty shows it later; the loading
        // state never uses it.
        if (mState == STATE_EMPTY) {
            mEmptyText = text;
        } else if (mState == STATE_ERROR) {
            mErrText = text;
        }
        if (mEmpty != null) {
            if (mState == STATE_LOADING) {
                onLoading();
            } else if (mState == STATE_EMPTY) {
                onDataEmpty();
            } else if (mState == STATE_ERROR) {
                onError();
            }
        }
    }

    public void setEmpty(View emptyView) {
        mEmpty = emptyView;
        // The view must contain both ids; the on* methods use these children without null checks,
        // so setEmpty has to come before them.
        mTvEmpty = (TextView) mEmpty.findViewById(R.id.tv_empty_notify);
        mLoadingView = (LoadingView) mEmpty.findViewById(R.id.loading_default);
        setState(mState);
    }

    public void onLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.GONE);
    }

    public void onError() {
        onError(mErrText);
    }

    /**
     * Shows the given message id once, without changing the stored mErrText that onError() uses.
     */
    public void onError(@StringRes int errText) {
        mTvEmpty.setText(errText);
        mLoadingView.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.VISIBLE);
    }

    public void onDataEmpty() {
        onDataEmpty(mEmptyText);
    }

    /**
     * Likewise the argument here does not replace mEmptyText.
     */
    public void onDataEmpty(@StringRes int emptyText) {
        mLoadingView.setVisibility(View.GONE);
        mTvEmpty.setText(emptyText);
        mTvEmpty.setVisibility(View.VISIBLE);
    }
}
