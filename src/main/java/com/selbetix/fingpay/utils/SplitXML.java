/*
 * Parses the XML answers of the fingerprint RD service into CaptureResponse, RDServiceInfo and
 * DeviceInfo objects. All three public methods go through parse, pick elements with first and read
 * attributes with attr. Any exception, including one caused by a missing required element, is
 * logged and turns into null, so callers must check for null. Optional parts of a capture are
 * simply left unset.
 */
package com.selbetix.fingpay.utils;

import com.selbetix.fingpay.data.CaptureResponse;
import com.selbetix.fingpay.data.DeviceInfo;
import com.selbetix.fingpay.data.RDServiceInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads the XML that the RD service answers with: RD service info, device info and PID data. */
public class SplitXML {

    /** The {@code <PidData>} of a capture; null when it cannot be read. */
    public CaptureResponse SplitCaptureResponse(String xml) {
        try {
            Document doc = parse(xml);
            // Resp is required: if it is absent, first returns null and the next line throws, so
            // the whole capture yields null.
            Element resp = first(doc, "Resp");
            CaptureResponse cr = new CaptureResponse();
            cr.setErrCode(attr(resp, "errCode"));
            cr.setErrInfo(attr(resp, "errInfo"));
            // Some answers carry the count as iCount and others as fCount. iCount is preferred
            // when present, and if neither exists the value is an empty string.
            cr.setiCount(resp.hasAttribute("iCount") ? attr(resp, "iCount") : attr(resp, "fCount"));
            // DeviceInfo, Skey, Hmac and Data are optional; a missing one leaves its
            // CaptureResponse fields unset rather than failing the parse.
            Element di = first(doc, "DeviceInfo");
            if (di != null) {
                cr.setDpID(attr(di, "dpId"));
                cr.setRdsID(attr(di, "rdsId"));
                cr.setRdsVer(attr(di, "rdsVer"));
                cr.setDc(attr(di, "dc"));
                cr.setMi(attr(di, "mi"));
                cr.setMc(attr(di, "mc"));
            }
            Element skey = first(doc, "Skey");
            if (skey != null) {
                // The session key text is taken as it stands, including any whitespace around it.
                cr.setSessionKey(skey.getTextContent());
                cr.setCi(attr(skey, "ci"));
            }
            Element hmac = first(doc, "Hmac");
            if (hmac != null) {
                cr.setHmac(hmac.getTextContent());
            }
            Element data = first(doc, "Data");
            if (data != null) {
                cr.setPiddata(data.getTextContent());
                cr.setPidDatatype(attr(data, "type"));
            }
            return cr;
        } catch (Exception e) {
            Utils.logE(e.toString());
            return null;
        }
    }

    public RDServiceInfo SplitRDServiceInfo(String xml) {
        try {
            // Reads the attributes of the root element, whatever its name; absent attributes come
            // back as empty strings.
            Element rd = parse(xml).getDocumentElement();
            RDServiceInfo info = new RDServiceInfo();
            info.status = attr(rd, "status");
            info.info = attr(rd, "info");
            return info;
        } catch (Exception e) {
            Utils.logE(e.toString());
            return null;
        }
    }

    public DeviceInfo SplitDeviceInfo(String xml) {
        try {
            // Without a DeviceInfo element di is null, so the first attr call throws and null is
            // returned.
            Element di = first(parse(xml), "DeviceInfo");
            DeviceInfo info = new DeviceInfo();
            info.setDpId(attr(di, "dpId"));
            info.setRdsId(attr(di, "rdsId"));
            info.setRdsVer(attr(di, "rdsVer"));
            info.setDc(attr(di, "dc"));
            info.setMi(attr(di, "mi"));
            info.setMc(attr(di, "mc"));
            return info;
        } catch (Exception e) {
            Utils.logE(e.toString());
            return null;
        }
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Entity references are left unexpanded and, where the parser supports the feature, any
        // document with a DOCTYPE is refused. A parser without the feature throws here; that is
        // ignored and parsing goes on with only expansion turned off.
        f.setExpandEntityReferences(false);
        try {
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // not every parser knows the feature
        }
        // Trimming drops whitespace before the XML declaration, which would otherwise make the
        // parser fail. The text is handed over as UTF-8 bytes.
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
    }

    private static Element first(Document doc, String tag) {
        // Searches the whole tree, so the first element with the tag at any depth is used; item(0)
        // gives null when there is none.
        return (Element) doc.getElementsByTagName(tag).item(0);
    }

    private static String attr(Element e, String name) {
        // DOM returns an empty string, not null, for an absent attribute. A null element throws
        // NullPointerException, which the callers' catch turns into a null result.
        return e.getAttribute(name);
    }
}
