/*
 * Checks, under Robolectric's application context, that SharedPrefsStore writes through to real
 * SharedPreferences and that ContextHelper.getInstance hands back one shared instance.
 */
package app.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidPartsTest {

    @Test
    public void sharedPrefsStoreKeepsStringsAndLongs() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("store", Context.MODE_PRIVATE);
        SharedPrefsStore store = new SharedPrefsStore(prefs);
        store.putString(new Object[]{"name", "value"});
        store.putLong(new Object[]{"delay", 1500L});

        assertEquals("value", store.getString(new Object[]{"name"}));
        assertEquals(1500L, store.getLong(new Object[]{"delay"}));
        // Reading the preferences directly shows that the store writes the value through rather
        // than only holding it itself.
        assertEquals("value", prefs.getString("name", null));

        store.remove(new Object[]{"name"});
        assertNull(store.getString(new Object[]{"name"}));
        assertFalse(prefs.contains("name"));
        // A key that was never stored reads as 0 from getLong.
        assertEquals(0L, store.getLong(new Object[]{"missing"}));
    }

    @Test
    public void contextHelperKeepsOneInstance() {
        Context context = RuntimeEnvironment.getApplication();
        ContextHelper first = ContextHelper.getInstance(new Object[]{context, "app.net", "helper"});
        // The same object comes back even with a different third argument, so later arguments do
        // not create a new instance.
        assertSame(first, ContextHelper.getInstance(new Object[]{context, "app.net", "other"}));
    }
}
