package app.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

public class XmlParsers {
    /**
     * The platform's XML factories, made once and shared; builders and transformers are made
     * from them per use.
     */
    public static class Factory {
        private static DocumentBuilderFactory documentBuilderFactory;
        private static TransformerFactory transformerFactory;

        public static synchronized DocumentBuilderFactory getDocumentBuilderFactory() {
            if (documentBuilderFactory == null) {
                documentBuilderFactory = DocumentBuilderFactory.newInstance();
            }
            return documentBuilderFactory;
        }

        /** A factory of its own, for a caller that reads one document with it. */
        public static DocumentBuilderFactory create() {
            return DocumentBuilderFactory.newInstance();
        }

        public static synchronized TransformerFactory getTransformerFactory() {
            if (transformerFactory == null) {
                transformerFactory = TransformerFactory.newInstance();
            }
            return transformerFactory;
        }
    }
}
