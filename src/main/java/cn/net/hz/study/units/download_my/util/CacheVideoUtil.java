package cn.net.hz.study.units.download_my.util;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads the cached videos that the download unit records in the data pool under p.cache_video,
 * one record per video id: {title, m3u8, dirPath, folder, state}, state 2 when fully cached.
 */
public class CacheVideoUtil {
    private static final String RECORDS = "p.cache_video";
    private static final CacheVideoUtil instance = new CacheVideoUtil();

    public static CacheVideoUtil getInstance() {
        return instance;
    }

    /** The cache state of the video kept in folder: 2 fully cached, 0 none. */
    public int checkVideoCache(String folder) {
        JSONObject records = Pdu.dp.getJsonObject(RECORDS);
        if (records != null) {
            for (Object record : records.values()) {
                if (folder.equals(((JSONObject) record).getString("folder"))) {
                    return ((JSONObject) record).getIntValue("state");
                }
            }
        }
        return 0;
    }

    public JSONObject getVideoById(String id) {
        return Pdu.dp.getJsonObject(RECORDS + "." + id);
    }
}
