/*
 * Checks which server addresses the running service's names provider returns. The stored list
 * holds one http server and one socket server, and the test sets the SIM and network countries on
 * the shadowed TelephonyManager. At home both servers are kept, a registered user who is roaming
 * gets only the http server, and after logout a roaming user keeps both.
 */
package com.welrira.jobs;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The servers every online job reaches (the stats, account, purchase and telematics requests):
 * in the Orange flavour the socket servers are dropped only while roaming and registered.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListRulesTest {
    private SignedInHarness harness;

    @Before
    public void start() throws Exception {
        harness = new SignedInHarness();
        // The stored list the tests expect back, comma separated: one http server and one socket
        // server.
        new DefaultSettingsStore(harness.app.app).putString(RegistryKeys.SERVERS_LIST_KEY, "http://localhost:2/protocol/v3,socket://localhost:1");
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    private void network(String simCountry, String networkCountry) {
        // A SIM country that differs from the network country, such as pl against de, is how the
        // tests put the phone in roaming.
        TelephonyManager phone = (TelephonyManager) harness.app.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso(simCountry);
        shadowOf(phone).setNetworkCountryIso(networkCountry);
    }

    private List<String> servers() {
        // Read from the running service on each call, so it reflects the countries and
        // registration state set just before.
        return Arrays.asList(harness.service().namesProvider.getNames());
    }

    @Test
    public void socketServersAreKeptAtHome() {
        network("pl", "pl");
        assertTrue(servers().containsAll(Arrays.asList("socket://localhost:1", "http://localhost:2/protocol/v3")));
    }

    @Test
    public void roamingRegisteredUserReachesOnlyHttpServers() {
        network("pl", "de");
        // assertEquals on the whole list also proves that the socket server is gone and that
        // nothing else was added.
        assertEquals(Arrays.asList("http://localhost:2/protocol/v3"), servers());
    }

    @Test
    public void roamingBeforeRegistrationKeepsSocketServers() {
        network("pl", "de");
        // logout(false) clears the registration that SignedInHarness made; with that one
        // difference the socket server stays while roaming.
        harness.service().registrationStore.logout(false);
        assertTrue(servers().containsAll(Arrays.asList("socket://localhost:1", "http://localhost:2/protocol/v3")));
    }
}
