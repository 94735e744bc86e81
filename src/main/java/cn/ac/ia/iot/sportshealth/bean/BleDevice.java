/*
 * Parcelable record, so a device can travel in Intents and Bundles. writeToParcel and the Parcel
 * constructor must use the same field order: equipment name, device name, MAC, then posture name.
 * Enums travel as their name() strings and are rebuilt with valueOf, so the constant names act as
 * the wire format. The equipment type and device name are fixed at construction, while the MAC and
 * posture can be changed later.
 */
package cn.ac.ia.iot.sportshealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device of the user: its equipment type, MAC and the posture chosen for the next workout.
 */
public class BleDevice implements Parcelable {
    private Equipments equipmentInfo;
    private String deviceName;
    private String MAC;
    /**
     * May be null; the parcel code carries null through as a null string.
     */
    private Equipments.EquipmentUsePosture posture;

    public BleDevice(Equipments equipmentInfo, String deviceName, String MAC, Equipments.EquipmentUsePosture posture) {
        this.equipmentInfo = equipmentInfo;
        this.deviceName = deviceName;
        this.MAC = MAC;
        this.posture = posture;
    }

    protected BleDevice(Parcel in) {
        // valueOf throws for a name that is not a constant, so what was written must be a current
        // constant name.
        equipmentInfo = Equipments.valueOf(in.readString());
        deviceName = in.readString();
        MAC = in.readString();
        String postureName = in.readString();
        // A null posture was written as a null string and comes back as null; valueOf would throw
        // on null, hence the check.
        posture = postureName == null ? null : Equipments.EquipmentUsePosture.valueOf(postureName);
    }

    public Equipments getEquipmentInfo() {
        return equipmentInfo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public Equipments.EquipmentUsePosture getPosture() {
        return posture;
    }

    public void setPosture(Equipments.EquipmentUsePosture posture) {
        this.posture = posture;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // equipmentInfo must be non-null here, since name() is called on it.
        dest.writeString(equipmentInfo.name());
        dest.writeString(deviceName);
        dest.writeString(MAC);
        dest.writeString(posture == null ? null : posture.name());
    }

    /**
     * CREATOR is the static field that Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
