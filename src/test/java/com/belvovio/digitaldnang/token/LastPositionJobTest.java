/*
 * Checks that a sighting of the paired token stores the phone's current position, and that Home's
 * map widget carries it on. Robolectric's LocationManager is given a GPS fix, then the token's
 * advertisement is delivered. The test then polls PreferencesManager until a position is stored
 * and compares its coordinates. Finally the VIEW_MAP widget must start LastPositionActivity with
 * the same latitude and longitude as extras, and that screen must set up with the intent. tearDown
 * stops the scan service started by the pairing.
 */
package com.belvovio.digitaldnang.token;

import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.DeviceLocation;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.lastposition.LastPositionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LastPositionJobTest extends AppTest {

    @After
    public void tearDown() {
        TokenFixtures.stopBluetooth(app);
    }

    @Test
    public void aSightingStoresThePhonesPositionWhichHomesMapShows() throws Exception {
        // Pairing is done in the test body, since this class has no @Before.
        TokenFixtures.pairedToken(app);
        PreferencesManager.setInAppDisclosureLocationLastLocation(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the fix is simulated, so location listeners and
        // last-known queries can see it.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        // The scan service takes a position at most every 5 s from its start.
        Thread.sleep(5200);

        // The sighting comes after the wait above, once the scan service may take a position.
        TokenFixtures.advertise(app, false);
        // The position is stored off the test thread, so the test polls for it instead of reading
        // it at once.
        waitUntil(() -> PreferencesManager.getLastLocation() != null);
        DeviceLocation stored = PreferencesManager.getLastLocation();
        // A tolerance of 1e-6 degrees allows for float rounding when the coordinates are stored
        // and read back.
        assertEquals(45.4642, stored.getLatitude(), 1e-6);
        assertEquals(9.19, stored.getLongitude(), 1e-6);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        DraggableGridViewPager grid = home.findViewById(R.id.draggable_grid_view_pager);
        HomeGridViewAdapter widgets = (HomeGridViewAdapter) grid.getAdapter();
        int position = widgets.getItemPosition(WidgetItem.ACTIONS.VIEW_MAP);
        // A position of -1 means Home has no VIEW_MAP widget; clicking would then fail on a bad
        // index.
        assertNotEquals(-1, position);
        home.onWidgetClickedItem((WidgetItem) widgets.getItem(position), grid.getChildAt(position));
        Intent map = shadowOf(home).getNextStartedActivity();
        assertNotNull(map);
        assertEquals(LastPositionActivity.class.getName(), map.getComponent().getClassName());
        // A default of 0 cannot match the expected non-zero coordinates, so a missing extra fails
        // here.
        assertEquals(45.4642, map.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(9.19, map.getDoubleExtra("longitude", 0), 1e-6);
        // Builds the map screen from the very intent Home started; the test passes only if create,
        // start and resume do not throw.
        Robolectric.buildActivity(LastPositionActivity.class, map).setup();
    }
}
