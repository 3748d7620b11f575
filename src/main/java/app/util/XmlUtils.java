/*
 * Builds DOM XML documents and turns them into strings, using the factories from
 * XmlParsers.Factory. createDocument returns the root element of a new document, addElement and
 * addElementWithText attach children to it, and documentToString or elementToString turn the
 * result into text.
 */
package app.util;

import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtils {
    public static Element addElement(Element parent, String name) {
        // The child is created by the parent's own document, because DOM refuses to append a node
        // that another document owns.
        Document document = parent.getOwnerDocument();
        Element result = document.createElement(name);
        parent.appendChild(result);
        return result;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static Element addElementWithText(Element parent, String name, String text) {
        Element result = addElement(parent, name);
        // The text is escaped when serialized, so markup characters in it stay literal text.
        result.setTextContent(text);
        return result;
    }

    /**
     * Returns the root element, not the document; getOwnerDocument on the root gets the document
     * back.
     */
    public static Element createDocument(String rootName) throws ParserConfigurationException {
        Document document = XmlParsers.Factory.getDocumentBuilderFactory().newDocumentBuilder().newDocument();
        Element root = document.createElement(rootName);
        document.appendChild(root);

        return root;
    }

    public static String documentToString(Document document) throws TransformerException {
        // Output details such as indentation and the XML declaration follow the transformer's
        // defaults.
        Transformer transformer = XmlParsers.Factory.getTransformerFactory().newTransformer();

        DOMSource source = new DOMSource(document);
        StringWriter result = new StringWriter();
        StreamResult streamResult = new StreamResult(result);
        transformer.transform(source, streamResult);
        return result.toString();
    }

    /**
     * Serializes the whole owning document rather than just this element, so calling it on a child
     * still produces the full tree.
     */
    public static String elementToString(Element element) throws TransformerException {
        return documentToString(element.getOwnerDocument());
    }
}
