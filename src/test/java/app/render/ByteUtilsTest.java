/*
 * Checks ByteUtils against fixed frames: the length field and trailer that buildFrame writes
 * around a command and payload, and little-endian reads and writes of 16- and 32-bit values.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilsTest {
    @Test
    public void buildsFramesWithLengthFromAndTrailer() {
        // A command with no payload must produce exactly this 10-byte frame, rendered in lowercase
        // hex.
        assertEquals("55aa000500010000ffa8", ByteUtils.toHexString(ByteUtils.buildFrame("01")));
        assertArrayEquals(ByteUtils.hexToBytes("55AA00100003000100e803020a030032000003FFA8"),
                ByteUtils.buildFrame("03", "0100e803020a030032000003"));
        assertArrayEquals(ByteUtils.hexToBytes("55AA00060008001002FFA8"),
                ByteUtils.buildFrame("08", "10" + "02"));
        // With a third argument, byte 2 of the frame is expected to be 2, and the 16-bit value at
        // offset 3 must equal the frame length minus 5.
        byte[] chunk = ByteUtils.buildFrame("09", "03" + "14000000D31B", "02");
        assertEquals(2, chunk[2]);
        assertEquals(chunk.length - 5, ByteUtils.readUInt16LeAt(chunk, 3));
    }

    @Test
    public void readsLittleEndianFields() {
        byte[] status = ByteUtils.hexToBytes("55AA00100001015539300000E8070506070809FFA8");
        // status[7] is read as a signed byte, so comparing it with 85 works only because that
        // value is below 128.
        assertEquals(85, status[7]);
        assertEquals(12345, ByteUtils.readUInt32LeAt(status, 8));
        assertEquals(2024, ByteUtils.readUInt16LeAt(status, 12));
        // Round trips: writing a value little-endian and reading it back must return the same
        // number.
        assertEquals(999999, ByteUtils.readUInt32LeAt(ByteUtils.uInt32ToBytesLe(999999), 0));
        assertEquals(9999, ByteUtils.readUInt16Le(ByteUtils.uInt16ToBytesLe(9999)));
    }
}
