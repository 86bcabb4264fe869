/*
 * Checks that a Message splits a space-separated line into tag, epoch time and the rest as body,
 * and that toString joins the three back into the same line.
 */
package xhome.xsolution.de.xhome_android.Discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MessageTest {

    @Test
    public void parse_readsTagEpochAndBodyAndToStringWritesTheSameForm() {
        // Everything after the second space is one body field, inner spaces included.
        Message message = new Message("probe 1700000000 hello home server");

        assertEquals("probe", message.getTag());
        assertEquals(1700000000L, message.getEpochTime());
        assertEquals("hello home server", message.getMessage());
        assertEquals("probe 1700000000 hello home server", message.toString());
    }

    @Test
    public void parse_rejectsTooFewFieldsAndEpochThatIsNoInt() {
        // "probe 5" has only two fields and "later" is not a number, so both must throw.
        assertThrows(IllegalArgumentException.class, () -> new Message("probe 5"));
        assertThrows(IllegalArgumentException.class, () -> new Message("probe later hello"));
    }
}
