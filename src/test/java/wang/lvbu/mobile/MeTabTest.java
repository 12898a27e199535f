/*
 * Covers the Me tab and the screens it opens, each test logging the seeded rider in on a fresh
 * server and driving views, dialogs and activity results as a user and the system would. Small
 * helpers carry the shared steps: meTab waits for the profile, confirm fills the latest dialog,
 * backToMeTab hands results back until the tab reloads, and settle lets delayed events run. The
 * server field is kept so tests can read the SMS codes it recorded. tearDown clears the
 * unread-feedback property and makes the seeded bike answer again, because both are shared state
 * that one test changes and the others expect untouched.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.bike.Bike;
import stubs.server.StubServer;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.FeedBackActivity;
import wang.lvbu.mobile.activity.ImageBrowseActivity;
import wang.lvbu.mobile.activity.LoginActivity;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.ModifyLoginPhoneActivity;
import wang.lvbu.mobile.activity.MyVisitingCardActivity;
import wang.lvbu.mobile.activity.PersonalDetailActivity;
import wang.lvbu.mobile.activity.RideRankingActivity;
import wang.lvbu.mobile.activity.SelectAreaActivity;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.services.BluetoothLEService;

/** The Me tab: profile, card, area, phone, password, logout, other riders, portrait, shake lock, feedback (J9-J18). */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test starts against a server holding only seed data, so edits made by one test,
        // such as a new phone number or password, do not reach the next.
        server = Host.server();
    }

    @After
    public void tearDown() {
        System.clearProperty(FeedbackAPI.UNREAD);
        // The feedback test makes this bike silent; resetting it here means a failure partway
        // through does not leave later tests with a bike that never answers.
        Bike.forImei("860000000000001").setSilent(false);
    }

    /** Logs the seeded rider in and opens the Me tab once its profile has loaded. */
    private static MainActivity meTab() {
        // The profile arrives in the background, so the tab counts as ready only once the seeded
        // name shows.
        MainActivity main = Host.login();
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_me);
        Host.waitFor("profile", () -> "Xiaoming".equals(text(main, R.id.tv_userName)));
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String s(int id) {
        return Host.app().getString(id);
    }

    private static Dialog dialog() {
        // Idling first lets a dialog shown from posted work exist before the latest one is read.
        Host.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types into a field of the latest dialog and presses its OK button. */
    private static void confirm(int field, String value) {
        // Relies on the newest dialog being the one the last click opened; an older dialog would
        // receive the text and the click instead.
        Dialog d = dialog();
        ((EditText) d.findViewById(field)).setText(value);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Leaves the card (back, so the Me tab gets its result and reloads) until the Me tab shows the
     * change; the card saves in the background, so the first reload may come before the last save.
     */
    private static void backToMeTab(MainActivity main, Activity card, String what, java.util.function.BooleanSupplier shown) {
        // Every pass delivers a cancelled result for the card's own intent, so the Me tab reloads
        // again and again until a reload finally sees the last background save.
        card.finish();
        Host.waitFor(what, () -> {
            shadowOf(main).receiveResult(card.getIntent(), Activity.RESULT_CANCELED, null);
            Host.idle();
            return shown.getAsBoolean();
        });
    }

    /** Lets the screen lay out and deliver its pending selection events, as the pause between a user's taps does. */
    private static void settle() {
        // Advances the main looper's clock by half a second, so messages posted with a delay, such
        // as spinner selection callbacks, run before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View v, int action, float y) {
        // Down time 0, x fixed at 10, only y varies, meta state 0; the event is recycled once it
        // has been dispatched.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** J9. */
    @Test
    public void profileShowsOnTheMeTabAndRefreshesOnPull() {
        MainActivity main = meTab();
        assertEquals("Ride a little every day", text(main, R.id.tv_signature));
        // The phone number 13800138000 keeps its first three and last two digits, and the six
        // between them show as stars.
        assertEquals("138******00", text(main, R.id.tv_accountNo));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_sex).getVisibility());
        // The city is filled in later than the name, so it gets its own wait.
        Host.waitFor("city", () -> "深圳市".equals(text(main, R.id.tv_address)));
        ImageView portrait = main.findViewById(R.id.img_bikeIcon);
        // Passes only when the image is a bitmap not made from the default portrait resource,
        // which means the server's picture loaded.
        Host.waitFor("portrait from the server", () -> portrait.getDrawable() instanceof BitmapDrawable
                && shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.mipmap.ic_login_user_portrait);

        ((TextView) main.findViewById(R.id.tv_userName)).setText("");
        // The name is cleared first, so only a reload can bring it back: the drag goes from y 10
        // to 1200 in 30 steps of 40 pixels, then is released.
        View pull = main.findViewById(R.id.me_container);
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        for (int y = 40; y <= 1200; y += 40) {
            touch(pull, MotionEvent.ACTION_MOVE, y);
        }
        touch(pull, MotionEvent.ACTION_UP, 1200);
        Host.waitFor("profile reloaded", () -> "Xiaoming".equals(text(main, R.id.tv_userName)));
    }

    /** J10. */
    @Test
    public void visitingCardEditsAreSavedAndShownOnTheMeTab() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.ll_meTopView);
        // Host.next waits for the app to start the card and builds it, which is how the later
        // clicks reach a live screen.
        MyVisitingCardActivity card = Host.next(MyVisitingCardActivity.class);
        Host.waitFor("card", () -> "Xiaoming".equals(text(card, R.id.tv_nickname)));
        assertEquals(s(R.string.xml_comm_txtMan), text(card, R.id.tv_sex));

        Host.click(card.getWindow().getDecorView(), R.id.rl_nickName);
        confirm(R.id.et_alteredText, "Xiaoqiang");
        Host.click(card.getWindow().getDecorView(), R.id.rl_signature);
        // A signature of only spaces is refused with a toast, so the signature row is opened a
        // second time for a valid one.
        confirm(R.id.et_alteredText, "  ");
        Host.waitForToast(s(R.string.toast_myVisitingCard_signatureCanNotNull));
        Host.click(card.getWindow().getDecorView(), R.id.rl_signature);
        confirm(R.id.et_alteredText, "Hills on Sunday");
        Host.click(card.getWindow().getDecorView(), R.id.rl_sex);
        Dialog sex = dialog();
        // The sex dialog needs a radio choice before OK; the card then shows the choice as the
        // single character checked below.
        Host.click(sex.getWindow().getDecorView(), R.id.girl);
        sex.findViewById(R.id.btn_ok).performClick();
        Host.waitFor("sex saved", () -> "女".equals(text(card, R.id.tv_sex)));

        backToMeTab(main, card, "Me tab reloaded", () -> "Xiaoqiang".equals(text(main, R.id.tv_userName))
                && "Hills on Sunday".equals(text(main, R.id.tv_signature)));
    }

    /** J10 checks. */
    @Test
    public void cardRejectsEmptyNicknameAndUnchosenSexAndSecretSexHidesTheIcon() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.ll_meTopView);
        MyVisitingCardActivity card = Host.next(MyVisitingCardActivity.class);
        Host.waitFor("card", () -> "Xiaoming".equals(text(card, R.id.tv_nickname)));
        Host.click(card.getWindow().getDecorView(), R.id.rl_nickName);
        // A nickname of one space is refused, and the card keeps the old name, as the next assert
        // shows.
        confirm(R.id.et_alteredText, " ");
        Host.waitForToast(s(R.string.toast_myVisitingCard_nickNameCanNotNull));
        assertEquals("Xiaoming", text(card, R.id.tv_nickname));

        Host.click(card.getWindow().getDecorView(), R.id.rl_sex);
        // Pressing OK with nothing chosen gives the failure toast and saves nothing.
        dialog().findViewById(R.id.btn_ok).performClick();
        Host.waitForToast(s(R.string.toast_myVisitingCard_alertSexFail));
        Host.click(card.getWindow().getDecorView(), R.id.rl_sex);
        Dialog sex = dialog();
        Host.click(sex.getWindow().getDecorView(), R.id.mystery);
        sex.findViewById(R.id.btn_ok).performClick();

        // After the secret choice, the Me tab shows the sex as text and hides the icon, the
        // reverse of the default profile.
        backToMeTab(main, card, "secret sex saved", () -> main.findViewById(R.id.tv_sex).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.img_sex).getVisibility());
    }

    /** J11. */
    @Test
    public void areaChosenWithTheSpinnersIsSavedAndShown() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.ll_meTopView);
        MyVisitingCardActivity card = Host.next(MyVisitingCardActivity.class);
        // The card shows province and city joined by a middle dot, which is the form the area
        // screen returns.
        Host.waitFor("card area", () -> "广东省·深圳市".equals(text(card, R.id.tv_address)));
        Host.click(card.getWindow().getDecorView(), R.id.rl_address);
        SelectAreaActivity area = Host.next(SelectAreaActivity.class);
        Spinner city = area.findViewById(R.id.spn_city);
        Spinner district = area.findViewById(R.id.spn_area);
        // The spinners fill from the saved area in the background; the district being preselected
        // means the city has been set as well.
        Host.waitFor("saved area preselected", () -> "福田区".equals(district.getSelectedItem()));
        assertEquals("深圳市", city.getSelectedItem());

        // Settling before each selection lets the preselection's pending events run first, so they
        // cannot override the new choice.
        settle();
        city.setSelection(1); // 广州市
        // Choosing another city replaces the district list; two entries with this first one show
        // that the new list is in place.
        Host.waitFor("districts of the new city", () -> district.getCount() == 2 && "越秀区".equals(district.getItemAtPosition(0)));
        settle();
        district.setSelection(1); // 天河区
        settle();
        Host.click(area.getWindow().getDecorView(), R.id.btn_submit);
        Host.waitFor("area saved", area::isFinishing);
        // The result holds province and city only, although a district was chosen.
        assertEquals("广东省·广州市", shadowOf(area).getResultIntent().getStringExtra("result"));

        backToMeTab(main, card, "Me tab city", () -> "广州市".equals(text(main, R.id.tv_address)));
    }

    /** J12. */
    @Test
    public void changeLoginPhoneWithSmsCodeThenLogInWithIt() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.rl_accountManager);
        // An empty password is rejected on the phone, a wrong one after a check, and only the
        // right one opens the change-phone screen.
        confirm(R.id.et_pwd, "");
        Host.waitForToast(s(R.string.toast_me_plInputLoginPwd));
        confirm(R.id.et_pwd, "111111");
        Host.waitForToast(s(R.string.toast_me_pwdIsErrorCanNotAlertAccount));
        confirm(R.id.et_pwd, Host.PASSWORD);
        ModifyLoginPhoneActivity modify = Host.next(ModifyLoginPhoneActivity.class);

        Host.type(modify, R.id.et_phone, "13700137000");
        Host.click(modify.getWindow().getDecorView(), R.id.btn_sendAuthCode);
        // The code is read from what the server recorded for this number, so the test waits until
        // the send has reached it.
        Host.waitFor("SMS code", () -> server.lastSmsCode("13700137000") != null);
        // Submitting with no code entered gives the input toast, so the code field is checked
        // before anything is sent.
        Host.click(modify.getWindow().getDecorView(), R.id.btn_submit);
        Host.waitForToast(s(R.string.toast_alertAccount_inputAuthCode));
        Host.type(modify, R.id.et_authCode, server.lastSmsCode("13700137000"));
        Host.type(modify, R.id.et_pwd, "abcdef");
        Host.click(modify.getWindow().getDecorView(), R.id.btn_submit);
        // A phone change ends the session: the login screen opens with the toast that asks to log
        // in again.
        LoginActivity login = Host.next(LoginActivity.class);
        assertEquals(s(R.string.toast_alertAccount_loginAgain), Host.toast());

        Host.type(login, R.id.et_userPhone, "13700137000");
        Host.type(login, R.id.et_userPassword, "abcdef");
        Host.click(login.getWindow().getDecorView(), R.id.btn_login);
        // The new phone number logs in to the same user id as before, 10001.
        assertEquals(10001, Host.next(MainActivity.class).getUserId_2());
    }

    /** J12 checks. */
    @Test
    public void changeLoginPhoneChecksEachField() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.rl_accountManager);
        confirm(R.id.et_pwd, Host.PASSWORD);
        ModifyLoginPhoneActivity modify = Host.next(ModifyLoginPhoneActivity.class);
        View send = modify.findViewById(R.id.btn_sendAuthCode);
        View submit = modify.findViewById(R.id.btn_submit);

        // A seven-digit number fails the phone format check and gives its toast.
        Host.type(modify, R.id.et_phone, "1380013");
        send.performClick();
        Host.waitForToast(s(R.string.toast_alertAccount_phoneInputError));
        // A number that another seeded rider already uses is refused by the server with its own
        // message, and the send button is enabled again afterward.
        Host.type(modify, R.id.et_phone, "13900139000"); // Lily's
        send.performClick();
        Host.waitForToast("This phone is already registered");
        assertTrue(send.isEnabled());

        Host.type(modify, R.id.et_phone, "13700137000");
        Host.type(modify, R.id.et_authCode, "000000");
        submit.performClick();
        // With a code but no new password, the password toast comes first, so the server does not
        // see the wrong code yet.
        Host.waitForToast(s(R.string.toast_alertAccount_inputNewPwd));
        Host.type(modify, R.id.et_pwd, "abcdef");
        submit.performClick();
        Host.waitForToast("Wrong verification code");
        // After the server refuses the code, submit is enabled again so the rider can retry.
        assertTrue(submit.isEnabled());
    }

    /** J13. */
    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.rl_pwdManager);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_oldPwd)).setText("12345");
        ((EditText) d.findViewById(R.id.et_newPwd)).setText("abcdef");
        d.findViewById(R.id.btn_ok).performClick();
        Host.waitForToast(s(R.string.toast_me_oldPwdFormatIsError));
        ((EditText) d.findViewById(R.id.et_oldPwd)).setText("654321");
        ((EditText) d.findViewById(R.id.et_newPwd)).setText("abc");
        d.findViewById(R.id.btn_ok).performClick();
        Host.waitForToast(s(R.string.toast_me_newPwdFormatIsError));
        ((EditText) d.findViewById(R.id.et_newPwd)).setText("abcdef");
        d.findViewById(R.id.btn_ok).performClick();
        // Both fields now pass the format checks, so this toast comes from checking the old
        // password itself.
        Host.waitForToast(s(R.string.toast_me_oldPwdIsError));
        ((EditText) d.findViewById(R.id.et_oldPwd)).setText(Host.PASSWORD);
        d.findViewById(R.id.btn_ok).performClick();
        // A successful change ends the session, and the login screen shows the success toast.
        LoginActivity login = Host.next(LoginActivity.class);
        assertEquals(s(R.string.toast_me_alertPwdSuccessLoginAgain), Host.toast());

        Host.type(login, R.id.et_userPhone, Host.PHONE);
        Host.type(login, R.id.et_userPassword, "abcdef");
        Host.click(login.getWindow().getDecorView(), R.id.btn_login);
        Host.next(MainActivity.class);
    }

    /** J14. */
    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.rl_logout);
        AlertDialog d = (AlertDialog) dialog();
        // The logout confirmation is an AlertDialog; its positive button is what ends the session.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.next(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", BaseActivity.getToken_2(Host.app()));
        // After logout the stored user id reads Long.MIN_VALUE and the token reads as empty.
        assertEquals(Long.MIN_VALUE, BaseActivity.getUserId(Host.app()));
        // Checked as not positive rather than a fixed value: no bike may stay selected after
        // logout.
        assertTrue(App.getInstance().getMotorInfo().getMotorId() <= 0);
    }

    /** J15. */
    @Test
    public void anotherRidersProfileFromTheRanking() {
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.tv_rideRanking);
        RideRankingActivity ranking = Host.next(RideRankingActivity.class);
        // The ranking view wraps a ListView; item positions and clicks go through the wrapped
        // list.
        ListView list = ((com.velvelix.library.pulltorefresh.PullToRefreshListView) ranking.findViewById(R.id.lst_rideRanking))
                .getRefreshableView();
        // A one-element array lets the wait's lambda pass back the row index it found.
        int[] lily = {-1};
        Host.waitFor("Lily in the ranking", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object row = list.getItemAtPosition(i);
                // The type check skips rows that are not ranking entries before the user id is
                // compared.
                if (row instanceof JsonTrip.TripRanking && ((JsonTrip.TripRanking) row).getUserId() == 10002) {
                    lily[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The click passes the row's view, position and id, as a real tap would.
        list.performItemClick(list.getChildAt(lily[0]), lily[0], list.getItemIdAtPosition(lily[0]));
        PersonalDetailActivity detail = Host.next(PersonalDetailActivity.class);
        // Waits until name, city and trip distance have all arrived, because they may load
        // separately.
        Host.waitFor("Lily's profile", () -> "Lily".equals(text(detail, R.id.tv_userName))
                && "深圳市".equals(text(detail, R.id.tv_address)) && "33.2".equals(text(detail, R.id.tv_tripDist)));
        assertEquals("Weekend rides by the bay", text(detail, R.id.tv_signature));
        // The sex icon is checked by the resource it was made from, the girl icon for this rider.
        assertEquals(R.mipmap.ic_comm_sex_girl, shadowOf(((ImageView) detail.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
    }

    /** J16. */
    @Test
    public void newPortraitFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        // External storage is mounted, because the crop result is written to a file path taken
        // from the crop intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = meTab();
        Host.click(main.getWindow().getDecorView(), R.id.img_bikeIcon);
        ImageBrowseActivity browse = Host.next(ImageBrowseActivity.class);

        // The camera answers with an empty Intent once its photo is written; no app on the phone crops it.
        Robolectric.buildContentProvider(PlayTabTest.Gallery.class).create("media");
        // Registering a camera lets the capture intent resolve while activity checks are on; the
        // crop intent that follows finds no handler, and the app answers with the no-album toast.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(Host.app()).checkActivities(true);
        Host.click(browse.getWindow().getDecorView(), R.id.img_top_right);
        Host.click(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), R.id.tv_takePicture);
        shadowOf(browse).receiveResult(shadowOf(browse).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Host.waitForToast(browse.getString(R.string.toast_comm_noAlbum));
        // With checks off, the album and crop intents are only recorded, so the test can answer
        // them itself.
        shadowOf(Host.app()).checkActivities(false);

        Host.click(browse.getWindow().getDecorView(), R.id.img_top_right);
        Host.click(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), R.id.tv_selectFromAlbum);

        // The system's album answers with a picture, then its crop screen writes the crop where asked.
        Intent album = shadowOf(browse).getNextStartedActivityForResult().intent;
        // The picked picture's URI goes to the media provider built above under the "media"
        // authority.
        shadowOf(browse).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(browse).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The test writes a 48 × 48 JPEG to the output the app asked for, standing in for what the
        // crop screen would save.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        String ws = System.getProperty("lvbu.ws");
        // Port 1 on localhost is unreachable, so the upload fails and its toast can be checked;
        // the address is restored, and the same crop result is delivered again to retry.
        System.setProperty("lvbu.ws", "http://127.0.0.1:1/"); // the server out of reach: the failed upload is told
        shadowOf(browse).receiveResult(crop, Activity.RESULT_OK, null);
        Host.waitForToast(browse.getString(R.string.toast_comm_uploadFailNetworkError));
        System.setProperty("lvbu.ws", ws);
        shadowOf(browse).receiveResult(crop, Activity.RESULT_OK, null); // cropped again

        ImageView portrait = main.findViewById(R.id.img_bikeIcon);
        // A width of 48 shows that the Me tab now displays the cropped picture and not the earlier
        // portrait.
        Host.waitFor("portrait on the Me tab", () -> portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 48);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", 10001);
        // Asks the server through the app's own HttpHelp until the stored portrait's file name
        // starts with the user's prefix "u10001_".
        Host.waitFor("portrait uploaded", () -> new Gson().fromJson(HttpHelp.getData("api/user/Get_JsonUser_UserFace_byUserId",
                params, true, main), JsonUser.UserFace.class).getFileName().startsWith("u10001_"));
    }

    /** J17. */
    @Test
    public void shakeUnlocksTheBikeOnlyWithTheSwitchOn() {
        // The accelerometer is added before login, so the app's sensor listener finds it when it
        // registers.
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Bike bike = Bike.forImei("860000000000001");
        // The frame is sent to the bike directly, before the app connects, so the bike starts
        // locked.
        bike.answer("A0F860000000000001");
        MainActivity main = meTab();
        Switch shake = main.findViewById(R.id.switch_openShake);
        assertTrue(shake.isChecked());
        Runnable shakePhone = () -> {
            // Six readings with a large x value, all at the current time, make up one shake.
            for (int i = 0; i < 6; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{25f, 3f, 9.8f}).build());
            }
            Host.idle();
        };

        shake.performClick();
        // The click turns the switch off, which the stored flag shows before the shake.
        assertFalse(BaseActivity.getOpenShakeLock(main));
        shakePhone.run();
        // Two seconds of looper time let any delayed handling of the shake run; the bike must
        // still be locked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bike.isLocked());

        shake.performClick();
        assertTrue(BaseActivity.getOpenShakeLock(main));
        shakePhone.run();
        // Waits until both the bike and the app's saved motor report unlocked.
        Host.waitFor("bike unlocked", () -> !bike.isLocked() && !App.getInstance().getMotorInfo().getLockStatus());
        bike.answer("A0F860000000000001"); // left locked, as it started

        ServiceController<BluetoothLEService> service = Robolectric.buildService(BluetoothLEService.class).create();
        // Counts listeners with one more service alive, so its destruction must remove exactly
        // one.
        int listening = shadowOf(sensors).getListeners().size();
        service.destroy(); // a service that ends stops listening to the sensor
        assertEquals(listening - 1, shadowOf(sensors).getListeners().size());
    }

    /** J18: a switched-off bike shows the Ride tab's offline icon, which opens feedback. */
    @Test
    public void feedbackOpensFromTheRideTabAndUnreadRepliesShowABadge() {
        // Gives the media player information for any source, so the app can play its notification
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the phone's notification sound
        // A silent bike never answers, which makes the app show the offline icon; it answers again
        // once the icon is seen.
        Bike.forImei("860000000000001").setSilent(true);
        MainActivity main = Host.login();
        Host.waitFor("offline icon", () -> main.findViewById(R.id.img_offLine).getVisibility() == View.VISIBLE);
        Bike.forImei("860000000000001").setSilent(false);
        ImageView setting = main.findViewById(R.id.img_top_left);
        // Before any unread replies, the settings icon is the plain unpressed image.
        assertEquals(R.mipmap.ic_setting_unpressed, shadowOf(setting.getDrawable()).getCreatedFromResId());
        Host.click(main.getWindow().getDecorView(), R.id.img_offLine);
        // The app's feedback screen starts the library's FeedbackActivity, so both are built in
        // turn.
        Host.next(FeedBackActivity.class);
        FeedbackActivity feedback = Host.next(FeedbackActivity.class);
        PlayTabTest.find(feedback.getWindow().getDecorView(), EditText.class).setText("The bike stays offline");
        PlayTabTest.find(feedback.getWindow().getDecorView(), Button.class).performClick();
        // FeedbackAPI.sent records what was submitted, so the typed text shows that it went
        // through.
        assertEquals(List.of("The bike stays offline"), FeedbackAPI.sent);

        System.setProperty(FeedbackAPI.UNREAD, "2");
        // Three seconds of looper time let the periodic unread check run and see the value 2 set
        // just above.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitFor("unread badge", () -> shadowOf(setting.getDrawable()).getCreatedFromResId() == R.mipmap.ic_setting_unread);
    }
}
