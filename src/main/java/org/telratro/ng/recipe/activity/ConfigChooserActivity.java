/*
 * Builds a picker screen that lists each asset whose name starts with ASSET_PREFIX, plus two fixed
 * entries for choosing a file and for editing by hand. Picking an asset stores its middle name
 * segment in Environment and asks ConfigManager to load the embedded config. Choosing a file goes
 * through AppInternalLinkage and comes back through onViewActivityResult, and manual editing swaps
 * in ConfigEditorFragment. Both load paths clear the App.Config.isSetFromAssets secure preference
 * and save preferences before loading with override on, then finish the activity once the setup
 * listener reports, whatever the outcome.
 */
package org.telratro.ng.recipe.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.fragment.ConfigEditorFragment;
import org.telratro.ng.recipe.manager.ConfigManager;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public class ConfigChooserActivity extends ActivityBase {
	private LinearLayout configContainer;
	private LinearLayout configList;
	/**
	 * Only asset names starting with this string become list entries, and the match is
	 * case-sensitive.
	 */
	private final String ASSET_PREFIX = "app_properties";

	@Override
	protected void onViewCreate(Bundle savedInstanceState) {
		setNavigationMenuVisibility(false);
		setTitleBarVisibility(false);

		findViewById(R.id.application).setBackgroundColor(Color.TRANSPARENT);

		configContainer = (LinearLayout) findViewById(R.id.configContainer);

		configList = (LinearLayout) findViewById(R.id.config_list);

		try {
			// list("") lists the root of the assets; any failure here or below is caught by the
			// Throwable handler and logged, leaving the list as far as it had got.
			final String[] assetFiles = getCurrentActivity().getResources().getAssets().list("");
			final List<String> configFiles = new ArrayList<>();

			for (String fileName : assetFiles) {
				if (fileName.startsWith(ASSET_PREFIX)) {
					configFiles.add(fileName);
				}
			}

			LayoutInflater inflater = getInflater();

			TextView chooseItem = (TextView) inflater.inflate(R.layout.view_config_item, configList, false);
			chooseItem.setText("Choose config file...");
			chooseItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInternalLinkage.launchFileChoose();
				}
			});
			configList.addView(chooseItem);

			TextView editItem = (TextView) inflater.inflate(R.layout.view_config_item, configList, false);
			editItem.setText("Edit manually...");
			editItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editConfigValues();
				}
			});
			configList.addView(editItem);

			for (final String config : configFiles) {
				TextView configItem = (TextView) inflater.inflate(R.layout.view_config_item, configList, false);
				// The label is the text between the first and the last dot, so
				// app_properties.dev.json (first dot at 14, last at 18) shows dev; a name with
				// only one dot makes substring throw, which ends the loop in the catch below.
				configItem.setText(config.substring(config.indexOf(".") + 1, config.lastIndexOf(".")));
				configItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setupConfig(config);
					}
				});

				configList.addView(configItem);
			}
		} catch (Throwable throwable) {
			Environment.logError(throwable);
		}
	}

	private void setupConfig(String config) {
		setSecurePreference("App.Config.isSetFromAssets", null);
		savePreferences();
		// Environment gets the same segment that is shown as the label, for example dev, not the
		// full asset name.
		Environment.getInstance().setConfig(config.substring(config.indexOf(".") + 1, config.lastIndexOf(".")));
		// setOverrideExisting(true) comes first so the load replaces what is already stored; the
		// listener ignores success, so the screen also closes when the load fails.
		ConfigManager.getInstance().setOverrideExisting(true).setupEmbeddedConfig(new ConfigManager.ConfigSetupListener() {
			@Override
			public void configSetupFinished(boolean success) {
				finish();
			}
		});
	}

	@Override
	protected void onViewRestart() {

	}

	@Override
	protected void onViewResume() {

	}

	@Override
	protected void onViewStart() {

	}

	@Override
	protected void onViewResumeFragments() {

	}

	@Override
	protected void onViewPause() {

	}

	@Override
	protected void onViewStop() {

	}

	@Override
	protected void onViewDestroy() {

	}

	@Override
	protected void onViewNewIntent(Intent intent) {

	}

	@Override
	protected void onViewLowMemory() {

	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_config_chooser;
	}

	@Override
	protected boolean onViewActivityResult(int requestCode, int resultCode, Intent data) {
		return this.handler(requestCode, resultCode, data);
	}

	private boolean handler(final int requestCode, final int resultCode, final Intent data) {
		boolean flag = true;

		// Only an OK result for request code FILE_CHOOSE_REQUEST_CODE is consumed. Everything else returns false.
		if (resultCode == RESULT_OK && (requestCode == AppInternalLinkage.FILE_CHOOSE_REQUEST_CODE)) {
			// The chosen file arrives as the data intent's URI string, and replaceAll turns each
			// file:/ into /, so file:/sdcard/a.json becomes /sdcard/a.json.
			String path = data.getDataString();

			// A null data string leaves nothing to load, yet flag stays true, so the result still
			// counts as handled.
			if (path != null) {
				path = path.replaceAll("file:/", "/");

				setSecurePreference("App.Config.isSetFromAssets", null);
				savePreferences();
				ConfigManager.getInstance().setOverrideExisting(true).setupEmbeddedConfig(path, new ConfigManager.ConfigSetupListener() {
					@Override
					public void configSetupFinished(boolean success) {
						finish();
					}
				});

			}
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * for manual edit settings
	 */
	private void editConfigValues() {
		//hide config items
		configContainer.removeAllViews();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The editor goes into configContainer, which was emptied just above, so it takes the
		// space the list used; commit() only schedules the transaction.
		ft.add(R.id.configContainer, new ConfigEditorFragment());
		ft.commit();
	}
}
