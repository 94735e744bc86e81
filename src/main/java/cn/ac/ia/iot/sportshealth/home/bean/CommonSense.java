/*
 * Plain data holder for one article in the home list, written and read only through its getters
 * and setters; the cover image URL sits one level down in a nested SysFile object.
 */
package cn.ac.ia.iot.sportshealth.home.bean;

/**
 * One health article of the home list.
 */
public class CommonSense {
    private String articleId;
    private String title;
    private String source;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String publishTime;
    private String description;
    /**
     * SysFile is a non-static inner class, so creating one in code needs an enclosing CommonSense,
     * as in commonSense.new SysFile().
     */
    private SysFile sysFile;
    /**
     * Kept as an int rather than a boolean, so whatever number the data carries is stored
     * unchanged.
     */
    private int isCollected;
    private String saveId;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stays null until set, so reading the image URL through it needs a null check first.
     */
    public SysFile getSysFile() {
        return sysFile;
    }

    public void setSysFile(SysFile sysFile) {
        this.sysFile = sysFile;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getSaveId() {
        return saveId;
    }

    public void setSaveId(String saveId) {
        this.saveId = saveId;
    }

    /**
     * The article's cover image.
     */
    public class SysFile {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
