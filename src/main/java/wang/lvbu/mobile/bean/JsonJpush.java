package wang.lvbu.mobile.bean;

/**
 * Holder for push beans. NotifyExtra is the JSON the push SDK hands over under
 * "cn.jpush.android.EXTRA" when the app is opened from a notification.
 */
public class JsonJpush {

    public static class NotifyExtra {
        private String alert; // 正文

        public String getAlert() {
            return alert;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }
    }
}
