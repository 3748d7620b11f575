/*
 * Builds the one-day certification request lazily with DOM. Time and coordinates are fixed at
 * construction, while the setters store the date and signature and clear the cached XML so that
 * xml() rebuilds it on the next call. Every getter goes through xml(), so the body, the checksum
 * and the log text are built from the latest setter values. The checksum is MD5 over the salt, the
 * time and the XML.
 */
package com.ut.eld.api.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.MD5;
import com.ut.eld.api.XmlUtils;
import com.ut.eld.shared.Logger;

import okhttp3.RequestBody;

import org.w3c.dom.Element;

/**
 * report/sign: the certification of one day, with the signature image as base64 PNG in CDATA.
 * The XML is built on first use, after the setters.
 */
public class SignReportBody extends EldBody {

    private static final String SALT = "SIGN_REPORT_SALT_PLACEHOLDER";

    @NonNull
    private final String time;
    @NonNull
    private final String coordinates;
    @NonNull
    private String signedDate = "";
    @NonNull
    private String sign = "";

    public SignReportBody(@NonNull String time, @Nullable String coordinates) {
        this.time = time;
        this.coordinates = coordinates != null ? coordinates : "";
    }

    public void setSignedDate(@Nullable String signedDate) {
        this.signedDate = signedDate != null ? signedDate : "";
        // Clearing xmlString marks the cache stale, so xml() rebuilds it with the new date.
        this.xmlString = "";
    }

    public void setSign(@Nullable String sign) {
        this.sign = sign != null ? sign : "";
        this.xmlString = "";
    }

    @NonNull
    private String xml() {
        // An empty xmlString means the XML was not built yet or a setter invalidated it; a failed
        // build also leaves it empty, so the next call tries again.
        if (isXmlStringEmpty()) {
            try {
                Element root = XmlUtils.createDocument(REQUEST);
                XmlUtils.addElementValue(root, "time", time);
                XmlUtils.addElementValue(root, "date", signedDate);
                XmlUtils.addElementValue(root, "coordinates", coordinates);
                XmlUtils.addElementCDataValue(root, "sign", sign, "mimetype", "image/png");
                this.xmlString = XmlUtils.toString(root);
            } catch (Exception e) {
                Logger.e(TAG, "SignReportBody :: " + e);
            }
        }
        return xmlString;
    }

    @NonNull
    @Override
    public String getTruncatedXmlString() {
        xml();
        return super.getTruncatedXmlString();
    }

    @NonNull
    @Override
    public String getCheckSum() {
        return MD5.hash(SALT + time + xml());
    }

    @NonNull
    @Override
    public RequestBody getRequestBody() {
        xml();
        return createPOSTBody(getEncodedXmlString());
    }
}
