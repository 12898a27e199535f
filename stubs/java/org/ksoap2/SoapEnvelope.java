/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 can't be had here). Small working replacement:
 * writes the SOAP envelope (1.2 namespace for VER12, 1.1 otherwise) around the body that a
 * subclass writes, and parses a reply envelope: the first element in its Body becomes bodyIn,
 * or a SoapFault when that element is a Fault.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The reply body: set by parse. */
    public Object bodyIn;
    /** The request body: written by write. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public String envelopeNamespace() {
        return version == VER12 ? ENV2003 : ENV;
    }

    /** The whole request document. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(envelopeNamespace()).append("\">");
        sb.append("<soap:Body>");
        writeBody(sb);
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** Appends the body content; the serialization envelope writes its SoapObject here. */
    protected void writeBody(StringBuilder sb) {
    }

    /** Reads a reply document (namespace-aware parser) into bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        int event = parser.getEventType();
        while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                && isEnvelopeNamespace(parser.getNamespace()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
            event = parser.next();
        }
        while (true) {
            event = parser.next();
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                return; // empty Body
            }
            if (event == XmlPullParser.START_TAG) break;
        }
        if ("Fault".equals(parser.getName()) && isEnvelopeNamespace(parser.getNamespace())) {
            bodyIn = readFault(parser);
        } else {
            bodyIn = readBody(parser);
        }
    }

    private static boolean isEnvelopeNamespace(String ns) {
        return ENV2003.equals(ns) || ENV.equals(ns);
    }

    /** Reads the body element the parser stands on, up to its end tag. */
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        skip(parser);
        return null;
    }

    /** SOAP 1.2 (Code/Value, Reason/Text) or SOAP 1.1 (faultcode, faultstring) fault. */
    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
                String name = parser.getName();
                String value = text.toString().trim();
                if (("Value".equals(name) || "faultcode".equals(name)) && fault.faultcode == null) {
                    fault.faultcode = value;
                } else if (("Text".equals(name) || "faultstring".equals(name)) && fault.faultstring == null) {
                    fault.faultstring = value;
                } else if (("Detail".equals(name) || "detail".equals(name)) && fault.detail == null) {
                    fault.detail = value;
                }
                text.setLength(0);
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unterminated SOAP Fault");
            }
        }
        return fault;
    }

    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unterminated element");
        }
    }

    /** Escapes text for element content and attribute values. */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
