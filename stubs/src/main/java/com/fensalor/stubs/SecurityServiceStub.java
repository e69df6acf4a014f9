/*
 * Turns the password-strategy properties that MiniXmlParser reads from domain.xml into read-only
 * Property proxies for getProperty.
 */
package com.fensalor.stubs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.config.types.Property;

import com.sun.enterprise.config.serverbeans.SecurityService;
import com.sun.enterprise.universal.xml.MiniXmlParser;
import com.sun.enterprise.universal.xml.MiniXmlParserException;

/**
 * STAND-IN for the configuration system's SecurityService: its properties are read, on each call,
 * from the security-service element of &lt;instanceRoot&gt;/config/domain.xml. Without a
 * domain.xml it has no properties.
 */
@Service
public class SecurityServiceStub implements SecurityService {

    public List<Property> getProperty() {
        List<Property> list = new ArrayList<Property>();
        File domainXml = new File(new ServerEnvironmentStub().getConfigDirPath(), "domain.xml");
        if (!domainXml.exists()) {
            return list;
        }
        try {
            for (Map.Entry<String, String> e : new MiniXmlParser(domainXml).getPasswordStrategyProperties().entrySet()) {
                list.add(property(e.getKey(), e.getValue()));
            }
        } catch (MiniXmlParserException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** A read-only Property: only its name and value answer. */
    private static Property property(String name, String value) {
        return (Property) Proxy.newProxyInstance(Property.class.getClassLoader(), new Class<?>[] { Property.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getName": return name;
                    case "getValue": return value;
                    case "toString": return name + "=" + value;
                    // Every other Property method, equals and hashCode included, throws here,
                    // unlike the configuration system's Property beans.
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
