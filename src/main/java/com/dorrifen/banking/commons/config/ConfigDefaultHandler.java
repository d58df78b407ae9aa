package com.dorrifen.banking.commons.config;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the configuration document:
 * <pre>
 * &lt;config&gt;
 *     &lt;param name="KEY"&gt;value&lt;/param&gt;
 *     &lt;param name="LIST_KEY"&gt;&lt;list&gt;&lt;item&gt;a&lt;/item&gt;&lt;item&gt;b&lt;/item&gt;&lt;/list&gt;&lt;/param&gt;
 * &lt;/config&gt;
 * </pre>
 * The root element may have any name. A plain parameter takes all the text inside it, trimmed.
 * A parameter holding a list takes its items, each trimmed, joined with {@link #LIST_DELIMITER}.
 * A parameter without a name is skipped; a repeated name keeps the later value.
 */
public class ConfigDefaultHandler extends DefaultHandler {

    /** Joins the items of a list parameter in the map. */
    public static final String LIST_DELIMITER = "..::||::..";

    private static final String PARAM_TAG_NAME = "param";
    private static final String PARAM_ATTR_NAME = "name";
    private static final String PARAM_LIST_NAME = "list";
    private static final String PARAM_ITEM_NAME = "item";

    private final ConfigMap configMap;

    private String paramName;
    /** Text of the parameter being read, null outside a parameter. */
    private StringBuilder paramText;
    private List<String> listItems;
    private StringBuilder itemText;

    public ConfigDefaultHandler(final ConfigMap configMap) {
        this.configMap = configMap;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) {
        final String name = elementName(localName, qName);
        if (paramText == null) {
            if (PARAM_TAG_NAME.equals(name)) {
                paramName = attributes.getValue(PARAM_ATTR_NAME);
                paramText = new StringBuilder();
                listItems = null;
            }
        } else if (PARAM_LIST_NAME.equals(name)) {
            if (listItems == null) {
                listItems = new ArrayList<String>();
            }
        } else if (PARAM_ITEM_NAME.equals(name) && listItems != null) {
            itemText = new StringBuilder();
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (itemText != null) {
            itemText.append(ch, start, length);
        }
        if (paramText != null) {
            paramText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        final String name = elementName(localName, qName);
        if (PARAM_ITEM_NAME.equals(name) && itemText != null) {
            listItems.add(itemText.toString().trim());
            itemText = null;
        } else if (PARAM_TAG_NAME.equals(name) && paramText != null) {
            if (paramName != null) {
                configMap.put(paramName, listItems != null ? join(listItems) : paramText.toString().trim());
            }
            paramName = null;
            paramText = null;
            listItems = null;
        }
    }

    private static String elementName(final String localName, final String qName) {
        return (localName == null || localName.length() == 0) ? qName : localName;
    }

    private static String join(final List<String> items) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append(LIST_DELIMITER);
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }

}
