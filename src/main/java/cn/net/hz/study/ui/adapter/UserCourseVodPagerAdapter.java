/*
 * Builds every tab's fragment up front in the constructor, in label order, so one position indexes
 * both the fragment list and the label list, for the page and for its title. The list fragment and
 * the handouts fragment are also kept aside, so the page can reach them later, for instance to
 * point the handouts at another video's page.
 */
package cn.net.hz.study.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.net.hz.study.model.UserCourseVideoLabelBean;
import cn.net.hz.study.ui.fragment.ShoppingGuideWebviewFragment;
import cn.net.hz.study.ui.fragment.UserCourseVodListDetailFragment;
import cn.net.hz.study.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/** One page per label: the course list for the "list" label, a web page on data.url for the others. */
public class UserCourseVodPagerAdapter extends FragmentPagerAdapter {
    private final List<UserCourseVideoLabelBean> labels;
    private final List<Fragment> fragments = new ArrayList<>();
    private UserCourseVodListDetailFragment listDetailFragment;
    private ShoppingGuideWebviewFragment handoutsWebviewFragment;

    public UserCourseVodPagerAdapter(FragmentManager fm, List<UserCourseVideoLabelBean> labels, String vod, String vid) {
        super(fm);
        this.labels = labels;
        for (UserCourseVideoLabelBean label : labels) {
            if ("list".equals(label.type)) {
                // vod and vid go to the list tab only; if several labels have type list, the last
                // one is the one kept here.
                listDetailFragment = UserCourseVodListDetailFragment.newInstance(label.data, vod, vid);
                fragments.add(listDetailFragment);
            } else {
                // The label data is parsed as a JSON object and its url is read; text that isn't
                // an object, or has no url, gives an empty url.
                ShoppingGuideWebviewFragment web = ShoppingGuideWebviewFragment.newInstance(
                        JsonUtil.getJsonData(JsonUtil.toJSONObject(label.data), "url"));
                if ("handouts".equals(label.type)) {
                    handoutsWebviewFragment = web;
                }
                fragments.add(web);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return labels.get(position).name;
    }

    public UserCourseVodListDetailFragment getListDetailFragment() {
        return listDetailFragment;
    }

    public ShoppingGuideWebviewFragment getHandoutsWebviewFragment() {
        return handoutsWebviewFragment;
    }
}
