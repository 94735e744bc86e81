/*
 * Byte-level helpers for Bluetooth frames, reached through one shared instance that the nested
 * holder class creates on the first getInstance call. They compute a one-byte additive checksum
 * and split a raw frame into a FrameBean by fixed byte positions.
 */
package cn.ac.ia.iot.sportshealth.bluetooth;

import cn.ac.ia.iot.sportshealth.bean.FrameBean;

public class DecodeUtils {
    private DecodeUtils() {
    }

    public static DecodeUtils getInstance() {
        return DecodeUtilsHolder.instance;
    }

    private static class DecodeUtilsHolder {
        private static final DecodeUtils instance = new DecodeUtils();
    }

    /**
     * 判断 报文是否有效
     *
     * @param bytes 输入的报文
     * @return 该报文是否有效，即 该报文的校验位是否正确
     */
    private Boolean isFrameEffective(byte[] bytes) {
        return computeCheckSum(bytes) == bytes[bytes.length - 1];
    }

    /**
     * Adds every byte as a signed value and keeps the low 8 bits, so {0x7F, 0x02} sums to 129 and
     * returns (byte) -127.
     */
    public byte computeCheckSum(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            result += bytes[i];
        }
        return (byte) result;
    }

    /**
     * 解码为 {@link FrameBean} 格式
     *
     * @param bytes 输入的报文
     * @return 报文解析的结果
     */
    public FrameBean decodeFrameByBytes(byte[] bytes) {
        // The array must be at least 9 bytes long; index 7 is not read.
        byte[] expand = {bytes[2], bytes[3]};
        byte[] data = {bytes[4], bytes[5]};
        return new FrameBean(
                bytes[0],
                bytes[1],
                expand, data,
                bytes[6], bytes[8]);
    }
}
