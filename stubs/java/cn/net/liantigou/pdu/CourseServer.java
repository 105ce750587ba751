package cn.net.liantigou.pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Stand-in for the course server (not reachable here). It serves the one course unit from the course
 * file that the setting course.file names (stubs/course.json by default) and computes the reply for
 * constructParam.id: that item's video (with the number of videos in the list) and labels, and the
 * list. An unknown id answers s false; a file that can't be read answers null, as no network does.
 */
public class CourseServer {

    public static String answer(String unit, String constructParam) {
        JSONObject list;
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("course.file", "stubs/course.json")));
            list = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        String id = JSON.parseObject(constructParam).getString("id");
        JSONObject item = null;
        int number = 0;
        for (Object group : list.getJSONArray("data")) {
            JSONArray child = ((JSONObject) group).getJSONArray("child");
            for (Object video : child == null ? Collections.singletonList(group) : child) {
                number++;
                if (((JSONObject) video).getString("id").equals(id)) {
                    item = (JSONObject) video;
                }
            }
        }
        JSONObject rt = new JSONObject();
        rt.put("s", item != null);
        if (item != null) {
            JSONObject video = (JSONObject) item.getJSONObject("video").clone();
            video.put("number", number);
            JSONObject data = new JSONObject();
            data.put("video", video);
            data.put("label", item.getJSONArray("label"));
            data.put("list", list);
            rt.put("d", Collections.singletonMap("data", data));
        }
        return new JSONObject(Collections.<String, Object>singletonMap("rt", rt)).toJSONString();
    }
}
