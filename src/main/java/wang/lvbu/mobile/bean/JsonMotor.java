/*
 * Groups plain data holders for one motor: its changing status, firmware details, a bike photo
 * record, trip totals, a command with its reply, and a firmware upgrade record. Each nested class
 * stores values through getters and setters with no checks, conversions or links to the others,
 * apart from a long motorId that every class except FirmwareInfo carries. All nested classes are
 * static except BikePhoto, which is an inner class and needs a JsonMotor instance. MotorTrip,
 * MotorCommand and FirmwareUpgrade supply toString for readable output.
 */
package wang.lvbu.mobile.bean;

public class JsonMotor {
    /**
     * Static holder for a motor's current status: name, power level, lock and online flags and
     * assistant mode.
     */
    public static class MotorInfo2Volatile {
        private long motorId;
        private String motorName;
        /**
         * Primitive int, so it reads 0 until set.
         */
        private int powerLevel;
        /**
         * Boxed Boolean, unlike the int above: it stays null until set, and unboxing it into a
         * boolean while null throws NullPointerException.
         */
        private Boolean lockStatus;
        private Boolean isOnline;
        private String assistantMode;

        public String getAssistantMode() {
            return assistantMode;
        }

        public void setAssistantMode(String assistantMode) {
            this.assistantMode = assistantMode;
        }

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }

        public String getMotorName() {
            return motorName;
        }

        public void setMotorName(String motorName) {
            this.motorName = motorName;
        }

        public int getPowerLevel() {
            return powerLevel;
        }

        public void setPowerLevel(int powerLevel) {
            this.powerLevel = powerLevel;
        }

        public Boolean getLockStatus() {
            return lockStatus;
        }

        public void setLockStatus(Boolean lockStatus) {
            this.lockStatus = lockStatus;
        }

        /**
         * The getter is named getIsOnline, so bean-style property lookup sees a property called
         * isOnline, matching the field name.
         */
        public Boolean getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(Boolean isOnline) {
            this.isOnline = isOnline;
        }
    }

    /**
     * Static holder for hardware and firmware version strings plus two int sizes; the ints are
     * stored as given, with no link between maxSection and len.
     */
    public static class FirmwareInfo{
        private String hardwareVersion;
        private String firmwareVersion;
        private int maxSection;
        private int len;

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public void setHardwareVersion(String hardwareVersion) {
            this.hardwareVersion = hardwareVersion;
        }

        public int getMaxSection() {
            return maxSection;
        }

        public void setMaxSection(int maxSection) {
            this.maxSection = maxSection;
        }

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }
    }
    /**
     * Inner, not static: it keeps a reference to an enclosing JsonMotor, so it can only be created
     * from one.
     */
    public class BikePhoto{
        /**
         * Fields are public as well as having accessors, so direct writes and setter calls change
         * the same value.
         */
        public long motorId;
        public int len;
        public String fileName;

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * Static holder of one motor's trip totals, each kept as an overall value plus a separate
     * uphill value; nothing sums or compares the pairs.
     */
    public static class MotorTrip{
        private long motorId;
        private long tripDist;
        private long tripDistUphill;
        private long tripTime;
        private long tripTimeUphill;
        private long consumeJoule;
        private long consumeJouleUphill;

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

        /**
         * Prints every field in declaration order.
         */
        @Override
        public String toString() {
            return "MotorTrip{" +
                    "motorId=" + motorId +
                    ", tripDist=" + tripDist +
                    ", tripDistUphill=" + tripDistUphill +
                    ", tripTime=" + tripTime +
                    ", tripTimeUphill=" + tripTimeUphill +
                    ", consumeJoule=" + consumeJoule +
                    ", consumeJouleUphill=" + consumeJouleUphill +
                    '}';
        }
    }

    /**
     * Static record of one command sent to a motor and the reply that came back.
     */
    public static class MotorCommand{
        /**
         * The record id is a String while motorId is a long, so the two identifiers are not
         * interchangeable.
         */
        private String id;
        private long motorId;

        /**
         * 1f,2f,0f,e m a 1,.......
         */
        private String sendCode;

        /**
         * a,e,m,1,22222
         */
        private String sendContent;

        /**
         * ok,no
         */
        private String answerContent;

        /**
         * 20,40,High,OK,L.....
         */
        private String answerResult;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }

        public String getSendCode() {
            return sendCode;
        }

        public void setSendCode(String sendCode) {
            this.sendCode = sendCode;
        }

        public String getSendContent() {
            return sendContent;
        }

        public void setSendContent(String sendContent) {
            this.sendContent = sendContent;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getAnswerResult() {
            return answerResult;
        }

        public void setAnswerResult(String answerResult) {
            this.answerResult = answerResult;
        }

        /**
         * Quotes the string fields in single quotes, so a null field prints as 'null' and an empty
         * one as ''.
         */
        @Override
        public String toString() {
            return "MotorCommand{" +
                    "id='" + id + '\'' +
                    ", motorId=" + motorId +
                    ", sendCode='" + sendCode + '\'' +
                    ", sendContent='" + sendContent + '\'' +
                    ", answerContent='" + answerContent + '\'' +
                    ", answerResult='" + answerResult + '\'' +
                    '}';
        }
    }
    // 固件详注
    public static class FirmwareUpgrade{

        /**
         * 固件详注上传时间
         */
        private String upgradeDate;
        /**
         * Stored as a String like upgradeDate; nothing here parses it or checks that it falls
         * after upgradeDate.
         */
        private String overDate;
        private long motorId;
        private String firmwareVersion;
        private String hardwareVersion;
        /**
         * Not tied to maxSection; any int can be stored, including values above maxSection or
         * below zero.
         */
        private int sectionAlready;
        /**
         * Free-form String; no set of allowed values is enforced here.
         */
        private String state;

        /**
         * 最大段
         */
        private int maxSection;

        public String getUpgradeDate() {
            return upgradeDate;
        }

        public void setUpgradeDate(String upgradeDate) {
            this.upgradeDate = upgradeDate;
        }

        public String getOverDate() {
            return overDate;
        }

        public void setOverDate(String overDate) {
            this.overDate = overDate;
        }

        public long getMotorId() {
            return motorId;
        }

        public void setMotorId(long motorId) {
            this.motorId = motorId;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public void setHardwareVersion(String hardwareVersion) {
            this.hardwareVersion = hardwareVersion;
        }

        public int getSectionAlready() {
            return sectionAlready;
        }

        public void setSectionAlready(int sectionAlready) {
            this.sectionAlready = sectionAlready;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public int getMaxSection() {
            return maxSection;
        }

        public void setMaxSection(int maxSection) {
            this.maxSection = maxSection;
        }

        /**
         * Field order differs from the declarations: motorId comes first and the two dates come
         * last.
         */
        @Override
        public String toString() {
            return "FirmwareUpgrade{" +
                    "motorId=" + motorId +
                    ", firmwareVersion='" + firmwareVersion + '\'' +
                    ", hardwareVersion='" + hardwareVersion + '\'' +
                    ", sectionAlready=" + sectionAlready +
                    ", state='" + state + '\'' +
                    ", maxSection=" + maxSection +
                    ", upgradeDate='" + upgradeDate + '\'' +
                    ", overDate='" + overDate + '\'' +
                    '}';
        }
    }
}
