package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * STAND-IN for the TV's framework configuration, set in robolectric.properties: a TV has no touch
 * screen, so its config_defaultInTouchMode is false, and views that are not yet in a window are
 * not in touch mode either (a list selects the item set before it is shown).
 */
@Implements(Resources.class)
public class TvResources extends ShadowResources {
    @RealObject
    private Resources realResources;

    @Implementation
    protected boolean getBoolean(int id) {
        // In this stub config_defaultInTouchMode always reads false, whatever the framework
        // resource holds; every other id goes to the real getBoolean.
        if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
            return false;
        }
        return reflector(ResourcesReflector.class, realResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
