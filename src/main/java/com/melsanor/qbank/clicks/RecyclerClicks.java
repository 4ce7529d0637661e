/*
 * Turns item clicks and long clicks from a BaseRecyclerAdapter into an RxJava Observable of
 * ClickEvent values. observeClicks checks the adapter and wraps it in ClickObservable. Each
 * subscription must happen on the main thread. It installs a ClickListener as the adapter's
 * item-click listener and hands that same listener to the observer as its Disposable. The adapter
 * holds one listener, so a later subscription replaces an earlier one's listener, and disposing
 * any subscription sets the adapter's listener to null.
 */
package com.melsanor.qbank.clicks;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposables;

public class RecyclerClicks {

  /**
   * Mutable carrier for one click: its kind, the clicked view, its holder, the adapter position
   * and the bound item, all passed through from the adapter callback as received.
   */
  public static class ClickEvent<T> {
    public static enum ClickType {
      LONG_CLICK,
      ITEM_CLICK
    }
    ClickType type;
    View view;
    RecyclerView.ViewHolder viewHolder;
    int position;
    T data;

    public ClickEvent(ClickType type, View view, RecyclerView.ViewHolder viewHolder, int position, T data) {
      this.type = type;
      this.view = view;
      this.viewHolder = viewHolder;
      this.position = position;
      this.data = data;
    }

    public ClickType getType() {
      return type;
    }

    public void setType(ClickType type) {
      this.type = type;
    }

    public View getView() {
      return view;
    }

    public void setView(View view) {
      this.view = view;
    }

    public RecyclerView.ViewHolder getViewHolder() {
      return viewHolder;
    }

    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
      this.viewHolder = viewHolder;
    }

    public int getPosition() {
      return position;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    public T getData() {
      return data;
    }

    public void setData(T data) {
      this.data = data;
    }
  }

  /**
   * Throws NullPointerException at once on a null adapter. Nothing is attached to the adapter
   * until a subscriber arrives, and each subscriber gets its own listener.
   */
  public static Observable<? extends ClickEvent> observeClicks(@NonNull BaseRecyclerAdapter adapter) {
    checkNotNull(adapter, "adapter == null");
    return new ClickObservable(adapter);
  }

  public static void checkNotNull(Object value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
  }

  static class ClickObservable extends Observable<ClickEvent> {
    private final BaseRecyclerAdapter adapter;

    /**
     * Returns true only on the main looper's thread. Otherwise it calls onSubscribe with an empty
     * Disposable before onError, as the Observable contract requires. The subscriber then receives
     * an IllegalStateException naming the current thread, and false is returned.
     */
    public boolean checkMainThread(Observer<?> observer) {
      boolean mainThread = false;
      if (Looper.myLooper() != Looper.getMainLooper()) {
        observer.onSubscribe(Disposables.empty());
        observer.onError(new IllegalStateException(
            "Expected to be called on the main thread but was " + Thread.currentThread().getName()));
      } else {
        mainThread = true;
      }
      return mainThread;
    }

    ClickObservable(BaseRecyclerAdapter adapter) {
      this.adapter = adapter;
    }

    @Override protected void subscribeActual(Observer<? super ClickEvent> observer) {
      if (checkMainThread(observer)) {
        ClickListener listener = new ClickListener(adapter, observer);
        // onSubscribe comes before the listener is installed, so the observer already holds its
        // Disposable before any click can reach onNext.
        observer.onSubscribe(listener);
        adapter.setOnItemClickListener(listener);
      }
    }

    private final class ClickListener<T> extends MainThreadDisposable implements
        BaseRecyclerAdapter.ItemClickListener<T> {
      private final BaseRecyclerAdapter adapter;
      private final Observer<ClickEvent> observer;

      ClickListener(BaseRecyclerAdapter adapter, Observer<ClickEvent> observer) {
        this.adapter = adapter;
        this.observer = observer;
      }

      /**
       * MainThreadDisposable runs this once, on the main thread. It clears whatever listener the
       * adapter holds at that moment.
       */
      @Override protected void onDispose() {
        adapter.setOnItemClickListener(null);
      }

      @Override public void onItemClick(View view, CommonViewHolder viewHolder, int position,
          T data) {
        // Clicks that arrive after disposal are dropped instead of emitted.
        if (!isDisposed()) {
          observer.onNext(
              new ClickEvent<T>(ClickEvent.ClickType.ITEM_CLICK, view, viewHolder, position, data));
        }
      }

      /**
       * Reports the long press as consumed (true) only while subscribed. After disposal it returns
       * false and emits nothing.
       */
      @Override public boolean onItemLongClick(View view, CommonViewHolder viewHolder, int position,
          T data) {
        boolean consume = false;
        if (!isDisposed()) {
          observer.onNext(
              new ClickEvent<T>(ClickEvent.ClickType.LONG_CLICK, view, viewHolder, position, data));
          consume = true;
        }
        return consume;
      }
    }
  }
}
