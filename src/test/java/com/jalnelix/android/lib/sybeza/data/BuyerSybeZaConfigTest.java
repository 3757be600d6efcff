/*
 * Checks a BuyerSybeZaConfig parsed with fastjson: page trimming, keyword lookup of action URLs,
 * version limits, priority order and the stable unique code.
 */
package com.jalnelix.android.lib.sybeza.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyerSybeZaConfigTest {

    private static BuyerSybeZaConfig parse(String json) {
        return JSON.parseObject(json, BuyerSybeZaConfig.class);
    }

    @Test
    public void pageIsCutToTheNameAfterTheLastDot() {
        // Only the part after the last dot is kept; a name without dots stays as it is.
        assertEquals("MainActivity", parse("{\"page\":\"a.b.MainActivity\"}").getPage());
        assertEquals("home", parse("{\"page\":\"home\"}").getPage());
    }

    @Test
    public void actionUrlIsTheFirstWithAnEqualOrBothEmptyKeyword() {
        // Worked case: the no-argument lookup matches the empty keyword, so u2 is the first match.
        // k finds u1, while an unknown key and a config without actions both give null.
        BuyerSybeZaConfig config = parse("{\"action\":[{\"keyword\":\"k\",\"url\":\"u1\"},{\"keyword\":\"\",\"url\":\"u2\"},{\"url\":\"u3\"}]}");
        assertEquals("u2", config.getActionUrl());
        assertEquals("u1", config.getActionUrl("k"));
        assertNull(config.getActionUrl("other"));
        assertNull(parse("{\"page\":\"p\"}").getActionUrl());
    }

    @Test
    public void versionIsValidOnlyWhenNotAboveTheBuiltInOne() {
        // Empty, equal, shorter-but-equal and lower versions pass. A higher part, an extra part or
        // a non-numeric part fails.
        for (String valid : new String[]{null, "", "7.0.6.0", "7.0.6", "6.0.1.0", "0", "6.9.9.9", "7.0.5.99"}) {
            BuyerSybeZaConfig config = new BuyerSybeZaConfig();
            config.setVersion(valid);
            assertTrue(valid, config.isVersionValid());
        }
        for (String invalid : new String[]{"7.0.7", "8", "7.0.6.0.1", "7.a"}) {
            BuyerSybeZaConfig config = new BuyerSybeZaConfig();
            config.setVersion(invalid);
            assertFalse(invalid, config.isVersionValid());
        }
    }

    @Test
    public void actionsSortByPriorityAndKeepTheirUniqueCode() {
        List<BuyerSybeZaConfig.Action> actions = parse("{\"action\":[{\"url\":\"low\",\"priority\":0},"
                + "{\"url\":\"high\",\"priority\":2},{\"url\":\"mid\",\"priority\":1}]}").getAction();
        // The natural order of Action is descending priority: 2, then 1, then 0.
        Collections.sort(actions);
        assertEquals("high", actions.get(0).getUrl());
        assertEquals("mid", actions.get(1).getUrl());

        BuyerSybeZaConfig.Action action = actions.get(2);
        // The code starts as the hashCode and then stays fixed: changing the URL keeps it, and
        // only setUniqueCode replaces it.
        long code = action.getUniqueCode();
        assertEquals(action.hashCode(), code);
        action.setUrl("changed");
        assertEquals(code, action.getUniqueCode());
        action.setUniqueCode(9);
        assertEquals(9, action.getUniqueCode());
    }
}
