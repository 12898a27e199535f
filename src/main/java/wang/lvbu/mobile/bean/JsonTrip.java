/*
 * Data holders for trips: a running trip, a finished trip, totals over a date span, a ranking row,
 * a coordinate pair, a base-station record and a per-user grouping of motors and coordinates.
 * TripNow, TripHistory and TripStats keep distance, time and energy as long totals, each with a
 * separate uphill value, while TripRanking keeps only the overall totals. TripHistory and
 * TripStats are Serializable; no other class here is. Static and inner nested classes are mixed,
 * so TripRanking, LongitudeLatitude and the three TripBaseStationUser classes need a JsonTrip
 * instance to be created.
 */
package wang.lvbu.mobile.bean;

import java.io.Serializable;
import java.util.List;

public class JsonTrip {

    /**
     * Static holder for a trip still in progress; unlike TripHistory it has no end date, motor
     * name or map link and is not Serializable.
     */
    public static class TripNow {

        private String tripId;
        private long userId;
        private long motorId;
        /**
         * Long totals default to 0 until set, so a freshly built object reads as a trip with no
         * distance, time or energy.
         */
        private long tripDist;
        private long tripDistUphill;
        private long tripTime;
        private long tripTimeUphill;
        private long consumeJoule;
        private long consumeJouleUphill;
        /**
         * A float here, while TripHistory holds maxSpeed as a double; copying from that class to
         * this one needs a narrowing cast and can lose precision.
         */
        private float maxSpeed;
        /**
         * Date kept as a String; nothing here parses or checks its format.
         */
        private String createDate;

        public String getTripId() {
            return tripId;
        }

        public void setTripId(String tripId) {
            this.tripId = tripId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }

        public long getTripDist() {
            return tripDist;
        }

        public void setTripDist(long tripDist) {
            this.tripDist = tripDist;
        }

        public long getTripDistUphill() {
            return tripDistUphill;
        }

        public void setTripDistUphill(long tripDistUphill) {
            this.tripDistUphill = tripDistUphill;
        }

        public long getTripTime() {
            return tripTime;
        }

        public void setTripTime(long tripTime) {
            this.tripTime = tripTime;
        }

        public long getTripTimeUphill() {
            return tripTimeUphill;
        }

        public void setTripTimeUphill(long tripTimeUphill) {
            this.tripTimeUphill = tripTimeUphill;
        }

        public long getConsumeJoule() {
            return consumeJoule;
        }

        public void setConsumeJoule(long consumeJoule) {
            this.consumeJoule = consumeJoule;
        }

        public long getConsumeJouleUphill() {
            return consumeJouleUphill;
        }

        public void setConsumeJouleUphill(long consumeJouleUphill) {
            this.consumeJouleUphill = consumeJouleUphill;
        }

        public float getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        /**
         * Prints every field in declaration order, quoting the two String fields.
         */
        @Override
        public String toString() {
            return "TripNow{" +
                    "tripId='" + tripId + '\'' +
                    ", userId=" + userId +
                    ", motorId=" + motorId +
                    ", tripDist=" + tripDist +
                    ", tripDistUphill=" + tripDistUphill +
                    ", tripTime=" + tripTime +
                    ", tripTimeUphill=" + tripTimeUphill +
                    ", consumeJoule=" + consumeJoule +
                    ", consumeJouleUphill=" + consumeJouleUphill +
                    ", maxSpeed=" + maxSpeed +
                    ", createDate='" + createDate + '\'' +
                    '}';
        }
    }

    /**
     * Serializable record of a finished trip. With no serialVersionUID declared, the runtime
     * derives one from the class shape, so adding, removing or retyping a field breaks reading
     * back objects serialized before the change.
     */
    public static class TripHistory implements Serializable {
        private String tripId;
        private long userId;
        private long motorId;
        private long tripDist;
        private long tripDistUphill;
        private long tripTime;
        private long tripTimeUphill;
        private long consumeJoule;
        private long consumeJouleUphill;
        /**
         * Double, unlike the float in TripNow.
         */
        private double maxSpeed;
        private String createDate;
        /**
         * Kept as a String next to createDate; nothing checks that it comes after createDate.
         */
        private String overDate;
        private String motorName;
        /**
         * Stored as a plain String with no format check.
         */
        private String mapUrl;

        public String getTripId() {
            return tripId;
        }

        public void setTripId(String tripId) {
            this.tripId = tripId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }

        public long getTripDist() {
            return tripDist;
        }

        public void setTripDist(long tripDist) {
            this.tripDist = tripDist;
        }

        public long getTripDistUphill() {
            return tripDistUphill;
        }

        public void setTripDistUphill(long tripDistUphill) {
            this.tripDistUphill = tripDistUphill;
        }

        public long getTripTime() {
            return tripTime;
        }

        public void setTripTime(long tripTime) {
            this.tripTime = tripTime;
        }

        public long getTripTimeUphill() {
            return tripTimeUphill;
        }

        public void setTripTimeUphill(long tripTimeUphill) {
            this.tripTimeUphill = tripTimeUphill;
        }

        public long getConsumeJoule() {
            return consumeJoule;
        }

        public void setConsumeJoule(long consumeJoule) {
            this.consumeJoule = consumeJoule;
        }

        public long getConsumeJouleUphill() {
            return consumeJouleUphill;
        }

        public void setConsumeJouleUphill(long consumeJouleUphill) {
            this.consumeJouleUphill = consumeJouleUphill;
        }

        public double getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(double maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getOverDate() {
            return overDate;
        }

        public void setOverDate(String overDate) {
            this.overDate = overDate;
        }

        public String getMotorName() {
            return motorName;
        }

        public void setMotorName(String motorName) {
            this.motorName = motorName;
        }

        public String getMapUrl() {
            return mapUrl;
        }

        public void setMapUrl(String mapUrl) {
            this.mapUrl = mapUrl;
        }

        /**
         * Lists every field, including the four added beyond TripNow's.
         */
        @Override
        public String toString() {
            return "TripHistory{" +
                    "tripId='" + tripId + '\'' +
                    ", userId=" + userId +
                    ", motorId=" + motorId +
                    ", tripDist=" + tripDist +
                    ", tripDistUphill=" + tripDistUphill +
                    ", tripTime=" + tripTime +
                    ", tripTimeUphill=" + tripTimeUphill +
                    ", consumeJoule=" + consumeJoule +
                    ", consumeJouleUphill=" + consumeJouleUphill +
                    ", maxSpeed=" + maxSpeed +
                    ", createDate='" + createDate + '\'' +
                    ", overDate='" + overDate + '\'' +
                    ", motorName='" + motorName + '\'' +
                    ", mapUrl='" + mapUrl + '\'' +
                    '}';
        }
    }

    /**
     * Serializable totals over a period; every field is a String or a primitive, so default
     * serialization covers them all. It has no toString, so printing it shows only the class name
     * and hash.
     */
    public static class TripStats implements Serializable {
        /**
         * Free-form Strings; no set of allowed values is enforced here.
         */
        private String statsKind;
        private String statsDWM;
        /**
         * The date range is stored as two Strings and never parsed, so nothing checks that
         * dateBegin comes before dateEnd.
         */
        private String dateBegin;
        private String dateEnd;
        private long userId;
        private long tripDist;
        private long tripDistUphill;
        private long tripTime;
        private long tripTimeUphill;
        private long consumeJoule;
        private long consumeJouleUphill;

        /**
         * Accessors for dateBegin and dateEnd come last, after the totals, not next to their
         * fields.
         */
        public String getStatsKind() {
            return statsKind;
        }

        public void setStatsKind(String statsKind) {
            this.statsKind = statsKind;
        }

        public String getStatsDWM() {
            return statsDWM;
        }

        public void setStatsDWM(String statsDWM) {
            this.statsDWM = statsDWM;
        }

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

        public long getTripDistUphill() {
            return tripDistUphill;
        }

        public void setTripDistUphill(long tripDistUphill) {
            this.tripDistUphill = tripDistUphill;
        }

        public long getTripTime() {
            return tripTime;
        }

        public void setTripTime(long tripTime) {
            this.tripTime = tripTime;
        }

        public long getTripTimeUphill() {
            return tripTimeUphill;
        }

        public void setTripTimeUphill(long tripTimeUphill) {
            this.tripTimeUphill = tripTimeUphill;
        }

        public long getConsumeJoule() {
            return consumeJoule;
        }

        public void setConsumeJoule(long consumeJoule) {
            this.consumeJoule = consumeJoule;
        }

        public long getConsumeJouleUphill() {
            return consumeJouleUphill;
        }

        public void setConsumeJouleUphill(long consumeJouleUphill) {
            this.consumeJouleUphill = consumeJouleUphill;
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
    }

    /**
     * Inner, non-static class for one ranking row, so it can only be created from a JsonTrip
     * instance; it keeps only overall totals, with no uphill values.
     */
    public class TripRanking {

        /**
         * Stored as given; nothing here ties the ranking number to the totals below or checks it
         * for duplicates.
         */
        private int ranking;
        private long userId;
        private String userFaceFileName;
        private String nickname;
        /**
         * Free-form String with no fixed set of values.
         */
        private String sex;
        private long tripDist;
        private long tripTime;
        private long consumeJoule;

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUserFaceFileName() {
            return userFaceFileName;
        }

        public void setUserFaceFileName(String userFaceFileName) {
            this.userFaceFileName = userFaceFileName;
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

        public long getConsumeJoule() {
            return consumeJoule;
        }

        public void setConsumeJoule(long consumeJoule) {
            this.consumeJoule = consumeJoule;
        }
    }

    /**
     * Inner class for a coordinate pair held as doubles; kind labels the format, but the doubles
     * are stored unchanged whatever it says.
     */
    public class LongitudeLatitude {
        private String kind;//十进制:10,度分:dm,度分秒:dms
        /**
         * Any double is accepted; no range check is made on either coordinate.
         */
        private double longitude;
        private double latitude;

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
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
    }

    /**
     * Static record tying a trip to a base station reading with an address and time.
     */
    public static class TripBaseStation {

        /**
         * String id, like MotorCommand.id, separate from the String tripId that links this row to
         * a trip.
         */
        private String id;
        private String tripId;
        private String baseStation;
        /**
         * Coordinates are Strings here, unlike the doubles in LongitudeLatitude, so moving values
         * between the two needs explicit parsing or formatting.
         */
        private String longitude;
        private String latitude;
        private String address;
        private String createDate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTripId() {
            return tripId;
        }

        public void setTripId(String tripId) {
            this.tripId = tripId;
        }

        public String getBaseStation() {
            return baseStation;
        }

        public void setBaseStation(String baseStation) {
            this.baseStation = baseStation;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }

    /**
     * Inner class holding only a motor id; it needs a JsonTrip instance to be created.
     */
    public class TripBaseStationUserMotor {
        private long motorId;

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }
    }

    /**
     * Inner class pairing a motor id with String coordinates, in the same text form as
     * TripBaseStation.
     */
    public class TripBaseStationUserMotorCoord {
        private long motorId;
        private String longitude;
        private String latitude;

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }
    }

    /**
     * Inner class holding two separate lists for a user: motors and motor coordinates.
     */
    public class TripBaseStationUser {
        /**
         * The two lists are independent: nothing matches their entries by motorId or keeps their
         * sizes equal, and each setter stores the caller's list reference as given.
         */
        private List<TripBaseStationUserMotor> motorList;
        private List<TripBaseStationUserMotorCoord> coordList;

        public List<TripBaseStationUserMotor> getMotorList() {
            return motorList;
        }

        public void setMotorList(List<TripBaseStationUserMotor> motorList) {
            this.motorList = motorList;
        }

        public List<TripBaseStationUserMotorCoord> getCoordList() {
            return coordList;
        }

        public void setCoordList(List<TripBaseStationUserMotorCoord> coordList) {
            this.coordList = coordList;
        }


    }


}
