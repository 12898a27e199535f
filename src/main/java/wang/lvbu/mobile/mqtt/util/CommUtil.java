package wang.lvbu.mobile.mqtt.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import wang.lvbu.mobile.activity.BaseActivity;

/**
 * MQTT helpers: the TLS socket factory for the broker, and the text a command is published as.
 */
public class CommUtil {

    /**
     * A socket factory trusting the broker's certificate: the PEM file named by the system
     * property "lvbu.mqtt.ca" when it is set, otherwise whatever certificate the broker presents.
     */
    public static SSLSocketFactory createSSLSocket(Context context) throws Exception {
        TrustManager[] trustManagers;
        String caPath = System.getProperty("lvbu.mqtt.ca");
        if (caPath != null) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            InputStream in = new FileInputStream(caPath);
            int i = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + i++, certificate);
            }
            in.close();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            trustManagers = factory.getTrustManagers();
        } else {
            trustManagers = new TrustManager[]{new X509TrustManager() {
                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * The MQTT payload of a command: the command frame followed by "#" and the id of the user
     * sending it, e.g. "A1F123456789012345#42". The bike answers with a frame starting with the
     * same 18 characters.
     */
    public static String getSendContent(Context context, String sendCode, String sendContent) {
        return sendContent + "#" + BaseActivity.getUserId(context);
    }
}
