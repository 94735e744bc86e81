package cn.ac.ia.iot.sportshealth.bean;

/**
 * One decoded device frame: 55 addr len cmd left right battery 00 sum. Only the readings are kept.
 */
public class FrameBean {
    private byte[] data;
    private byte battery;

    public FrameBean(byte head, byte address, byte[] expand, byte[] data, byte battery, byte checkSum) {
        this.data = data;
        this.battery = battery;
    }

    public int getBattery() {
        return battery & 0xFF;
    }

    public int getLeftArm() {
        return data[0] & 0xFF;
    }

    public int getRightArm() {
        return data[1] & 0xFF;
    }
}
