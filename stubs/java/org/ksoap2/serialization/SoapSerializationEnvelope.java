/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 can't be had here). Writes bodyOut
 * (a SoapObject) as <name xmlns="namespace"> with one child element per property (text
 * escaped; children stay in that namespace when dotNet, else are unqualified), and reads the
 * reply's body element into a SoapObject tree: an element with child elements becomes a
 * SoapObject, a text-only one a String.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Children qualified with the body's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the reply, null when there is none; throws the reply's fault. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (bodyIn instanceof SoapObject) {
            SoapObject reply = (SoapObject) bodyIn;
            return reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
        }
        return bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (bodyOut instanceof SoapObject) {
            writeObject(sb, (SoapObject) bodyOut, null);
        } else if (bodyOut != null) {
            sb.append(escape(bodyOut.toString()));
        }
    }

    private void writeObject(StringBuilder sb, SoapObject obj, String parentNamespace) {
        String ns = obj.getNamespace() == null ? "" : obj.getNamespace();
        sb.append('<').append(obj.getName());
        if (!ns.equals(parentNamespace)) sb.append(" xmlns=\"").append(escape(ns)).append('"');
        sb.append('>');
        String childNamespace = dotNet ? ns : "";
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            String name = obj.getPropertyName(i);
            Object value = obj.getProperty(i);
            if (value instanceof SoapObject) {
                writeObject(sb, (SoapObject) value, ns);
                continue;
            }
            sb.append('<').append(name);
            if (!childNamespace.equals(ns)) sb.append(" xmlns=\"").append(escape(childNamespace)).append('"');
            if (value == null) {
                sb.append(" xsi:nil=\"true\"/>");
            } else {
                sb.append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        sb.append("</").append(obj.getName()).append('>');
    }

    @Override
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
        readChildren(parser, obj);
        return obj;
    }

    /** Reads up to the end tag; returns the element's text when it had no child elements. */
    private String readChildren(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
                String childText = readChildren(parser, child);
                obj.addProperty(child.getName(), childText != null ? childText : child);
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                return hasChildren ? null : text.toString();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unterminated element " + obj.getName());
            }
        }
    }
}
