/*
 * Checks that JsonBundleParser.parseElement types each JSON array in an element's extras. An array
 * holding a fraction comes back as doubles, and whole numbers come back as longs even past the int
 * range (3000000000). An array holding a string comes back as strings, with the number 2 turned
 * into "2".
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonBundleParserTest {

    @Test
    public void arraysOfMixedValuesKeepEveryValue() throws Exception {
        // The keys the parser reads are all "" here, so the element's extras sit under "".
        JSONObject extras = new JSONObject("{\"sizes\": [1, 2.5, 3], \"ids\": [1, 3000000000],"
                + " \"urls\": [\"a.png\", 2]}");
        JSONObject element = new JSONObject().put("", new JSONObject().put("", extras));

        Bundle bundle = JsonBundleParser.parseElement(element).extras;

        // A delta of 0 means the doubles must come back exactly.
        assertArrayEquals(new double[] {1, 2.5, 3}, bundle.getDoubleArray("sizes"), 0);
        assertArrayEquals(new long[] {1, 3000000000L}, bundle.getLongArray("ids"));
        assertArrayEquals(new String[] {"a.png", "2"}, bundle.getStringArray("urls"));
    }
}
