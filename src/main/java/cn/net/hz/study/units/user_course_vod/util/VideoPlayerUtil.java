package cn.net.hz.study.units.user_course_vod.util;

import cn.net.hz.study.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Writes the playlist files that cached videos are played from, and removes them again. */
public class VideoPlayerUtil {
    private final List<File> created = new ArrayList<>();

    public void creatM3U8File(String m3u8, String dirPath, String localPath) {
        File file = new File(localPath);
        new File(dirPath).mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(m3u8);
            created.add(file);
        } catch (IOException e) {
            LogUtil.e("m3u8 " + localPath + ": " + e);
        }
    }

    /** Removes the playlist files written in dirPath; the cached video stays. */
    public void deleteFile(String dirPath) {
        for (Iterator<File> it = created.iterator(); it.hasNext(); ) {
            File file = it.next();
            if (file.getParentFile().equals(new File(dirPath))) {
                file.delete();
                it.remove();
            }
        }
    }
}
