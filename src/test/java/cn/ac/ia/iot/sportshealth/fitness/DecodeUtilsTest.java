/*
 * Feeds fixed byte arrays to the frame decoder to pin which bytes hold left, right and battery,
 * and that it reads them unsigned.
 */
package cn.ac.ia.iot.sportshealth.fitness;

import org.junit.Test;

import cn.ac.ia.iot.sportshealth.bean.FrameBean;
import cn.ac.ia.iot.sportshealth.bluetooth.DecodeUtils;

import static org.junit.Assert.assertEquals;

public class DecodeUtilsTest {

    @Test
    public void frameGivesLeftRightAndBatteryAsUnsignedBytes() {
        // Bytes 4, 5 and 6 carry left, right and battery; 0xc8 must come out as 200, not -56.
        FrameBean f = DecodeUtils.getInstance().decodeFrameByBytes(
                new byte[]{0x55, 0, 6, 2, (byte) 0xc8, 5, 80, 0, (byte) 0x7a, 1});
        assertEquals(200, f.getLeftArm());
        assertEquals(5, f.getRightArm());
        assertEquals(80, f.getBattery());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void frameShorterThanNineBytesFails() {
        // Eight bytes is short of the bytes the decoder reads, so it throws.
        DecodeUtils.getInstance().decodeFrameByBytes(new byte[]{0x55, 0, 6, 2, 1, 1, 80, 0});
    }
}
