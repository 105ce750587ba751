/*
 * Shows a course's on-demand entries as an expandable list parsed from the JSON array in param1,
 * marks the entry whose id equals param3 as playing, and relays play taps outward through
 * PlayBtnListener. newInstance stores the three strings as arguments and onCreate reads them back.
 * onCreateView inflates once, runs initData and initView, and on later calls reuses the cached
 * view. Adapter taps and playNext both end in groupClick or childClick. These reset every
 * btnPlayIsUsed flag, set one, refresh the adapter, and pass the chosen bean to the listener given
 * through setPlayBtnListener.
 */
package cn.net.hz.study.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.hz.study.R;
import cn.net.hz.study.model.UserCourseVodDetailBean;
import cn.net.hz.study.pdu.utils.Style;
import cn.net.hz.study.units.download_my.util.CacheVideoUtil;
import cn.net.hz.study.units.user_course_live.adapter.UserCourseVodDetailExpandListAdapter;
import cn.net.hz.study.utils.CommonUtil;
import cn.net.hz.study.utils.JsonUtil;
import cn.net.hz.study.utils.LogUtil;

import java.util.List;

/**
 * point vod 点播详情的fragment
 * A simple {@link Fragment} subclass.
 * Use the {@link UserCourseVodListDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserCourseVodListDetailFragment extends Fragment implements UserCourseVodDetailExpandListAdapter.PlayBtnListener {

    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.elv_vod)
    ExpandableListView elvVod;

    /**
     * Cached across onCreateView calls, so the list and its flags survive the fragment's view
     * being recreated.
     */
    private View view;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * mParam1 holds the group JSON array, or an empty string for no items. mParam2 is the JSON
     * object handed to the adapter and read for "noitem". mParam3 is the id to mark as playing.
     */
    private String mParam1;
    private String mParam2;
    private String mParam3;
    /**
     * The same list object is handed to the adapter, and its play flags are changed in place
     * before notifyDataSetChanged.
     */
    private List<UserCourseVodDetailBean> list;
    private UserCourseVodDetailExpandListAdapter adapter;
    /**
     * Set in onAttach, which runs before onCreateView, so it is available when initData builds the
     * adapter.
     */
    private Activity activity;
    private PlayBtnListener playBtnListener;
    @BindView(R.id.no_item)
    FrameLayout fl_no_item;
    private View emptyView;

    public UserCourseVodListDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 json array string:course detail list
     * @param param2 json object string:该节点的属性特性,包含string群.
     * @return A new instance of fragment UserCourseVodListDetailFragment.
     */
    public static UserCourseVodListDetailFragment newInstance(String param1, String param2, String param3) {
        UserCourseVodListDetailFragment fragment = new UserCourseVodListDetailFragment();
        Bundle args = new Bundle();
        // The values are kept in the argument bundle, so onCreate can read them again when the
        // fragment is recreated.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData calls equals on mParam1, and on mParam3 when the list is parsed, so the
        // fragment has to be built through newInstance with non-null strings.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_user_course_vod_list_detail, null);
            ButterKnife.bind(this, view);
            initData();
            initView();
        } else {
            // A view that still has a parent cannot be added to another container, so the cached
            // view is passed to CommonUtil.removewSelfFromParent before it is returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                LogUtil.e("loadingPage已经不为空了: parent: " + view.getParent().getClass().getSimpleName());
            }
            CommonUtil.removewSelfFromParent(view);
        }
        // Rebinding points the ButterKnife fields at the returned view in both branches.
        ButterKnife.bind(this, view);
        return view;
    }

    private void initView() {
        flContainer.setBackgroundColor(Style.white1);
    }


    private void initData() {
        // An empty string selects the empty-view branch below instead of building the list.
        if (!mParam1.equals("")) {
            list = JsonUtil.toJSONArray(mParam1).toJavaList(UserCourseVodDetailBean.class);
            // Records the group that holds the matching child, so that group can be expanded once
            // the adapter is set.
            int tempPosition = -1;
            for (int i = 0; i < list.size(); i++) {
                UserCourseVodDetailBean userCourseVodDetailBean = list.get(i);
                // Type 1 groups are matched by their own id, and a match there stops the whole
                // scan. Other groups are matched through their children. The child break only
                // leaves the inner loop, so later groups are still scanned.
                if (userCourseVodDetailBean.type == 1) {
                    if (mParam3.equals(userCourseVodDetailBean.id)) {
                        userCourseVodDetailBean.btnPlayIsUsed = true;
                        break;
                    }
                } else {
                    if (userCourseVodDetailBean.child != null) {
                        for (int j = 0; j < userCourseVodDetailBean.child.size(); j++) {
                            UserCourseVodDetailBean.ChildBean childBean = userCourseVodDetailBean.child.get(j);
                            if (mParam3.equals(childBean.id)) {
                                tempPosition = i;
                                childBean.btnPlayIsUsed = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The adapter is created after the flags are set, so the first rendering already shows
            // the play mark.
            adapter = new UserCourseVodDetailExpandListAdapter(list, activity, mParam2);
            elvVod.setAdapter(adapter);
            adapter.setPlayBtnListener(this);
            // Expansion happens only when the match was a child. A matched type 1 group leaves
            // tempPosition at -1.
            if (tempPosition != -1) {
                elvVod.expandGroup(tempPosition);
            }
        } else {
            // The empty-state text comes from the "noitem" key of param2.
            String noitem = JsonUtil.getJsonData(JsonUtil.toJSONObject(mParam2), "noitem");
            emptyView = CommonUtil.getEmptyView(noitem);
            fl_no_item.addView(emptyView);
            fl_no_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds curId and selects the entry after it. For a group id, that is the next group's first
     * child, or the next group itself when it has no children. For a child id, it is the next
     * sibling, or else the same rule applied to the next group. For example, with groups A(a1, a2)
     * and B(no children): "a1" gives childClick(0, 1), and "a2" gives groupClick(1). The last
     * entry, or an unknown id, selects nothing.
     */
    public void playNext(String curId) {
        int groupPosition = -1;
        int childPosition = -1;
        // Set only when CacheVideoUtil.checkVideoCache returns 2 for the selected entry's folder;
        // otherwise an empty string is passed on.
        String cache = "";//是否缓存
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                UserCourseVodDetailBean userCourseVodDetailBean = list.get(i);
                // A group's own id is checked before its children. On a match the search ends
                // here, even when no next group exists.
                if (curId.equals(userCourseVodDetailBean.id)) {
                    if (list.size() > i + 1) {
                        groupPosition = i + 1;
                        List<UserCourseVodDetailBean.ChildBean> child = list.get(groupPosition).child;
                        if (child != null && child.size() > 0) {
                            childPosition = 0;
                            //判断子节点是否已经缓存
                            if (CacheVideoUtil.getInstance().checkVideoCache(list.get(groupPosition).child.get(childPosition).folder + "") == 2) {
                                //已缓存
                                cache = "已缓存";
                            }
                        } else {
                            //判断节点是否已经缓存
                            if (CacheVideoUtil.getInstance().checkVideoCache(list.get(groupPosition).folder + "") == 2) {
                                //已缓存
                                cache = "已缓存";
                            }
                        }
                    }
                    break;
                }
                // Reached only when the group's own id did not match.
                if (userCourseVodDetailBean.child != null) {
                    for (int j = 0; j < userCourseVodDetailBean.child.size(); j++) {
                        if (curId.equals(userCourseVodDetailBean.child.get(j).id)) {
                            // A later sibling exists, so the next item stays inside this group.
                            if (userCourseVodDetailBean.child.size() > j + 1) {
                                groupPosition = i;
                                childPosition = j + 1;
                                //判断子节点是否已经缓存
                                if (CacheVideoUtil.getInstance().checkVideoCache(list.get(groupPosition).child.get(childPosition).folder + "") == 2) {
                                    //已缓存
                                    cache = "已缓存";
                                }
                            } else {
                                // This was the group's last child, so the search falls through to
                                // the first entry of the next group.
                                if (list.size() > i + 1) {
                                    groupPosition = i + 1;
                                    List<UserCourseVodDetailBean.ChildBean> child = list.get(groupPosition).child;
                                    if (child != null && child.size() > 0) {
                                        childPosition = 0;
                                        //判断子节点是否已经缓存
                                        if (CacheVideoUtil.getInstance().checkVideoCache(list.get(groupPosition).child.get(childPosition).folder + "") == 2) {
                                            //已缓存
                                            cache = "已缓存";
                                        }
                                    } else {
                                        //判断节点是否已经缓存
                                        if (CacheVideoUtil.getInstance().checkVideoCache(list.get(groupPosition).folder + "") == 2) {
                                            //已缓存
                                            cache = "已缓存";
                                        }
                                    }
                                }
                            }
                            // Leaves only the child loop; the outer loop continues with the
                            // remaining groups.
                            break;
                        }
                    }
                }
            }

            // A child position takes precedence, so a next group that has children plays its first
            // child rather than the group.
            if (childPosition >= 0) {
                childClick(groupPosition, childPosition, cache);
            } else if (groupPosition >= 0) {
                groupClick(groupPosition, cache);
            }
        }
    }

    /**
     * Every group flag except groupPosition's is cleared. Child flags are cleared only under type
     * 2 groups.
     */
    @Override
    public void groupClick(int groupPosition, String cache) {
        //将所有播放按钮置为false
        for (int i = 0; i < list.size(); i++) {
            UserCourseVodDetailBean userCourseVodDetailBean = list.get(i);
            if (i == groupPosition) {
                userCourseVodDetailBean.btnPlayIsUsed = true;
            } else {
                userCourseVodDetailBean.btnPlayIsUsed = false;
            }

            if (userCourseVodDetailBean.type == 2 && userCourseVodDetailBean.child != null) {
                for (int j = 0; j < userCourseVodDetailBean.child.size(); j++) {
                    UserCourseVodDetailBean.ChildBean childBean = userCourseVodDetailBean.child.get(j);

                    childBean.btnPlayIsUsed = false;
                }
            }
        }

        // The list is refreshed before the listener is told, so the marks match the item being
        // played.
        adapter.notifyDataSetChanged();
        UserCourseVodDetailBean group = adapter.getGroup(groupPosition);//当前头对象
        // playBtnListener must have been set through setPlayBtnListener, because it is called
        // without a check.
        playBtnListener.groupClick(group, cache);
    }

    /**
     * Every group flag is cleared and only the child at (groupPosition, childPosition) is flagged.
     * That only happens under a type 2 group, yet the child is still passed to the listener.
     */
    @Override
    public void childClick(int groupPosition, int childPosition, String cache) {
        //将所有播放按钮置为false
        for (int i = 0; i < list.size(); i++) {
            UserCourseVodDetailBean userCourseVodDetailBean = list.get(i);

            userCourseVodDetailBean.btnPlayIsUsed = false;

            if (userCourseVodDetailBean.type == 2 && userCourseVodDetailBean.child != null) {
                for (int j = 0; j < userCourseVodDetailBean.child.size(); j++) {
                    UserCourseVodDetailBean.ChildBean childBean = userCourseVodDetailBean.child.get(j);
                    if (groupPosition == i && childPosition == j) {
                        childBean.btnPlayIsUsed = true;
                    } else {
                        childBean.btnPlayIsUsed = false;
                    }
                }
            }
        }
        //刷新列表
        adapter.notifyDataSetChanged();

        UserCourseVodDetailBean.ChildBean childBean = adapter.getChild(groupPosition, childPosition);//当前children对象
        playBtnListener.childClick(childBean, cache);
    }

    public void setPlayBtnListener(PlayBtnListener playBtnListener) {
        this.playBtnListener = playBtnListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    /**
     * Unlike the adapter's listener, which reports positions, this outward listener receives the
     * resolved group or child bean plus the cache string.
     */
    public interface PlayBtnListener {
        void groupClick(UserCourseVodDetailBean group, String cache);

        void childClick(UserCourseVodDetailBean.ChildBean childBean, String cache);
    }
}
