package wang.lvbu.mobile.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.utils.CommonUtil;

/**
 * Blocking calls to the app's HTTP api.
 * <p>
 * Wire format: POST to ServerConfig.getServerRoot() + path (a leading "/" of the path is dropped),
 * Content-Type application/x-www-form-urlencoded; charset=UTF-8, every parameter sent as
 * String.valueOf(value), UTF-8 encoded. With auth, "token" (the stored token) and "authCode"
 * (getAuthCode) are added unless the caller already gave them. The reply body is read as UTF-8
 * text and returned trimmed. HTTP 404 gives JsonMessage.HttpNotFound, any other non-2xx status
 * JsonMessage.ResponseWrong; a bad URL JsonMessage.MalformedError, a protocol failure
 * JsonMessage.ProtocolError and any other I/O failure JsonMessage.IOError. Never null.
 */
public class HttpHelp {

    public static String getData(String path, Map<String, Object> params, boolean auth, Context context) {
        Map<String, Object> all = new LinkedHashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (auth) {
            if (!all.containsKey("token")) {
                all.put("token", BaseActivity.getToken_2(context));
            }
            if (!all.containsKey("authCode")) {
                all.put("authCode", getAuthCode(context));
            }
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            URL url = new URL(ServerConfig.getServerRoot() + (path.startsWith("/") ? path.substring(1) : path));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(ConstantsValue.HttpTransportSETimeout);
            conn.setReadTimeout(ConstantsValue.HttpTransportSETimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return JsonMessage.HttpNotFound;
            }
            if (code < 200 || code >= 300) {
                return JsonMessage.ResponseWrong;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8").trim();
        } catch (MalformedURLException e) {
            return JsonMessage.MalformedError;
        } catch (ProtocolException e) {
            return JsonMessage.ProtocolError;
        } catch (IOException e) {
            return JsonMessage.IOError;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * True when the reply is usable data: not null or empty and none of the failure markers
     * ("null", "false", "error", "\"fail\"" and the HTTP markers). "[]" and "true" pass.
     */
    public static boolean checkSource(String source) {
        if (source == null || source.length() == 0) {
            return false;
        }
        String[] failures = {JsonMessage.Null, JsonMessage.False, JsonMessage.Error, JsonMessage.FailString,
                JsonMessage.ProtocolError, JsonMessage.IOError, JsonMessage.JsonError, JsonMessage.HttpNotFound,
                JsonMessage.ResponseWrong, JsonMessage.MalformedError};
        for (String failure : failures) {
            if (failure.equals(source)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text for a toast about a reply: the markers map to their strings, anything else (a message
     * from the server or already a display text) is shown without its surrounding quotes.
     */
    public static String source2Message(Context context, String source) {
        if (source == null || source.length() == 0 || JsonMessage.Null.equals(source) || JsonMessage.Empty.equals(source)) {
            return context.getString(R.string.toast_comm_requestDataIsNull);
        }
        if (JsonMessage.IOError.equals(source) || JsonMessage.ProtocolError.equals(source)
                || JsonMessage.MalformedError.equals(source)) {
            return context.getString(R.string.toast_comm_ioError);
        }
        if (JsonMessage.HttpNotFound.equals(source) || JsonMessage.ResponseWrong.equals(source)
                || JsonMessage.JsonError.equals(source) || JsonMessage.Error.equals(source)
                || JsonMessage.False.equals(source) || JsonMessage.FailString.equals(source)) {
            return context.getString(R.string.toast_comm_canNotFoundResult);
        }
        return source.replace("\"", "");
    }

    /**
     * The request signature: MD5 (lower-case hex) of ConstantsValue.AUTHCODE_KEY followed by the
     * stored token.
     */
    public static String getAuthCode(Context context) {
        return CommonUtil.MD5(ConstantsValue.AUTHCODE_KEY + BaseActivity.getToken_2(context));
    }

    /**
     * Id of one HTTP motor command: motor id, command code and send time, e.g. "12_A1_1700000000000".
     */
    public static String makeMotorCommandAddressId(long motorId, String sendCode) {
        return motorId + "_" + sendCode + "_" + System.currentTimeMillis();
    }
}
