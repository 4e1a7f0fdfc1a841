/*
 * Checks that Network.contains accepts a number by its carrier's local prefix after
 * initializeNetworks runs with the application. A +20 form of a Vodafone number and another
 * carrier's number are both rejected.
 */
package marco.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void aNumberBelongsToTheCarrierOfItsPrefix() {
        Network.initializeNetworks(RuntimeEnvironment.getApplication());
        assertTrue(Network.VODAFONE.contains("01001234567"));
        assertTrue(Network.MOBINIL.contains("01271234567"));
        assertFalse(Network.VODAFONE.contains("+201001234567"));
        assertFalse(Network.VODAFONE.contains("01271234567"));
    }
}
