package com.norlabex.cat.fcd.player.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import masterclient.ApiClient;

/** The configuration client MasterMindsApp creates, read with Gson as A_MainActivity reads it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationClientTest extends AppTest {

    @Test
    public void knownCustomerGetsItsConfigurationAndUnknownFails() throws Exception {
        ApiClient client = MasterMindsApp.instance.getIptvclient();
        Configuration configuration = new Gson().fromJson(client.getAppResponse("ACME"), Configuration.class);
        assertEquals(2.5, configuration.getVersion(), 0);
        List<UserModel> hosts = configuration.getUserModels();
        assertEquals(2, hosts.size());
        assertEquals("http://login.portal.example:80", hosts.get(0).getUrl());
        assertThrows(Exception.class, () -> client.getAppResponse("NoSuchCustomer"));
    }
}
