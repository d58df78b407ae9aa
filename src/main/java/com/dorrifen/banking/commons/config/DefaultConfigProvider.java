package com.dorrifen.banking.commons.config;

import com.dorrifen.banking.commons.config.event.ConfigInitialisationListener;
import com.dorrifen.banking.commons.config.event.ConfigRemoteStatus;
import com.dorrifen.banking.commons.logging.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Plain Java provider: the local configuration is the resource "/config.xml" on the class path,
 * and there is no remote configuration.
 */
public class DefaultConfigProvider extends AbstractConfigProvider {

    private static final String TAG = DefaultConfigProvider.class.getSimpleName();

    private static final String CONFIG_RESOURCE = "/config.xml";

    /**
     * Without the resource, or when it does not parse, the map is left as it was.
     */
    @Override
    public void initLocalConfig(final ConfigMap configMap) {
        final InputStream in = DefaultConfigProvider.class.getResourceAsStream(CONFIG_RESOURCE);
        if (in == null) {
            Log.debug(TAG, "No " + CONFIG_RESOURCE + " on the class path.");
            return;
        }
        try {
            final ConfigMap localConfig = new ConfigMap();
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final SAXParser parser = factory.newSAXParser();
            parser.parse(in, new ConfigDefaultHandler(localConfig));
            if (!localConfig.isEmpty()) {
                configMap.copyFrom(localConfig);
            }
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            Log.error(TAG, ex);
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                Log.warn(TAG, "Failed to close resource", ex);
            }
        }
    }

    /**
     * There is no remote source: the listener, if any, is told IGNORED.
     */
    @Override
    public void initRemoteConfig(final ConfigMap configMap, final ConfigInitialisationListener listener) {
        if (listener != null) {
            listener.configInitRemote(ConfigRemoteStatus.IGNORED);
        }
    }

    @Override
    public void refresh(final ConfigMap configMap, final ConfigInitialisationListener listener) {
        initRemoteConfig(configMap, listener);
    }

}
