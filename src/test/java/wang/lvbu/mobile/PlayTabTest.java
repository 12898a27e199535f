/*
 * Exercises the Play tab under Robolectric against a StubServer: paging of a city's spots, the
 * city wheel dialog, spot details with paged activities, map and route hand-off, and publishing
 * photos. Static helpers find views by type or by visible text, build touch sequences (drags,
 * wheel taps, plain taps) and hand activity results between screens. addCopies reaches into the
 * server's private store by reflection to lengthen a list, so it has to run before playTab loads
 * the screen. Gallery is a ContentProvider under the media authority that serves ten generated PNG
 * files to the photo picker. Some tests point the lvbu.server property at an unreachable port to
 * force IO errors.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import wang.lvbu.mobile.activity.BrowseImagesActivity;
import wang.lvbu.mobile.activity.LocationInfoActivity;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.PublishScenicSpotsActivity;
import wang.lvbu.mobile.activity.SelectLocationActivity;
import wang.lvbu.mobile.activity.ScenicSpotDetailActivity;
import wang.lvbu.mobile.picselect.PhotoPagerActivity;
import wang.lvbu.mobile.picselect.PhotoPickerActivity;
import wang.lvbu.mobile.widgets.showpic.NineGridlayout;
import wang.lvbu.mobile.widgets.widget.views.WheelView;

/** The Play tab: scenic spots, activities and pictures (J43-J51). */
@RunWith(RobolectricTestRunner.class)
public class PlayTabTest {

    @Before
    public void setUp() throws Exception {
        // Kept so a test can enlarge the server's data with addCopies before the UI loads it.
        server = Host.server();
    }

    private StubServer server;

    /** Adds n copies of the server's first spot or activity (list "spots" or "activities"), named "<name> 0".. */
    @SuppressWarnings("unchecked")
    static void addCopies(StubServer server, String listName, String idKey, String nameKey, String name, int n) throws Exception {
        // Reads the private store field and then the named list inside it by reflection; the list
        // is changed in place, so the server serves the copies on later requests.
        Field f = StubServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        f = store.getClass().getDeclaredField(listName);
        f.setAccessible(true);
        List<Object> items = (List<Object>) f.get(store);
        Gson gson = new Gson();
        // The first item becomes a JSON tree once and is re-labelled on each pass; each fromJson
        // builds a new object of the item's class. Ids start at 100: n = 12 gives ids 100..111
        // named "Spot 0".."Spot 11". The list must not be empty, or get(0) throws.
        JsonObject first = gson.toJsonTree(items.get(0)).getAsJsonObject();
        for (int i = 0; i < n; i++) {
            first.addProperty(idKey, 100 + i);
            first.addProperty(nameKey, name + " " + i);
            items.add(gson.fromJson(first, items.get(0).getClass()));
        }
    }

    /** The first view of the type in the tree, depth first. */
    static <T extends View> T find(View v, Class<T> type) {
        // Tests the view itself before its children, so a matching root is returned at once; null
        // when nothing in the tree matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean hasText(View v, String text) {
        // Only shown views count, so text in a hidden footer or a gone view does not satisfy a
        // wait.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Scrolls the spot list to its end and pulls it up. */
    static void pullUp(MainActivity main) {
        ListView list = list(main);
        // Selecting the last item scrolls it into view; the drag is sent only after the last
        // visible position really is the end.
        list.setSelection(list.getCount() - 1);
        Host.waitFor("list end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The drag goes to the pull-to-refresh wrapper found by the list id, 600 px upwards.
        drag(main.findViewById(R.id.lst_rideRecord), -600);
    }

    /** Logs in, opens the Play tab and waits for the first page of the rider's city. */
    static MainActivity playTab() {
        MainActivity main = Host.login();
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_play);
        // Waits for the first page so callers can read rows at once.
        Host.waitFor("spots", () -> list(main).getCount() > 0);
        return main;
    }

    static ListView list(MainActivity main) {
        // The id names the pull-to-refresh wrapper; the rows live in its inner ListView.
        return ((PullToRefreshListView) main.findViewById(R.id.lst_rideRecord)).getRefreshableView();
    }

    static String rowText(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter instead of reading an attached child, so rows
        // off screen can be read too, such as row 14 after paging.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger drag on the view by dy pixels (negative: upwards), in small steps. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // An upward drag starts 5 px above the bottom edge and a downward one 5 px below the top,
        // so the whole movement fits inside the view.
        float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 5 : 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 10 ms apart cover dy evenly; dy = -600 moves 30 px per step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        // the finger rests before it lifts, so the list does not fling
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1210, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** J43: the spots of the rider's city are listed; pulling up at the last page says no more. */
    @Test
    public void spotsOfMyCityArePaged() throws Exception {
        // Twelve copies join the city's three spots (the count seen in the next test), giving 15:
        // a first page of 10, then 5 more, the last being "Spot 11" at row 14.
        addCopies(server, "spots", "scenicId", "name", "Spot", 12);
        MainActivity main = playTab();
        ListView list = list(main);
        assertEquals("深圳市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(10, list.getCount());
        assertEquals("世界之窗", rowText(list, 0, R.id.tv_title));
        pullUp(main);
        Host.waitFor("page 2", () -> list.getCount() == 15);
        assertEquals("Spot 11", rowText(list, 14, R.id.tv_title));
        // The root is saved so it can be restored; port 1 on localhost refuses connections, so the
        // next pull-up fails with the IO error toast.
        String root = System.getProperty("lvbu.server");
        System.setProperty("lvbu.server", "http://127.0.0.1:1/"); // a pull-up that fails folds its footer away again
        pullUp(main);
        Host.waitForToast(main.getString(R.string.toast_comm_ioError));
        System.setProperty("lvbu.server", root);
        // A scroll of 0 on the wrapper means the footer folded back after the failed load.
        Host.waitFor("footer folded", () -> main.findViewById(R.id.lst_rideRecord).getScrollY() == 0);
        pullUp(main);
        Host.waitFor("no more", () -> hasText(main.findViewById(R.id.lst_rideRecord), "没有更多数据了"));
        // The last pull-up adds nothing, so the count stays at 15.
        assertEquals(15, list.getCount());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap on a wheel showing five rows, rows below (positive) or above its centre. */
    static void tapWheel(WheelView wheel, int rows) {
        tapWheel(wheel, rows, 5);
    }

    static void tapWheel(WheelView wheel, int rows, int shown) {
        long t = SystemClock.uptimeMillis();
        // Offsets from the centre by whole rows, one row being height / shown; a 500 px wheel with
        // five rows and rows = 1 is tapped at 250 + 100 = 350.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + rows * wheel.getHeight() / (float) shown;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the province/city dialog and waits for the area dictionary. */
    static Dialog cityDialog(MainActivity main) {
        Host.click(main.getWindow().getDecorView(), R.id.ll_selectCity);
        Dialog d = ShadowDialog.getLatestDialog();
        // Uses the OK button gaining a click listener as the sign that the areas have loaded, so
        // wheel taps afterwards act on filled wheels.
        Host.waitFor("areas", () -> d.findViewById(R.id.btn_ok).hasOnClickListeners());
        return d;
    }

    /** J44: choosing another city in the wheel dialog lists that city's spots. */
    @Test
    public void changeCityListsItsSpots() {
        MainActivity main = playTab();
        Dialog d = cityDialog(main);
        // One row below the centre selects the next city in the current province.
        tapWheel(d.findViewById(R.id.city), 1);
        Host.click(d.getWindow().getDecorView(), R.id.btn_ok);
        Host.waitFor("Guangzhou spots", () -> list(main).getCount() == 1);
        assertEquals("广州市", text(main.getWindow().getDecorView(), R.id.tv_city));
        assertEquals("越秀公园", rowText(list(main), 0, R.id.tv_title));
        assertFalse(d.isShowing());
    }

    /** A new province reloads the city wheel (back to its first city); the same city reloads nothing. */
    @Test
    public void provinceChangeReloadsCitiesAndSameCityKeepsList() {
        MainActivity main = playTab();
        Dialog d = cityDialog(main);
        // Pressing OK with nothing changed closes the dialog and leaves the current city's three
        // spots listed.
        Host.click(d.getWindow().getDecorView(), R.id.btn_ok);
        assertFalse(d.isShowing());
        assertEquals(3, list(main).getCount());
        d = cityDialog(main);
        WheelView city = d.findViewById(R.id.city);
        // The city wheel is moved off its first row before the province changes, so the wait for
        // item 0 shows that the new province reset the city wheel.
        tapWheel(city, 1);
        tapWheel(d.findViewById(R.id.province), 1);
        Host.waitFor("Beijing cities", () -> city.getCurrentItem() == 0);
        Host.click(d.getWindow().getDecorView(), R.id.btn_ok);
        Host.waitFor("Beijing list", () -> list(main).getCount() == 0);
        assertEquals("北京市", text(main.getWindow().getDecorView(), R.id.tv_city));
    }

    /** J45: a spot's detail shows its pictures, description and activities; a picture opens the browser. */
    @Test
    public void spotDetailShowsPicturesAndActivities() {
        MainActivity main = playTab();
        ListView list = list(main);
        // A null view calls the item listener directly, with no need for the row to be on screen;
        // position 2 opens the spot whose title is checked below.
        list.performItemClick(null, 2, 2);
        ScenicSpotDetailActivity detail = Host.next(ScenicSpotDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("莲花山公园", text(root, R.id.top_title_tv));
        assertTrue(text(root, R.id.tv_description).startsWith("A green hill in the middle of Futian"));
        ListView activities = detail.findViewById(R.id.lst_activity);
        Host.waitFor("activities", () -> activities.getCount() == 3);
        NineGridlayout pics = detail.findViewById(R.id.ngl_picList);
        Host.waitFor("pictures", () -> pics.getChildCount() == 3);
        Host.waitFor("publisher", () -> "Lily".equals(text(root, R.id.tv_nickName)));
        // The second of three pictures opens the browser showing 2/3.
        pics.getChildAt(1).performClick();
        BrowseImagesActivity browse = Host.next(BrowseImagesActivity.class);
        assertEquals("2/3", text(browse.getWindow().getDecorView(), R.id.tv));
    }

    /** A spot's activities come ten a page; scrolling to the end of the list loads the next page. */
    @Test
    public void spotActivitiesArePaged() throws Exception {
        // Ten copies join the spot's existing activities; the waits expect 11 rows first and 13
        // once the second page arrives.
        addCopies(server, "activities", "activityId", "particular", "Ride", 10);
        MainActivity main = playTab();
        list(main).performItemClick(null, 2, 2);
        ScenicSpotDetailActivity detail = Host.next(ScenicSpotDetailActivity.class);
        ListView activities = detail.findViewById(R.id.lst_activity);
        Host.waitFor("first page", () -> activities.getCount() == 11);
        // Drags up half the list height at a time, at most ten times, stopping as soon as the
        // count changes, so the test does not depend on how far the list must scroll.
        for (int i = 0; i < 10 && activities.getCount() == 11; i++) {
            drag(activities, -activities.getHeight() / 2f);
            Host.idle();
        }
        Host.waitFor("second page", () -> activities.getCount() == 13);
        // Row 11 is the last copy and row 12 is one of the spot's original activities.
        assertEquals("Ride 9", rowText(activities, 11, R.id.tv_activity_desctiption));
        assertEquals("Sunday loop to the civic centre and back.", rowText(activities, 12, R.id.tv_activity_desctiption));
    }

    /** The rider's area can't be read (no network): the list shows the network error tip. */
    @Test
    public void networkErrorShowsTip() {
        MainActivity main = Host.login();
        // Set after login, so only the Play tab's own requests hit the unreachable address.
        System.setProperty("lvbu.server", "http://127.0.0.1:1/");
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_play);
        Host.waitFor("tip", () -> hasText(main.findViewById(R.id.lst_rideRecord), main.getString(R.string.toast_comm_ioError)));
    }

    static void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registers the package with Robolectric's shadow package manager, so the app's checks for
        // installed map apps see it.
        shadowOf(Host.app().getPackageManager()).installPackage(info);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** J46: a spot's address opens its map; the marker shows the address; the route goes to the map app chosen. */
    @Test
    public void spotOnTheMapAndRouteToIt() {
        installApp("com.baidu.BaiduMap");
        installApp("com.autonavi.minimap");
        MainActivity main = playTab();
        ListView list = list(main);
        Host.waitFor("rows shown", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.tv_address).performClick();
        LocationInfoActivity map = Host.next(LocationInfoActivity.class);
        View root = map.getWindow().getDecorView();
        String address = "广东省深圳市南山区深南大道9037号";
        assertEquals(address, text(root, R.id.tv_locationInfo));
        MapView mapView = map.findViewById(R.id.bmapView);
        // Projects the spot's coordinates to screen pixels and taps 5 px above that point to hit
        // the marker.
        Point p = mapView.getMap().getProjection().toScreenLocation(new LatLng(22.5410, 113.9790));
        tap(mapView, p.x, p.y - 5);
        Host.waitFor("info window", () -> hasText(mapView, address));
        Host.click(root, R.id.img_toNavigation);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lst_selectMap);
        // Both installed apps are listed; choosing row 0 must start the Baidu package, checked
        // below.
        assertEquals(2, apps.getCount());
        assertEquals(map.getString(R.string.ztemp95), rowText(apps, 0, R.id.tv_mapName));
        apps.performItemClick(null, 0, 0);
        Intent route = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        // The destination is the spot's point from above written to three places: 22.5410 and
        // 113.9790 become 22.541 and 113.979.
        assertTrue(route.getDataString(), route.getDataString().contains("origin=latlng:22.549,114.066"));
        assertTrue(route.getDataString(), route.getDataString().contains("destination=latlng:22.541,113.979"));
    }

    /** With no map app installed navigation says so; with only Tencent's, choosing it routes in Tencent's map. */
    @Test
    public void mapAppChoiceFollowsInstalledApps() {
        MainActivity main = playTab();
        Host.waitFor("rows shown", () -> list(main).getChildCount() > 0);
        list(main).getChildAt(0).findViewById(R.id.tv_address).performClick();
        LocationInfoActivity map = Host.next(LocationInfoActivity.class);
        Host.click(map.getWindow().getDecorView(), R.id.img_toNavigation);
        // No map package is installed yet in this test, so a toast appears instead of the chooser.
        Host.waitForToast(map.getString(R.string.targetLocationMap_notInstallMap));
        installApp("com.tencent.map");
        Host.click(map.getWindow().getDecorView(), R.id.img_toNavigation);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lst_selectMap);
        assertEquals(1, apps.getCount());
        apps.performItemClick(null, 0, 0);
        Intent route = shadowOf(Host.app()).getNextStartedActivity();
        assertTrue(route.getDataString(), route.getDataString().startsWith("qqmap://map/routeplan?type=drive"));
    }

    /** The phone's gallery as MediaStore gives it: ten small pictures on storage. */
    public static class Gallery extends ContentProvider {
        /**
         * The directory sits under the JVM temp dir and keeps its name, so each creation
         * overwrites the same ten files.
         */
        private final File dir = new File(System.getProperty("java.io.tmpdir"), "gallery");

        @Override
        public boolean onCreate() {
            dir.mkdirs();
            try {
                for (int i = 1; i <= 10; i++) {
                    // Writes 8x8 PNG files p1..p10 so the picker has real images to decode.
                    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "p" + i + ".png"));
                }
            } catch (IOException e) {
                // A write failure aborts the test instead of leaving the gallery empty.
                throw new AssertionError(e);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the query's arguments and returns the same ten rows, id i paired with the
            // path of pi.png.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 1; i <= 10; i++) {
                c.addRow(new Object[]{i, new File(dir, "p" + i + ".png").getPath()});
            }
            return c;
        }

        /** The scan asked for when a camera is started: the content Uri its photo will have. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers every call with the Uri of image 11, one past the ten listed.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/11"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the photo picker from the publish screen's "add" cell. */
    static PhotoPickerActivity picker(PublishScenicSpotsActivity publish) {
        GridView grid = publish.findViewById(R.id.gridView_pic);
        // The add cell is last in the grid, so its position is count - 1.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        return Host.next(PhotoPickerActivity.class);
    }

    /** Ticks the gallery picture at the position (the camera cell is 0). */
    static void tick(PhotoPickerActivity picker, int position) {
        GridView grid = find(picker.findViewById(android.R.id.content), GridView.class);
        // Builds the cell from the adapter and clicks its first child, so positions not on screen
        // can be ticked too.
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(position, null, grid);
        cell.getChildAt(0).performClick();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void result(Activity from, Activity to) {
        // Passes the starting intent with the result code and data the finished screen recorded,
        // as onActivityResult would get them.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** J51: photos picked in the picker fill the grid; the preview deletes one; the address picks a place near the phone. */
    @Test
    public void publishSpotPictures() {
        // Creates Gallery under the media authority so the picker's MediaStore queries reach it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        MainActivity main = playTab();
        Host.click(main.getWindow().getDecorView(), R.id.img_publishPlan);
        PublishScenicSpotsActivity publish = Host.next(PublishScenicSpotsActivity.class);
        GridView grid = publish.findViewById(R.id.gridView_pic);
        PhotoPickerActivity picker = picker(publish);
        tick(picker, 1);
        tick(picker, 2);
        tick(picker, 3);
        find(picker.findViewById(android.R.id.content), Button.class).performClick();
        result(picker, publish);
        // Three photos plus the add cell make four cells.
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 1, 1);
        PhotoPagerActivity preview = Host.next(PhotoPagerActivity.class);
        assertTrue(hasText(preview.getWindow().getDecorView(), "2/3"));
        // The first Button in the preview deletes the shown photo; going back returns the two
        // left, so the grid holds 2 + 1 add cell = 3.
        find(preview.findViewById(android.R.id.content), Button.class).performClick();
        preview.onBackPressed();
        result(preview, publish);
        assertEquals(3, grid.getCount());
        Host.click(publish.getWindow().getDecorView(), R.id.rl_address);
        SelectLocationActivity select = Host.next(SelectLocationActivity.class);
        ListView places = select.findViewById(R.id.lv_locationNearby);
        Host.waitFor("places nearby", () -> places.getCount() > 1);
        int nearby = places.getCount();
        drag(select.findViewById(R.id.bmapView), 100000); // about 100 km north at its zoom: no known place there
        Host.idle();
        // Moving the map to a place with no known places keeps the nearby list as it was.
        assertEquals(nearby, places.getCount());
        assertTrue(((PoiInfo) places.getAdapter().getItem(0)).name.length() > 0);
        Host.click(select.getWindow().getDecorView(), R.id.top_right_ll);
        // The top-right confirm finishes the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    /** The picker takes nine photos at most. */
    @Test
    public void pickerRefusesTheTenthPhoto() {
        Robolectric.buildContentProvider(Gallery.class).create("media");
        MainActivity main = playTab();
        Host.click(main.getWindow().getDecorView(), R.id.img_publishPlan);
        PhotoPickerActivity picker = picker(Host.next(PublishScenicSpotsActivity.class));
        // Positions 1 to 10 are the ten gallery pictures (0 is the camera), so the tenth tick
        // passes the limit of nine.
        for (int i = 1; i <= 10; i++) {
            tick(picker, i);
        }
        assertEquals(picker.getString(R.string.f_picker_max, 9), Host.toast());
        // The done label still reads nine of nine, so the tenth photo was not added.
        assertEquals(picker.getString(R.string.f_picker_done, 9, 9), find(picker.findViewById(android.R.id.content), Button.class).getText().toString());
    }
}
