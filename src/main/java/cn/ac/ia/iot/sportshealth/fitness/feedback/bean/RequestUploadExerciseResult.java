/*
 * Carries the exercise totals of one session: Gson maps each field to a numeric JSON key, and
 * Parcelable lets the object travel inside an Intent as part of RequestUploadResult.
 * FitnessActivity fills it from its on-screen totals when the user confirms an upload.
 */
package cn.ac.ia.iot.sportshealth.fitness.feedback.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RequestUploadExerciseResult implements Parcelable {

    @SerializedName("101103")
    private int keepTime;                   //坚持秒数
    @SerializedName("101102")
    private int leftCount;                  //左臂
    @SerializedName("101101")
    private int rightCount;                 //右臂
    @SerializedName("101104")
    private double kcal;                    //消耗

    public int getKeepTime() {
        return keepTime;
    }

    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    private String usePosture;


    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }


    public double getKcal() {
        return kcal;
    }

    public void setKcal(double kcal) {
        this.kcal = kcal;
    }

    /**
     * Used by FitnessActivity to create an empty bean; the fields stay at zero until the setters
     * run.
     */
    public RequestUploadExerciseResult() {

    }

    public static final Creator<RequestUploadExerciseResult> CREATOR = new Creator<RequestUploadExerciseResult>() {
        @Override
        public RequestUploadExerciseResult createFromParcel(Parcel source) {
            return new RequestUploadExerciseResult(source);
        }

        @Override
        public RequestUploadExerciseResult[] newArray(int size) {
            return new RequestUploadExerciseResult[size];
        }
    };

    /**
     * Must read the four values in the same order writeToParcel writes them: keepTime, leftCount,
     * rightCount, kcal.
     */
    public RequestUploadExerciseResult(Parcel source) {
        keepTime = source.readInt();
        leftCount = source.readInt();
        rightCount = source.readInt();
        kcal = source.readDouble();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keepTime);
        dest.writeInt(leftCount);
        dest.writeInt(rightCount);
        dest.writeDouble(kcal);
    }
}
