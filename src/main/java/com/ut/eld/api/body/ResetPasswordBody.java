/*
 * Builds the password reset request once, in the constructor, with DOM. The XML holds a single
 * identity element. The encoded POST body and the MD5 checksum over the salt plus the XML are both
 * derived from that XML.
 */
package com.ut.eld.api.body;

import androidx.annotation.NonNull;

import com.ut.eld.api.MD5;
import com.ut.eld.api.XmlUtils;
import com.ut.eld.shared.Logger;

import okhttp3.RequestBody;

import org.w3c.dom.Element;

/**
 * password/reset: the user name or e-mail of the account.
 */
public class ResetPasswordBody extends EldBody {

    private static final String SALT = "RESET_PASSWORD_SALT_PLACEHOLDER";

    public ResetPasswordBody(@NonNull String identity) {
        try {
            Element root = XmlUtils.createDocument(REQUEST);
            XmlUtils.addElementValue(root, "identity", identity);
            this.xmlString = XmlUtils.toString(root);
        } catch (Exception e) {
            // A build failure is only logged and is not rethrown.
            Logger.e(TAG, "ResetPasswordBody :: " + e);
        }
        // Runs even after a failure above, using whatever xmlString holds, which is then its empty
        // default.
        this.requestBody = createPOSTBody(getEncodedXmlString());
        this.checkSum = MD5.hash(SALT + xmlString);
    }

    @NonNull
    @Override
    public String getCheckSum() {
        return checkSum;
    }

    @NonNull
    @Override
    public RequestBody getRequestBody() {
        return requestBody;
    }
}
