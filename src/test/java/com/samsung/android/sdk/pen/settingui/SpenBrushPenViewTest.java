/*
 * Checks that SpenBrushPenView, given a pen plugin, tags itself with the pen's name, sets the
 * icon's spoken label and tints the colour mask, then builds its list description; the first pen
 * in the plugin list is refused.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.spen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpenBrushPenViewTest {

    @Test
    public void showsAPenWithItsNameAndColor() {
        Application app = RuntimeEnvironment.getApplication();
        SpenBrushPenView view = new SpenBrushPenView(app);
        // The two child image views carry the ids that setPenInfo fills, and onFinishInflate is
        // called directly because no layout is inflated here.
        ImageView icon = new ImageView(app);
        icon.setId(R.id.pen_hover_info);
        ImageView mask = new ImageView(app);
        mask.setId(R.id.color_mask);
        view.addView(icon);
        view.addView(mask);
        view.onFinishInflate();

        SpenPenPluginManager plugins = new SpenPenPluginManager(SpenPluginManager.getInstance(app));
        SpenPenPluginInfo marker = plugins.getPenPluginInfoList().get(
                plugins.getPenPluginIndexByPenName("com.samsung.android.sdk.pen.pen.preload.Marker2"));
        assertTrue(view.setPenInfo(marker, plugins));

        assertEquals("com.samsung.android.sdk.pen.pen.preload.Marker2", view.getTag());
        assertEquals(app.getString(R.string.pen_string_marker_pen), icon.getContentDescription());
        assertEquals(new PorterDuffColorFilter(0xFFFFEB3B, PorterDuff.Mode.SRC_ATOP), mask.getColorFilter());

        // Position 0 of 3 is read out as tab 1 of 3, joined to the pen name by a comma and
        // followed by the double-tap hint.
        view.setPenListContentDescription(0, 3);
        assertEquals(app.getString(R.string.pen_string_marker_pen) + "," + app.getString(R.string.pen_string_tab_selected_tts, 1, 3) + ", "
                + app.getString(R.string.pen_string_color_double_tap_to_apply), view.getContentDescription());

        // The first entry in the plugin list is not taken, and setPenInfo reports false.
        SpenPenPluginInfo inkPen = plugins.getPenPluginInfoList().get(0);
        assertFalse(view.setPenInfo(inkPen, plugins));
    }
}
