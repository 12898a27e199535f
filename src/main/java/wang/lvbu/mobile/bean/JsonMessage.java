/*
 * Shared string constants in three groups: general values, HTTP failure kinds and echoed reply
 * strings.
 */
package wang.lvbu.mobile.bean;

/**
 * The fields are public static but not final, so any code can reassign one and every later reader
 * sees the new value.
 */
public class JsonMessage {
    // 普通枚举
    public static String True = "true";
    public static String False = "false";
    public static String Null = "null";
    public static String Empty = "[]";
    public static String Error = "error";

    // Http枚举
    public static String ProtocolError="protocolError";
    public static String IOError = "ioError";
    public static String JsonError = "httpJsonError";
    public static String HttpNotFound = "httpNotFoundError";
    public static String ResponseWrong = "responseWrong";
    public static String MalformedError = "malformedError";

    // 回显枚举
    public static String SuccessString="\"success\"";
    /**
     * Like SuccessString, this value holds the double quotes inside it, so it equals a JSON string
     * literal and not the bare word.
     */
    public static String FailString="\"fail\"";

}
