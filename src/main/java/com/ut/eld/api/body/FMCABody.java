/*
 * Builds an XML request from the device type, VIN, comment, optional location and the current
 * VehicleStats odometer and engine hours, plus a salted MD5 checksum. Nothing is computed in the
 * constructor. The first getter call builds the XML and caches it. Later calls to either getter
 * reuse that snapshot, so vehicle values read after the first call never appear in the request.
 */
package com.ut.eld.api.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.MD5;
import com.ut.eld.api.XmlUtils;
import com.ut.eld.api.model.ELDLocation;
import vehicle.VehicleStats;
import com.ut.eld.shared.Pref;

import javax.annotation.Nonnull;

import okhttp3.RequestBody;

import org.w3c.dom.Element;

public class FMCABody extends EldBody {

    private static final String SALT = "YOUR_FMCA_SALT";

    @Nonnull
    private String comment;
    @Nullable
    private ELDLocation location;

    public FMCABody(@NonNull String comment, @Nullable ELDLocation location) {
        this.comment = comment;
        this.location = location;
    }

    @NonNull
    private String toXmlString(boolean isEncode) {
        try {
            // Only the first successful build is kept, so the checksum and the body describe the
            // same XML.
            if (isXmlStringEmpty()) {
                Element root = XmlUtils.createDocument(REQUEST);
                XmlUtils.addElementValue(root, "eldtype", Pref.getEldDeviceType());
                XmlUtils.addElementValue(root, "vin", Pref.getVin());
                XmlUtils.addElementValue(root, "comment", comment);
                // When no location is given, the coordinates element is still written, but with an
                // empty value.
                XmlUtils.addElementValue(root, "coordinates", location != null ? location.getEldFormattedCoordinates() : "");
                XmlUtils.addElementValue(root, "odometer", String.valueOf(VehicleStats.odometer));
                XmlUtils.addElementValue(root, "enginehours", String.valueOf(VehicleStats.engineHours));
                this.xmlString = XmlUtils.toString(root);
            }

            return isEncode ? getEncodedXmlString() : this.xmlString;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    @NonNull
    public String getCheckSum() {
        // This is recomputed on every call, but it stays stable once the XML is cached.
        return MD5.hash(SALT + toXmlString(false)).toLowerCase();
    }

    @Override
    @NonNull
    public RequestBody getRequestBody() {
        return createPOSTBody(toXmlString(true));
    }

}
