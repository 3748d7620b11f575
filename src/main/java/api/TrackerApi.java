/*
 * Sends tracker data to the server as signed HTTP posts. Check-in, duty and location batches are
 * serialized into a <request> XML document and posted as a form body, while order and paperwork
 * files go through postSigned as octet-stream uploads. Each URL carries the URL-encoded phone and
 * time plus an h parameter from MD5.hash over a per-endpoint secret, the raw values and the
 * payload. The reply goes to a ResponseParser that builds IdListResponse, ThresholdsResponse or
 * IdResponse; these read data only when the server status is Ok, so on other statuses their fields
 * keep their defaults.
 */
package api;

import android.content.Context;

import com.ut.eld.api.MD5;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import app.gps.worker.LocationReader;
import app.util.DateFormatter;
import app.util.XmlUtils;

import app.data.model.CheckInState;
import app.data.model.DutyEntity;
import app.data.model.LocationEntity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Tracker api implementation.
 */
public class TrackerApi extends XmlHttpClient {
    /**
     * Log tag used by checkIn when it prints the outgoing payload.
     */
    public static final String TAG = "TrackerApi";

    /**
     * Builds a <request> with one <item> (id, value, desc, time) per check-in. An empty list gives a
     * request with no items. A null getValue() throws NullPointerException.
     */
    private static String buildCheckInsXml(ArrayList<CheckInState> checkIns) throws ParserConfigurationException, TransformerException {
        // The root element created here is the one serialized at the end, so every item must be
        // appended under it.
        Element eventsNode = XmlUtils.createDocument("request");
        for (CheckInState checkIn : checkIns) {
            Element item = XmlUtils.addElement(eventsNode, "item");
            XmlUtils.addElementWithText(item, "id", Long.toString(checkIn.getId()));
            XmlUtils.addElementWithText(item, "value", checkIn.getValue().toString());
            XmlUtils.addElementWithText(item, "desc", checkIn.getDescription());
            XmlUtils.addElementWithText(item, "time", checkIn.getTime());
        }
        return XmlUtils.elementToString(eventsNode);
    }

    /**
     * Builds a version 2 <request> with one <item> per location that
     * LocationReader.isValidLocationEntity accepts. Rejected entries are only logged under
     * GpsTabWebApi and left out, so the item count can be lower than the list size. Numbers use
     * Locale.ROOT so the decimal separator is always a dot: speed 12.3456 becomes 12.346 and
     * accuracy 4.5 becomes 4.50.
     */
    private static String buildLocationsXml(ArrayList<LocationEntity> locations) throws ParserConfigurationException, TransformerException {
        Element loctionsNode = XmlUtils.createDocument("request");
        loctionsNode.setAttribute("version", "2");
        for (LocationEntity location : locations){
            String errorMsg;
            String errorTag;
            if (LocationReader.isValidLocationEntity(location)){
                Element item = XmlUtils.addElement(loctionsNode, "item");

                Logger.d("VALUES_GPS", "odometter: " + location.getOdometer());
                Logger.d("VALUES_GPS", "engHrs: " + location.getEngineHours());
                XmlUtils.addElementWithText(item, "id", Long.toString(location.getId()));
                XmlUtils.addElementWithText(item, "location", String.format("%s,%s", location.getLatitude(), location.getLongitude()));
                XmlUtils.addElementWithText(item, "time", location.getTime());
                XmlUtils.addElementWithText(item, "currenttime", location.getCurrentTime());
                XmlUtils.addElementWithText(item, "speed", String.format(Locale.ROOT, "%.03f", location.getSpeed()));
                XmlUtils.addElementWithText(item, "accuracy", String.format(Locale.ROOT, "%.02f", location.getAccuracy()));
                XmlUtils.addElementWithText(item, "vehicleid", String.format(Locale.ROOT, "%d", location.getVehicleId()));
                // The odometer and enginehours elements appear only for values above zero. For
                // example, an odometer of 1234.56 is sent as 1234.6, while 0 or a negative reading
                // sends no element at all.
                if(location.getOdometer() > 0)
                    XmlUtils.addElementWithText(item, "odometer", String.format(Locale.ROOT, "%.01f", location.getOdometer()));
                if(location.getEngineHours() > 0)
                    XmlUtils.addElementWithText(item, "enginehours", String.format(Locale.ROOT, "%.01f", location.getEngineHours()));
                errorMsg = location.toString();
                errorTag = "LOCATIONTRACKER";
            }else{
                errorMsg = "invalid LocationEntity " + location;
                errorTag = "GpsTabWebApi";
            }
            // Every entry is logged, valid ones under LOCATIONTRACKER with their full text and
            // invalid ones under GpsTabWebApi.
            Logger.d(errorTag, errorMsg);
        }

        return XmlUtils.elementToString(loctionsNode);
    }

    /**
     * Same shape as the check-in request, but each <item> carries only id, value and time. An
     * empty list yields a request with no items, and a null getValue() throws
     * NullPointerException.
     */
    private static String buildDutyXml(ArrayList<DutyEntity> duty) throws ParserConfigurationException, TransformerException {
        Element dutyNode = XmlUtils.createDocument("request");
        for (DutyEntity record : duty) {
            Element item = XmlUtils.addElement(dutyNode, "item");
            XmlUtils.addElementWithText(item, "id", Long.toString(record.getId()));
            XmlUtils.addElementWithText(item, "value", record.getValue().toString());
            XmlUtils.addElementWithText(item, "time", record.getTime());
        }
        return XmlUtils.elementToString(dutyNode);
    }

    public static ApiResult checkIn(Context context, String phone, String time, ArrayList<CheckInState> events)
            throws UnsupportedEncodingException, ParserConfigurationException, TransformerException{
        // The hash is taken over this XML before '&' is rewritten to %26 in the body. It also uses
        // the raw phone and time, while the URL carries their URL-encoded forms.
        String xml = buildCheckInsXml(events);
        // Prints the whole payload to the debug log before it is sent.
        Logger.d(TAG, "notifyCheckInStateBatch :: " + xml);
        // ampersands in the form body are escaped
        return postForm(context, UrlHelper.Companion.getTrackerUrl() + String.format(
               "status/checkin/%s?t=%s&h=%s",
               URLEncoder.encode(phone, "UTF-8"),
               URLEncoder.encode(time, "UTF-8"),
               MD5.hash("CHECKIN_HASH_SECRET_PLACEHOLDER", phone, time, xml)),
               xml.replaceAll("&", "%26"),
              new ResponseParser() {
                  @Override
                  public ApiResult parse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
                      // The ids the server lists under <results> are the records it accepted, in
                      // reply order.
                      return new IdListResponse(status, body);
                  }
              });
    }

    /**
     * Posts the location batch to the v2 tracker URL, hashing the same XML that is sent as the
     * body. The reply is read as a ThresholdsResponse, so it yields both the accepted ids and the
     * period, seconds and meters values.
     */
    public static ApiResult sendLocations(Context context, String phone, String time, ArrayList<LocationEntity> locations)
            throws UnsupportedEncodingException, ParserConfigurationException, TransformerException {
        String xml = buildLocationsXml(locations);
        return postForm(context, UrlHelper.Companion.getTrackerUrlV2() + String.format(
                "location/batch/%s?t=%s&h=%s",
                URLEncoder.encode(phone, "UTF-8"),
                URLEncoder.encode(time, "UTF-8"),
                MD5.hash("LOCATION_HASH_SECRET_PLACEHOLDER", phone, time, xml)),
                xml,
                new ResponseParser() {
                    @Override
                    public ApiResult parse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
                        return new ThresholdsResponse(status, body);
                    }
                });
    }

    /**
     * Notifies a server about On Duty
     * @param events - array of duty records, {@link DutyEntity}
     */
    public static ApiResult onDuty(Context context, String phone, String time, ArrayList<DutyEntity> events)
            throws UnsupportedEncodingException, ParserConfigurationException, TransformerException {
        // The hash covers exactly this XML, which is also posted unchanged as the form body.
        String xml = buildDutyXml(events);
        return postForm(context, UrlHelper.Companion.getTrackerUrl() + String.format(
                "status/onduty/%s?t=%s&h=%s",
                URLEncoder.encode(phone, "UTF-8"),
                URLEncoder.encode(time, "UTF-8"),
                MD5.hash("DUTY_HASH_SECRET_PLACEHOLDER", phone, time, xml)),
                xml,
                new ResponseParser() {
                    @Override
                    public ApiResult parse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
                        // Accepted duty record ids come back as an IdListResponse.
                        return new IdListResponse(status, body);
                    }
                });
    }

    /**
     * Uploads a file to the orders endpoint
     * @param listener - progress callback
     */
    public static ApiResult putOrder(Context context, String phone, Date fileCreationTime, File file, ProgressListener listener)
            throws UnsupportedEncodingException {
        // Passes the File through; postFileOrBytes accepts only File or byte[] and throws
        // IllegalArgumentException otherwise, which limits what the generic T may be.
        return putOrderBody(context, phone, fileCreationTime, file, listener);
    }

    /**
     * @see #putOrder
     */
    private static <T> ApiResult putOrderBody(Context context, String phone, Date fileCreationTime, T file, ProgressListener listener)
            throws UnsupportedEncodingException {
        // The four %s slots are filled by postSigned in the order phone, upload time, creation
        // time, hash. Only this path and the secret differ from the paperwork upload.
        return postSigned(context, "orders/put/%s?t=%s&ft=%s&h=%s",
                "PUT_ORDER_HASH_SECRET_PLACEHOLDER",
                phone,
                fileCreationTime,
                file,
                listener);
    }

    /**
     * Uploads a file to the paperworks endpoint
     * @param listener - progress callback
     */
    public static ApiResult putPaperwork(Context context, String phone, Date fileCreationTime, File file, ProgressListener listener)
            throws UnsupportedEncodingException {
        return putPaperworkBody(context, phone, fileCreationTime, file, listener);
    }

    /**
     * @see #putPaperwork(Context, String, Date, File, ProgressListener)
     */
    private static <T> ApiResult putPaperworkBody(Context context, String phone, Date fileCreationTime, T file, ProgressListener listener)
            throws UnsupportedEncodingException {
        // Same slot order as the orders path. Only the endpoint and the secret passed to the hash
        // change.
        return postSigned(context, "paperworks/put/%s?t=%s&ft=%s&h=%s",
                "PUT_PAPERWORK_HASH_SECRET_PLACEHOLDER",
                phone,
                fileCreationTime,
                file,
                listener);
    }

    /**
     * The format needs four %s in this order: phone, upload time, file creation time, hash.
     * The hash uses the unencoded values, while the URL gets the encoded ones. The reply is parsed
     * as an IdResponse.
     */
    private static <T> ApiResult postSigned(Context context, String format, String hashSecret, String phone, Date fileCreationTime, T file, ProgressListener listener)
            throws UnsupportedEncodingException {
        // Upload time is read once per call, so the t parameter and the hashed value are the same
        // string.
        String uploadTime = DateFormatter.format(new Date());
        String creationTime = DateFormatter.format(fileCreationTime);
        String url = UrlHelper.Companion.getTrackerUrl() + String.format(
                format,
                URLEncoder.encode(phone, "UTF-8"),
                URLEncoder.encode(uploadTime, "UTF-8"),
                URLEncoder.encode(creationTime, "UTF-8"),
                MD5.hash(hashSecret, phone, uploadTime, creationTime, file));
        // The listener is passed through for upload progress, and the reply is expected to carry a
        // single id.
        return postFileOrBytes(context, url, file, "application/octet-stream", listener, new ResponseParser() {
            @Override
            public ApiResult parse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
                return new IdResponse(status, body);
            }
        });
    }

    /**
     * Collects the text of every <item> under <results> as a long, in document order. Nothing is
     * read unless the status is Ok, which leaves the list empty. A missing results element throws
     * XmlParseException, and non-numeric item text throws NumberFormatException, which
     * executeAndParse does not catch.
     */
    public static class IdListResponse extends XmlResponse {

        private ArrayList<Long> ids = new ArrayList<>();

        public IdListResponse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
            super(status, body);
            if (getXmlStatus() == XmlStatus.Ok) {
                Node node = findChild(document.getDocumentElement(), "results");
                for (Node item : findChildren(node, "item")) {
                    ids.add(Long.parseLong(item.getTextContent()));
                }
            }
        }

        /**
         * Returns the internal list itself, so changes made by a caller are seen by this response.
         */
        public ArrayList<Long> getIds() {
            return ids;
        }
    }
    public static class IdResponse extends XmlResponse {

        /**
         * Stays -1 when the server status is anything but Ok.
         */
        private long resultId = -1;

        public IdResponse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
            super(status, body);
            if (getXmlStatus() == XmlStatus.Ok) {
                // Reads the single <result> child of the root. If it is missing, XmlParseException
                // is thrown, and executeAndParse turns that into a PROTOCOL_ERROR result.
                Node node = findChild(document.getDocumentElement(), "result");
                resultId = Long.parseLong(node.getTextContent());
            }
        }

        public long getResultId() {
            return resultId;
        }
    }

    /**
     * Reads the id list through the superclass, then period, seconds and meters as direct children
     * of the root element. All three stay 0 unless the status is Ok.
     */
    public static class ThresholdsResponse extends IdListResponse {
        private int period;
        private int seconds;
        private int meters;

        public ThresholdsResponse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
            super(status, body);
            if (getXmlStatus() == XmlStatus.Ok) {
                this.period = readInt("period");
                this.seconds = readInt("seconds");
                this.meters = readInt("meters");
            }
        }

        /**
         * The lookup matches names case-insensitively. Integer.valueOf needs whole-number text:
         * "30" gives 30, but "30.5" throws NumberFormatException.
         */
        private int readInt(String name){
            Node xmlNode = findChild(document.getDocumentElement(), name);
            if (xmlNode == null)
                throw new XmlParseException(String.format("no element '%s'", name));
            return Integer.valueOf(xmlNode.getTextContent());
        }

        public int getMeters() {
            return meters;
        }

        public int getPeriod() {
            return period;
        }

        public int getSeconds() {
            return seconds;
        }
    }
}
