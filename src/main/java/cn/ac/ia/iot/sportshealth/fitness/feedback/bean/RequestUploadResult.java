/*
 * Wraps the equipment id, posture and exercise totals that FitnessActivity passes to
 * UploadResultActivity in a Bundle. It is Parcelable so the nested RequestUploadExerciseResult
 * travels with it.
 */
package cn.ac.ia.iot.sportshealth.fitness.feedback.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestUploadResult implements Parcelable{

    private String equipmentType;      //设备id
    private RequestUploadExerciseResult exerciseResult;
    private String usePosture;

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public RequestUploadExerciseResult getExerciseResult() {
        return exerciseResult;
    }

    public void setExerciseResult(RequestUploadExerciseResult exerciseResult) {
        this.exerciseResult = exerciseResult;
    }

    public String getUsePosture() {
        return usePosture;
    }

    public void setUsePosture(String usePosture) {
        this.usePosture = usePosture;
    }

    /**
     * Leaves exerciseResult null; FitnessActivity sets it only when the user confirms the upload.
     */
    public RequestUploadResult(String equipmentType, String usePosture) {
        this.equipmentType = equipmentType;
        this.usePosture = usePosture;
    }

    public static final Creator<RequestUploadResult> CREATOR = new Creator<RequestUploadResult>() {
        @Override
        public RequestUploadResult createFromParcel(Parcel source) {
            return new RequestUploadResult(source);
        }

        @Override
        public RequestUploadResult[] newArray(int size) {
            return new RequestUploadResult[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: equipment type, nested result, posture; this
     * class's loader is passed so the nested Parcelable type can be found.
     */
    public RequestUploadResult(Parcel source) {
        equipmentType = source.readString();
        exerciseResult = source.readParcelable(RequestUploadResult.class.getClassLoader());
        usePosture = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(equipmentType);
        // A null exerciseResult is written as a null entry and read back as null.
        dest.writeParcelable(exerciseResult,flags);
        dest.writeString(usePosture);
    }
}
