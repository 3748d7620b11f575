/*
 * Packs a list of unidentified driving events into XML items, with start and end time,
 * coordinates, odometer and engine hours for each, and signs it. The constructor builds the
 * encoded request body first, which fills the cached XML. It then hashes the salt, the request uid
 * and the unencoded XML. The uid goes only into the checksum and is not stored.
 */
package com.ut.eld.api.body;

import androidx.annotation.NonNull;

import com.ut.eld.api.MD5;
import com.ut.eld.api.XmlUtils;
import com.ut.eld.api.model.UnidentifiedDrivingEvent;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.w3c.dom.Element;

public class UnidentifiedDrivingBody extends EldBody {


    private static final String SALT = "YOUR_UNIDENTIFIED_DRIVING_SALT";

    @NonNull
    private List<UnidentifiedDrivingEvent> localUnidentifiedDrivings = new ArrayList<>();

    public UnidentifiedDrivingBody(@NonNull String requestUid, @NonNull List<UnidentifiedDrivingEvent> localUnidentifiedDrivings) {
        this.localUnidentifiedDrivings = localUnidentifiedDrivings;

        // The order matters: this first call builds and caches xmlString, and the checksum call on
        // the next line reuses it.
        this.requestBody = createPOSTBody(toXmlString(true));
        // Input order is salt, then requestUid, then XML. This digest is not lowercased.
        this.checkSum = MD5.hash(SALT + requestUid + toXmlString(false));
    }

    @NonNull
    private String toXmlString(boolean isEncode) {
        try {
            // A fresh root is created even on cached calls, but it is only used while the loop
            // runs.
            Element root = XmlUtils.createDocument(REQUEST);

            // On the second call the loop is skipped, because the constructor's first call already
            // stored the XML.
            if (isXmlStringEmpty()) {
                for (int i = 0; i < localUnidentifiedDrivings.size(); i++) {
                    UnidentifiedDrivingEvent item = localUnidentifiedDrivings.get(i);
                    // The same elements as UnidentifiedDrivingEventsParams.Item.
                    Element element = XmlUtils.addElement(root, ITEM);
                    XmlUtils.addElementValue(element, "time1", DateTimeUtil.dateTimeToUtcString(item.getStartTimeUtc()));
                    XmlUtils.addElementValue(element, "coordinates1", item.getCoordinatesStart());
                    XmlUtils.addElementValue(element, "odometer1", TruckStatParamKt.formatTruckStatParam(item.getOdometerStart()));
                    XmlUtils.addElementValue(element, "enginehours1", TruckStatParamKt.formatTruckStatParam(item.getEngineHoursStart()));
                    XmlUtils.addElementValue(element, "time2", DateTimeUtil.dateTimeToUtcString(item.getEndTimeUtc()));
                    XmlUtils.addElementValue(element, "coordinates2", item.getCoordinatesEnd());
                    XmlUtils.addElementValue(element, "odometer2", TruckStatParamKt.formatTruckStatParam(item.getOdometerEnd()));
                    XmlUtils.addElementValue(element, "enginehours2", TruckStatParamKt.formatTruckStatParam(item.getEngineHoursEnd()));
                    // xmlString is rewritten after each item, so when the loop ends it holds all
                    // items. With three events, the last write contains three item elements.
                    this.xmlString = XmlUtils.toString(root);
                }
            }

            // The full request XML is logged at debug level on every call.
            Logger.d(TAG,"toXmlString :: " + this.xmlString);
            return isEncode ? getEncodedXmlString() : this.xmlString;
        } catch (Exception e) {
            Logger.e(TAG, "toXmlString :: Exception " + e.toString());
            return "";
        }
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
