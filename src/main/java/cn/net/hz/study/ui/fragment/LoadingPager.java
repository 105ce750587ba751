/*
 * Stacks three full-size layers (a loading page, an error page with a reload button, and a success
 * view supplied by the subclass) and shows one of them at a time, chosen by mState. The
 * constructor inflates the layers, shows the loading layer and at once calls
 * loadDataAndRefreshPage. That method runs loadData on a new thread, sets mState from whether the
 * result is null, and hands showPager to CommonUtil.runOnUIThread. createSuccessView is called
 * from inside the superclass constructor, so subclass field initializers have not run yet.
 */
package cn.net.hz.study.ui.fragment;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.net.hz.study.R;
import cn.net.hz.study.utils.CommonUtil;

public abstract class LoadingPager extends FrameLayout {

    /**
     * Starts as loading, so the first showPager shows the loading layer. It is written on the
     * worker thread and read by showPager.
     */
    private PageState mState = PageState.STATE_LOADDING;
    private View loaddingView;
    private View errorView;
    private View successView;


    public LoadingPager(Context context) {
        super(context);
        initLoaddingPager();
    }

    public LoadingPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoaddingPager();
    }

    public LoadingPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoaddingPager();
    }

    /**
     * The order matters: all three layers must exist before showPager runs, because showPager
     * touches each of them.
     */
    private void initLoaddingPager() {
        // All three layers fill the pager and overlap.
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if(loaddingView == null) {//加载loadding的页面
            loaddingView = View.inflate(getContext(), R.layout.page_loading, null);
        }
        this.addView(loaddingView, params);

        if(errorView == null) {//加载错误的页面.
            errorView = View.inflate(getContext(), R.layout.page_error, null);
            Button btn_reload = errorView.findViewById(R.id.btn_reload);
            btn_reload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is reset before showing, so the loading layer replaces the error
                    // layer while the reload runs.
                    mState = PageState.STATE_LOADDING;
                    showPager();
                    loadDataAndRefreshPage();
                }
            });
        }
        this.addView(errorView, params);

        if(successView == null) {//加载成功的页面
            successView = createSuccessView();
        }
        if (successView == null) {
            throw new IllegalArgumentException("This method createSuccessView can not return null!");
        }
        this.addView(successView, params);
        showPager();

        loadDataAndRefreshPage();

    }

    /**
     * Each call starts its own thread, so a reload tap starts a separate load.
     */
    public void loadDataAndRefreshPage() {
        new Thread() {
            public void run() {
                // The fixed 1500 ms sleep keeps the loading layer up at least that long before
                // loadData runs.
                SystemClock.sleep(1500);
                Object data = loadData();
                if(data == null){
                    mState = PageState.STATE_ERROR;
                }else{
                    mState = PageState.STATE_SUCCECC;
                }
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        showPager();
                    }
                });

            };
        }.start();
    }

    /**
     * All layers are hidden first, then the one matching mState is made visible, so exactly one is
     * shown.
     */
    private void showPager() {
        loaddingView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.INVISIBLE);

        switch (mState) {
            case STATE_LOADDING:
                loaddingView.setVisibility(View.VISIBLE);
                break;
            case STATE_ERROR:
                errorView.setVisibility(View.VISIBLE);
                break;

            case STATE_SUCCECC:
                successView.setVisibility(View.VISIBLE);
                break;
        }

    }

    enum PageState {
        STATE_LOADDING,STATE_ERROR,STATE_SUCCECC
    }

    /**
     * 加载数据加载需要对应的view
     * @return
     */
    public abstract View createSuccessView();


    /**
     * 由子类重写这个方法,加载需要的数据.
     * @return 'null'表示失败,其他成功.
     */
    protected abstract Object loadData();
}
