/*
 * Loads an XML configuration into a ConfigMap from three sources: a copy saved in the app's files
 * directory, a bundled asset of the same name, and a remote file fetched on a background executor.
 * Local loading tries the saved copy first and falls back to the asset; remote loading downloads
 * into a cache temp file and then parses it. Every source goes through processConfigStream, which
 * parses into a scratch map, copies it into the caller's map only when something was parsed,
 * reloads Values and overwrites the saved copy. A good remote fetch therefore becomes the local
 * config on the next launch, and the listener hears FAILED, UPDATED or IGNORED from the worker
 * thread.
 */
package org.telratro.base.businessconnect.loader;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.dorrifen.banking.android.commons.preferences.Keys;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.commons.config.AbstractConfigProvider;
import com.dorrifen.banking.commons.config.ConfigDefaultHandler;
import com.dorrifen.banking.commons.config.ConfigMap;
import com.dorrifen.banking.commons.config.event.ConfigInitialisationListener;
import com.dorrifen.banking.commons.config.event.ConfigRemoteStatus;
import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.services.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.config.BuildConfig;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.base.businessconnect.util.Values;
import org.xml.sax.SAXException;

public class SGBConfigProvider extends AbstractConfigProvider {

    private static final String TAG = SGBConfigProvider.class.getSimpleName();

    private static final String PLIST_VERSION = "plist_version";
    /**
     * Used for the files and cache directories, assets, string resources and the network check.
     */
    private Application context;
    private static final String RFC_1123_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    /**
     * Both timeouts are passed to the request builder in fetchRemoteConfig.
     */
    private static final int CONFIG_READ_TIMEOUT = 2000; // milliseconds
    private static final int CONFIG_CONNECT_TIMEOUT = 2000; // millis

    public SGBConfigProvider(Application context) {
        this.context = context;
    }

    @Override
    public void initLocalConfig(ConfigMap configMap) {

        boolean isConfigInitialised = false;

        // The saved copy is preferred so that a previously downloaded remote config survives
        // restarts; the asset is read only when the saved copy is missing, unreadable or fails to
        // parse.
        if (localConfigAvailable()) {
            isConfigInitialised = parseLocalConfig(configMap);
        }

        if (!isConfigInitialised) {
            isConfigInitialised = parseConfigFromAssets(configMap);
        }

        if (!isConfigInitialised) {
            Log.warn(TAG, "Unable to load initial config file.");
        }
    }

    @Override
    public void refresh(ConfigMap configMap, ConfigInitialisationListener listener) {
        // A refresh does exactly what the first remote load does.
        initRemoteConfig(configMap, listener);
    }

    @Override
    public void initRemoteConfig(ConfigMap configMap, ConfigInitialisationListener listener) {
        // The work runs on the shared parallel executor and this method returns at once; the
        // returned Future is discarded, so the only result is the listener callback.
        RemoteConfigCallable callable = new RemoteConfigCallable(configMap, listener);
        ServiceLocator.INSTANCE.getParallelExecutorService().submit(callable);
    }

    private File getLocalFile() {
        return new File(context.getFilesDir(), BuildConfig.CONFIG);
    }

    private InputStream getStreamFromFiles() throws IOException {
        return new FileInputStream(getLocalFile());
    }

    private boolean localConfigAvailable() {

        File file = getLocalFile();

        return file != null && file.exists() && file.canRead();
    }

    private boolean parseLocalConfig(ConfigMap configMap) {
        InputStream in = null;
        try {
            in = getStreamFromFiles();
            return (processConfigStream(in, configMap));
        } catch (IOException | NullPointerException e) {
            // Returning false makes initLocalConfig fall back to the bundled asset.
            Log.warn(TAG, "Previous config does not exist, loading default.", e);
            return false;
        } finally {
            Utils.closeQuietly(in);
        }
    }

    private InputStream getStreamFromAssets() throws IOException {
        AssetManager assetManager = context.getAssets();
        return assetManager.open(BuildConfig.CONFIG);
    }

    private boolean parseConfigFromAssets(ConfigMap configMap) {
        InputStream in = null;
        try {
            in = getStreamFromAssets();
            return processConfigStream(in, configMap);
        } catch (IOException ex) {
            Log.error(TAG, "Default config file not found in assets folder.", ex);
        } finally {
            Utils.closeQuietly(in);
        }
        return false;
    }

    private File getTempFile() {

        File file;

        try {
            File outputDir = context.getCacheDir();
            // createTempFile picks a unique name of the form config_<random>.tmp, so separate
            // fetches write to separate files.
            file = File.createTempFile("config_", ".tmp", outputDir);

        } catch (IOException ex) {
            Log.warn(TAG, "Failed to create temporary config file", ex);
            // A null result makes fetchRemoteConfig give up and return null.
            file = null;
        }

        return file;
    }

    private boolean parseRemoteConfigTempFile(File tempFile, ConfigMap configMap) {
        boolean isConfigureInitialised = false;

        // A null temp file comes from a 304 reply, a failed temp file creation or a failed
        // download; each ends up reported as IGNORED.
        if (tempFile == null) {
            Log.warn(TAG, "Config temp file is null");
            return isConfigureInitialised;
        }

        FileInputStream in = null;

        try {
            in = new FileInputStream(tempFile);

            isConfigureInitialised = processConfigStream(in, configMap);

        } catch (FileNotFoundException ex) {
            Log.warn(TAG, "Config temp file could not be opened", ex);
        } finally {

            Utils.closeQuietly(in);
        }

        return isConfigureInitialised;
    }

    private boolean deleteFile(File file) {
        // Null-safe; false means either no file or a failed delete, and callers ignore the result.
        return ((file != null) && file.delete());
    }

    private boolean processConfigStream(InputStream configInputStream, ConfigMap configMap) {

        boolean isConfigureInitialised = false;

        if (configInputStream == null || configMap == null) {
            return isConfigureInitialised;
        }

        try {
            // Parsing into a scratch map keeps the caller's map untouched if the parser throws
            // partway through.
            ConfigMap tempMap = new ConfigMap();
            // The whole stream is held in memory so the same bytes can be parsed and then written
            // to the local file.
            byte[] configFileRawData = getRawDataFromConfigFile(configInputStream);

            if (configFileRawData != null && configFileRawData.length > 0) {

                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Both features stop the SAX parser from resolving external general and parameter
                // entities in the document.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                parser.parse(getInputStreamFromRawConfigBytes(configFileRawData), new ConfigDefaultHandler(tempMap));

                // An empty parse result leaves the caller's map, Values and the saved file
                // unchanged.
                if (!tempMap.isEmpty()) {
                    configMap.copyFrom(tempMap);

                    // Load up the constants based on the keys loaded from config map into
                    // Values class.
                    Values.loadValuesFromConfigMap();

                    //Store the config file for further reference.
                    storeConfigFile(configFileRawData);
                }

                // True whenever parsing finishes without an exception, even if the map came out
                // empty, so an empty but well-formed document still stops the asset fallback or is
                // reported as UPDATED.
                isConfigureInitialised = true;
            }

        } catch (IOException | ParserConfigurationException | SAXException e) {
            // Any read, parser setup or XML error ends with false.
            Log.error(TAG, e);
        } finally {

            Utils.closeQuietly(configInputStream);
        }

        return isConfigureInitialised;

    }

    private InputStream getInputStreamFromRawConfigBytes(byte[] configFileRawData) {
        return new ByteArrayInputStream(configFileRawData);
    }

    private byte[] getRawDataFromConfigFile(InputStream configInputStream) {

        // Stays null if reading fails; processConfigStream treats null and zero length the same
        // way.
        byte[] rawBytes = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {

            byteArrayOutputStream = new ByteArrayOutputStream();

            // Reads in 1024-byte chunks; a 2500-byte file arrives as 1024, 1024 and 452 bytes.
            byte[] tempRawDataBuffer = new byte[1024];

            int noOfBytesRead;

            // read may fill only part of the buffer, so only noOfBytesRead bytes are copied each
            // time.
            while ((noOfBytesRead = configInputStream.read(tempRawDataBuffer, 0,
                    tempRawDataBuffer.length)) != -1) {
                byteArrayOutputStream.write(tempRawDataBuffer, 0, noOfBytesRead);
            }

            byteArrayOutputStream.flush();

            rawBytes = byteArrayOutputStream.toByteArray();

        } catch (IOException ex) {

            Log.warn(TAG, "Exception while generating byte array buffer from input stream. ", ex);
        } finally {
            Utils.closeQuietly(byteArrayOutputStream);
        }

        return rawBytes;
    }

    /**
     * Called after every successful parse, including parses of the saved file itself or of the
     * asset, so the files directory always ends up holding the last bytes parsed.
     */
    private void storeConfigFile(byte[] rawConfigDataBytes) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = getLocalFile();
            if (file != null) {
                // An existing file is reused; FileOutputStream truncates it before the write.
                boolean fileCreated = file.exists();

                if (!fileCreated) {
                    fileCreated = file.createNewFile();
                }

                if (fileCreated) {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(rawConfigDataBytes, 0, rawConfigDataBytes.length);
                }
            }
        } catch (IOException ex) {
            // A failed save is only logged, because the in-memory map has already been updated.
            Log.warn(TAG, ex.getMessage(), ex);
        } finally {
            Utils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * A non-static inner class, so it can reach context and the outer parse, temp file and delete
     * helpers.
     */
    private class RemoteConfigCallable implements Callable<ConfigMap> {

        private ConfigInitialisationListener listener;
        private ConfigMap map;

        public RemoteConfigCallable(ConfigMap configMap, ConfigInitialisationListener listener) {
            map = configMap;
            this.listener = listener;
        }

        @Override
        public ConfigMap call() throws Exception {

            ConfigMap configMap = null;

            // When offline, no request is made, FAILED is reported and null is returned; otherwise
            // the map passed in is returned.
            if (!NetworkCheck.isConnectedToNetwork(context)) {
                listener.configInitRemote(ConfigRemoteStatus.FAILED);
                return configMap;
            }

            listener.configInitRemote(loadRemoteConfig(map));
            configMap = map;

            return configMap;
        }

        private ConfigRemoteStatus loadRemoteConfig(ConfigMap map) {
            ConfigRemoteStatus configRemoteStatus;

            // The timestamp of the last successful remote parse; it is null until the first one,
            // and then no If-Modified-Since header is sent.
            String lastUpdateTime = Preferences.getValue(Keys.LAST_UPDATE_KEY, (String) null);

            File tempFile = fetchRemoteConfig(lastUpdateTime);

            // The temp file is deleted in both branches once it has been parsed or rejected.
            if (parseRemoteConfigTempFile(tempFile, map)) {
                deleteFile(tempFile);

                // The stamp is the device's GMT time at parse time, not the server's Last-Modified
                // value; US locale keeps day and month names in English as the HTTP date format
                // expects.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                DateFormat sdf = new SimpleDateFormat(RFC_1123_DATE_FORMAT, Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                lastUpdateTime = sdf.format(cal.getTime());

                Preferences.setValue(Keys.LAST_UPDATE_KEY, lastUpdateTime);

                configRemoteStatus = ConfigRemoteStatus.UPDATED;
            } else {
                deleteFile(tempFile);
                // IGNORED covers a 304 reply, network errors, a failed temp file creation and
                // content that does not parse.
                configRemoteStatus = ConfigRemoteStatus.IGNORED;
            }

            return configRemoteStatus;

        }

        /**
         * Builds base URL, then version code, then "/", then the brand_package string, then
         * ".xml"; base B, version 42 and name N give B42/N.xml.
         */
        private URI getRemoteURI(Context ctx) {
            StringBuilder uriBuilder = new StringBuilder();

            // Builds counted as release use CONFIG_URL; all others use TEST_CONFIG_URL.
            if (Environment.isReleaseBuild()) {
                uriBuilder.append(ctx.getString(R.string.CONFIG_URL));
            } else {
                uriBuilder.append(ctx.getString(R.string.TEST_CONFIG_URL));
            }

            uriBuilder.append(Environment.getClientVersionCode());

            String fileName = ctx.getString(R.string.brand_package);

            uriBuilder.append("/").append(fileName).append(".xml");

            return URI.create(uriBuilder.toString());
        }

        private File fetchRemoteConfig(String lastUpdateTime) {

            File tempFile = null;

            URI uri = getRemoteURI(context);

            HttpRequest.Builder tempBuilder = new HttpRequest.Builder(uri).get().connectTimeout(CONFIG_CONNECT_TIMEOUT).readTimeout(CONFIG_READ_TIMEOUT);

            Log.debug(TAG, "Fetching remote config from: " + uri.toString());

            // Makes the GET conditional, so an unchanged file is answered with 304 and no body.
            if (lastUpdateTime != null) {
                tempBuilder.header("If-Modified-Since", lastUpdateTime);
            }

            HttpRequest httpRequest = tempBuilder.build();

            HttpResponse response = null;

            Source source = null;
            BufferedSink sink = null;

            try {
                response = HttpClientFactory.newInstance().newHttpClient().connect(httpRequest);

                // Returns before any temp file is created, which loadRemoteConfig reports as
                // IGNORED.
                if (response.getStatus() == HttpStatus.NOT_MODIFIED) {
                    return null;
                }

                tempFile = getTempFile();

                if (tempFile == null) {
                    return null;
                }
                // Any status other than 304 has its body written to the file, and the XML parse
                // then accepts or rejects it.
                source = Okio.source(response.getContentStream());
                sink = Okio.buffer(Okio.sink(tempFile));
                sink.writeAll(source);


            } catch (HttpClientException | IOException ex) {
                Log.warn(TAG, "Failed while requesting remote config file", ex);
                // Removes a partly written temp file so it is never parsed.
                deleteFile(tempFile);
                return null;
            } finally {
                // Each close tolerates a null left by an early return or an exception.
                Utils.closeQuietly(source);
                Utils.closeQuietly(response);
                Utils.closeQuietly(sink);
            }

            return tempFile;
        }
    }
}
