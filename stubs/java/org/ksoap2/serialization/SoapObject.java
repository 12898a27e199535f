/*
 * Stand-in for ksoap2's SoapObject (ksoap2 can't be had here): a named element in a namespace
 * with ordered named properties. A request's properties become child elements; in a parsed
 * reply a property is a String (text-only element) or a nested SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected String namespace;
    protected String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The first property of that name; RuntimeException when there is none. */
    public Object getProperty(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0) throw new RuntimeException("illegal property: " + name);
        return propertyValues.get(i);
    }

    String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name == null ? "" : name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
