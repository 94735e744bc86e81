/*
 * Pages through the user's feedback history for IFeedbackHistoryFragmentView. The no-argument
 * getFeedbackHistory starts over at page 1, and loadMoreFeedbackHistory asks for the next page
 * unless the server's total is already covered. Both go through the three-argument
 * getFeedbackHistory, which stores that total in mLength and reports through a ResultCallback.
 * mPage and mLength are shared state: a refresh resets mPage, while mLength keeps the last total
 * until the next reply.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback.FeedbackHistory;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackHistory;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈历史的BasePresenter
 *
 */
public class FeedbackHistoryFragmentPresenter extends BasePresenter<IFeedbackHistoryFragmentView> {

    /**
     * Gains pages only on load-more; page one is not added, and a refresh clears it.
     */
    private List<FeedbackHistory> mFeedbackHistories = new ArrayList<>();
    private int mPage = 1; //需要获取的页码，从1开始
    private int mLimit = 20;//需要获取的条目数
    /**
     * Total item count from the last reply; -1 until one arrives, which turns off the end check.
     */
    private int mLength = -1;

    /**
     * 加载下一页
     */
    public void loadMoreFeedbackHistory() {
        // With a limit of 20 and a total of 45: at page 2, 40 > 45 is false, so page 3 is fetched;
        // at page 3, 60 > 45, so onNoMoreData is sent and no request is made. With a total of 40,
        // at page 2, 40 > 40 is false, so a third request is still sent.
        if (mPage * mLimit > mLength && mLength != -1) {//没有更多数据了
            if (getView() == null) {
                return;
            }
            getView().onNoMoreData();
            return;
        }
        // The counter advances before the request, so the page sent is the new one.
        getFeedbackHistory(++mPage, mLimit, new ResultCallback() {
            @Override
            public void onSuccess(List<FeedbackHistory> data) {
                mFeedbackHistories.addAll(data);
                if (getView() == null) {
                    return;
                }
                getView().addFeedbackHistorySuccess(data);
            }

            @Override
            public void onFail(String msg) {
                // The failed page is asked for again by the next load-more.
                mPage--;
                if (getView() == null) {
                    return;
                }
                getView().onGetHistoryError(msg);
            }
        });
    }

    /**
     * 获取第一页的反馈历史。刷新数据时，先清空List中的数据再加载第一页的数据
     */
    public void getFeedbackHistory() {
        mFeedbackHistories.clear();
        mPage = 1;
        getFeedbackHistory(mPage, mLimit, new ResultCallback() {
            @Override
            public void onSuccess(List<FeedbackHistory> data) {
                if (getView() == null) {
                    return;
                }
                getView().getFeedbackHistorySuccess(data);
            }

            @Override
            public void onFail(String msg) {
                if (getView() == null) {
                    return;
                }
                getView().onGetHistoryError(msg);
            }
        });
    }


    /**
     * Both onSuccess overloads of BaseNetObserver are overridden; the list-only one does nothing,
     * and the BaseResponse one reads the total and passes the data on.
     */
    public void getFeedbackHistory(int page, int limit, final ResultCallback callback) {

        RetrofitCreator.create(UserCenterService.class)
                .getFeedbackHistory(page, limit, true)
                .compose(((BaseFragment) (getView())).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<List<FeedbackHistory>>() {
                    @Override
                    public void onSubscribe(Disposable disposable){
                        super.onSubscribe(disposable);
                        addDispose(disposable);
                    }

                    @Override
                    protected void onSuccess(List<FeedbackHistory> feedbackHistories) {

                    }

                    @Override
                    protected void onSuccess(BaseResponse<List<FeedbackHistory>> feedbackHistoryListBaseResponse) {
                        //请求成功，通知上层调用成功，同步返回一些参数给上层界面
                        mLength = Integer.valueOf(feedbackHistoryListBaseResponse.getLength());
                        callback.onSuccess(feedbackHistoryListBaseResponse.getData());
                        // The base class's own handling still runs, after the callback.
                        super.onSuccess(feedbackHistoryListBaseResponse);
                    }

                    @Override
                    protected void onFail(NetException e) {
                        //请求失败，通知上层界面调用失败
                        callback.onFail(e.getMsg());
                    }
                });
    }

    /**
     * Lets each caller handle a reply its own way: the first-page and load-more paths differ in
     * page bookkeeping and in which view method they call.
     */
    public interface ResultCallback {
        void onSuccess(List<FeedbackHistory> data);

        void onFail(String msg);
    }

}
