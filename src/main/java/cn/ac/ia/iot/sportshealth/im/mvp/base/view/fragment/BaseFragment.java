/*
 * Base fragment that builds its view from a layout supplied by the subclass and offers a
 * fragment-event stream for RxLifecycle binding. onCreateView asks getLayout for either a layout
 * resource id or a ready View and turns it into the content view. It then hands that view to
 * initOnCreateView before returning it. All three LifecycleProvider methods read the same
 * lifeBehavior subject.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import javax.annotation.Nonnull;

/**
 * Fragment的基类。
 */
public abstract class BaseFragment extends Fragment implements LifecycleProvider<FragmentEvent> {

    /**
     * Shared source for lifecycle(), bindUntilEvent and bindToLifecycle; as a BehaviorSubject,
     * each new subscriber first gets the latest event already emitted.
     */
    protected final BehaviorSubject<FragmentEvent> lifeBehavior = BehaviorSubject.create();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = setContentView(inflater, container);
        initOnCreateView(contentView);
        return contentView;
    }

    private View setContentView(LayoutInflater inflater, ViewGroup container) {
        Object view = getLayout();
        if (view == null) {
            throw new NullPointerException("Activity`s content view must not null");
        } else {
            if (view instanceof Integer) {
                // attachToRoot is false because the fragment framework adds the returned view to
                // the container itself.
                return inflater.inflate((Integer) view, container, false);
            } else if (view instanceof View) {
                return (View) view;
            } else {
                // Any other type, such as a String, yields null, so initOnCreateView receives null
                // and no view is returned.
                return null;
            }
        }
    }

    /**
     * 设置ContentView，此处可以传入View或者layout
     */
    protected abstract Object getLayout();

    /**
     * 执行初始化逻辑
     *
     * @param contentView 当前AC的View
     */
    protected abstract void initOnCreateView(View contentView);

    @Nonnull
    @Override
    public Observable<FragmentEvent> lifecycle() {
        // hide() gives out the stream without letting callers cast it back to the subject and push
        // events.
        return lifeBehavior.hide();
    }

    @Nonnull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@Nonnull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifeBehavior, event);
    }

    @Nonnull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // bindFragment ends the subscription at the event that pairs with the one current at
        // subscribe time, for example DESTROY_VIEW after CREATE_VIEW.
        return RxLifecycleAndroid.bindFragment(lifeBehavior);
    }
}
