/*
 * Lists each supported piece of training equipment with its id, display name, image resource,
 * device name and the postures it can be used in. A nested enum gives each posture an image, a
 * display text and the text that is uploaded. findEquipmentByEquipmentId turns an id from stored
 * or received data back into a constant by scanning values() in declaration order. With the single
 * constant declared here, the result is always MULTI_FIT_EQUIPMENT, whether or not the id matches.
 */
package cn.ac.ia.iot.sportshealth.bean;

import java.util.Arrays;
import java.util.List;

import cn.ac.ia.iot.sportshealth.R;

/**
 * 支持的器材。
 */
public enum Equipments {
    /**
     * 多功能上肢训练器；蓝牙广播名含 deviceName。
     */
    MULTI_FIT_EQUIPMENT("1", "多功能训练器", R.drawable.equipment_multi_fit, "SN0001",
            EquipmentUsePosture.STAND, EquipmentUsePosture.SIT, EquipmentUsePosture.LIE);

    private final String equipmentId;
    private final String equipmentName;
    private final int equipmentImgId;
    private final String deviceName;
    private final List<EquipmentUsePosture> equipmentSupportPostures;

    Equipments(String equipmentId, String equipmentName, int equipmentImgId, String deviceName,
               EquipmentUsePosture... postures) {
        this.equipmentId = equipmentId;
        this.equipmentName = equipmentName;
        this.equipmentImgId = equipmentImgId;
        this.deviceName = deviceName;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so add or remove on
        // the list returned by getEquipmentSupportPostures throws UnsupportedOperationException;
        // the order stays as declared, e.g. STAND, SIT, LIE.
        this.equipmentSupportPostures = Arrays.asList(postures);
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public int getEquipmentImgId() {
        return equipmentImgId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<EquipmentUsePosture> getEquipmentSupportPostures() {
        return equipmentSupportPostures;
    }

    /**
     * An unknown id gives the multi-fit equipment, so callers always get an image and a name.
     */
    public static Equipments findEquipmentByEquipmentId(String equipmentId) {
        for (Equipments equipment : values()) {
            // Calling equals on the constant's own id means a null argument simply fails to match
            // and falls through to the default instead of throwing.
            if (equipment.equipmentId.equals(equipmentId)) {
                return equipment;
            }
        }
        return MULTI_FIT_EQUIPMENT;
    }

    /**
     * 器材的使用姿势；posture 为显示文字，mPosture 为上传的值。
     */
    public enum EquipmentUsePosture {
        STAND(R.drawable.posture_stand, "站姿训练", "站姿"),
        SIT(R.drawable.posture_sit, "坐姿训练", "坐姿"),
        LIE(R.drawable.posture_lie, "卧姿训练", "卧姿");

        private final int imgRes;
        private final String posture;
        private final String mPosture;

        EquipmentUsePosture(int imgRes, String posture, String mPosture) {
            this.imgRes = imgRes;
            this.posture = posture;
            this.mPosture = mPosture;
        }

        public int getImgRes() {
            return imgRes;
        }

        public String getPosture() {
            return posture;
        }

        public String getmPosture() {
            return mPosture;
        }
    }
}
