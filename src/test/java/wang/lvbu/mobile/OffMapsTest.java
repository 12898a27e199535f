/*
 * Drives the offline-map screens end to end under Robolectric. From the logged-in main screen it
 * opens the download list, downloads one city, then moves to the manager list to update, pause,
 * resume and delete maps. Rows are found by their city-name TextView rather than by position, so
 * rowOf underlies icon, waitIcon and tap. Each wait re-scans the live list because rows appear and
 * change icons asynchronously. Status is read through the shadow of the row's drawable, comparing
 * the resource id it was created from.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.OffMapsDownloadActivity;
import wang.lvbu.mobile.activity.OffMapsManagerActivity;

/** Offline maps from the Me tab: download a city (J57), then manage the maps (J58). */
@RunWith(RobolectricTestRunner.class)
public class OffMapsTest {

    @Before
    public void setUp() {
        // Runs before each test so the stub server exists before login sends any request.
        Host.server();
    }

    /** The status icon of the row showing the city. */
    private static int icon(ViewGroup list, String city) {
        View row = rowOf(list, city);
        // Compares resource ids rather than pixels: the shadow records which mipmap the drawable
        // came from, so a status change shows up as a different id. A city with no row throws
        // here, so callers check rowOf first.
        return shadowOf(((ImageView) row.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Scans only the children currently attached to the list, so a city scrolled away or inside a
     * collapsed group is not found and null comes back; the first match wins.
     */
    private static View rowOf(ViewGroup list, String city) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_city);
            if (name != null && city.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static void waitIcon(ViewGroup list, String city, int icon) {
        // Checks that the row exists before reading its icon, so the wait keeps polling while the
        // row is not bound yet instead of failing on a null row.
        Host.waitFor(city + " icon", () -> rowOf(list, city) != null && icon(list, city) == icon);
    }

    private static void tap(ListView list, String city) {
        View row = rowOf(list, city);
        // performItemClick takes the adapter position, not the child index; getPositionForView
        // maps the attached row back to it, and the id is read at that position so the listener
        // gets the values a real tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string, used to reach
     * swipe-menu buttons by their label; null if none matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void downloadACityThenUpdatePauseAndDeleteMaps() {
        MainActivity main = Host.login();
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_me);
        Host.idle();
        Host.click(main.getWindow().getDecorView(), R.id.rl_offMap);
        OffMapsDownloadActivity download = Host.next(OffMapsDownloadActivity.class);

        ExpandableListView cities = download.findViewById(R.id.eList_offMapDown);
        cities.expandGroup(2); // 广东省: itself, then its cities
        waitIcon(cities, "深圳市", R.mipmap.ic_offmaps_undownload_icon);
        tap(cities, "深圳市");
        // Tapping a city that is not downloaded starts its download, and this wait ends only at
        // the finished icon, so it covers the whole download.
        waitIcon(cities, "深圳市", R.mipmap.ic_offmaps_finished_icon);

        // The same top-right control that opens the manager here toggles edit mode on the manager
        // screen below.
        Host.click(download.getWindow().getDecorView(), R.id.top_right_ll);
        OffMapsManagerActivity manager = Host.next(OffMapsManagerActivity.class);
        ListView maps = manager.findViewById(R.id.lst_downManager);
        waitIcon(maps, "北京市", R.mipmap.ic_offmaps_update_icon); // installed, a newer version waits
        waitIcon(maps, "深圳市", R.mipmap.ic_offmaps_finished_icon);

        // swipe menu "update" on Beijing, pause it by a tap, start it by another
        withText(rowOf(maps, "北京市"), manager.getString(R.string.xml_comm_update)).performClick();
        waitIcon(maps, "北京市", R.mipmap.ic_offmaps_download_icon);
        tap(maps, "北京市");
        waitIcon(maps, "北京市", R.mipmap.ic_offmaps_pause_icon);
        tap(maps, "北京市");
        // done: the progress bar goes (the row keeps the update flag it was listed with)
        Host.waitFor("Beijing updated", () -> rowOf(maps, "北京市").findViewById(R.id.pb_downProgress).getVisibility() == View.GONE);

        // edit mode: Shenzhen checked, then swipe menu "delete" on Beijing above it: the check stays on Shenzhen
        TextView edit = manager.findViewById(R.id.top_right_tv);
        assertEquals(manager.getString(R.string.comm_edit), edit.getText().toString());
        Host.click(manager.getWindow().getDecorView(), R.id.top_right_ll);
        // Entering edit mode flips the label from edit to cancel and shows the bottom edit bar.
        assertEquals(manager.getString(R.string.comm_cancel), edit.getText().toString());
        assertTrue(manager.findViewById(R.id.rl_edit).isShown());
        rowOf(maps, "深圳市").findViewById(R.id.img_check).performClick();
        withText(rowOf(maps, "北京市"), manager.getString(R.string.xml_comm_delete)).performClick();
        // One row left means only Beijing went; the check read next then shows the checked state
        // followed the Shenzhen item, not the row position that moved up.
        Host.waitFor("Beijing deleted", () -> maps.getCount() == 1 && rowOf(maps, "深圳市") != null);
        ImageView check = rowOf(maps, "深圳市").findViewById(R.id.img_check);
        assertEquals(R.mipmap.ic_off_map_checked, shadowOf(check.getDrawable()).getCreatedFromResId());

        // select all, delete
        Host.click(manager.getWindow().getDecorView(), R.id.ll_allSelected);
        // Select-all followed by delete must empty the list, waited on below.
        Host.click(manager.getWindow().getDecorView(), R.id.tv_delete);
        Host.waitFor("all deleted", () -> maps.getCount() == 0);
    }
}
