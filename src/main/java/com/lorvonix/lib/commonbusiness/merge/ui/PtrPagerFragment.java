/*
 * Drives a pull-to-refresh list page that loads data in pages. Subclasses supply the list adapter
 * and a blocking onRequest call. Refresh and load-more requests run as reusable Runnable tasks on
 * a network executor, and each task reports back only through Message objects sent to a
 * main-looper Handler. That handler updates the adapter, the empty view and whether pulling up may
 * load more. onCreateView must run before any request is started, because the tasks and the
 * handler use the ptrLayout it creates.
 */
package com.lorvonix.lib.commonbusiness.merge.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiwei.logistics.common.uis.widgets.SimpleListAdapter;
import com.xiwei.logistics.common.uis.widgets.ptr.PtrLayout;
import com.xiwei.logistics.common.uis.widgets.ptr.view.XListView;
import com.xiwei.ymm.widget.statusview.LoadingViewProvider;
import com.xiwei.ymm.widget.statusview.StatusView;
import com.lorvonix.lib.commonbusiness.merge.ui.pager.AbsPagerFragment;
import com.lorvonix.lib.commonbusiness.network.BaseResponse;
import com.lorvonix.lib.commonbusiness.ymmbase.ui.XwEmptyLayout;
import com.lorvonix.lib.commonbusiness.ymmbase.ui.YmmProgressDialog;
import com.lorvonix.lib.commonbusiness.ymmbase.util.UiTools;
import com.lorvonix.lib.util.thread.ExecutorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * D is the list item type, RES is the response type that onRequest returns, and ADPT is the
 * adapter that holds the items on screen.
 */
public abstract class PtrPagerFragment<D, RES extends PtrPagerFragment.ListBaseResponse<D>, ADPT extends SimpleListAdapter<D>>
        extends AbsPagerFragment implements PtrLayout.PtrListener {

    /**
     * These are the message codes that the background tasks send to uiHandler. In each message
     * arg1 carries the hasMore value, and -1 means the load-more state is left unchanged. For
     * errors, arg2 carries the request type.
     */
    private static final int WHAT_REFRESH = 1;
    private static final int WHAT_LOADMORE = 2;
    private static final int WHAT_EMPTY = 3;
    private static final int WHAT_NO_MORE = 4;
    private static final int WHAT_ERROR = 5;
    private static final int WHAT_STOP_REFRESH = 6;
    private static final int WHAT_STOP_LOADMORE = 7;

    protected Context outterContext;
    protected ADPT dataAdapter;//数据适配器

    private PtrLayout ptrLayout;
    private XwEmptyLayout emptyLayout;
    private StatusView mStatusView;

    private YmmProgressDialog pd;

    /**
     * Runs on the main looper, so every change to the adapter and the views happens on the UI
     * thread. Messages that arrive after the fragment stops being active are dropped.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActive()) {
                return;
            }

            int hasMore = msg.arg1;
            switch (msg.what) {
                case WHAT_REFRESH:
                    hideEmpty();
                    getDataAdapter().updateData((List<D>) msg.obj);
                    // Chooses how to return to the top after a refresh. At first visible position
                    // 3 the list scrolls smoothly; at position 50 it jumps there at once.
                    if (ptrLayout.getFirstVisiblePosition() < 10) {
                        ptrLayout.smoothScrollToTop();
                    } else {
                        ptrLayout.jumpToTop();
                    }
                    break;
                case WHAT_LOADMORE:
                    hideEmpty();
                    getDataAdapter().append((List<D>) msg.obj);
                    getDataAdapter().notifyDataSetChanged();
                    break;
                case WHAT_EMPTY:
                    getDataAdapter().clear();
                    getDataAdapter().notifyDataSetChanged();
                    showEmpty();
                    break;
                case WHAT_ERROR:
                    onRequestError(msg.arg2, (BaseResponse) msg.obj);
                    break;
                case WHAT_STOP_REFRESH:
                    stopRefreshing();
                    break;
                case WHAT_STOP_LOADMORE:
                    stopLoadMore();
                    break;
            }

            // Load-more stays enabled only when both hasMore and loadMoreEnable allow it. For
            // example, arg1=1 with loadMoreEnable true enables it, while arg1=0 disables it. A
            // WHAT_NO_MORE message matches no case in the switch above, so this step is the only
            // effect it has.
            if (hasMore != -1) {
                ptrLayout.setPullLoadEnable(hasMore > 0 && loadMoreEnable);
            }
        }
    };

    /**
     * Both runnables are posted through ptrLayout, so they run on its UI thread. finishLoading
     * also ends the pull-to-refresh header animation.
     */
    private Runnable loading = new Runnable() {
        @Override
        public void run() {
            mStatusView.show("status_loading");
        }
    };
    private Runnable finishLoading = new Runnable() {
        @Override
        public void run() {
            mStatusView.hide("status_loading");
            ptrLayout.stopRefresh();
        }
    };

    protected abstract ADPT onCreateDataAdapter();

    /**
     * Called on an executor thread and expected to block until the result is ready. firstData and
     * lastData are the adapter's first and last items at the time the request was scheduled, or
     * null when the list was empty. A null return or a result other than 1 is treated as an error.
     */
    protected abstract RES onRequest(int requestType, D firstData, D lastData);

    private ExecutorService executor = ExecutorUtils.networkThreadExecutor();

    /**
     * Holds the hasMore value from the last successful, non-empty refresh, and is reused as arg1
     * when a refresh fails. Its starting value of -1 means a failure before any success leaves
     * load-more untouched.
     */
    private int lastHasMore = -1;

    /**
     * Sends its messages in this order: stop-refresh, then stop-load-more, then the result. The
     * main looper handles them in that order, so the indicators stop before the data is applied.
     * An empty list clears the adapter and shows the empty view.
     */
    private PageRequestTask refreshTask = new PageRequestTask() {
        @Override
        public void run() {
            ListBaseResponse<D> resp = onRequest(RequestType.REFRESH, getFirstElement(), getLastElement());

            uiHandler.sendEmptyMessage(WHAT_STOP_REFRESH);
            Message resultMessage = Message.obtain();
            if (resp == null || resp.getResult() != 1) {
                resultMessage.what = WHAT_ERROR;
                resultMessage.arg1 = lastHasMore;
                resultMessage.arg2 = RequestType.REFRESH;
                resultMessage.obj = resp;
            } else {
                List<D> datas = resp.getListData();
                resultMessage.arg1 = resp.hasMore();
                if (datas == null || datas.size() <= 0) {
                    resultMessage.what = WHAT_EMPTY;
                    resultMessage.obj = null;
                } else {
                    resultMessage.what = WHAT_REFRESH;
                    resultMessage.obj = datas;
                    lastHasMore = resp.hasMore();
                }
            }

            uiHandler.sendEmptyMessage(WHAT_STOP_LOADMORE);
            uiHandler.sendMessage(resultMessage);
        }
    };

    /**
     * When a load-more request fails, arg1 is set to 1 so that load-more stays enabled and the
     * user can pull again.
     */
    private PageRequestTask loadMoreTask = new PageRequestTask() {
        @Override
        public void run() {
            ListBaseResponse<D> resp = onRequest(RequestType.LOAD_MORE, getFirstElement(), getLastElement());

            uiHandler.sendEmptyMessage(WHAT_STOP_LOADMORE);
            Message resultMessage = Message.obtain();
            if (resp == null || resp.getResult() != 1) {
                resultMessage.what = WHAT_ERROR;
                resultMessage.arg1 = 1;
                resultMessage.arg2 = RequestType.LOAD_MORE;
                resultMessage.obj = resp;
            } else {
                List<D> datas = resp.getListData();
                resultMessage.arg1 = resp.hasMore();
                if (datas == null || datas.size() <= 0) {
                    // A non-null empty page forces arg1 to 0 even if a subclass overrides hasMore.
                    // A null list keeps the value that resp.hasMore() returned.
                    if (datas != null && datas.size() == 0) {
                        resultMessage.arg1 = 0;//已经是最后一页了，没有更多了
                    }
                    resultMessage.what = WHAT_NO_MORE;
                    resultMessage.obj = null;
                } else {
                    resultMessage.what = WHAT_LOADMORE;
                    resultMessage.obj = datas;
                }
            }

            uiHandler.sendMessage(resultMessage);
        }
    };

    /**
     * Takes the first/last snapshot on the calling thread, before the task is queued. Each task
     * object is shared by all calls, so its fields hold the values from the most recent call.
     */
    private void fillPageRequestTask(PageRequestTask task) {
        task.setFirstElement(firstElement());
        task.setLastElement(lastElement());
    }

    /**
     * Once this is false, the handler's hasMore step cannot enable load-more again, because it
     * ANDs with this flag.
     */
    private boolean loadMoreEnable = true;

    protected void disableLoadMore() {
        loadMoreEnable = false;
        ptrLayout.setPullLoadEnable(false);
    }

    /**
     * Returns null when there is no adapter or the adapter is empty. getDataAdapter may create the
     * adapter as a side effect.
     */
    protected D firstElement() {
        if (getDataAdapter() != null && getDataAdapter().getCount() > 0) {
            return getDataAdapter().getDatas().get(0);
        }
        return null;
    }

    protected D lastElement() {
        if (getDataAdapter() != null && getDataAdapter().getCount() > 0) {
            return getDataAdapter().getDatas().get(getDataAdapter().getDatas().size() - 1);
        }
        return null;
    }

    public void beforeViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    public void afterViewCreated(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    /**
     * Hooks run in this order: beforeViewCreated, then onFindEmptyLayout, then afterViewCreated.
     * The view returned is the StatusView that wraps the inflated root, not the root itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater outterInflater = getOutterInflater();
        beforeViewCreated(outterInflater, container, savedInstanceState);
        View rootView = outterInflater.inflate(R.layout.fragment_ptrlist_page, container, false);
        ptrLayout = rootView.findViewById(R.id.ptr_order);
        emptyLayout = rootView.findViewById(R.id.empty_order);
        onFindEmptyLayout(emptyLayout);

        ptrLayout.setPullRefreshEnable(true);
        ptrLayout.setPtrListener(this);

        // Always assigns a fresh adapter here, even if getDataAdapter already created one earlier.
        dataAdapter = onCreateDataAdapter();
        ptrLayout.setAdapter(dataAdapter);
        afterViewCreated(rootView, outterInflater, container, savedInstanceState);
        mStatusView = new StatusView.Builder()
                .addProvider(new LoadingViewProvider()).build(rootView);
        return mStatusView;
    }

    protected void onFindEmptyLayout(XwEmptyLayout emptyLayout) {

    }

    /**
     * Creates the adapter lazily when it is used before onCreateView.
     */
    public ADPT getDataAdapter() {
        if (dataAdapter == null) {
            dataAdapter = onCreateDataAdapter();
        }

        return dataAdapter;
    }

    public XListView getXListView() {
        return ptrLayout.getXListView();
    }

    @Override
    public void onFirstLoaded() {
        loadFirstPage();
    }

    /**
     * Shows the loading status before the request starts. refreshData starts the same request
     * without the loading indicator.
     */
    public void loadFirstPage() {
        startRefreshing();
        onRefresh(ptrLayout);
    }

    public void refreshData() {
        onRefresh(ptrLayout);
    }

    @Override
    public void onRefresh(View view) {
        fillPageRequestTask(refreshTask);
        executor.execute(refreshTask);
    }

    @Override
    public void onLoadMore(View view) {
        fillPageRequestTask(loadMoreTask);
        executor.execute(loadMoreTask);
    }

    @Override
    public void onPresent() {

    }

    public PtrLayout getRefreshView() {
        return ptrLayout;
    }

    /**
     * Does nothing before the view exists or while the fragment is inactive. The same check
     * applies to stopLoadMore and startRefreshing.
     */
    public void stopRefreshing() {
        if (ptrLayout != null && isActive()) {
            ptrLayout.post(finishLoading);
        }
    }

    public void stopLoadMore() {
        if (ptrLayout != null && isActive()) {
            ptrLayout.stopLoadMore();
        }
    }

    public void startRefreshing() {
        startRefreshing(0);
    }

    /**
     * delayTime is in milliseconds and is passed to postDelayed; 0 posts the loading indicator to
     * run next.
     */
    public void startRefreshing(int delayTime) {
        if (ptrLayout != null && isActive()) {
            ptrLayout.postDelayed(loading, delayTime);
        }
    }

    public void hideLoading() {
        if (pd != null && isActive()) {
            pd.dismiss();
        }
    }

    /**
     * The dialog is created once and reused. Touching outside never dismisses it, its cancelable
     * flag is updated on every call, and it is shown only while the fragment is active.
     */
    public void showLoading(boolean cancelable) {
        if (pd == null) {
            pd = new YmmProgressDialog(getOutterContext());
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setCancelable(cancelable);
        if (isActive()) {
            pd.show();
        }
    }

    public void showEmpty() {
        ptrLayout.setEmptyView(emptyLayout);
    }

    /**
     * Does nothing here; subclasses can override it, and the handler calls it before refreshed or
     * appended data is shown.
     */
    public void hideEmpty() {
    }

    /**
     * Uses the response's error message if it has one. If the response is null or its message is
     * empty, a built-in default text is shown instead.
     */
    protected void onRequestError(int reqType, BaseResponse resp) {
        String errorMessage = resp != null && !TextUtils.isEmpty(resp.getErrorMsg()) ?
                resp.getErrorMsg() : "数据获取失败，请稍后再试";
        UiTools.showToast(getOutterContext(), errorMessage);
    }

    /**
     * Falls back to the host activity when no outer context has been set.
     */
    public Context getOutterContext() {
        return outterContext != null ? outterContext : getActivity();
    }

    /**
     * cloneInContext binds the inflater to the outer context, so views inflated in onCreateView
     * use that context.
     */
    public LayoutInflater getOutterInflater() {
        if (getOutterContext() != null) {
            return LayoutInflater.from(getOutterContext())
                    .cloneInContext(getOutterContext());
        } else {
            return LayoutInflater.from(getActivity());
        }
    }

    public void setOutterContext(Context outterContext) {
        this.outterContext = outterContext;
    }

    /**
     * Makes the list wrap its content in height and fill its parent's width.
     */
    public void setListViewHightWap() {
        ViewGroup.LayoutParams params = getXListView().getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getXListView().setLayoutParams(params);
    }

    /**
     * True only while the fragment has an activity that is not finishing and the fragment is added
     * and not detached.
     */
    public boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ReqType {

    }

    /**
     * Values passed to onRequest as requestType and carried in arg2 of error messages.
     */
    public interface RequestType {
        public static final int REFRESH = 1;
        public static final int LOAD_MORE = 2;
    }

    public XwEmptyLayout getEmptyLayout() {
        return emptyLayout;
    }

    /**
     * By default hasMore returns 1 for a non-empty list and 0 for a null or empty one. Subclasses
     * can override it.
     */
    public static abstract class ListBaseResponse<D> extends BaseResponse {
        public abstract List<D> getListData();

        public int hasMore() {
            return getListData() != null && getListData().size() > 0
                    ? 1 : 0;
        }
    }

    /**
     * An inner class, so its run methods can reach the fragment's handler and onRequest. It
     * carries the boundary items that were captured before it was queued.
     */
    abstract class PageRequestTask implements Runnable {
        private D firstElement;
        private D lastElement;

        public D getFirstElement() {
            return firstElement;
        }

        public D getLastElement() {
            return lastElement;
        }

        public void setFirstElement(D firstElement) {
            this.firstElement = firstElement;
        }

        public void setLastElement(D lastElement) {
            this.lastElement = lastElement;
        }
    }
}
