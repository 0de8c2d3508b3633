/*
 * Supplies a test Activity whose single fragment, RowsFragment, subclasses PtrPagerFragment and
 * answers each request from in-memory numbered rows instead of a network. Tests set the volatile
 * fields to change what the next answer holds and read lastRequest to see what was asked. They are
 * volatile so that values a test writes are visible to whichever thread calls onRequest.
 */
package com.lorvonix.lib.commonbusiness.merge.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiwei.logistics.common.uis.widgets.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The example: an app's Activity that shows a page of numbered rows, twenty at a time, from a
 * server that holds {@link RowsFragment#total} rows.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment goes into android.R.id.content, which is the id the tests pass to
        // findFragmentById.
        getFragmentManager().beginTransaction().add(android.R.id.content, new RowsFragment()).commit();
    }

    public static class RowsFragment extends PtrPagerFragment<Integer, RowsFragment.Page, RowsFragment.RowsAdapter> {

        static final int PAGE_SIZE = 20;

        // What the server holds and answers.
        volatile int total = 50;
        /**
         * Copied into every Page; tests set 0 to make answers fail.
         */
        volatile int result = 1;
        volatile String errorMsg;
        /**
         * When true, onRequest returns null instead of a page.
         */
        volatile boolean noResponse;
        /**
         * Records "type first last" for each call; tests null it to detect that no request was
         * made.
         */
        volatile String lastRequest;

        @Override
        protected RowsAdapter onCreateDataAdapter() {
            return new RowsAdapter();
        }

        @Override
        protected Page onRequest(int requestType, Integer firstData, Integer lastData) {
            lastRequest = requestType + " " + firstData + " " + lastData;
            if (noResponse) {
                return null;
            }
            // Load-more continues after the last row: with lastData 39 and total 50, from is 40
            // and the loop below gives rows 40 to 49. Any other request type starts again at row
            // 0.
            int from = requestType == RequestType.LOAD_MORE ? lastData + 1 : 0;
            List<Integer> rows = new ArrayList<>();
            // The bound is capped at total, so a from at or past total yields an empty list.
            for (int row = from; row < Math.min(from + PAGE_SIZE, total); row++) {
                rows.add(row);
            }
            return new Page(result, errorMsg, rows);
        }

        /**
         * The test shows its inherited hasMore is 1 for non-empty rows and 0 for empty or null
         * ones.
         */
        static class Page extends ListBaseResponse<Integer> {
            private final List<Integer> rows;

            Page(int result, String errorMsg, List<Integer> rows) {
                this.result = result;
                this.errorMsg = errorMsg;
                this.rows = rows;
            }

            @Override
            public List<Integer> getListData() {
                return rows;
            }
        }

        static class RowsAdapter extends SimpleListAdapter<Integer> {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row view made here is a TextView, so a recycled view can be cast back.
                TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                // Gives each row a fixed minimum height, which the wrap-height test relies on when
                // it compares the list with its container.
                view.setMinHeight(60);
                view.setText("row " + getItem(position));
                return view;
            }
        }
    }
}
