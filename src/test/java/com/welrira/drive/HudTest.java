package com.welrira.drive;

import android.content.Intent;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.map.HUDActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.mapview.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 25: the HUD (windscreen reflection mode) opened from the map screen. */
@RunWith(RobolectricTestRunner.class)
public class HudTest {
    private DriveHarness app;

    @Before
    public void start() throws Exception {
        app = new DriveHarness();
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    @Test
    public void theHudOpenedFromTheMapShowsTheDrivingSpeed() throws Exception {
        MapViewActivity map = app.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(app.app.app));
        map.onCommand(Command.HUD);
        Intent started = app.app.nextStarted(map, 1000);
        assertEquals(HUDActivity.class.getName(), started.getComponent().getClassName());

        HUDActivity hud = app.open(HUDActivity.class, started);
        for (int i = 0; i < 4; i++) {
            app.fix(52.2297 + i * 0.0003, 21.0122, 15f, 0f);
        }
        app.app.pump(500);
        // 15 m/s is 54 km/h.
        assertEquals("54", ((TextView) hud.findViewById(R.id.speed_value)).getText().toString());
        assertEquals("km/h", ((TextView) hud.findViewById(R.id.speed_unit)).getText().toString());
    }
}
