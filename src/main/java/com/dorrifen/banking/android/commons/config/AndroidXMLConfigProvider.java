/*
 * Loads the app's XML configuration into a ConfigMap, first from a saved copy in the app's files
 * directory and otherwise from the bundled asset, and refreshes it from a remote server on a
 * background executor. All three sources go through parseStream, which parses into a fresh map and
 * copies into the caller's map only when that map is non-empty. The remote path downloads to a
 * cache temp file, parses it, then keeps it as the local file and stores a GMT timestamp in
 * preferences so the next request is conditional. initLocalConfig runs synchronously, while
 * initRemoteConfig and refresh return at once and report only through the listener.
 */
package com.dorrifen.banking.android.commons.config;

import android.app.Application;
import android.content.Context;

import com.dorrifen.banking.android.commons.preferences.Keys;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.commons.config.AbstractConfigProvider;
import com.dorrifen.banking.commons.config.ConfigDefaultHandler;
import com.dorrifen.banking.commons.config.ConfigMap;
import com.dorrifen.banking.commons.config.event.ConfigInitialisationListener;
import com.dorrifen.banking.commons.config.event.ConfigRemoteStatus;
import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.files.Files;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.services.ServiceLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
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

import org.xml.sax.SAXException;

public class AndroidXMLConfigProvider extends AbstractConfigProvider {

    private static final String TAG = AndroidXMLConfigProvider.class.getSimpleName();
    /**
     * Pattern for the timestamp sent back as If-Modified-Since; it is formatted with Locale.US and
     * GMT so day and month names and the zone match the HTTP date form whatever the device locale.
     */
    private static final String RFC_1123_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    /**
     * The connect and read timeouts share the same value and are passed straight to the HTTP
     * request builder.
     */
    private static final int CONFIG_CONNECT_TIMEOUT = 30000;
    private static final int CONFIG_READ_TIMEOUT = 30000;

    /**
     * Supplies the files, cache and assets directories, the package name and the network check, so
     * it must be non-null before any method here runs.
     */
    private Application context;

    public AndroidXMLConfigProvider(Application context) {
        this.context = context;
    }

    @Override
    public void initLocalConfig(ConfigMap configMap) {
        /*
         * Local Config Logic:
         *      - First look if the config file has been updated/previously stored - this will be FILESDIR/config.xml
         *      - Second fall back to attempt to load default config (i.e. assets/config.xml)
         */
        boolean initializationResult = false;
        // The saved copy wins over the bundled asset; the asset is read only when no readable
        // saved copy exists or parsing it returned false.
        if (localConfigAvailable()) {
            initializationResult = parseLocalConfig(configMap);
        }
        if (!initializationResult) {
            //Unable to load a previously saved copy of the config file, so fall back to default in assets folder.
            initializationResult = parseDefaultConfig(configMap);
        }
        // Reaching here means neither source parsed, and the map keeps whatever entries it already
        // held.
        if (!initializationResult) {
            Log.warn(TAG, "Unable to load initial config file.");
        }
    }

    @Override
    public void refresh(ConfigMap configMap, ConfigInitialisationListener callback) {
        // A refresh is just another remote fetch; it relies on the If-Modified-Since header to
        // avoid re-downloading unchanged config.
        initRemoteConfig(configMap, callback);
    }

    /**
     * Fetch latest config file from remote location on a background executor.
     *
     * @param configMap config
     */
    @Override
    public void initRemoteConfig(ConfigMap configMap, ConfigInitialisationListener callback) {
        RemoteConfigCallable remoteConfig = new RemoteConfigCallable(configMap, callback);
        // Submitting returns immediately; the callable's ConfigMap result is never read here, so
        // the listener is the only way the outcome is seen.
        ServiceLocator.INSTANCE.getParallelExecutorService().submit(remoteConfig);
    }

    private File getLocalFile() {
        File parentDir = context.getFilesDir();
        // Same path that loadRemoteConfig writes to, which is how a downloaded config becomes the
        // local config on the next start.
        return new File(parentDir.getAbsolutePath() + File.separator + "config.xml");
    }

    private InputStream getStreamFromFiles() throws IOException {
        return new FileInputStream(getLocalFile());
    }

    private boolean localConfigAvailable() {
        boolean localConfigAvailable = false;
        File localFile = getLocalFile();
        // exists and canRead are checked up front so a missing file falls straight to the asset
        // instead of going through the IOException branch.
        if ((localFile != null) && localFile.exists() && localFile.canRead()) {
            localConfigAvailable = true;
        }
        return localConfigAvailable;
    }

    private boolean parseLocalConfig(ConfigMap configMap) {
        InputStream is = null;
        boolean result = false;
        try {
            is = getStreamFromFiles();
            result = parseStream(is, configMap);
        } catch (IOException e) {
            Log.debug(TAG, "Previous config does not exist, loading default.");
        } finally {
            if (is != null) {
                try {
                    // parseStream already closes the stream in its own finally block, so this
                    // close runs on a stream that may already be closed.
                    is.close();
                } catch (IOException e) {
                    Log.warn(TAG, "Failed to close stream resource", e);
                }
            }
        }
        return result;
    }

    private InputStream getStreamFromAssets() throws IOException {
        return context.getAssets().open("config.xml");
    }

    private boolean parseDefaultConfig(ConfigMap configMap) {
        InputStream is = null;
        boolean result = false;
        try {
            is = getStreamFromAssets();
            result = parseStream(is, configMap);
        } catch (IOException e) {
            Log.error(TAG, "Default config file not found in assets folder.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.warn(TAG, "Failed to close stream resource", e);
                }
            }
        }
        return result;
    }

    private File getTempFile() {
        File result = null;
        try {
            File dir = context.getCacheDir();
            // createTempFile picks a unique name under the cache directory, so concurrent fetches
            // do not overwrite each other; returns null on failure, which callers treat as no
            // download.
            result = File.createTempFile("config_", ".tmp", dir);
        } catch (IOException e) {
            Log.warn(TAG, "Failed to create temporary config file");
        }
        return result;
    }

    private boolean parseTempFile(File tmpFile, ConfigMap configMap) {
        boolean result = false;

        // A null file means fetchRemoteConfig got a not-modified reply or failed, so the result is
        // false and loadRemoteConfig reports IGNORED.
        if (tmpFile == null) {
            Log.warn(TAG, "Config temp file is null");
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(tmpFile);
                result = parseStream(fis, configMap);
            } catch (FileNotFoundException e) {
                Log.warn(TAG, "Config temp file could not be opened");
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.warn(TAG, "Failed to close stream resource");
                    }
                }
            }
        }
        return result;
    }

    private boolean deleteFile(File file) {
        boolean result = false;
        if (file != null) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Returns true whenever the SAX parse finishes without an exception, even if the document
     * yields no entries; in that case configMap is left unchanged but initLocalConfig still does
     * not fall back to the asset.
     */
    private boolean parseStream(InputStream is, ConfigMap configMap) {
        boolean configParsed = false;

        if ((is != null) && (configMap != null)) {
            try {
                // Parsing into a separate map means a document that fails halfway leaves the
                // caller's map untouched.
                ConfigMap localConfig = new ConfigMap();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Turning off external general and parameter entities stops the parser from
                // resolving entity references to outside files or URLs.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                parser.parse(is, new ConfigDefaultHandler(localConfig));
                // An empty result is not copied, so a document with no config entries cannot wipe
                // existing values.
                if (!localConfig.isEmpty()) {
                    configMap.copyFrom(localConfig);
                }
                configParsed = true;
            } catch (IOException e) {
                Log.error(TAG, e);
            } catch (ParserConfigurationException e) {
                Log.error(TAG, e);
            } catch (SAXException e) {
                Log.error(TAG, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.warn(TAG, "Failed to close resource", e);
                    }
                }
            }
        }

        return configParsed;
    }

    private class RemoteConfigCallable implements Callable<ConfigMap> {

        private ConfigMap configMap;
        private ConfigInitialisationListener listener;

        public RemoteConfigCallable(ConfigMap configMap, ConfigInitialisationListener listener) {
            this.configMap = configMap;
            this.listener = listener;
        }

        @Override
        public ConfigMap call() throws Exception {
            ConfigMap result = null;

            // Without a network the fetch is skipped and the listener gets FAILED; with one it
            // gets UPDATED or IGNORED from loadRemoteConfig, and the callable returns the map only
            // in that case.
            if (NetworkCheck.isConnectedToNetwork(context)) {
                listener.configInitRemote(loadRemoteConfig(configMap));
                result = configMap;
            } else {
                listener.configInitRemote(ConfigRemoteStatus.FAILED);
            }
            return result;
        }

        private ConfigRemoteStatus loadRemoteConfig(ConfigMap configMap) {
            String lastUpdateTime = Preferences.getValue(Keys.LAST_UPDATE_KEY, (String) null);
            File downloadedConfig = fetchRemoteConfig(lastUpdateTime);
            ConfigRemoteStatus result = ConfigRemoteStatus.IGNORED;

            // Success hinges only on the downloaded file parsing; for example a not-modified reply
            // gives a null file, parseTempFile returns false, the null is passed to deleteFile
            // which ignores it, and the status stays IGNORED.
            if (parseTempFile(downloadedConfig, configMap)) {
                Files.copyFile(downloadedConfig, getLocalFile());
                deleteFile(downloadedConfig);

                // The stored time is when this client parsed the download, not a time from the
                // server, and it is sent unchanged as If-Modified-Since next time.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                DateFormat sdf = new SimpleDateFormat(RFC_1123_DATE_FORMAT, Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                lastUpdateTime = sdf.format(cal.getTime());
                Preferences.setValue(Keys.LAST_UPDATE_KEY, lastUpdateTime);
                result = ConfigRemoteStatus.UPDATED;
            } else {
                deleteFile(downloadedConfig);
            }
            return result;
        }

        private URI getRemoteURI(Context context) {
            final StringBuilder result = new StringBuilder();
            // Release builds use the HTTPS host and all other builds the HTTP development host;
            // the rest of the path is the same for both.
            if (Environment.isReleaseBuild()) {
                result.append("https://download.example");

            } else {
                result.append("http://devdownload.example");
            }
            result.append("/locator/android/");
            // The path is namespace then client version code, so for package a.b.c and version 42
            // it ends in /locator/android/abc/42/config.txt, and each app version gets its own
            // file.
            result.append(getApplicationConfigNamespace(context));
            result.append("/");
            result.append(Environment.getClientVersionCode());
            result.append("/config.txt");
            return URI.create(result.toString());
        }

        private File fetchRemoteConfig(final String lastUpdateTime) {
            File result = null;
            BufferedReader reader = null;
            PrintWriter writer = null;
            HttpResponse response = null;
            try {
                URI configUrl = getRemoteURI(context);
                HttpRequest.Builder builder = new HttpRequest.Builder(configUrl)
                        .get().connectTimeout(CONFIG_CONNECT_TIMEOUT)
                        .readTimeout(CONFIG_READ_TIMEOUT);

                Log.debug(TAG, "Fetching remote config from: " + configUrl.toString());

                // With no saved timestamp, as on first run, the request is unconditional and
                // always returns a body.
                if (lastUpdateTime != null) {
                    builder.header("If-Modified-Since", lastUpdateTime);
                }

                HttpRequest request = builder.build();

                response = HttpClientFactory.newInstance()
                        .newHttpClient()
                        .connect(request);

                // Any status other than not-modified has its body written to the temp file, and
                // parsing it in loadRemoteConfig decides whether it is used.
                if (response.getStatus() != HttpStatus.NOT_MODIFIED) {
                    result = getTempFile();
                    if (result != null) {
                        reader = new BufferedReader(new InputStreamReader(response.getContentStream()));
                        // Lines are read and rewritten one at a time, so line endings become the
                        // platform separator and the file always ends with a newline.
                        writer = new PrintWriter(new FileWriter(result));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            writer.println(line);
                            writer.flush();
                        }
                        // PrintWriter does not throw on write errors, so checkError turns a failed
                        // write into an IOException, which sends control to the catch that deletes
                        // the partial file.
                        if (writer.checkError()) {
                            throw new IOException("Failed to write remote config file");
                        }
                    }
                }
            } catch (IOException e) {
                Log.warn(TAG, "Failed while requesting remote config file", e);
                // Deleting and nulling the result means callers never see a partly written
                // download; deleteFile ignores a null file.
                deleteFile(result);
                result = null;
            } catch (HttpClientException e) {
                Log.warn(TAG, "Failed while requesting remote config file", e);
                deleteFile(result);
                result = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.warn(TAG, "Failed to close stream resource.");
                    }
                }
                if (writer != null) {
                    writer.close();
                }

                if (response != null) {
                    try {
                        response.close();
                    } catch (HttpClientException e) {
                        Log.warn(TAG, "Failed to close stream resource.");
                    }
                }
            }

            return result;
        }
    }

    /**
     * Strips every dot from the package name, so com.x.app becomes comxapp; returns null for a
     * null context, which would put the literal null into the URI path.
     */
    private String getApplicationConfigNamespace(Context context) {
        String result = null;
        if (context != null) {
            result = context.getPackageName().replace(".", "");
        }
        return result;
    }
}
