package cn.ac.ia.iot.sportshealth.usercenter.bean;

/**
 * One uploaded file of the upload reply.
 */
public class UploadPicture {
    private String imgId;
    private String imgUrl;

    public String getImgId() {
        return imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
