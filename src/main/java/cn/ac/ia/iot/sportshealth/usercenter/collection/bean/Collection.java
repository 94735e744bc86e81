/*
 * Read-only record of one collected article: display texts, an image URL and two ids. It has no
 * setters or constructor, so values are filled reflectively, and a getter returns null for any
 * field that was never filled.
 */
package cn.ac.ia.iot.sportshealth.usercenter.collection.bean;

/**
 * One collected article.
 */
public class Collection {
    private String title;
    private String source;
    /**
     * The publish time stays a raw string; no date parsing happens here.
     */
    private String publishTime;
    private String description;
    private String imgUrl;
    private String saveId;
    private String articleId;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSaveId() {
        return saveId;
    }

    public String getArticleId() {
        return articleId;
    }
}
