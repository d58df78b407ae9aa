/*
 * Starts home with the favourites from ActionBarItems.cfg and checks their order. It then checks
 * that tapping a favourite or an uninstalled app opens the right screen, and that dragging an item
 * onto a favourite swaps the two. Closing the ribbon writes ActionBarItems.cfg to the app's files
 * directory. A second home, started after the first is destroyed, reads that file back, so the
 * later checks depend on that write finishing.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.activity.ToolsAndCalculatorsActivity;
import org.telratro.base.businessconnect.ui.ribbon.DraggableData;
import org.telratro.base.businessconnect.ui.ribbon.DraggableView;
import org.telratro.base.businessconnect.ui.ribbon.FavoriteRibbonLayout;

/** The favourites ribbon of the home screen: the items of ActionBarItems.cfg, a tap, and an item moved and kept. */
@RunWith(RobolectricTestRunner.class)
public class RibbonTest {

    @Test
    public void theRibbonShowsOpensAndKeepsItsFavourites() throws Exception {
        Screens.onWifi();
        ActivityController<ShelfMenuBaseActivity> controller = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup();
        ShelfMenuBaseActivity home = controller.get();
        FavoriteRibbonLayout favourites = home.findViewById(R.id.favoriteStandAlone);
        // The order matters: later steps reach Tools and Our products by their indexes, 1 and 2.
        assertEquals(Arrays.asList("Contact us", "Tools", "Our products"), names(favourites));

        // a tap on Tools opens the tools and calculators
        tap(favourites.getAllSubViews()[1]);
        Screens.started(home, ToolsAndCalculatorsActivity.class);

        // the payments app among the other apps, not installed: a tap opens its store page
        GridView others = home.findViewById(R.id.gridView_allapps);
        // Position 1 of the other apps' adapter is the payments app; getView builds a row that is
        // not attached to the grid, and a tap on it still opens the store page because the app is
        // not installed.
        tap(others.getAdapter().getView(1, null, others));
        assertEquals("market://details?id=" + home.getString(R.string.payway_package_name),
                Screens.startedOrNull(home).getDataString());

        // the ribbon opens; Locate us is dragged from the other items onto Our products, and the ribbon closes
        home.findViewById(R.id.lip_up).performClick();
        DraggableData locateUs = (DraggableData) ((GridView) home.findViewById(R.id.gridView_allapps)).getAdapter().getItem(0);
        assertEquals("Locate us", locateUs.getName());
        DraggableView products = ((FavoriteRibbonLayout) home.findViewById(R.id.favoritesInAll)).getAllSubViews()[2];
        // The drop is delivered straight to the target view, with no drag start before it; its
        // local state tells the target which item arrived.
        products.onDragEvent(drop(locateUs));
        home.findViewById(R.id.lip_up_2).performClick();
        File saved = new File(home.getFilesDir(), "ActionBarItems.cfg");
        // Closing the ribbon leads to the save, and the file is polled because it does not exist
        // yet when the click returns.
        Screens.idleUntil(saved::exists);
        // The first home is destroyed so that the next one builds its ribbon from the saved file.
        controller.pause().stop().destroy();

        // the next start shows the new favourites
        ShelfMenuBaseActivity again = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        assertEquals(Arrays.asList("Contact us", "Tools", "Locate us"), names(again.findViewById(R.id.favoriteStandAlone)));
        DraggableData other = (DraggableData) ((GridView) again.findViewById(R.id.gridView_allapps)).getAdapter().getItem(0);
        // The favourite that was replaced moves to the first place among the other apps.
        assertEquals("Our products", other.getName());
        assertTrue(saved.length() > 0);
    }

    private static List<String> names(FavoriteRibbonLayout ribbon) {
        List<String> names = new ArrayList<>();
        for (DraggableView view : ribbon.getAllSubViews()) {
            names.add(view.getDraggableData().getName());
        }
        return names;
    }

    /**
     * A tap at (5, 5): down, then up 50 ms later, which falls inside any view at least 6 px
     * square.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The drop at the end of a drag whose local state is the dragged item (the system makes these). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DragEvent drop(DraggableData dragged) throws Exception {
        // The permissions type is hidden from the SDK, so it is loaded by name to build the
        // parameter list for DragEvent's non-public obtain; only the action, the position and the
        // local state carry values.
        Class permissions = Class.forName("com.android.internal.view.IDragAndDropPermissions");
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, DragEvent.ACTION_DROP),
                ClassParameter.from(float.class, 5f), ClassParameter.from(float.class, 5f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, dragged),
                ClassParameter.from(ClipDescription.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(SurfaceControl.class, null), ClassParameter.from(permissions, null),
                ClassParameter.from(boolean.class, false));
    }
}
