/*
 * Exercises the three ways ConfigChooserActivity sets the configuration: tapping a listed
 * environment, editing parameters by hand, and picking a file through a GET_CONTENT request. Each
 * path ends with the activity finishing, and the values then read from the ConfigManager instance
 * show what was loaded. The steps run in order within one test, so the hand edit starts from the
 * SIT values and the picked file then overrides kDebugEnabled again.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.ng.recipe.activity.ConfigChooserActivity;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.manager.ConfigManager;
import org.telratro.ng.recipe.view.AlertView;

/**
 * The config chooser and editor of non-production builds (started directly: the app reaches it only outside
 * production). Environments are the assets app_properties.*; the chosen one's app_properties.NAME.txt is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigChooserActivityTest {

    /**
     * The same ConfigManager is read after each of the three activities, so values carry over from
     * one step to the next.
     */
    private final ConfigManager config = ConfigManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Starts under PROD, so choosing SIT below has to switch the Environment's config.
        Framework.environment(Framework.TEST_MODE, "PROD");
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    @Test
    public void theChosenConfigIsLoadedItsParamsShownAndAnEditSaved() throws Exception {
        ConfigChooserActivity chooser = Robolectric.buildActivity(ConfigChooserActivity.class).setup().get();
        LinearLayout list = chooser.findViewById(R.id.config_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // The first two rows are actions, and the environment names follow them.
        assertEquals("[Choose config file..., Edit manually..., PROD, SIT]", labels.toString());

        // The row is found by its label, so the click does not depend on where SIT appears in the
        // list.
        list.getChildAt(labels.indexOf("SIT")).performClick();
        // Loading finishes asynchronously, and the activity finishing marks the end.
        Framework.idleUntil(chooser::isFinishing);
        assertEquals("SIT", Environment.getInstance().getConfig());
        assertEquals("true", config.getConfigValue("kDebugEnabled"));
        assertEquals("false", config.getConfigValue("kMintEnabled"));

        // by hand: the editor lists the params with their values; an edit is saved on "Save"
        ConfigChooserActivity editor = Robolectric.buildActivity(ConfigChooserActivity.class).setup().get();
        ((LinearLayout) editor.findViewById(R.id.config_list)).getChildAt(1).performClick();
        // Row 1 is "Edit manually...". The wait lasts until the parameter list exists and holds
        // all 4 params.
        Framework.idleUntil(() -> editor.findViewById(R.id.configList) != null
                && ((ListView) editor.findViewById(R.id.configList)).getCount() == 4);
        ListView params = editor.findViewById(R.id.configList);
        // Builds row 1's view directly from the adapter to read its label and value.
        View row = params.getAdapter().getView(1, null, params);
        assertEquals("kMintEnabled", ((TextView) row.findViewById(R.id.config_item_label)).getText().toString());
        assertEquals("false", ((TextView) row.findViewById(R.id.config_item_value)).getText().toString());

        // Clicking a parameter opens an AlertView popup whose value field can be edited.
        params.performItemClick(row, 1, 1);
        AlertView edit = (AlertView) editor.getPopupContent();
        ((EditText) edit.findViewById(R.id.config_item_value)).setText("true");
        // Confirms the popup. Pressing Save then stores the edit and finishes the editor.
        edit.findViewById(R.id.positive_response).performClick();
        editor.findViewById(R.id.save_config).performClick();
        assertEquals(true, editor.isFinishing());
        assertEquals("true", config.getConfigValue("kMintEnabled"));
        // Untouched params keep the values loaded from SIT.
        assertEquals("true", config.getConfigValue("kDebugEnabled"));

        // a file picked from storage instead (app://filechoose answers under its request code)
        ConfigChooserActivity picker = Robolectric.buildActivity(ConfigChooserActivity.class).setup().get();
        ((LinearLayout) picker.findViewById(R.id.config_list)).getChildAt(0).performClick();
        // Row 0 asks for a file with GET_CONTENT and waits for a result.
        Intent choose = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // A file in the app's files directory, whose URI is handed back as the result's data.
        File picked = new File(picker.getFilesDir(), "uat.xml");
        Files.write(picked.toPath(), "<config><param name=\"kDebugEnabled\">false</param></config>"
                .getBytes(StandardCharsets.UTF_8));
        // Delivers RESULT_OK with the file's URI, as if the user had chosen it. The activity then
        // loads the file and finishes.
        shadowOf(picker).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Framework.idleUntil(picker::isFinishing);
        // The picked file sets kDebugEnabled to false, overriding the true that came from SIT.
        assertEquals("false", config.getConfigValue("kDebugEnabled"));
    }
}
