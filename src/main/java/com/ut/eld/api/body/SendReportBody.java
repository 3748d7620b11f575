/*
 * Builds an email report request as XML and a salted MD5 checksum over it. Nothing is cached.
 */
package com.ut.eld.api.body;

import com.ut.eld.api.MD5;
import com.ut.eld.api.XmlUtils;
import com.ut.eld.view.chat.core.model.XmlParam;

import org.w3c.dom.Element;

public class SendReportBody extends XmlParam {
    private String email;
    private String method = "Email";
    public SendReportBody(String email) {
        this.email = email;
    }

    /**
     * An empty string when the XML cannot be built.
     */
    public String createBodyString() {
        // A new document is built on each call, so a setter used between calls changes the next
        // body and checksum.
        try {
            Element root = XmlUtils.createDocument("request");
            XmlUtils.addElementValue(root, "method", method);
            XmlUtils.addElementValue(root, "recipient", email);
            return XmlUtils.toString(root);
        } catch (Exception e) {
            return "";
        }
    }

    public String createCheckSum() {
        // The checksum rebuilds the body itself, so it matches only if the fields are unchanged
        // since createBodyString was called.
        return MD5.hash("YOUR_SEND_REPORT_SALT" +
                createBodyString()).toLowerCase();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
