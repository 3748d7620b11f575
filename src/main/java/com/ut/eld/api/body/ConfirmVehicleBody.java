/*
 * Builds a one-field XML request carrying an id and signs it with a salted MD5 checksum. The
 * constructor computes both the request body and the checksum at once, so the getters only return
 * stored values. The XML string is built once and cached, and both outputs are derived from that
 * same text.
 */
package com.ut.eld.api.body;

import androidx.annotation.NonNull;

import com.ut.eld.api.MD5;
import com.ut.eld.api.XmlUtils;
import com.ut.eld.shared.Logger;

import okhttp3.RequestBody;

import org.w3c.dom.Element;

public class ConfirmVehicleBody extends EldBody {

    private static final String ID = "id";
    private static final String SALT = "YOUR_CONFIRM_VEHICLE_SALT";

    @NonNull
    private String id;

    public ConfirmVehicleBody(@NonNull String id) {
        this.id = id;

        // The request body is built first, which fills the cached xmlString; toCheckSum then
        // reuses that text instead of rebuilding it.
        this.requestBody = toRequestBody();
        this.checkSum = toCheckSum();
    }

    @NonNull
    private String bodyString(boolean isEncode) {
        try {
            if (isXmlStringEmpty()) {
                Element root = XmlUtils.createDocument(REQUEST);
                XmlUtils.addElementValue(root, ID, id);
                this.xmlString = XmlUtils.toString(root);
            }

            return isEncode ? getEncodedXmlString() : this.xmlString;
        } catch (Exception e) {
            Logger.e(TAG,"bodyString :: " + e.toString());
            return "";
        }
    }

    @NonNull
    private String toCheckSum() {
        // The salt is placed before the unencoded XML, and the digest is lowercased.
        return MD5.hash(SALT +bodyString(false)).toLowerCase();
    }

    @NonNull
    private RequestBody toRequestBody() {
        return createPOSTBody(bodyString(true));
    }

    @Override
    @NonNull
    public String getCheckSum() {
        return checkSum;
    }

    @Override
    @NonNull
    public RequestBody getRequestBody() {
        return requestBody;
    }
}
