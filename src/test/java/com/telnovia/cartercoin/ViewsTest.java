/*
 * Drives the app's custom views under Robolectric: the pull-to-refresh lists on two screens, the
 * counting number view and the ID-number spacing watcher. The list tests seed data with the
 * inherited post helper, log a member in through LoginUser, open a screen, and then hand waitFor a
 * condition built by rowsAre or textIs. pull feeds a list a synthetic drag, and row reads the
 * header or footer label straight from the adapter so its text can be checked as it changes.
 */
package com.telnovia.cartercoin;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovia.cartercoin.activity.CNYLogActivity;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.view.RunningTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import util.AddSpaceTextWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own views: the two pull lists calling their listeners and stopping, the rolling number,
 * the ID number grouping.
 */
public class ViewsTest extends AppScreens {

    @Test
    public void xListViewRefreshesAndLoadsMoreThenStops() throws Exception {
        // Registration answers with the new member's ID in data[0].ID, which the calls below and
        // the login use.
        String id = post("member_register", "mobile", "13700000001", "password", "pw")
                .getJSONArray("data").getJSONObject(0).getString("ID");
        post("member_mine_start", "id", id);
        post("member_mine_end", "id", id);   // one CTC log entry
        LoginUser.getInstantiation(RuntimeEnvironment.getApplication()).login(id, "", "", "13700000001", "0");
        CNYLogActivity screen = Robolectric.buildActivity(CNYLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CNYLogActivity.class).putExtra("type", "CTC")).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // For positions 0 and count-1, HeaderViewListAdapter returns the header and footer views
        // themselves, so these are the live labels the list updates. row expects each to be a
        // ViewGroup whose first child is the label.
        final TextView header = row(list, 0);
        final TextView footer = row(list, list.getAdapter().getCount() - 1);
        // The single log entry made above should be the only data row.
        waitFor("the first page", rowsAre(list, 1));

        pull(list);
        // The header shows its refreshing text as soon as the finger lifts, before any page
        // arrives.
        assertEquals("正在刷新...", header.getText().toString());
        waitFor("the refresh to stop", textIs(header, "下拉刷新"));
        assertEquals("page 1 replaces the rows", 1, dataRows(list));

        // A click on the footer starts loading page 2.
        footer.performClick();
        assertEquals("正在加载...", footer.getText().toString());
        waitFor("the load to stop", textIs(footer, "加载更多"));
        assertEquals("an empty page 2 adds nothing", 1, dataRows(list));
    }

    @Test
    public void autoListViewRefreshesThenStops() throws Exception {
        String id = post("member_register", "mobile", "13700000002", "password", "pw")
                .getJSONArray("data").getJSONObject(0).getString("ID");
        LoginUser.getInstantiation(RuntimeEnvironment.getApplication()).login(id, "", "", "13700000002", "0");
        final InterfaceMainActivity main = open(InterfaceMainActivity.class);
        waitFor("the earnings list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is not necessarily in the view tree right after open, so the test waits
                // until it can be found.
                return main.findViewById(R.id.lv_myearn) != null;
            }
        });
        ListView list = (ListView) main.findViewById(R.id.lv_myearn);
        TextView header = row(list, 0);
        View headerRow = (View) header.getParent();
        // The header row has zero height at rest. The idle calls below run the layout work queued
        // after the release and after the stop, before each height is read.
        assertEquals("at rest the header takes no room", 0, headerRow.getHeight());
        pull(list);
        assertEquals("正在刷新...", header.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(headerRow.getHeight() > 0);
        waitFor("the refresh to stop", textIs(header, "下拉刷新"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, headerRow.getHeight());
    }

    @Test
    public void runningTextViewEndsOnItsTarget() {
        RunningTextView view = new RunningTextView(RuntimeEnvironment.getApplication(), null);
        view.setFormat("0.0000");
        // The first frame shows 1/20 of the target: 12.3456 / 20 = 0.61728, which the 0.0000
        // format rounds to 0.6173. Two seconds of looper time then bring it to the exact target.
        view.playNumber(12.3456, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the first frame", "0.6173", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("12.3456", view.getText().toString());
    }

    @Test
    public void idNumberIsGroupedAsTyped() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // A limit of 21 fits 18 ID characters plus the three spaces of the 6-4-4-4 grouping.
        new AddSpaceTextWatcher(field, 21).setSpaceType(AddSpaceTextWatcher.SpaceType.IDCardNumberType);
        // Types 19 characters one at a time at the cursor. The 19th, a 9, would make the text 22
        // long, so it is dropped.
        for (char c : "11010119900101123X9".toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("cut at 21 with its spaces", "110101 1990 0101 123X", field.getText().toString());
        field.setSelection(7);
        // Cursor 7 sits just after the space at index 6. Deleting that space also deletes the 1 at
        // index 5, leaving the 17 characters 1101019900101123X, which regroup as 6-4-4-3.
        field.getText().delete(6, 7);   // deleting a space deletes the digit before it
        assertEquals("110101 9900 1011 23X", field.getText().toString());
        assertEquals("the cursor stays before the same digit", 5, field.getSelectionEnd());
    }

    /** A finger pulling the list down from its top by 200 px and letting go. */
    private static void pull(ListView list) {
        // Each event uses t as both its down time and its event time. x stays at 50 while y goes
        // 10, 110, 210.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 110},
                {MotionEvent.ACTION_MOVE, 210}, {MotionEvent.ACTION_UP, 210}}) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 50, step[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static TextView row(ListView list, int position) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    private static int dataRows(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The cast holds because a list that has header or footer views wraps its adapter in
        // HeaderViewListAdapter.
        return adapter.getCount() - adapter.getHeadersCount() - adapter.getFootersCount();
    }

    private static Callable<Boolean> rowsAre(final ListView list, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dataRows(list) == rows;
            }
        };
    }

    private static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }
}
