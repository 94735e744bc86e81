/*
 * A mutable holder whose fields are filled one by one through setters; only supportCollect starts
 * at a non-default value, so a fresh instance has null texts, isCollected 0 and collecting
 * enabled.
 */
package cn.ac.ia.iot.healthlibrary.web.bean;

/**
 * 打开文章页时的粘性事件：标题、分享内容和收藏状态
 */
public class WebArticleInfo {
    private String title;
    private String share_page_type;
    private String share_title;
    private String share_content;
    private String share_imagePath;
    private String articleId;
    /** 1 = 已收藏 */
    private int isCollected;
    private String saveId;
    /**
     * Starts true, so collecting stays offered unless a caller turns it off explicitly.
     */
    private boolean supportCollect = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShare_page_type() {
        return share_page_type;
    }

    public void setShare_page_type(String share_page_type) {
        this.share_page_type = share_page_type;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_imagePath() {
        return share_imagePath;
    }

    public void setShare_imagePath(String share_imagePath) {
        this.share_imagePath = share_imagePath;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getIsCollected() {
        return isCollected;
    }

    /**
     * Any int is stored as given; only the value 1 is documented as collected, so 0 and every
     * other value mean not collected as far as this class states.
     */
    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getSaveId() {
        return saveId;
    }

    public void setSaveId(String saveId) {
        this.saveId = saveId;
    }

    public boolean isSupportCollect() {
        return supportCollect;
    }

    public void setSupportCollect(boolean supportCollect) {
        this.supportCollect = supportCollect;
    }
}
