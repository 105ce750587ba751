/*
 * Backs an expandable list whose groups are course list rows and whose children are their child
 * rows; group and child views share one layout, bound through bindRow. A group of type 1 gets a
 * play button like any child, while other groups show only their name. A tap on the play button
 * goes to the listener with the row's positions and the cached label that was computed when the
 * row was bound.
 */
package cn.net.hz.study.units.user_course_live.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.net.hz.study.R;
import cn.net.hz.study.model.UserCourseVodDetailBean;
import cn.net.hz.study.pdu.utils.Style;
import cn.net.hz.study.units.download_my.util.CacheVideoUtil;

import java.util.List;

/**
 * Chapters and their videos. Each row shows its name (in the theme colour while it plays), the cached
 * mark, and for a playable item a play button that reports the row with its cache state.
 */
public class UserCourseVodDetailExpandListAdapter extends BaseExpandableListAdapter {
    private final List<UserCourseVodDetailBean> list;
    private final Activity activity;
    private PlayBtnListener playBtnListener;

    public UserCourseVodDetailExpandListAdapter(List<UserCourseVodDetailBean> list, Activity activity, String param2) {
        this.list = list;
        this.activity = activity;
    }

    public void setPlayBtnListener(PlayBtnListener playBtnListener) {
        this.playBtnListener = playBtnListener;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter without a child list counts as having no children instead of failing.
        List<UserCourseVodDetailBean.ChildBean> child = list.get(groupPosition).child;
        return child == null ? 0 : child.size();
    }

    @Override
    public UserCourseVodDetailBean getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public UserCourseVodDetailBean.ChildBean getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).child.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change whenever rows move, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        UserCourseVodDetailBean group = getGroup(groupPosition);
        return bindRow(convertView, parent, group.name, group.type == 1, group.folder, group.btnPlayIsUsed, groupPosition, -1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UserCourseVodDetailBean.ChildBean child = getChild(groupPosition, childPosition);
        View row = bindRow(convertView, parent, child.name, true, child.folder, child.btnPlayIsUsed, groupPosition, childPosition);
        // Child rows are indented: the left padding becomes eight times the right padding. The
        // right padding is kept as it is, so a recycled row does not indent further each time it
        // is bound.
        row.setPadding(row.getPaddingRight() * 8, 0, row.getPaddingRight(), 0);
        return row;
    }

    private View bindRow(View row, ViewGroup parent, String name, boolean playable, String folder, boolean playing,
                         final int groupPosition, final int childPosition) {
        // Reuses the recycled row when one is given, and inflates item_user_course_vod otherwise.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.item_user_course_vod, parent, false);
        }
        // Only a playable row consults the cache. folder + "" turns a null folder into the text
        // "null", so the lookup's equals call never gets null. The row is marked only for state 2,
        // which means fully cached.
        final String cache = playable && CacheVideoUtil.getInstance().checkVideoCache(folder + "") == 2 ? "已缓存" : "";
        TextView tvName = row.findViewById(R.id.tv_name);
        tvName.setText(name);
        tvName.setTextColor(playing ? Style.themeA1 : Style.black1);
        ((TextView) row.findViewById(R.id.tv_cache)).setText(cache);
        View play = row.findViewById(R.id.btn_play);
        play.setVisibility(playable ? View.VISIBLE : View.GONE);
        play.setSelected(playing);
        // A new listener is set on every bind, so a recycled row reports its current positions and
        // cache label; the captured childPosition of -1 marks a group row.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childPosition < 0) {
                    playBtnListener.groupClick(groupPosition, cache);
                } else {
                    playBtnListener.childClick(groupPosition, childPosition, cache);
                }
            }
        });
        return row;
    }

    public interface PlayBtnListener {
        void groupClick(int groupPosition, String cache);

        void childClick(int groupPosition, int childPosition, String cache);
    }
}
