/*
 * Robolectric tests check that the app's compiled resources agree with the generated R class and
 * behave as the screens and home-screen widget need. The first test walks every int field of each
 * nested R class, checks that the id maps back to the same type and name, and loads strings,
 * colors and drawables. Later tests inflate each layout and look up the views it must contain,
 * open each button selector to check its pressed and default images, and read the widget provider
 * XML to apply its initial layout.
 */
package com.qualazo.wirelessdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Namespace URI passed to getAttributeResourceValue so that the android:initialLayout
     * attribute is found.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyIdNamesItsResourceAndLoads() throws Exception {
        // Nested classes such as R.string, R.color and R.id, each holding the ids of one resource
        // type.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // Skips fields whose type is not int, such as int[] arrays.
                if (field.getType() != int.class) continue;
                int id = field.getInt(null);
                // The type name the resource table reports, for example "string", must equal the
                // nested class name, so an id filed under the wrong class fails here.
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                // Dots in an entry name become underscores in the R field name, so an entry "a.b"
                // is expected as field a_b.
                assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                switch (type.getSimpleName()) {
                    case "string": assertFalse(field.getName(), res.getString(id).isEmpty()); break;
                    // The value is not checked; the call only has to resolve without throwing.
                    case "color": res.getColor(id, null); break;
                    case "drawable": assertNotNull(field.getName(), res.getDrawable(id, null)); break;
                }
            }
        }
        // Spot checks pin actual values, beyond the loop's check that each resource loads.
        assertEquals("Wireless Disk", res.getString(R.string.app_name));
        assertEquals(0xFFF0F8FF, res.getColor(R.color.aliceblue, null));
        assertTrue(res.getDrawable(R.drawable.icon, null) instanceof BitmapDrawable);
        assertEquals(0x80000000, ((ColorDrawable) res.getDrawable(R.drawable.semi_black, null)).getColor());
    }

    @Test
    public void eachScreenInflatesWithItsViews() {
        assertViews(R.layout.capture, R.id.preview_view, R.id.viewfinder_view, R.id.result_view,
                R.id.barcode_image_view, R.id.format_text_view_label, R.id.format_text_view,
                R.id.type_text_view_label, R.id.type_text_view, R.id.time_text_view_label,
                R.id.time_text_view, R.id.meta_text_view_label, R.id.meta_text_view,
                R.id.contents_text_view, R.id.contents_supplement_text_view,
                R.id.result_button_view, R.id.status_view);
        View config = assertViews(R.layout.configure_activity, R.id.config_needpwdlogin_checkbox,
                R.id.config_username, R.id.config_password, R.id.config_portnum, R.id.config_chroot,
                R.id.config_wifi_checkbox, R.id.config_awake_checkbox, R.id.config_save, R.id.config_cancel);
        View control = assertViews(R.layout.server_control_activity, R.id.adLayout, R.id.admogo_layout,
                R.id.start_stop_button, R.id.setup, R.id.server_status, R.id.ip_address,
                R.id.wifi_status, R.id.last_error_label, R.id.last_error);
        assertViews(R.layout.widget, R.id.widget_button_on, R.id.widget_button_off);
        // These four buttons must have selector backgrounds, like the ones checked in
        // buttonSelectorsSwitchBetweenTheirTwoImages.
        for (View button : new View[] {config.findViewById(R.id.config_save), config.findViewById(R.id.config_cancel),
                control.findViewById(R.id.start_stop_button), control.findViewById(R.id.setup)}) {
            assertTrue(button.getBackground() instanceof StateListDrawable);
        }
    }

    private View assertViews(int layout, int... ids) {
        // Inflating against a FrameLayout parent without attaching lets the root's layout
        // parameters resolve while still returning the layout's own root.
        View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        // The entry name is the failure message, so a missing view is reported by its id name.
        for (int id : ids) assertNotNull(res.getResourceEntryName(id), root.findViewById(id));
        return root;
    }

    @Test
    public void buttonSelectorsSwitchBetweenTheirTwoImages() {
        // Each row holds the selector, its pressed-state image and its default image.
        int[][] selectors = {
            {R.layout.selectorcancel, R.drawable.cancel0, R.drawable.cancel},
            {R.layout.selectorconfig, R.drawable.config0, R.drawable.config},
            {R.layout.selectorsave, R.drawable.save0, R.drawable.save},
            {R.layout.selectorstart, R.drawable.start0, R.drawable.start},
            {R.layout.selectorstop, R.drawable.stop0, R.drawable.stop}};
        for (int[] selector : selectors) {
            // The selector XML files are filed under layout ids but are loaded here as drawables.
            StateListDrawable states = (StateListDrawable) res.getDrawable(selector[0], null);
            assertEquals(2, states.getStateCount());
            // State 0 must be the pressed state, so with a default entry at index 1 a pressed
            // button shows the "0" image.
            assertEquals(android.R.attr.state_pressed, states.getStateSet(0)[0]);
            // Robolectric's shadow records which resource id the drawable was built from, which
            // identifies the image.
            assertEquals(selector[1], shadowOf(states.getStateDrawable(0)).getCreatedFromResId());
            assertEquals(selector[2], shadowOf(states.getStateDrawable(1)).getCreatedFromResId());
        }
    }

    @Test
    public void widgetProviderStartsWithTheWidgetLayout() throws Exception {
        XmlResourceParser parser = res.getXml(R.xml.widget_provider);
        while (parser.next() != XmlPullParser.START_TAG) continue;
        assertEquals("appwidget-provider", parser.getName());
        // Yields 0 if the attribute is missing, which fails the next assertion.
        int layout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0);
        assertEquals(R.layout.widget, layout);
        // RemoteViews.apply inflates the layout in the way the home-screen host would.
        View widget = new RemoteViews(context.getPackageName(), layout).apply(context, new FrameLayout(context));
        assertEquals(R.drawable.widget_on, imageOf(widget, R.id.widget_button_on));
        assertEquals(R.drawable.widget_off, imageOf(widget, R.id.widget_button_off));
    }

    /**
     * Returns the resource id that the ImageView's current drawable was created from.
     */
    private static int imageOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
