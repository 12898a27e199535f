package wang.lvbu.mobile.bean;

/**
 * Holder for app beans. AppVersion is the newest published app version, as answered by
 * api/app/Get_JsonApp_AppVersion_New.
 */
public class JsonApp {

    /**
     * id names the version on the server (it builds the download address); verCode is compared
     * with the installed version code.
     */
    public static class AppVersion {
        private int id;
        private int verCode;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getVerCode() {
            return verCode;
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }
    }
}
