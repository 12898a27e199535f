/*
 * Data classes that Gson fills, one per api/user answer, each a plain set of fields with getters
 * and setters; the outer class serves only as a namespace. Field names must equal the JSON keys,
 * since none carries a serialized-name annotation. Absent keys leave Java defaults: a missing
 * userId stays 0, which is why 0 reads as no record, and a missing boolean stays false.
 */
package wang.lvbu.mobile.bean;

/**
 * Holder for user beans, each parsed with Gson from one api/user/... answer. A userId of 0 means
 * the server had no such record.
 */
public class JsonUser {

    /**
     * A user's card, from api/user/Get_JsonUser_UserInfo_byUserId. sex is text: 男/man/1 or
     * 女/girl/0, empty when unset.
     */
    public static class UserInfo {
        private long userId;
        private String nickname;
        /**
         * Any of the several spellings listed above may arrive, so a check for one sex has to
         * accept all of its forms and treat null or empty as unset.
         */
        private String sex;
        private String signature;
        /**
         * Text rather than a number, so leading zeros and a plus sign are kept.
         */
        private String phone;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * A user's area, from api/user/Get_JsonUser_UserArea_byUserId: province (P), city (C) and
     * district (A) of the area dictionary.
     */
    public static class UserArea {
        private long userId;
        /**
         * Codes are text taken from the area dictionary, so a province code can be passed on as
         * the parent code for loading its cities.
         */
        private String areaCodeP;
        private String areaNameP;
        private String areaCodeC;
        private String areaNameC;
        /**
         * The district has a name but no code, so it can be shown but not used to look up a deeper
         * level.
         */
        private String areaNameA;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getAreaCodeP() {
            return areaCodeP;
        }

        public void setAreaCodeP(String areaCodeP) {
            this.areaCodeP = areaCodeP;
        }

        public String getAreaNameP() {
            return areaNameP;
        }

        public void setAreaNameP(String areaNameP) {
            this.areaNameP = areaNameP;
        }

        public String getAreaCodeC() {
            return areaCodeC;
        }

        public void setAreaCodeC(String areaCodeC) {
            this.areaCodeC = areaCodeC;
        }

        public String getAreaNameC() {
            return areaNameC;
        }

        public void setAreaNameC(String areaNameC) {
            this.areaNameC = areaNameC;
        }

        public String getAreaNameA() {
            return areaNameA;
        }

        public void setAreaNameA(String areaNameA) {
            this.areaNameA = areaNameA;
        }
    }

    /**
     * A user's portrait, from api/user/Get_JsonUser_UserFace_byUserId. fileName is turned into
     * an image address by UserHelper.getFaceImageUri.
     */
    public static class UserFace {
        private long userId;
        private String fileName;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * A user's riding totals, from api/user/Get_JsonUser_UserTrip_byUserId: distance in metres,
     * time in seconds, top speed in km/h.
     */
    public static class UserTrip {
        private long userId;
        /**
         * Worked example: tripDist 5000 and tripTime 1200 give 5 km in 1/3 h, an average of 15
         * km/h, which can be set beside maxSpeed.
         */
        private long tripDist;
        /**
         * Seconds as a long: 3725 is 1 h 2 min 5 s.
         */
        private long tripTime;
        private double maxSpeed;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getTripDist() {
            return tripDist;
        }

        public void setTripDist(long tripDist) {
            this.tripDist = tripDist;
        }

        public long getTripTime() {
            return tripTime;
        }

        public void setTripTime(long tripTime) {
            this.tripTime = tripTime;
        }

        public double getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(double maxSpeed) {
            this.maxSpeed = maxSpeed;
        }
    }

    /**
     * Answer of api/user/Set_userInfo_register_withReserve. On success token and userId
     * log the new user in; otherwise errorMessage is shown.
     */
    public static class UserRegisterStatus {
        /**
         * Defaults to false, so an answer without this key takes the failure path.
         */
        private boolean registerSuccess;
        /**
         * Token and userId mean something only when registerSuccess is true; a missing token stays
         * null and a missing userId stays 0.
         */
        private String token;
        private long userId;
        /**
         * Null when the answer carries no message, so a caller that shows it has to allow for
         * that.
         */
        private String errorMessage;

        public boolean getRegisterSuccess() {
            return registerSuccess;
        }

        public void setRegisterSuccess(boolean registerSuccess) {
            this.registerSuccess = registerSuccess;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }
}
