/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the outgoing SoapObject as a SOAP 1.1
 * envelope (byte[] values as base64, null as i:null) and reads a reply body into a SoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** When true, properties are written in the method's namespace, as .NET services read them. */
    public boolean dotNet;

    /**
     * The version reaches SoapEnvelope, which ignores it here, so requests always use the SOAP 1.1
     * namespaces; in ksoap2 the version chooses them.
     */
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public byte[] toRequestBytes() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header/><v:Body><").append(body.getName())
                .append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.getPropertyName(i);
            Object value = body.getProperty(i);
            String ns = dotNet ? "" : " xmlns=\"\"";
            if (value == null) {
                xml.append('<').append(name).append(ns).append(" i:null=\"true\"/>");
            } else {
                String text = value instanceof byte[]
                        ? Base64.getEncoder().encodeToString((byte[]) value) : escape(value.toString());
                xml.append('<').append(name).append(ns).append('>').append(text)
                        .append("</").append(name).append('>');
            }
        }
        xml.append("</").append(body.getName()).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Parses a reply: the first element of soap:Body becomes bodyIn, its child elements its properties. */
    public void parseResponse(byte[] reply) throws XmlPullParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
            Element soapBody = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
            Element response = firstElement(soapBody);
            bodyIn = response == null ? null : read(response);
        } catch (Exception e) {
            throw new XmlPullParserException("Unreadable SOAP reply: " + e.getMessage());
        }
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                // A text-only child is stored as a String here, whereas ksoap2 reads such untyped
                // values as SoapPrimitive objects; toString() gives the text in both.
                object.addProperty(child.getLocalName(),
                        firstElement(child) == null ? child.getTextContent() : read(child));
            }
        }
        return object;
    }

    private static Element firstElement(Element parent) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
