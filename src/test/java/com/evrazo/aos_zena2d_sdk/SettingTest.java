/*
 * Checks the Setting screen: how the mode spinner's position becomes the server type, and when the
 * three typed addresses reach ServerConfig. Each test starts from empty addresses and server type
 * 0, so the checks against empty strings have a known start.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void startFromEmptyConfig() {
        ServerConfig.saveKey("");
        ServerConfig.saveValue("");
        ServerConfig.saveExtra("");
        ServerConfig.setServerType(0);
    }

    /**
     * Fills the three fields with distinct addresses (ports 1, 2 and 3), so each getter's check
     * shows which field was saved into it. Nothing is read back until the caller destroys the
     * screen.
     */
    private ActivityController<Setting> openAndFill(int mode) {
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        Setting setting = controller.get();
        ((Spinner) setting.findViewById(IdResources.modeSpinner)).setSelection(mode);
        ((EditText) setting.findViewById(IdResources.keyInput)).setText("http://127.0.0.1:1");
        ((EditText) setting.findViewById(IdResources.valueInput)).setText("http://127.0.0.1:2");
        ((EditText) setting.findViewById(IdResources.extraInput)).setText("http://127.0.0.1:3");
        return controller;
    }

    @Test
    public void etcModeSavesTheThreeAddressesOnClose() {
        ActivityController<Setting> controller = openAndFill(1);
        Spinner spinner = controller.get().findViewById(IdResources.modeSpinner);
        assertEquals("ETC", spinner.getSelectedItem().toString());
        // The spinner's position is the server type.
        assertEquals(1, Zena2d.getInstance().getServer());

        // The three addresses are checked only after destroy, since the ETC mode saves them as the
        // screen closes.
        controller.pause().stop().destroy();

        assertEquals("http://127.0.0.1:1", ServerConfig.getServerUrl());
        assertEquals("http://127.0.0.1:2", ServerConfig.getBaseUrl());
        assertEquals("http://127.0.0.1:3", ServerConfig.getEthBaseUrl());
    }

    @Test
    public void defaultModeSavesNothing() {
        // In mode 0 the typed addresses are not saved, so the empty values from setup remain.
        openAndFill(0).pause().stop().destroy();

        assertEquals("", ServerConfig.getServerUrl());
        assertEquals("", ServerConfig.getBaseUrl());
        assertEquals("", ServerConfig.getEthBaseUrl());
    }

    @Test
    public void theScreenOpensOnTheServerTypeThatTheHostSet() {
        // Setting type 1 before the screen opens makes the spinner start at position 1, which is
        // ETC.
        Zena2d.getInstance().setServer(1);
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals("ETC", ((Spinner) setting.findViewById(IdResources.modeSpinner)).getSelectedItem().toString());
    }
}
