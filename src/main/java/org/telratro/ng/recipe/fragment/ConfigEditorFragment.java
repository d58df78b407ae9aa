/*
 * Shows editable name/value pairs for the simple configuration parameters declared in an XML
 * asset, and writes them back as secure preferences. createView builds the list and its adapter,
 * then loadConfigs parses the asset on a worker thread and hands the resulting pairs to
 * populateEditors on the UI thread. Tapping a row opens a dialog from editItem that overwrites
 * that pair's value in place. saveConfig later walks the adapter, stores every pair and closes the
 * activity. The adapter's Pair objects are the shared state, so edits persist only when the save
 * button is pressed.
 */
package org.telratro.ng.recipe.fragment;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.manager.ConfigManager;
import org.telratro.ng.recipe.view.AlertView;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint("ValidFragment")
public class ConfigEditorFragment extends FragmentBase {
    private ListView configList;
    /**
     * Backing store for the list; its Pair items are changed in place by editItem and read by
     * saveConfig, so they hold the only copy of unsaved edits.
     */
    private ArrayAdapter<Pair<String, String>> adapter;

    @Override
    public View createView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config_editor, container, false);

        configList = (ListView) view.findViewById(R.id.configList);

        view.findViewById(R.id.save_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        // Resource id 0 is passed because getView is overridden and inflates its own row layout,
        // so ArrayAdapter's default view creation is never used.
        adapter = new ArrayAdapter<Pair<String, String>>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                	convertView = getActivity().getLayoutInflater().inflate(R.layout.view_config_editor_item, parent, false);
                }

                Pair<String, String> item = getItem(position);
                // Rows are recycled, so the tag and both texts are reset on every call to match
                // the Pair at this position.
                convertView.setTag(item);
                ((TextView) convertView.findViewById(R.id.config_item_label)).setText(item.first);
                ((TextView) convertView.findViewById(R.id.config_item_value)).setText(item.second);

                return convertView;
            }

        };

        configList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the same Pair object it displays, so editing it and calling
                // notifyDataSetChanged is enough to refresh the row.
                Pair<String, String> item = (Pair<String, String>) parent.getItemAtPosition(position);
                if (item != null) {
                    editItem(item);
                }
            }
        });

        configList.setAdapter(adapter);

        // Loading starts only after the adapter is attached, and the list stays empty until the
        // worker thread posts its result.
        loadConfigs();

        return view;
    }

    private void loadConfigs() {
        // Asset reading and XML parsing run off the UI thread; any failure, including a missing
        // asset, is logged and leaves the list empty.
        new Thread() {
            @Override
            public void run() {
                try {
                    final AssetManager assetManager = ActivityBase.getCurrentActivity().getResources().getAssets();
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setIgnoringElementContentWhitespace(true);
                    dbf.setExpandEntityReferences(false);
                    dbf.setCoalescing(true);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputStream assetInputStream = assetManager.open(Environment.getInstance().getConfigAsset());
                    Document dom;
                    try {
                        dom = db.parse(new InputSource(assetInputStream));
                    } finally {
                        // The stream is closed in finally, whether or not parsing succeeds.
                        assetInputStream.close();
                    }
                    // Matches param elements at any depth in the document, not only direct
                    // children of the root.
                    NodeList params = dom.getElementsByTagName("param");

                    final List<Pair<String, String>> simpleParams = new ArrayList<Pair<String, String>>();
                    final ConfigManager cm = ConfigManager.getInstance();
                    if (params != null) {
                        for (int i = 0, len = params.getLength(); i < len; ++i) {
                            final Element param = (Element) params.item(i);
                            final String name = param.getAttribute("name");
                            final String isFinal = param.getAttribute("final");
                            NodeList list = param.getElementsByTagName("list");
                            // A param is skipped when a list or object element appears anywhere
                            // below it, or when its final attribute is exactly "true". For
                            // example, <param name="timeout"/> is kept, while <param name="x"
                            // final="true"/> is dropped.
                            if (list != null && list.getLength() > 0) {
                                continue;
                            } else {
                                list = param.getElementsByTagName("object");
                                if ((list != null && list.getLength() > 0) || "true".equals(isFinal)) {
                                    continue;
                                }
                            }
                            // The value shown comes from ConfigManager with an empty-string
                            // default, not from the XML. A param without a name attribute gets an
                            // empty name, since DOM getAttribute returns "" when the attribute is
                            // absent.
                            simpleParams.add(new Pair<String, String>(name, cm.getConfigValue(name, "")));
                        }
                    }

                    // Adapter changes must run on the UI thread, so the list is handed over
                    // through the current activity.
                    ActivityBase.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateEditors(simpleParams);
                        }
                    });
                } catch (Throwable e) {
                    Environment.logError(e);
                }
            }
        }.start();
    }

    /**
     * Fills the edit view with the row's current value and shows it in an alert. Only the Save
     * path writes back, by replacing item.second and refreshing the list; nothing reaches storage
     * until saveConfig runs.
     */
    private void editItem(final Pair<String, String> item) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.view_edit_config_item, configList, false);
        ((TextView) view.findViewById(R.id.config_item_label)).setText(item.first);
        ((EditText) view.findViewById(R.id.config_item_value)).setText(item.second);

        ActivityBase.getCurrentActivity().alert(null, null, view, org.telratro.ng.recipe.util.Error.LEVEL.INFO,
            new AlertView.AlertResponseConfiguration("Save", null, "Cancel", new AlertView.DefaultAlertListener() {
                @Override
                public void alertConfirmed() {
                    item.second = ((EditText) view.findViewById(R.id.config_item_value)).getText().toString();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void alertCancelled() {
                }
            }, true), AnimationUtils.loadAnimation(ActivityBase.getCurrentActivity(), R.anim.popup_bounce_in), null, -1, -1);

        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    private void populateEditors(List<Pair<String, String>> params) {
        // A null list leaves the current items untouched; otherwise the contents are fully
        // replaced.
        if (params != null) {
            adapter.clear();
            adapter.addAll(params);
            adapter.notifyDataSetChanged();
        }
    }

    private void saveConfig() {
        // Each pair is stored under "App.Config." plus its name, so ("timeout", "30") becomes key
        // "App.Config.timeout" with value "30". Every pair is written, edited or not, before the
        // single savePreferences call.
        for (int i = 0, count = adapter.getCount(); i < count; ++i) {
            Pair<String, String> pair = adapter.getItem(i);
            ActivityBase.setSecurePreference("App.Config." + pair.first, pair.second, true);
        }
        ActivityBase.savePreferences();

        getActivity().finish();
    }

    /**
     * Mutable two-field holder; second is reassigned by editItem, so the fields are public and not
     * final.
     */
    private static class Pair<T, K> {
        public T first;
        public K second;

        public Pair(T first, K second) {
            this.first = first;
            this.second = second;
        }
    }
}
