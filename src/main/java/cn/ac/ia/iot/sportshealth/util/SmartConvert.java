/*
 * Converts between raw bytes and hexadecimal text. One method renders a byte array as uppercase
 * hex pairs. The other takes the bytes of a space-separated hex command and parses them into one
 * byte per token.
 */
package cn.ac.ia.iot.sportshealth.util;

public class SmartConvert {

    /***
     * 将byte数组转换为十六进制字符串
     * @param bytes
     * @return
     */
    public static String byteArrayToHexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char hexDigits[] = {'0','1','2','3','4','5','6','7',
                '8','9','A','B','C','D','E','F'};
        char newBytes[] = new char[2*bytes.length];
        for (int i = 0;i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, so both indexes stay within the
            // 16-entry table; for example, -1 becomes 255, which gives "FF".
            int bt = bytes[i] & 0xFF;
            newBytes[2*i] = hexDigits[bt>>>4];
            newBytes[2*i + 1] = hexDigits[bt & 0xF];
        }
        return new String(newBytes);
    }

    /***
     * 将十六进制字符串转化为十六进制的byte数组
     * @param command
     * @return
     */
    public static byte[] HexCommandtoByte(byte [] command){
        if(command == null) return null;
        int length = command.length;
        // The bytes are decoded with the platform default charset and then split on single spaces,
        // so "0A 1F" gives {0x0A, 0x1F}.
        String buf = new String(command,0,length);
        String [] bufs = buf.split(" ");
        byte [] commands = new byte [bufs.length];
        for(int i = 0;i<bufs.length;i++){
            // A token that is not exactly two characters long, including an empty one from
            // adjacent spaces, or one that is not valid hex, yields 0. The output therefore always
            // has one entry per token: "A 1F" gives {0, 0x1F}.
            if(bufs[i].length()!=2)
            {
                commands[i] = 0;
                continue;
            }
            try
            {
                commands[i] = (byte) Integer.parseInt( bufs[i], 16 );
            }catch (Exception e)
            {
                commands[i] = 0;
            }

        }

        return commands;

    }
}
