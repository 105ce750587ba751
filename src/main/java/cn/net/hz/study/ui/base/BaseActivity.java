package cn.net.hz.study.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.net.hz.study.utils.CommonUtil;
import cn.net.hz.study.utils.JsonUtil;
import cn.net.hz.study.utils.LogUtil;
import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A unit's page. The launching Intent names the unit ("unit") and carries its constructParam; the
 * unit's own data ships in assets/units/NAME.json and its server data comes through Pdu.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Unit unit;
    private String unitData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unit = new Unit();
        unit.name = getIntent().getStringExtra("unit");
        unit.constructParam = getIntent().getStringExtra("constructParam");
        unitData = readUnitData();
        initData(savedInstanceState);
        View view = getLayoutInflater().inflate(bindLayout(), null);
        setContentView(view);
        setStatusBar();
        initView(savedInstanceState, view);
        doBusiness();
    }

    /**
     * Reports the unit's own data at once (isServer false), then the server's reply for the current
     * constructParam from a background thread, on the UI thread (null when it can't be had).
     */
    protected void constructUnitData() {
        onConstructUnitData(unitData, false, null);
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return Pdu.request(unit.name, unit.constructParam);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(final String serverResData) {
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onConstructUnitData(unitData, true, serverResData);
                    }
                });
            }
        });
    }

    /** Runs the passive commands that the unit's data lists under data.cmd_passive. */
    protected void passivecmd() {
        JSONArray cmds = JsonUtil.toJSONArray(JsonUtil.getJsonData(JsonUtil.toJSONObject(unitData), "data.cmd_passive"));
        for (int i = 0; cmds != null && i < cmds.size(); i++) {
            JSONObject cmd = cmds.getJSONObject(i);
            Pdu.cmd.run(this, cmd.getString("cmdType"), cmd.getString("param"));
        }
    }

    private String readUnitData() {
        try (Scanner scanner = new Scanner(getAssets().open("units/" + unit.name + ".json"), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } catch (IOException e) {
            LogUtil.e("unit data of " + unit.name + ": " + e);
            return null;
        }
    }

    public abstract void initData(Bundle bundle);

    public abstract int bindLayout();

    protected abstract void setStatusBar();

    public abstract void initView(Bundle savedInstanceState, View view);

    public abstract void doBusiness();

    public abstract void onConstructUnitData(String curUnitData, boolean isServer, String serverResData);

    public abstract void reload(String options);

    public static class Unit {
        public String name;
        public String constructParam;
    }
}
