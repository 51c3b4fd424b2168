/*
 * Checks BusinessCodeManager.getMessage: code 10000 gives its localized string even when the
 * server sends text; an unknown code gives the description passed in, or the generic
 * business_code_99999 string when there is none.
 */
package com.obsarex.jimsdk.utils;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessCodeManagerTest {
    @Test
    public void knownCodeIsLocalizedOtherCodesFallBackToTheDescriptionThenTheGenericText() {
        BusinessCodeManager m = BusinessCodeManager.getInstance();
        assertEquals(StringUtils.getString(R.string.business_code_10000), m.getMessage(10000, "ok from server"));
        assertEquals("quota used up", m.getMessage(40999, "quota used up"));
        assertEquals(StringUtils.getString(R.string.business_code_99999), m.getMessage(40999));
    }
}
