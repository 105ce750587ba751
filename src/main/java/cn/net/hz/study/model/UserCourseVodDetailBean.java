/*
 * Plain data for one row of the course list, with its video, its labels and its child rows. A
 * child repeats a row's fields except type and child, so the list nests only two levels deep.
 */
package cn.net.hz.study.model;

import java.util.List;

/** A row of the course list: type 1 is a playable item, type 2 a chapter with children. */
public class UserCourseVodDetailBean {
    public String id;
    public String name;
    public int type;
    public String folder;
    /**
     * True for the row now playing; the list adapter colours the row's name and selects its play
     * button by this flag.
     */
    public boolean btnPlayIsUsed;
    public VideoBean video;
    public List<LabelBean> label;
    public List<ChildBean> child;

    public static class VideoBean {
        public String name;
        public String url;
        public int look_time;
    }

    public static class LabelBean {
        public String type;
        public DataBean data;

        public static class DataBean {
            public String url;
        }
    }

    public static class ChildBean {
        public String id;
        public String name;
        public String folder;
        public boolean btnPlayIsUsed;
        public VideoBean video;
        public List<LabelBean> label;

        public static class VideoBean extends UserCourseVodDetailBean.VideoBean {
        }

        public static class LabelBean extends UserCourseVodDetailBean.LabelBean {
        }
    }
}
