/*
 * Drives the trip screens reached from the Me tab against Host's test server. It covers ride
 * history with its data popup, a failing refresh, an empty next page and a trip's map track; then
 * day, week and month statistics and a period's tracks; then the ranking filtered by sex, with the
 * user's own rank. Each test logs in, opens its screen through openFromMe, and polls the UI with
 * Host.waitFor because loads finish asynchronously. Failures are forced by pointing the
 * lvbu.server system property at a port with no listener and then restoring it.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.RideRankingActivity;
import wang.lvbu.mobile.activity.RideRecordActivity;
import wang.lvbu.mobile.activity.RideRecordTrackActivity;
import wang.lvbu.mobile.activity.RideStatisticsActivity;
import wang.lvbu.mobile.activity.RideStatisticsTrackActivity;

/** Trips from the Me tab: history (J52), a trip's track (J53), statistics (J54, J55), ranking (J56). */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    @Before
    public void setUp() {
        // The seeded trips and riders that the assertions count on come from this server.
        Host.server();
    }

    private static <T extends Activity> T openFromMe(int entry, Class<T> screen) {
        MainActivity main = Host.login();
        // Idling between the two clicks lets the Me tab lay out, so the entry view exists before
        // it is clicked.
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_me);
        Host.idle();
        Host.click(main.getWindow().getDecorView(), entry);
        return Host.next(screen);
    }

    private static ListView list(Activity a, int id) {
        // Each screen wraps its ListView in a pull-to-refresh view, and counts and rows are read
        // from the inner list.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The row the list shows at the position. */
    private static View row(ListView list, int position) {
        // Rows are laid out asynchronously, so this waits for a child at that index; child indexes
        // are among visible rows and match adapter positions only while the list is at its top.
        Host.waitFor("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String mapStatus(Activity a) {
        // The map view's first child is read as a text view summarizing what was drawn, such as
        // marker and line counts, and tests match substrings of it.
        return ((TextView) ((MapView) a.findViewById(R.id.bmapView)).getChildAt(0)).getText().toString();
    }

    /**
     * Searches the tree depth first and returns true at the first shown text view with exactly
     * this text; isShown also needs every ancestor visible, so hidden footers do not match.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void historyPagesShowsTheDataPopupAndOpensATrack() {
        RideRecordActivity record = openFromMe(R.id.tv_rideRecord, RideRecordActivity.class);
        ListView list = list(record, R.id.lst_rideRecord);
        // The server holds four trips, so a count of four means the first page has fully loaded.
        Host.waitFor("history", () -> list.getCount() == 4);
        View first = row(list, 0);
        assertEquals("Xiaoming's bike", text(first, R.id.tv_bikeName));
        assertTrue(text(first, R.id.tv_tripDist).endsWith(":8.20km"));

        first.findViewById(R.id.ll_clickRange).performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View data = popup.getContentView();
        assertEquals("14.1", text(data, R.id.tv_averageSpeed)); // 8200 m in 2100 s
        assertEquals("00:35:00", text(data, R.id.tv_rideDuration));
        assertEquals("0.60", text(data, R.id.tv_upHillDist));
        popup.dismiss();

        // a refresh that fails keeps the rows; page 2 is empty: the list keeps its rows and paging stops
        PullToRefreshListView pull = record.findViewById(R.id.lst_rideRecord);
        // The address is saved so the next request, page 2, runs against the real server again.
        String server = System.getProperty("lvbu.server");
        System.setProperty("lvbu.server", "http://127.0.0.1:1/"); // nothing listens there
        record.onPullDownToRefresh(pull);
        Host.waitForToast(record.getString(R.string.toast_comm_ioError));
        System.setProperty("lvbu.server", server);
        record.onPullUpToRefresh(pull);
        // Page 2 comes back empty, so the footer shows its end-of-data text while the rows stay at
        // four.
        Host.waitFor("no more data", () -> shows(pull, "没有更多数据了"));
        assertEquals(4, list.getCount());

        list.performItemClick(first, 0, 0);
        RideRecordTrackActivity track = Host.next(RideRecordTrackActivity.class);
        Host.waitFor("track drawn", () -> mapStatus(track).contains("2 markers, 1 lines"));
        Host.waitFor("track message", () -> text(track, R.id.tv_message).startsWith("@Xiaoming's bike\n"));
        assertTrue(text(track, R.id.tv_message).contains("8.20 km"));
    }

    @Test
    public void statisticsByDayWeekMonthAndAPeriodsTracks() {
        RideStatisticsActivity stats = openFromMe(R.id.tv_rideStatistics, RideStatisticsActivity.class);
        ListView list = list(stats, R.id.lst_rideStatistics);
        // seeded finished trips: days ago -> metres
        int[] daysAgo = {0, 1, 3, 20};
        long[] dist = {8200, 6100, 12500, 9800};
        LocalDate today = LocalDate.now();
        // Day statistics give one row per seeded day, newest first, and show metres as kilometres
        // to one decimal: 8200 m gives 8.2.
        Host.waitFor("days", () -> list.getCount() == 4);
        assertEquals(today.toString(), text(row(list, 0), R.id.tv_date));
        assertEquals("8.2", text(row(list, 0), R.id.tv_tripDist));

        // week is left for day while its page loads: day keeps its own rows
        stats.findViewById(R.id.btn_weekStatistics).performClick();
        // Going back to day before week's page arrives must not let that late response replace
        // day's rows; the wait on the loading dialog makes sure it has arrived before the rows are
        // checked.
        stats.findViewById(R.id.btn_dayStatistics).performClick();
        Host.waitFor("week's load ended", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, list.getCount());
        assertEquals("8.2", text(row(list, 0), R.id.tv_tripDist));

        stats.findViewById(R.id.btn_weekStatistics).performClick();
        // Weeks start on Monday: if today is Wednesday, trips 0 and 1 days ago count, while 3 days
        // ago falls on last Sunday, giving 8200 + 6100 = 14300 m, shown as 14.3.
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long week = 0;
        for (int i = 0; i < daysAgo.length; i++) {
            if (!today.minusDays(daysAgo[i]).isBefore(monday)) week += dist[i];
        }
        String weekText = String.format("%.1f", week / 1000.0);
        Host.waitFor("this week", () -> list.getCount() > 0 && text(row(list, 0), R.id.tv_tripDist).equals(weekText));
        assertTrue(text(row(list, 0), R.id.tv_date).startsWith(monday.toString()));

        stats.findViewById(R.id.btn_monthStatistics).performClick();
        long month = 0;
        for (int i = 0; i < daysAgo.length; i++) {
            // Trips count when their day is in today's month, so early in a month some seeded days
            // drop out: on the 2nd, only 8200 and 6100 count, giving 14.3.
            if (today.minusDays(daysAgo[i]).getMonth() == today.getMonth()) month += dist[i];
        }
        String monthText = String.format("%.1f", month / 1000.0);
        Host.waitFor("this month", () -> list.getCount() > 0 && text(row(list, 0), R.id.tv_tripDist).equals(monthText));
        // The month row's date is year and month, the first seven characters of today's ISO date.
        assertEquals(today.toString().substring(0, 7), text(row(list, 0), R.id.tv_date));

        list.performItemClick(row(list, 0), 0, 0);
        RideStatisticsTrackActivity track = Host.next(RideStatisticsTrackActivity.class);
        Host.waitFor("period tracks", () -> mapStatus(track).contains("2 markers"));
        // The period's message opens with the month's first day in ISO form.
        Host.waitFor("period message", () -> text(track, R.id.tv_message).startsWith(today.withDayOfMonth(1).toString()));
    }

    @Test
    public void rankingFiltersBySexAndPeriodWithMyRank() {
        RideRankingActivity ranking = openFromMe(R.id.tv_rideRanking, RideRankingActivity.class);
        ListView list = list(ranking, R.id.lst_rideRanking);
        TextView myRank = ranking.findViewById(R.id.tv_rankingNo);
        // today: Lily 15.2 km, Xiaoming 8.2 km, both of Shenzhen
        Host.waitFor("day ranking", () -> list.getCount() == 2 && "2".equals(myRank.getText().toString()));
        assertEquals("Lily", text(row(list, 0), R.id.tv_UserName));
        assertEquals("15.20", text(row(list, 0), R.id.tv_tripDist));
        assertEquals("Xiaoming", text(ranking, R.id.tv_UserName));

        ranking.findViewById(R.id.btn_manRanking).performClick();
        Host.waitFor("men", () -> list.getCount() == 1 && "1".equals(myRank.getText().toString()));
        assertEquals("Xiaoming", text(row(list, 0), R.id.tv_UserName));

        ranking.findViewById(R.id.btn_womanRanking).performClick();
        // With only Lily listed for women, the user's rank shows 0.
        Host.waitFor("women", () -> list.getCount() == 1 && "0".equals(myRank.getText().toString()));

        // a pull-up whose area request fails folds its footer away again
        PullToRefreshListView pull = ranking.findViewById(R.id.lst_rideRanking);
        String server = System.getProperty("lvbu.server");
        System.setProperty("lvbu.server", "http://127.0.0.1:1/"); // nothing listens there
        // A drag of -600 scrolls the pull view by a positive amount, bringing the footer into view
        // while the failing request runs.
        PlayTabTest.drag(pull, -600);
        assertTrue(pull.getScrollY() > 0);
        Host.waitForToast(ranking.getString(R.string.toast_comm_ioError));
        System.setProperty("lvbu.server", server);
        // After the error toast, the footer must scroll back to zero.
        Host.waitFor("footer folded", () -> pull.getScrollY() == 0);
    }
}
