/*
 * Checks that UnitValue.INSTANCE prints as kotlin.Unit, the text Kotlin's Unit gives.
 */
package kotlin;

import static org.junit.Assert.*;

import org.junit.Test;

public class UnitValueTest {
    @Test
    public void printsAsKotlinUnit() {
        assertEquals("kotlin.Unit", String.valueOf(UnitValue.INSTANCE));
    }
}
