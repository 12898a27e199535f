/*
 * Data classes that Gson fills from the tour api answers, one per kind of record, holding only
 * fields with getters and setters. No field has a serialized-name annotation, so each field name
 * must match its JSON key exactly; a key that does not match leaves the field at its Java default
 * (null, 0 or 0.0) rather than raising an error. ScenicInfo and ActivityInfo also implement
 * Serializable, so their field lists are bound to Java serialization as well as to the JSON.
 */
package wang.lvbu.mobile.bean;

import java.io.Serializable;

/**
 * Holder for Play-tab beans (scenic spots and their group rides), parsed with Gson from the
 * api/tour/... answers; the paged lists come wrapped in JsonPage.Tour*.
 */
public class JsonTour {

    /**
     * A scenic spot, from api/tour/Get_JsonPage_ScenicInfo_byArea. Serializable because it is
     * passed in an Intent and saved to a file. nowLatitude/nowLongitude are not from the server:
     * the Play tab sets them to the phone's position (-999 when unknown) to show the distance.
     */
    public static class ScenicInfo implements Serializable {
        /**
         * Fixed at 1 so a copy written to a file or an Intent can be read back by a later build
         * with compatible fields; changing it makes Java serialization reject copies written
         * before the change with an InvalidClassException.
         */
        private static final long serialVersionUID = 1L;

        /**
         * An int here, while activityId and the user ids are long; a server id above
         * Integer.MAX_VALUE (2147483647) would not fit and would fail the parse.
         */
        private int scenicId;
        private long userId; // 发布者
        private String name;
        private String introSimple;
        private String introParticular;
        private String address;
        /**
         * Position of the spot; an answer without these keys leaves 0.0, which is a real point on
         * the equator and not a marker of absence.
         */
        private double longitude;
        private double latitude;
        /**
         * Image path as the server sends it; nothing in this class turns it into a full address.
         */
        private String picPathM;
        /**
         * A count given by the server; nothing here keeps it in step with the activity lists.
         */
        private int activityNumber;
        /**
         * Kept as the server's text and not parsed, so a change of format on the server passes
         * through unnoticed until the value is shown.
         */
        private String createDate;
        /**
         * Gson leaves both phone coordinates at 0.0 after parsing, not -999, so the value means
         * unknown only after the Play tab has set it. Being non-transient, they travel with the
         * object into an Intent or a saved file, holding the phone's position at the time of the
         * copy.
         */
        private double nowLongitude;
        private double nowLatitude;

        public int getScenicId() {
            return scenicId;
        }

        public void setScenicId(int scenicId) {
            this.scenicId = scenicId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntroSimple() {
            return introSimple;
        }

        public void setIntroSimple(String introSimple) {
            this.introSimple = introSimple;
        }

        public String getIntroParticular() {
            return introParticular;
        }

        public void setIntroParticular(String introParticular) {
            this.introParticular = introParticular;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public String getPicPathM() {
            return picPathM;
        }

        public void setPicPathM(String picPathM) {
            this.picPathM = picPathM;
        }

        public int getActivityNumber() {
            return activityNumber;
        }

        public void setActivityNumber(int activityNumber) {
            this.activityNumber = activityNumber;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public double getNowLongitude() {
            return nowLongitude;
        }

        public void setNowLongitude(double nowLongitude) {
            this.nowLongitude = nowLongitude;
        }

        public double getNowLatitude() {
            return nowLatitude;
        }

        public void setNowLatitude(double nowLatitude) {
            this.nowLatitude = nowLatitude;
        }
    }

    /**
     * One picture of a scenic spot, big (B) and small (S) addresses, from
     * api/tour/Get_list_JsonTour_ScenicPic_selectByScenicId.
     */
    public static class ScenicPic {
        /**
         * Both paths are plain text from the server; either is null when the answer leaves it out.
         */
        private String picPathB;
        private String picPathS;

        public String getPicPathB() {
            return picPathB;
        }

        public void setPicPathB(String picPathB) {
            this.picPathB = picPathB;
        }

        public String getPicPathS() {
            return picPathS;
        }

        public void setPicPathS(String picPathS) {
            this.picPathS = picPathS;
        }
    }

    /**
     * A group ride at a scenic spot, from api/tour/Get_JsonPage_ActivityInfo_byScenic, with its
     * sponsor's nickname and portrait. Dates are "yyyy-MM-dd HH:mm:ss" text; statusCode "FF" is
     * open. Serializable because it is passed in an Intent.
     */
    public static class ActivityInfo implements Serializable {
        /**
         * Same rule as for ScenicInfo: keep it at 1 while the fields stay compatible, or copies
         * serialized before a change can no longer be read.
         */
        private static final long serialVersionUID = 1L;

        /**
         * A long, unlike scenicId, so large server ids parse without overflow.
         */
        private long activityId;
        private long userId; // 发起者
        private String nickname;
        private String userFacePathS;
        private String particular;
        /**
         * Kept as text. Because the pattern is fixed width with the largest unit first, two such
         * strings compare in time order with String.compareTo, as long as both follow the pattern.
         */
        private String dateBegin;
        private String dateEnd;
        private String gatherDate;
        private String gatherAddress;
        /**
         * Meeting point; both stay 0.0 after parsing when the answer has none.
         */
        private double gatherLongitude;
        private double gatherLatitude;
        /**
         * Text, so leading zeros and a plus sign survive.
         */
        private String phone;
        /**
         * Compared as text; only "FF" has a stated meaning, and a null from a missing key is
         * simply not "FF".
         */
        private String statusCode;

        public long getActivityId() {
            return activityId;
        }

        public void setActivityId(long activityId) {
            this.activityId = activityId;
        }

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

        public String getUserFacePathS() {
            return userFacePathS;
        }

        public void setUserFacePathS(String userFacePathS) {
            this.userFacePathS = userFacePathS;
        }

        public String getParticular() {
            return particular;
        }

        public void setParticular(String particular) {
            this.particular = particular;
        }

        public String getDateBegin() {
            return dateBegin;
        }

        public void setDateBegin(String dateBegin) {
            this.dateBegin = dateBegin;
        }

        public String getDateEnd() {
            return dateEnd;
        }

        public void setDateEnd(String dateEnd) {
            this.dateEnd = dateEnd;
        }

        public String getGatherDate() {
            return gatherDate;
        }

        public void setGatherDate(String gatherDate) {
            this.gatherDate = gatherDate;
        }

        public String getGatherAddress() {
            return gatherAddress;
        }

        public void setGatherAddress(String gatherAddress) {
            this.gatherAddress = gatherAddress;
        }

        public double getGatherLongitude() {
            return gatherLongitude;
        }

        public void setGatherLongitude(double gatherLongitude) {
            this.gatherLongitude = gatherLongitude;
        }

        public double getGatherLatitude() {
            return gatherLatitude;
        }

        public void setGatherLatitude(double gatherLatitude) {
            this.gatherLatitude = gatherLatitude;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }
    }

    /**
     * A member of an activity, from api/tour/Get_JsonPage_ActivityJoin_byActivity. tripDist is
     * the member's riding distance in metres.
     */
    public static class ActivityJoin {
        private long userId;
        private String nickname;
        private String sex;
        private String signature;
        /**
         * Metres as a long: 12345 means 12.345 km, and dividing by 1000 in long arithmetic drops
         * the fraction and gives 12.
         */
        private long tripDist;
        /**
         * Path of the member's portrait as sent, null when the answer has none.
         */
        private String userFacePathS;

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

        public long getTripDist() {
            return tripDist;
        }

        public void setTripDist(long tripDist) {
            this.tripDist = tripDist;
        }

        public String getUserFacePathS() {
            return userFacePathS;
        }

        public void setUserFacePathS(String userFacePathS) {
            this.userFacePathS = userFacePathS;
        }
    }

    /**
     * A comment on an activity, from api/tour/Get_JsonPage_ActivityComment_byActivity.
     */
    public static class ActivityComment {
        /**
         * The commenter's nickname and portrait come inside the comment record itself, so a
         * comment row can be drawn from this object alone.
         */
        private long userId;
        private String nickname;
        private String userFacePathS;
        private String comment;
        /**
         * Creation time as the server's text, unparsed.
         */
        private String createDate;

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

        public String getUserFacePathS() {
            return userFacePathS;
        }

        public void setUserFacePathS(String userFacePathS) {
            this.userFacePathS = userFacePathS;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }
}
