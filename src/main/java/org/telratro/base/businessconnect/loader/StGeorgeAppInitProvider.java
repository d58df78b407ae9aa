/*
 * A startup hook that does nothing: init takes the activity and returns without using it.
 */
package org.telratro.base.businessconnect.loader;

import android.app.Activity;

import com.dorrifen.banking.android.commons.app.AppInitProvider;

public class StGeorgeAppInitProvider implements AppInitProvider{

    @Override
    public void init(Activity activity) {
    }
}
