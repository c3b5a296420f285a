/*
 * Checks that TimeHelper.parseServerTime turns a 12-hour AM/PM timestamp into the matching 24-hour
 * hour.
 */
package com.dravovo.encuestas.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeHelperTest {

    @Test
    public void anAfternoonServerTimeTakesItsTwentyFourHourValue() {
        // 6 PM must read as 18, while the same time with AM must stay 6.
        assertEquals(18, TimeHelper.parseServerTime("7/1/2010 6:38:13 PM").getHours());
        assertEquals(6, TimeHelper.parseServerTime("7/1/2010 6:38:13 AM").getHours());
    }
}
