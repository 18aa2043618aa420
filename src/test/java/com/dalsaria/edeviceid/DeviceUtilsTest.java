package com.dalsaria.edeviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceUtilsTest {

    @Test
    public void macAndHardwareIdAreWellFormedAndStable() {
        // Whatever interfaces the host has (none gives the fixed fallback), the id is a MAC.
        String mac = DeviceUtils.getMac(null);
        assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals(mac, DeviceUtils.getMac(null));

        String id = DeviceUtils.getDeviceIdByHardware(null);
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, DeviceUtils.getDeviceIdByHardware(null));
    }
}
