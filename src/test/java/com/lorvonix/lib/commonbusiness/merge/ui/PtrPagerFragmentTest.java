/*
 * Drives ExampleActivity under Robolectric to check how PtrPagerFragment loads, refreshes, pages,
 * reports errors and shows its empty and loading views. A test builds the activity with start(),
 * then calls settle() to let the network executor finish queued work and to run what that work
 * posted to the main looper. holdNetwork() blocks the executor so a test can look at the state
 * while a request is pending. pull() sends a down and an up touch to the refresh view, and the
 * fragment's volatile fields change what the next request returns.
 */
package com.lorvonix.lib.commonbusiness.merge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvonix.lib.commonbusiness.merge.ui.ExampleActivity.RowsFragment;
import com.lorvonix.lib.commonbusiness.ymmbase.ui.YmmProgressDialog;
import com.lorvonix.lib.util.thread.ExecutorUtils;
import com.xiwei.ymm.widget.statusview.StatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PtrPagerFragmentTest {

    private ActivityController<ExampleActivity> controller;
    private RowsFragment fragment;

    private void start() {
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        fragment = (RowsFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void open() throws Exception {
        start();
        settle();
    }

    /** Waits for the network thread, then runs what it sent to the main thread. */
    private void settle() throws Exception {
        // The executor runs tasks one at a time in order, so once this empty task completes, every
        // request queued before it has finished.
        ExecutorUtils.networkThreadExecutor().submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    /** Holds the network thread until the latch is counted down. */
    private CountDownLatch holdNetwork() {
        CountDownLatch latch = new CountDownLatch(1);
        // This task occupies the executor, so requests queued after it wait until the latch is
        // counted down.
        ExecutorUtils.networkThreadExecutor().submit(() -> {
            latch.await();
            return null;
        });
        return latch;
    }

    private void refresh() throws Exception {
        fragment.refreshData();
        settle();
    }

    private ListView list() {
        return fragment.getXListView();
    }

    /** The first and last rows the list holds. */
    private String rows() {
        int count = list().getCount();
        // With 20 rows holding 0 to 19 this gives "0-19"; an empty list gives "".
        return count == 0 ? "" : list().getItemAtPosition(0) + "-" + list().getItemAtPosition(count - 1);
    }

    private void pull(float fromY, float toY) throws Exception {
        View ptr = fragment.getRefreshView();
        // A touch ending below where it started (toY greater than fromY) is a pull down; one
        // ending above is a pull up. The 300-pixel moves used here are well beyond the touch slop.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
        settle();
    }

    private void pullUpAtEnd() throws Exception {
        // Load-more fires only while the last row is visible, so the last row is selected first.
        list().setSelection(list().getCount() - 1);
        ShadowLooper.idleMainLooper();
        // Cleared so that a null value afterwards shows that the pull made no request.
        fragment.lastRequest = null;
        pull(400, 100);
    }

    @Test
    public void opensThePage() throws Exception {
        open();
        View view = fragment.getView();
        assertTrue(view instanceof StatusView);
        assertSame(fragment.getRefreshView(), view.findViewById(R.id.ptr_order));
        assertSame(fragment.getEmptyLayout(), view.findViewById(R.id.empty_order));
        assertSame(fragment.getDataAdapter(), list().getAdapter());
        assertSame(controller.get(), fragment.getRefreshView().getContext());
    }

    @Test
    public void firstLoadShowsLoadingThenRows() throws Exception {
        CountDownLatch latch = holdNetwork();
        start();
        // Child 0 is the content and child 1 is the loading view, the order in which the
        // StatusView builder adds them.
        View loading = ((ViewGroup) fragment.getView()).getChildAt(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        latch.countDown();
        settle();
        assertEquals("0-19", rows());
        // The first load is a type 1 request with no first or last row, unlike the type 2
        // load-more requests below.
        assertEquals("1 null null", fragment.lastRequest);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void pullDownRefreshes() throws Exception {
        open();
        fragment.total = 5;
        pull(100, 400);
        assertEquals("0-4", rows());
    }

    @Test
    public void refreshFromFarDownGoesBackToTop() throws Exception {
        open();
        pullUpAtEnd();
        // With 40 rows loaded, this moves the list well away from the top, so the assertion below
        // shows that refresh returns to position 0.
        list().setSelection(30);
        ShadowLooper.idleMainLooper();
        refresh();
        assertEquals("0-19", rows());
        assertEquals(0, list().getFirstVisiblePosition());
    }

    @Test
    public void pullUpLoadsMore() throws Exception {
        open();
        pullUpAtEnd();
        // Load-more passes the current first row (0) and last row (19).
        assertEquals("2 0 19", fragment.lastRequest);
        assertEquals("0-39", rows());
    }

    @Test
    public void emptyRefreshShowsEmptyLayout() throws Exception {
        open();
        fragment.total = 0;
        refresh();
        assertEquals("", rows());
        assertEquals(View.VISIBLE, fragment.getEmptyLayout().getVisibility());
        fragment.total = 50;
        refresh();
        assertEquals("0-19", rows());
        assertEquals(View.GONE, fragment.getEmptyLayout().getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void errorsShowTheirMessageOrAFallback() throws Exception {
        open();
        fragment.result = 0;
        fragment.errorMsg = "服务器忙";
        pull(100, 400);
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        // A failed answer leaves the rows already shown in place.
        assertEquals("0-19", rows());
        fragment.errorMsg = null;
        refresh();
        assertEquals("数据获取失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion cannot pass on the toast left by the previous refresh.
        ShadowToast.reset();
        fragment.noResponse = true;
        refresh();
        assertEquals("数据获取失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockingProgressShowsAndHides() throws Exception {
        open();
        fragment.showLoading(false);
        YmmProgressDialog dialog = (YmmProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        fragment.hideLoading();
        assertFalse(dialog.isShowing());
        fragment.showLoading(true);
        // A second showLoading reuses the same dialog instead of making a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void listWrapsItsRows() throws Exception {
        open();
        fragment.total = 2;
        refresh();
        fragment.setListViewHightWap();
        // Lets the layout pass run so the heights reflect the wrapped list.
        ShadowLooper.idleMainLooper();
        assertTrue(list().getHeight() < fragment.getRefreshView().getHeight());
    }

    @Test
    public void resultsAfterTheActivityFinishesAreDropped() throws Exception {
        open();
        CountDownLatch latch = holdNetwork();
        fragment.total = 5;
        fragment.refreshData();
        controller.get().finish();
        latch.countDown();
        settle();
        // The 5-row answer arrives after finish() and is dropped, so the list keeps the 20 rows it
        // had.
        assertEquals("0-19", rows());
    }

    @Test
    public void hasMoreFollowsThePageRows() {
        assertEquals(1, new RowsFragment.Page(1, null, Arrays.asList(1, 2)).hasMore());
        assertEquals(0, new RowsFragment.Page(1, null, Collections.<Integer>emptyList()).hasMore());
        assertEquals(0, new RowsFragment.Page(1, null, null).hasMore());
    }

    @Test
    public void emptyPageEndsLoadingMoreAndFailedOneLeavesItOn() throws Exception {
        open();
        fragment.result = 0;
        pullUpAtEnd();
        assertEquals("0-19", rows());
        fragment.result = 1;
        pullUpAtEnd();
        pullUpAtEnd();
        assertEquals("0-49", rows());
        pullUpAtEnd();
        assertEquals("2 0 49", fragment.lastRequest);
        pullUpAtEnd();
        assertNull(fragment.lastRequest);
    }

    @Test
    public void failedFirstRefreshLeavesLoadingMoreOff() throws Exception {
        CountDownLatch latch = holdNetwork();
        start();
        // Makes the first refresh fail; no later pull-up then reaches onRequest.
        fragment.result = 0;
        latch.countDown();
        settle();
        pullUpAtEnd();
        assertNull(fragment.lastRequest);
    }

    @Test
    public void disabledLoadingMoreStaysOffAfterRefresh() throws Exception {
        open();
        // The successful refresh that follows does not turn load-more back on.
        fragment.disableLoadMore();
        refresh();
        pullUpAtEnd();
        assertNull(fragment.lastRequest);
    }
}
