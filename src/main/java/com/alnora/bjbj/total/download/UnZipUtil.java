/*
 * Extracts every entry of a downloaded tour zip into the audio tour directory given by MyApp,
 * rewriting entry paths on the way. Entries that would resolve outside that directory are skipped.
 * It deletes the zip once all entries are written, returns false on an IOException and keeps the
 * zip in that case; the type parameter is only logged.
 */
package com.alnora.bjbj.total.download;

import android.util.Log;

import com.alnora.bjbj.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压下载的导览压缩包
 */
public class UnZipUtil {

    /**
     *
     * @param zipfile 解压的  压缩文件
     * @param type 文件类型
     * @return 是否解压成功
     */
    public static boolean unZipFiles(File zipfile,int type){
        Log.e("tracer",zipfile.toString());
        Log.e("tracer",""+type);
        boolean isUnZipOK=true;

        // Only the last directory level is created here; deeper levels are made for each entry
        // below.
        File filePath = new File(MyApp.getInstance().getStorageAudioTourPathString());
        if(!filePath.exists()) filePath.mkdir();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipfile);
            Enumeration<? extends ZipEntry> entries= zip.entries();
            while (entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zip.getInputStream(entry);
                //根据音频压缩包里的文件名指定输出路径
                String outPath = (filePath.toString() + "/" + zipEntryName)
                        .replace(filePath.toString()+"/data", filePath.toString())//这个路径: "..../audio/tour" + data/공공시설/16/125861.txt
                        .replace(filePath.toString()+"audio",filePath.toString()+"/audio")//这个路径: "..../data/tour" + audio/공공시설/16/125861.txt
                        .replaceAll("\\*", "/");
                // The rewritten path drops a leading "data" level and turns '*' in entry names
                // into '/'. After that it is checked with canonical paths, so an entry such as
                // "../x" is closed and skipped.
                if (!isInsideDir(filePath, new File(outPath))) {
                    in.close();
                    continue;
                }
                // For a directory entry ending in '/', the substring is the directory itself, so
                // it is created and then skipped by the check below.
                File file =new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if(!file.exists())
                    file.mkdirs();

                if(new File(outPath).isDirectory())
                     continue;
                //输出文件路径信息
                OutputStream out = new FileOutputStream( outPath);
                byte[] buff = new byte[1024 * 4];
                int len;
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
                in.close();
                out.close();
                outPath.replace(filePath.toString(), "");
            }
            // The zip is deleted only after every entry has been processed; an IOException skips
            // this line.
            zipfile.delete();
        } catch (IOException e) {
            isUnZipOK=false;
            e.printStackTrace();

        } finally {
            try {
                if (zip != null) zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isUnZipOK;


    }

    /**
     * The separator is appended so that "/base2/x" does not count as inside "/base"; the base
     * directory itself is not counted as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

}
