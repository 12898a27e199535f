/*
 * Drives the app's group-ride screens under Robolectric against the StubServer returned by
 * Host.server(). Static helpers walk the UI the way a rider would: spot() reaches a scenic spot's
 * detail, activity(row) opens one of its rides, and the sponsor helpers fill the form one field at
 * a time. The tests chain these helpers. Each helper that opens a dialog or a screen must follow
 * the click that opens it, because it takes the newest dialog or screen. Screen results are handed
 * back by hand through PlayTabTest.result.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wang.lvbu.mobile.PlayTabTest.list;
import static wang.lvbu.mobile.PlayTabTest.result;
import static wang.lvbu.mobile.PlayTabTest.rowText;
import static wang.lvbu.mobile.PlayTabTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import wang.lvbu.mobile.activity.ActivityDetailActivity;
import wang.lvbu.mobile.activity.MemberListActivity;
import wang.lvbu.mobile.activity.ScenicSpotDetailActivity;
import wang.lvbu.mobile.activity.SelectLocationActivity;
import wang.lvbu.mobile.activity.SponsorActivityActivity;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.widgets.widget.views.WheelView;

/** Group rides on a scenic spot: sponsor, detail and comments, join and quit, members (J47-J50). */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /**
     * Kept so that memberListShowsJoinedRiders can reach the server's stored joins through
     * reflection.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    /** Logs in and opens the detail of Lianhuashan park, whose two activities are listed. */
    static ScenicSpotDetailActivity spot() {
        ListView spots = list(PlayTabTest.playTab());
        // Position 2 of the play tab's list is the spot whose rides the tests below expect.
        spots.performItemClick(null, 2, 2);
        ScenicSpotDetailActivity detail = Host.next(ScenicSpotDetailActivity.class);
        // The list holds one row besides the two rides (the sponsor control is clicked inside this
        // list view), so it counts 3, and rows 1 and 2 are the rides.
        Host.waitFor("activities", () -> activities(detail).getCount() == 3);
        return detail;
    }

    static ListView activities(ScenicSpotDetailActivity detail) {
        return detail.findViewById(R.id.lst_activity);
    }

    /** Opens the activity at the row (1: the coming ride, 2: the ride that is over). */
    static ActivityDetailActivity activity(int row) {
        ScenicSpotDetailActivity detail = spot();
        // Row and id are passed the same, so the click listener sees one position whichever of the
        // two it reads.
        activities(detail).performItemClick(null, row, row);
        return Host.next(ActivityDetailActivity.class);
    }

    static String joinText(Activity a) {
        return ((Button) a.findViewById(R.id.btn_joinIn)).getText().toString();
    }

    static void submit(SponsorActivityActivity sponsor) {
        Host.click(sponsor.getWindow().getDecorView(), R.id.top_right_ll);
    }

    /** Picks the gather time a year from now in the date and time dialog. */
    static void gatherTime(SponsorActivityActivity sponsor) {
        pickTime(sponsor, R.id.rl_gatherTime);
    }

    /** Picks a time a year from now in the date and time dialog the row opens. */
    static void pickTime(SponsorActivityActivity sponsor, int row) {
        Host.click(sponsor.getWindow().getDecorView(), row);
        // Valid only right after the click, since getLatestDialog returns whichever dialog opened
        // last.
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView year = d.findViewById(R.id.wv_year);
        // The wheel must be laid out before it can be tapped; a height of 0 means it isn't drawn
        // yet.
        Host.waitFor("dialog shown", () -> year.getHeight() > 0);
        PlayTabTest.tapWheel(year, 1, 3);
        // Confirming closes the dialog and writes the picked time into the row's text view.
        Host.click(d.getWindow().getDecorView(), R.id.btn_myinfo_sure);
    }

    /** Picks the second place near the phone on the map screen; returns its name. */
    static String gatherPlace(SponsorActivityActivity sponsor) {
        Host.click(sponsor.getWindow().getDecorView(), R.id.rl_gatherAddress);
        SelectLocationActivity select = Host.next(SelectLocationActivity.class);
        ListView places = select.findViewById(R.id.lv_locationNearby);
        // Needs at least two nearby places because the second one, index 1, is picked.
        Host.waitFor("places nearby", () -> places.getCount() > 1);
        places.performItemClick(null, 1, 1);
        // Confirms the pick on the map screen, which then finishes with the place as its result.
        Host.click(select.getWindow().getDecorView(), R.id.top_right_ll);
        // Hands the map screen's result to the sponsor form; without it tv_gatherAddress stays
        // unset and the address check fails.
        result(select, sponsor);
        // Reads the same adapter index that was clicked, so the returned name is the one the form
        // should show.
        return ((PoiInfo) places.getAdapter().getItem(1)).name;
    }

    static void phone(SponsorActivityActivity sponsor, String phone) {
        Host.click(sponsor.getWindow().getDecorView(), R.id.rl_obligateTel);
        // Taken right after the row click, so it is the phone dialog that row opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_tel)).setText(phone);
        Host.click(d.getWindow().getDecorView(), R.id.btn_ok);
    }

    /** J47: a sponsored ride is created on the server, listed on the spot, and its sponsor has joined it. */
    @Test
    public void sponsorAnActivity() {
        ScenicSpotDetailActivity detail = spot();
        // Opens the sponsor form from the control held inside the spot's activity list.
        Host.click(activities(detail), R.id.ll_sponsorActivity);
        SponsorActivityActivity sponsor = Host.next(SponsorActivityActivity.class);
        View root = sponsor.getWindow().getDecorView();
        Host.type(sponsor, R.id.et_particular, "Night ride round the park");
        pickTime(sponsor, R.id.rl_startTime); // start and end picked first stay as picked
        pickTime(sponsor, R.id.rl_endTime);
        String start = text(root, R.id.tv_startTime);
        String end = text(root, R.id.tv_endTime);
        // Picked after start and end, so the gather pick is checked on its own, with start and end
        // already saved.
        gatherTime(sponsor);
        // Only the year prefix is checked, which keeps the test independent of the wheel's month
        // and day.
        assertTrue(text(root, R.id.tv_gatherTime), text(root, R.id.tv_gatherTime).startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)));
        String place = gatherPlace(sponsor);
        assertEquals(place, text(root, R.id.tv_gatherAddress));
        phone(sponsor, "13800138000");
        assertEquals("13800138000", text(root, R.id.tv_obligateTel));
        submit(sponsor);
        Host.waitForToast(sponsor.getString(R.string.toast_sponsor_activityAddSuccess));
        // A successful submit closes the form, and only then can its result reach the spot screen.
        Host.waitFor("sponsor screen closed", sponsor::isFinishing);
        result(sponsor, detail);
        // One more than the 3 rows spot() waited for: the new ride has been added to the list.
        Host.waitFor("new activity listed", () -> activities(detail).getCount() == 4);
        // The new ride takes row 1, the first row after the extra row, ahead of the two rides that
        // were already there.
        assertEquals("Night ride round the park", rowText(activities(detail), 1, R.id.tv_activity_desctiption));
        activities(detail).performItemClick(null, 1, 1);
        ActivityDetailActivity ride = Host.next(ActivityDetailActivity.class);
        assertEquals(place, text(ride.getWindow().getDecorView(), R.id.tv_gatherAddress));
        // The dates are read from the ride info passed in the intent, not from the screen.
        JsonTour.ActivityInfo info = (JsonTour.ActivityInfo) ride.getIntent().getExtras().get("activityInfo");
        // Joining both dates into one string lets a single failure message show both of them.
        assertEquals(start + " " + end, info.getDateBegin() + " " + info.getDateEnd());
        // The button shows the quit label only when the current rider is a member, so this proves
        // the sponsor was joined on creation.
        Host.waitFor("sponsor has joined", () -> ride.getString(R.string.xml_activityDetail_quit).equals(joinText(ride)));
    }

    /** Each empty field of the sponsor form stops the submit with its own toast, in form order. */
    @Test
    public void sponsorEmptyFieldsToast() {
        // Starts from an empty form and fills one field per round, so each submit fails on the
        // next empty field.
        ScenicSpotDetailActivity detail = spot();
        Host.click(activities(detail), R.id.ll_sponsorActivity);
        SponsorActivityActivity sponsor = Host.next(SponsorActivityActivity.class);
        submit(sponsor);
        Host.waitForToast(sponsor.getString(R.string.toast_sponsor_plInputParticular));
        Host.type(sponsor, R.id.et_particular, "Ride");
        submit(sponsor);
        Host.waitForToast(sponsor.getString(R.string.toast_sponsor_plInputGatherDate));
        gatherTime(sponsor);
        submit(sponsor);
        Host.waitForToast(sponsor.getString(R.string.toast_sponsor_plInputGatherAddress));
        gatherPlace(sponsor);
        submit(sponsor);
        Host.waitForToast(sponsor.getString(R.string.toast_sponsor_plInputPhone));
        // An empty number is refused inside the phone dialog itself, with its own toast.
        phone(sponsor, "");
        Host.waitForToast(sponsor.getString(R.string.toast_me_plInputYourTel));
        // The dialog stays open after the refusal instead of closing with an empty value.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J48: the activity shows its details and comments; a comment is added and shown; an empty one is refused. */
    @Test
    public void activityDetailAndComments() {
        ActivityDetailActivity ride = activity(1);
        View root = ride.getWindow().getDecorView();
        ListView comments = ride.findViewById(R.id.lst_comment);
        assertEquals("莲花山公园南门", text(root, R.id.tv_gatherAddress));
        // The comment list fills asynchronously after the screen opens, so the test waits for it.
        Host.waitFor("comments", () -> comments.getCount() == 2);
        assertEquals("See you at the south gate!", rowText(comments, 1, R.id.tv_comment));
        Host.waitFor("sponsor", () -> "Lily".equals(text(root, R.id.tv_nickName)));
        // Spaces alone count as an empty comment and get the same toast.
        Host.type(ride, R.id.et_comment, "  ");
        Host.click(root, R.id.btn_addComment);
        Host.waitForToast(ride.getString(R.string.toast_activityDetail_plInputComment));
        Host.type(ride, R.id.et_comment, "Count me in");
        Host.click(root, R.id.btn_addComment);
        Host.waitForToast(ride.getString(R.string.toast_activityDetail_addSuccess));
        Host.waitFor("comment shown", () -> comments.getCount() == 3);
        assertEquals("Count me in", rowText(comments, 1, R.id.tv_comment));
        // After a successful send the input field is cleared.
        assertEquals("", text(root, R.id.et_comment));
    }

    /** J49: joining and quitting a coming ride, each with its toast and the member count. */
    @Test
    public void joinAndQuitAnActivity() {
        ActivityDetailActivity ride = activity(1);
        View root = ride.getWindow().getDecorView();
        Host.waitFor("join state", () -> ride.getString(R.string.xml_activityDetail_join).equals(joinText(ride)));
        // tv_memberList holds the member count as plain text; here only one member, the sponsor,
        // is expected.
        Host.waitFor("member count", () -> "1".equals(text(root, R.id.tv_memberList)));
        Host.click(root, R.id.btn_joinIn);
        Host.waitForToast(ride.getString(R.string.toast_activityDetail_joinSuccess));
        Host.waitFor("member count", () -> "2".equals(text(root, R.id.tv_memberList)));
        assertEquals(ride.getString(R.string.xml_activityDetail_quit), joinText(ride));
        // The same button quits once the rider has joined, and the count drops back to 1.
        Host.click(root, R.id.btn_joinIn);
        Host.waitForToast(ride.getString(R.string.toast_activityDetail_quitSuccess));
        Host.waitFor("member count", () -> "1".equals(text(root, R.id.tv_memberList)));
        assertEquals(ride.getString(R.string.xml_activityDetail_join), joinText(ride));
    }

    /** A ride whose gather time has passed can't be joined or left. */
    @Test
    public void overActivityRefusesJoin() {
        // Row 2 is the ride that is over, and the current rider is already a member of it, so the
        // button starts on the quit label.
        ActivityDetailActivity ride = activity(2);
        Host.waitFor("join state", () -> ride.getString(R.string.xml_activityDetail_quit).equals(joinText(ride)));
        Host.click(ride.getWindow().getDecorView(), R.id.btn_joinIn);
        // Tapping it gives the over-time toast instead of quitting.
        Host.waitForToast(ride.getString(R.string.toast_activityDetail_activityOverTime));
    }

    /** J50: the member list shows the riders who joined. */
    @Test
    public void memberListShowsJoinedRiders() throws ReflectiveOperationException {
        ActivityDetailActivity ride = activity(2);
        // This ride has two members, and they are listed in the order asserted below.
        Host.waitFor("members", () -> "2".equals(text(ride.getWindow().getDecorView(), R.id.tv_memberList)));
        Host.click(ride.getWindow().getDecorView(), R.id.tv_memberList);
        MemberListActivity members = Host.next(MemberListActivity.class);
        // The pull-to-refresh widget wraps the real ListView, so the rows are counted on
        // getRefreshableView().
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.lst_rideRecord)).getRefreshableView();
        Host.waitFor("members listed", () -> list.getCount() == 2);
        assertEquals("Xiaoming", rowText(list, 0, R.id.tv_nickName));
        assertEquals("Lily", rowText(list, 1, R.id.tv_nickName));

        // both leave: a refresh lists nobody and says so
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // Reaches the join list inside the server's private store, so members can be removed
        // without going through the UI.
        Field joins = store.get(server).getClass().getDeclaredField("joins");
        joins.setAccessible(true);
        ((List<?>) joins.get(store.get(server))).clear();
        PullToRefreshListView pull = members.findViewById(R.id.lst_rideRecord);
        // Calls the refresh callback directly instead of simulating a pull gesture.
        members.onPullDownToRefresh(pull);
        // An empty list alone is not enough: the widget must also show the no-members notice.
        Host.waitFor("no member notice", () -> list.getCount() == 0
                && TripsTest.shows(pull, members.getString(R.string.xml_memberListActivity_noPeopleJoin)));
    }
}
