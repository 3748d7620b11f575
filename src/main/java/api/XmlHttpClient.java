/*
 * Runs HTTP posts and turns successful replies into typed results. postForm and postFileOrBytes
 * build a request with createRequest, and executeAndParse hands the body to a ResponseParser only
 * when the transport status is OK. XmlResponse parses the body as XML in its constructor and reads
 * the root's <status> child, whose <code> must name an XmlStatus constant and whose <message>
 * becomes the message. Subclasses then read further children through findChild and findChildren,
 * and XML or lookup failures during parsing become an ApiResult with PROTOCOL_ERROR.
 */
package api;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.util.XmlParsers;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlHttpClient extends ApiModels {

    /**
     * Unchecked, so helpers and constructors can throw it without declaring it; executeAndParse
     * catches it.
     */
    public static class XmlParseException extends RuntimeException {
        public XmlParseException(String message) {
            super(message);
        }
    }

    /**
     * Constant names must match the reply's code text exactly, including case, because toStatus
     * uses valueOf.
     */
    public enum XmlStatus {
        Ok,
        Error,
        WrongParameters,
        UserDisabled,
        UnitDisabled,
        UserNotActivated,
        UserNotFound
    }

    public static class XmlResponse extends ApiResult {

        protected Document document;

        private XmlStatus status;
        private String message;

        public XmlResponse(ApiStatus status, String body) throws IOException, ParserConfigurationException, SAXException {
            super(status, body);

            DocumentBuilderFactory factory = XmlParsers.Factory.create();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // normalize merges adjacent text nodes, so getTextContent on a child returns the whole
            // value.
            document = builder.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
            document.getDocumentElement().normalize();

            // The status is parsed before any subclass constructor body runs, which lets
            // subclasses check getXmlStatus at once.
            parseStatus();
        }

        /**
         * For example, "Ok" maps to XmlStatus.Ok, while "OK" or "Success" throws
         * XmlParseException.
         */
        private XmlStatus toStatus(String code) {
            try {
                return XmlStatus.valueOf(code);
            } catch (IllegalArgumentException e) {
                throw new XmlParseException(String.format("Unknown status code '%s'", code));
            }
        }

        public XmlStatus getXmlStatus() {
            return this.status;
        }

        /**
         * Same as getXmlStatus.
         */
        public XmlStatus getCode() {
            return this.status;
        }

        /**
         * The status message of the answer.
         */
        @Override
        public String getMessage() {
            return this.message;
        }

        /**
         * Searches only direct element children, ignores case and returns the first match. It
         * throws instead of returning null, so callers never see a missing node.
         */
        protected Node findChild(Node parent, String name) {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node node = children.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equalsIgnoreCase(name)) {
                        return node;
                    }
                }
            }
            throw new XmlParseException(String.format("Node '%s' not found in '%s'", name, parent.getNodeName()));
        }

        /**
         * Unlike findChild, it returns an empty list when nothing matches rather than throwing.
         */
        protected ArrayList<Node> findChildren(Node node, String name) {
            ArrayList<Node> res = new ArrayList<>();
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (child.getNodeName().equalsIgnoreCase(name)) {
                        res.add(child);
                    }
                }
            }
            return res;
        }

        /**
         * The <status> element must hold both <code> and <message>, or parsing fails before the
         * subclass reads anything.
         */
        protected void parseStatus() {

            Node node = findChild(document.getDocumentElement(), "status");
            Node codeNode = findChild(node, "code");
            Node msgNode = findChild(node, "message");

            this.status = toStatus(codeNode.getTextContent());
            this.message = msgNode.getTextContent();
        }
    }

    public static abstract class ResponseParser {
        public abstract ApiResult parse(ApiStatus status, String body)
                throws IOException, ParserConfigurationException, SAXException;
    }

    /**
     * The content type is supplied by the caller, and the listener receives upload progress.
     */
    public static <T> ApiResult postFileOrBytes(Context context, String url, T entity, String mimeType, final ProgressListener listener, ResponseParser parser) {
        // require only File entity or byte[] array
        if (!(entity instanceof File) && !(entity instanceof byte[]))
            throw new IllegalArgumentException("wrong content object type");

        return executeAndParse(createRequest(context, url, entity, mimeType, listener), parser);
    }

    public static ApiResult postForm(Context context, String url, String requestXml, ResponseParser parser) {
        // Form posts send the XML string as the body and report no progress.
        return executeAndParse(createRequest(context, url, requestXml, "application/x-www-form-urlencoded", null), parser);
    }

    private static ApiResult parseResponse(ApiResult response, ResponseParser parser) throws IOException, ParserConfigurationException, SAXException {
        return parser.parse(response.getStatus(), response.getBody());
    }

    /**
     * Results without OK status are returned untouched, so the returned object is a parser
     * subclass only when the transport succeeded. On a parse failure, the exception message takes
     * the place of the body in the PROTOCOL_ERROR result.
     */
    private static ApiResult executeAndParse(ApiResult result, ResponseParser parser) {
        ApiResult parsedResult = result;
        if (result.getStatus() == ApiStatus.OK) {
            try {
                parsedResult = parseResponse(result, parser);
            } catch (ParserConfigurationException |
                    SAXException |
                    IOException |
                    XmlParseException ex) {
                Log.w("httpExecuteToXML", ex);
                parsedResult = new ApiResult(ApiStatus.PROTOCOL_ERROR, ex.getMessage());
            }
        }
        return parsedResult;
    }
}
