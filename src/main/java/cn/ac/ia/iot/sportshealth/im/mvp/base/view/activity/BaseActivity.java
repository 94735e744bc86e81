/*
 * An activity base class that publishes its own lifecycle events through a BehaviorSubject, so
 * RxLifecycle transformers can end subscriptions at a chosen event. onCreate emits CREATE, then
 * sets the content view from getLayout, then calls initOnCreate, so subclasses must supply both
 * hooks. Start and resume events are sent after the matching super call, while pause, stop and
 * destroy events are sent before it.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import javax.annotation.Nonnull;

public abstract class BaseActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {
    /**
     * A BehaviorSubject replays the latest event to new subscribers, so bindToLifecycle can see
     * which state the activity is in now.
     */
    private final BehaviorSubject<ActivityEvent> lifeBehavior = BehaviorSubject.create();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CREATE is emitted before initOnCreate runs, so a stream bound there with bindToLifecycle
        // ends at DESTROY.
        lifeBehavior.onNext(ActivityEvent.CREATE);
        setContentView();
        initOnCreate();
    }

    protected abstract Object getLayout();
    protected abstract void initOnCreate();

    private void setContentView() {
        // getLayout may return a View or an Integer layout id; null throws, and any other type
        // sets no content view.
        Object layout = getLayout();
        if(layout == null) {
            throw new NullPointerException("Activity`s content view must not null");
        }
        if(layout instanceof View) {
            this.setContentView((View) layout);
        } else if(layout instanceof Integer) {
            this.setContentView(((Integer) layout).intValue());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeBehavior.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifeBehavior.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Emitting before super ends bound streams before the framework pauses the activity; stop
        // and destroy follow the same order.
        lifeBehavior.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifeBehavior.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifeBehavior.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @Nonnull
    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() exposes only the observable side, so callers cannot push fake lifecycle events
        // into the subject.
        return lifeBehavior.hide();
    }

    @Nonnull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@Nonnull ActivityEvent event) {
        // The returned transformer completes the stream as soon as the given event is emitted.
        return RxLifecycle.bindUntilEvent(lifeBehavior, event);
    }

    @Nonnull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends the stream at the event that mirrors the latest one, for example PAUSE when bound
        // after RESUME.
        return RxLifecycleAndroid.bindActivity(lifeBehavior);
    }
}
