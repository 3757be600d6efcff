/*
 * Describes a buyer page overlay config: a page name, an ordered list of Action entries and an
 * optional version gate. Callers read getPage to get the short page name, pick an Action URL by
 * keyword through getActionUrl, and check isVersionValid against a fixed built-in version. Each
 * Action carries a display window, a show limit, a priority and material fields. Priority drives
 * sorting through compareTo, and getUniqueCode falls back to a hash of keyword, url and actId when
 * no code was set.
 */
package com.jalnelix.android.lib.sybeza.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import sybeza.util.ObjectUtils;

/**
 * 买家页面配置信息
 */
public class BuyerSybeZaConfig extends BaseSybeZaConfig implements Serializable {


    /**
     * May hold a dotted name; getPage trims it in place to the part after the last dot.
     */
    private String page;

    private List<Action> action;

    //优礼卡才有version版本
    private String version;


    public String getPage() {
        // The field is rewritten on read, so later reads and toString see the short form. For
        // example, "com.demo.MainActivity" becomes "MainActivity", and a name without a dot stays
        // as it is.
        if (!TextUtils.isEmpty(page) && page.contains(".")) {
            String[] parts = page.split("\\.");
            page = parts[parts.length - 1];
        }
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public List<Action> getAction() {
        return action;
    }

    public void setAction(List<Action> action) {
        this.action = action;
    }

    /**
     * Looks up with a null keyword, which matches the first action whose keyword is null or empty.
     */
    public String getActionUrl() {
        return getActionUrl(null);
    }

    /**
     * Scans actions in list order and returns the url of the first match, or null when the list is
     * null or nothing matches; an earlier entry wins over a later one with the same keyword.
     */
    public String getActionUrl(String keyword) {
        if (action == null) return null;
        for (Action a : action) {
            // A null or empty keyword on both sides counts as a match, so null and "" are treated
            // alike before the equality check below.
            if (TextUtils.isEmpty(a.getKeyword()) && TextUtils.isEmpty(keyword)) return a.getUrl();

            if (ObjectUtils.equal(a.getKeyword(), keyword)) return a.getUrl();
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // 按段比较version与内置版本号，第一个不相等的段决定：大于内置版本的对应段则无效，小于则有效
    public boolean isVersionValid() {
        // With no version there is no gate, so the config is valid.
        if (TextUtils.isEmpty(version)) return true;

        // id accumulates the current segment of version. vid is the read position in versionName
        // and is kept across segments, so each pass resumes after the previous separator.
        int id = 0;
        int vid = 0;
        char c;
        char vc;

        // The built-in version that the config's version is compared with, segment by segment.
        String versionName = "7.0.6.0";
        // Runs one index past the end and treats that position as '\0', so the last segment is
        // compared like one ended by a dot.
        for (int index = 0; index <= version.length(); index++) {
            if (index == version.length()) {
                c = '\0';
            } else {
                c = version.charAt(index);
            }
            if (c >= '0' && c <= '9') {
                // Builds the segment value digit by digit; for example, "12" gives 1 and then 12.
                id = id * 10 + c - '0';
            } else {
                if (c == '.' || c == '\0') {
                    int sid = 0;
                    // Reads the matching segment of the built-in version into sid. Once
                    // versionName is used up, sid stays 0, so extra segments are compared against
                    // 0: "7.0.6.0.1" fails because 1 > 0.
                    for (; vid <= versionName.length(); vid++) {
                        if (vid == versionName.length()) {
                            vc = '\0';
                        } else {
                            vc = versionName.charAt(vid);
                        }
                        if (vc >= '0' && vc <= '9') {
                            sid = sid * 10 + vc - '0';
                        } else {
                            // break skips the loop's own increment, so this step moves vid past
                            // the separator. Without it, the next pass would stop at the same dot
                            // and read every later built-in segment as 0.
                            vid++;  //这个非常重要
                            break;
                        }
                    }
                    // The first segment that differs decides; an equal one moves on to the next.
                    if (id > sid) return false;
                    if (id < sid) return true;
                    // On an equal segment, id is cleared before the next segment of version is
                    // read.
                    id = 0;
                } else {
                    // Any character other than a digit or a dot makes the version invalid; for
                    // example, "7.0-beta" returns false.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder actionStr = new StringBuilder();
        actionStr.append("[");
        // Each action is wrapped in braces and followed by a comma, so the list text ends with
        // "},]" when it has entries and is "[]" when the list is null or empty.
        for (int i = 0; (getAction() != null && i < getAction().size()); i++) {
            actionStr.append("{");
            actionStr.append(getAction().get(i).toString());
            actionStr.append("},");
        }
        actionStr.append("]");
        return "{" +
                "page='" + page + '\'' +
                ", action=" + actionStr.toString() +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * One candidate overlay: where its content comes from, when and how often it may show, and its
     * priority and touch handling. Its natural ordering puts higher priority first.
     */
    public static class Action implements Serializable, Comparable<Action> {
        /**
         * Default for startTime and endTime.
         */
        public static final long ANYTIME = -1;
        public static final int INF_SHOW_TIME = -1;
        public static final String DYNAMIC_TYPE = "dynamic";
        public static final String LOCATION_TYPE_TYPE = "center";
        /**
         * Priority levels; the larger value sorts first under compareTo.
         */
        public static final int HIGH_PRIORITY = 2;//高优先级
        public static final int NORMAL_PRIORITY = 1;//普通优先级
        public static final int DEFAULT_PRIORITY = 0;//默认优先级

        /**
         * Values for touchType, which defaults to TOUCH_TYPE_AUTO.
         */
        public static final int TOUCH_TYPE_INTERCEPT = 0;//拦截类型
        public static final int TOUCH_TYPE_UN_INTERCEPT = 1;//不拦截类型
        public static final int TOUCH_TYPE_AUTO = 2;//自动判断拦截不拦截


        /**
         * 匹配时的keyword，为空时不进行校准
         */
        private String keyword;

        /**
         * 静态页面url以http开头
         * 动态页面以dynamic:// 开头
         */
        private String url;

        /**
         * 允许显示的开始时间 milliseconds
         */
        private long startTime = ANYTIME;

        /**
         * 截止时间 milliseconds
         */
        private long endTime = ANYTIME;

        /**
         * 显示的总次数,超出后永不显示
         */
        private int showTimes;

        /**
         * 服务端上报的唯一记录
         */
        private long uniqueCode;

        /**
         * 显示优先级
         * 优先级关系参见属性：HIGH_PRIORITY
         * 建议使用：DEFAULT_PRIORITY
         */
        private int priority = DEFAULT_PRIORITY;

        private String locationType;//位置

        private String lastPage;//前置页面

        private int touchType = TOUCH_TYPE_AUTO;//点击是否拦截的类型

        private String img;//图片

        /**
         * 素材从created=2和created=3获取的id
         */
        private long materialId;
        private String materialKey;

        // 新模板
        private boolean templateNew;

        /**
         * 页面Action的key
         */
        private long actId;

        private String source;

        // 支持配置跳转link
        private String picJumpUrl;



        public String getPicJumpUrl() {
            return picJumpUrl;
        }

        public void setPicJumpUrl(String picJumpUrl) {
            this.picJumpUrl = picJumpUrl;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }


        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public void setShowTimes(int showTimes) {
            this.showTimes = showTimes;
        }

        public long getActId() {
            return actId;
        }

        public void setActId(long actId) {
            this.actId = actId;
        }

        public String getLastPage() {
            return lastPage;
        }

        public void setLastPage(String lastPage) {
            this.lastPage = lastPage;
        }


        public int getTouchType() {
            return touchType;
        }

        public void setTouchType(int touchType) {
            this.touchType = touchType;
        }

        public long getUniqueCode() {
            // A code of 0 counts as unset. It is filled once from hashCode and then kept, so
            // actions with the same keyword, url and actId get the same code.
            if (uniqueCode == 0) {
                uniqueCode = hashCode();
            }
            return uniqueCode;
        }

        public void setUniqueCode(long uniqueCode) {
            this.uniqueCode = uniqueCode;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        /**
         * Built from keyword, url and actId only; getUniqueCode uses it as its fallback.
         */
        @Override
        public int hashCode() {
            return ObjectUtils.hash(keyword, url, actId);
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public long getMaterialId() {
            return materialId;
        }

        public void setMaterialId(long materialId) {
            this.materialId = materialId;
        }

        public String getMaterialKey() {
            return materialKey;
        }

        public void setMaterialKey(String materialKey) {
            this.materialKey = materialKey;
        }

        public boolean isTemplateNew() {
            return templateNew;
        }

        public void setTemplateNew(boolean templateNew) {
            this.templateNew = templateNew;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "keyword='" + keyword + '\'' +
                    ", url='" + url + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", showTimes=" + showTimes +
                    ", uniqueCode=" + uniqueCode +
                    ", priority=" + priority +
                    ", locationType=" + locationType +
                    ", touchType=" + touchType +
                    ", img=" + img +
                    ", materialId=" + materialId +
                    ", materialKey=" + materialKey +
                    ", templateNew=" + templateNew +
                    ", actId=" + actId +
                    ", source=" + source +
                    '}';
        }

        @Override
        public int compareTo(Action o) {
            // The comparison is reversed so that an ascending sort puts HIGH_PRIORITY (2) before
            // NORMAL_PRIORITY (1) before DEFAULT_PRIORITY (0). Equal priorities compare as 0
            // whatever the other fields hold.
            if (this.getPriority() < o.getPriority()) {
                return 1;
            } else if (this.getPriority() > o.getPriority()) {
                return -1;
            }
            return 0;
        }
    }
}
