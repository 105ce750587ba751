package cn.net.hz.study.model;

/** A tab of the course video page: its data (JSON text), web view settings, name and type. */
public class UserCourseVideoLabelBean {
    public String data;
    public String wv;
    public String name;
    public String type;
}
