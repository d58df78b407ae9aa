package org.telratro.base.businessconnect.products;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import android.widget.Spinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A spinner's setSelection as on a device: the listener hears of a changed selection at the next layout. (Robolectric's
 * own shadow calls the listener at once, every time, so a listener that sets the selection again never returns.)
 * It shadows Spinner, the class the layouts build: Robolectric runs every test class in one sandbox and, when the shadows
 * change, relinks only the classes whose shadow changed, so a Spinner an earlier test built would keep getting
 * Robolectric's shadow here (and this one later) were AbsSpinner the class shadowed.
 */
@Implements(Spinner.class)
public class DeviceSpinner extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Real.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Real {
        @Direct
        void setSelection(int position);
    }
}
