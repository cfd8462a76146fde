/*
 * Checks how RemoteConfigService.checkCondition compares property values with quoted literals:
 * version strings, numbers, booleans, text and the device's percentage bucket. Each call builds a
 * new parser, so only the stored percentage outcome carries over from one check to the next.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;

import com.brirenex.kms.appmanager.remote.config.RemoteConfigService;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The remote-config conditions the version manifest's entries are chosen by. */
public class ConditionTest extends BridgeTest {
    private static boolean check(String condition, Object... properties) {
        Map<String, Object> values = new HashMap<>();
        // Arguments come in name, value pairs.
        for (int i = 0; i < properties.length; i += 2) {
            values.put((String) properties[i], properties[i + 1]);
        }
        return RemoteConfigService.getInstance().checkCondition(condition, values);
    }

    @Test
    public void versionsCompareByTheirParts() {
        // 1.9.0 < 1.10.0 holds, so the parts compare as numbers, not as text.
        assertEquals(true, check("'appversion' < '1.10.0'", "appversion", "1.9.0"));
        assertEquals(false, check("'appversion' >= '1.1.0'", "appversion", "1.0.9"));
        // 1.2.5 equals 1.2, so only the parts both versions have are compared.
        assertEquals(true, check("'appversion' == '1.2'", "appversion", "1.2.5"));
        assertEquals(true, check("'appversion' < '1.32'", "appversion", "1.31"));
        assertEquals(false, check("'appversion' > '1.32.0'", "appversion", "1.31.255"));
    }

    @Test
    public void valuesCompareByThePropertyType() {
        // A boolean property matches 'TRUE' regardless of case, and level 7 against '5' compares
        // as numbers.
        assertEquals(true, check("'level' > '5' and 'vip' == 'TRUE'", "level", 7, "vip", true));
        assertEquals(false, check("'level' > '5' and 'vip' == 'true'", "level", 3, "vip", true));
        // 'Name' finds the property name, so property names match regardless of case.
        assertEquals(true, check("'Name' == 'ann'", "name", "ann"));
        // A literal that is not a number makes the comparison false, and so does a missing
        // property.
        assertEquals(false, check("'level' > 'x'", "level", 7));
        assertEquals(false, check("'level' > '5'"));
    }

    @Test
    public void joinersFoldLeftToRight() {
        // With a=1, b=0, c=3 the fold gives (true or false), which is true, then true and true,
        // which is true. In the next line c=0 gives true and false, which is false, although a==1
        // alone would pass if and bound tighter than or.
        assertEquals(true, check("'a' == '1' or 'b' == '2' and 'c' == '3'", "a", 1, "b", 0, "c", 3));
        assertEquals(false, check("'a' == '1' or 'b' == '2' and 'c' == '3'", "a", 1, "b", 0, "c", 0));
        assertEquals(true, check("'appversion' >= '1.2' and 'appversion' < '2.0'", "appversion", "1.5"));
        assertEquals(false, check("'level' > '5' and 'level' < '9'", "level", 9));
    }

    @Test
    public void thePercentageBucketComesFromTheDeviceIdAndStays() {
        // The bucket is drawn from the deviceId stored in kms_auth, so fixing the id fixes the
        // draw.
        activity.getSharedPreferences("kms_auth", 0).edit().putString("deviceId", "ab").commit();
        RemoteConfigService.getInstance().setPercentageValue(0);
        assertEquals(true, check("'%' >= '50'", "appversion", "1.0.0"));
        assertEquals(1, RemoteConfigService.getInstance().getPercentageValue());
        // With 1 already stored, '%' < '50' passes as well: the stored outcome is reused instead
        // of being drawn again.
        assertEquals(true, check("'%' < '50'", "appversion", "1.0.0"));
        RemoteConfigService.getInstance().setPercentageValue(0);
        // Once the value is reset to 0 the draw is done again, and for this id it fails '%' <
        // '50'.
        assertEquals(false, check("'%' < '50'", "appversion", "1.0.0"));
    }
}
