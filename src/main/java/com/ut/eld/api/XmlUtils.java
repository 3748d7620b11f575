/*
 * Builds XML with the JDK's DOM API and turns it into a string. createDocument makes a new
 * document and returns its root element; the add methods append children inside whatever document
 * owns the given element; toString serializes the whole owning document. A caller therefore
 * creates a root, adds elements under it, then serializes.
 */
package com.ut.eld.api;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtils {

    /**
     * The new element is appended after any existing children, so calls keep their order in the
     * output.
     */
    public static Element addElement(Element node, String elementName) {
        Document xmlDocument = node.getOwnerDocument();
        Element element = xmlDocument.createElement(elementName);
        node.appendChild(element);
        return element;
    }

    public static Element addElementValue(Element node, String elementName, String elementValue) {
        Element e = addElement(node, elementName);
        e.setTextContent(elementValue);
        return e;
    }

    /**
     * Creates an element with one attribute and puts the value in a CDATA section, so markup
     * characters in it are written as-is instead of as entities.
     */
    public static void addElementCDataValue(
            Element parent,
            String tag,
            String value,
            String atir,
            String atirVal
    ) {
        Document xmldoc = parent.getOwnerDocument();
        Element node = xmldoc.createElement(tag);
        node.setAttribute(atir, atirVal);
        parent.appendChild(node);
        node.appendChild(xmldoc.createCDATASection(value));
    }

    /**
     * Each call makes a separate document whose only child is the new root element.
     */
    public static Element createDocument(String s) throws ParserConfigurationException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = builder.newDocument();

        Element rootElement = document.createElement(s);
        document.appendChild(rootElement);
        return rootElement;
    }

    /**
     * Uses the default identity transformer, so its default output settings decide the declaration
     * and indentation.
     */
    public static String toString(Document document) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(document);
        StringWriter xml = new StringWriter();
        StreamResult result = new StreamResult(xml);
        transformer.transform(source, result);
        return xml.toString();
    }

    /**
     * Serializes the whole owning document, so passing a child element still yields the full tree
     * from the root.
     */
    public static String toString(Element element) throws TransformerException {
        Document document = element.getOwnerDocument();
        return toString(document);
    }
}
