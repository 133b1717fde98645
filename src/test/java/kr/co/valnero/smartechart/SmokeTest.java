package kr.co.valnero.smartechart;

import static org.junit.Assert.*;
import android.app.Activity;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
    @Test public void inflates() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View v = a.getLayoutInflater().inflate(R.layout.ct_gcmcontrol, null);
        assertNotNull(v.findViewById(R.id.Button_Send));
    }
}
