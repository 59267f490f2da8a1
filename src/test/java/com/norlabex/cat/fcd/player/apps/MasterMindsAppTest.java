package com.norlabex.cat.fcd.player.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.norlabex.cat.fcd.player.model.LiveCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MasterMindsAppTest {

    @Test
    public void manifestApplicationOpensStoreAndCreatesConfigurationClient() {
        MasterMindsApp app = (MasterMindsApp) RuntimeEnvironment.getApplication();
        assertSame(app, MasterMindsApp.instance);
        assertNotNull(app.getIptvclient());
        LiveCategory category = new LiveCategory(7, "News");
        MasterMindsApp.realm.executeTransaction(r -> r.insertOrUpdate(Collections.singletonList(category)));
        assertEquals("News", MasterMindsApp.getAllLiveCategories().get(0).getCategory_name());
    }
}
