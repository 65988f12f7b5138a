package app.encoding;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login key that register and login send as session_key: Base64 of the token and its reverse. */
@RunWith(RobolectricTestRunner.class)
public class ReverseEncoderTest {

    @Test
    public void loginKeyIsTheTokenAndItsReverseInBase64() {
        ReverseEncoder encoder = new ReverseEncoder(RuntimeEnvironment.getApplication());
        assertEquals("YWJiYQ==\n", encoder.encode("ab"));
    }
}
