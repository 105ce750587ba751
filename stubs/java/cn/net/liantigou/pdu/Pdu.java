package cn.net.liantigou.pdu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the maker's page framework (not served): the data pool, the command runner and the
 * unit request, as far as the course video page calls them. The request goes to {@link CourseServer}.
 */
public class Pdu {
    public static final DataPool dp = new DataPool();
    public static final Cmd cmd = new Cmd();

    /** The unit's server data, or null when the server can't be had. */
    public static String request(String unit, String constructParam) {
        return CourseServer.answer(unit, constructParam);
    }

    /** One in-memory JSON tree addressed by dotted paths; the host's login leaves p.company in it. */
    public static class DataPool {
        private final JSONObject root = JSON.parseObject("{\"p\":{\"company\":{}}}");
        private int queues;

        public synchronized String get(String path) {
            Object node = node(path);
            return node == null ? null : node instanceof JSON ? ((JSON) node).toJSONString() : node.toString();
        }

        public synchronized JSONObject getJsonObject(String path) {
            Object node = node(path);
            return node instanceof JSONObject ? (JSONObject) node : null;
        }

        public synchronized void set(String path, Object value) {
            put(root, path, value);
        }

        public String updateNode(String json, String path, Object value) {
            JSONObject obj = TextUtils.isEmpty(json) ? new JSONObject() : JSON.parseObject(json);
            put(obj, path, value);
            return obj.toJSONString();
        }

        public synchronized String newSubmitQueue(String type) {
            return "submit_queue." + type + "." + (++queues);
        }

        private Object node(String path) {
            Object node = root;
            for (String key : path.split("\\.")) {
                if (!(node instanceof JSONObject)) {
                    return null;
                }
                node = ((JSONObject) node).get(key);
            }
            return node;
        }

        private static void put(JSONObject obj, String path, Object value) {
            String[] keys = path.split("\\.");
            for (int i = 0; i < keys.length - 1; i++) {
                JSONObject next = obj.getJSONObject(keys[i]);
                if (next == null) {
                    obj.put(keys[i], next = new JSONObject());
                }
                obj = next;
            }
            obj.put(keys[keys.length - 1], value);
        }
    }

    /** Runs a unit's command: "back" closes the page, "open_unit" starts the named unit. */
    public static class Cmd {
        public static final String ACTION_UNIT = "cn.net.liantigou.pdu.UNIT";

        public void run(Context context, String cmdType, String param) {
            if ("back".equals(cmdType)) {
                ((Activity) context).finish();
            } else if ("open_unit".equals(cmdType)) {
                JSONObject p = JSON.parseObject(param);
                context.startActivity(new Intent(ACTION_UNIT).setPackage(context.getPackageName())
                        .putExtra("unit", p.getString("unit"))
                        .putExtra("constructParam", p.getJSONObject("options").getString("constructParam")));
            }
        }
    }
}
