/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 can't be had here). Small working replacement:
 * POSTs the envelope to the URL given (SOAP 1.2: Content-Type application/soap+xml with the
 * action; SOAP 1.1: text/xml with a SOAPAction header), reads the reply (HTTP 2xx, or 500 carrying
 * a SOAP Fault) and parses it into the envelope's bodyIn. Other statuses throw IOException.
 */
package org.ksoap2.transport;

import org.xmlpull.v1.XmlPullParserFactory;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Unlike ksoap2's HttpTransportSE, which extends its Transport base class, this stub extends
 * nothing. It has no constructor that takes a Proxy and no debug flag, so it keeps no requestDump
 * or responseDump of the XML it sends and receives.
 */
public class HttpTransportSE {

    public String url;
    public int timeout = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (envelope.version == SoapEnvelope.VER12) {
                String type = "application/soap+xml;charset=utf-8";
                if (soapAction != null) type += ";action=\"" + soapAction + "\"";
                conn.setRequestProperty("Content-Type", type);
            } else {
                conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            }
            conn.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
            if (in == null || !(ok || status == 500)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] reply = readAll(in);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(reply), null);
            try {
                envelope.parse(parser);
            } catch (XmlPullParserException e) {
                if (!ok) throw new IOException("HTTP request failed, HTTP status: " + status, e);
                throw e;
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) buf.write(chunk, 0, n);
            return buf.toByteArray();
        }
    }
}
