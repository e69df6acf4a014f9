package com.sun.enterprise.universal.xml;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads what the admin parts need from a domain.xml.
 */
public class MiniXmlParser {

    private final Document document;

    public MiniXmlParser(File domainXml) throws MiniXmlParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(domainXml);
        } catch (Exception e) {
            throw new MiniXmlParserException("cannot read " + domainXml, e);
        }
    }

    /**
     * The name/value property elements directly inside the first security-service element, which
     * hold the password strategy and backup settings; empty when there is none.
     */
    public Map<String, String> getPasswordStrategyProperties() {
        Map<String, String> props = new LinkedHashMap<String, String>();
        Node service = document.getElementsByTagName("security-service").item(0);
        for (Node n = service == null ? null : service.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "property".equals(n.getNodeName())) {
                props.put(((Element) n).getAttribute("name"), ((Element) n).getAttribute("value"));
            }
        }
        return props;
    }
}
