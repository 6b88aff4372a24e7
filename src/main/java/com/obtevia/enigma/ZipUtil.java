/*
 * Moves model files between the app's bundled assets, its private files directory and JSON data,
 * and returns lists of the paths it touched. extract unpacks the asset archive models/<name>.zip
 * flat into the files directory. fileList then reads the .json files found there into modelList
 * rows, and getModelData or getTemplateData turn one JSON file into string maps. dataExtract
 * unpacks the .zip that sits beside a chosen .json into a subfolder, deleteAllFile removes every
 * top-level .json, and deleteZipContainFile removes the files named by an asset archive's entries.
 * Most methods report failure by returning null instead of throwing.
 */
package com.obtevia.enigma;

import android.content.Context;

import com.obtevia.enigma.entity.modelList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZipUtil {
    /**
     * Returns the full paths written, in archive order. It returns null when the asset is missing
     * or a read or write fails, and an empty list for an archive with no entries.
     */
    public static List<String> extract(final Context context, final String modelname){
        List<String> files = new ArrayList<String>();
        ZipInputStream zipin = null;
        try {
            // assetsに含めた圧縮ファイルを開く
            InputStream in = context.getAssets().open("models/" + modelname + ".zip");
            zipin = new ZipInputStream(in);
            ZipEntry entry = null;

            // 圧縮ファイルの中に含まれるエントリを全て取り出す
            while ((entry = zipin.getNextEntry()) != null) {
                // Only the last path segment is kept, so entries from different folders land flat
                // in the files directory, and a later entry with the same name overwrites an
                // earlier one.
                File cf = new File(entry.getName());

                // ファイルディレクトリにファイルを作成
                FileOutputStream w = new FileOutputStream(context.getFilesDir() + "/" + cf.getName());
                BufferedOutputStream bos = new BufferedOutputStream(w);
                // The same path string as the one opened above; it is recorded only after the
                // entry's data has been written.
                String fw = context.getFilesDir() + "/" + cf.getName();

                // ファイルを書き込む
                byte[] buf = new byte[1024];
                int len = 0;
                try {
                    while ((len = zipin.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    zipin.closeEntry();
                } finally {
                    // Closing in finally releases the output file even when a read fails midway;
                    // nothing removes the partly written file.
                    bos.close();
                }

                // 作成したファイルを一時保管
                files.add(fw);
            }
        } catch (FileNotFoundException e) {
            // A missing asset returns null without printing a stack trace, unlike the other IO
            // failures.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                zipin.close();
            }  catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // ZIPを開けずストリームが未生成のケース
            }
        }
        return files;
    }

    /**
     * Reads every top-level .json in the files directory into a modelList holding its path and the
     * values of model_name, maker_name, enigma_model and enigma_type. One unreadable or malformed
     * file, or one lacking any of those keys, makes the whole call return null rather than
     * skipping that file. Row order follows listFiles, which does not guarantee any order.
     */
    public static ArrayList<modelList> fileList(final Context context) {
        File[] fileAll = new File(context.getFilesDir() + "/").listFiles();
        ArrayList<modelList> file = new ArrayList<modelList>();

        // カレントディレクトリのファイル情報を全取得
        for (int i = 0; i < fileAll.length; i++) {
            File f = fileAll[i];
            if (f.isFile() && f.getName().endsWith(".json")) {
                // 目的の種類のファイル
                try {
                    // jsonファイルを取り出してrawjsonに格納
                    InputStream in = new FileInputStream(f.getPath());
                    // The buffer is sized from available() and filled by a single read, and the
                    // bytes are decoded with the platform default charset.
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    in.close();
                    String rawjson = new String(buffer);
                    JSONObject json = new JSONObject(rawjson);

                    // 追加データの読み込み
                    String model = json.getString("model_name");
                    String maker = json.getString("maker_name");
                    String enigmaModel = json.getString("enigma_model");
                    String version = json.getString("enigma_type");

                    // modelListに格納
                    file.add(new modelList(f.getPath(), model, maker, enigmaModel, version));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return file;
    }

    /**
     * Copies the top-level keys of one JSON file into a map of string values. Any read or parse
     * failure, or a value getString rejects, returns null instead of a partial map.
     */
    public static Map<String,String> getModelData(String path){
        Map<String, String> data = new HashMap<String, String>();
        try {
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            String str = new String(buffer);
            JSONObject json = new JSONObject(str);

            Iterator<String> keys = json.keys();
            while(keys.hasNext()){
                String key = keys.next();
                // 各キーに対する処理
                data.put(key, json.getString(key));
            }

            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes only .json files directly in the files directory and leaves other files and
     * subfolders alone. Each matched path is listed whether or not delete succeeded.
     */
    public static List<String> deleteAllFile(final Context context){
        File[] fileAll = new File(context.getFilesDir() + "/").listFiles();
        List<String> deletefiles = new ArrayList<String>();

        // カレントディレクトリのファイル情報を全取得
        for (int i = 0; i < fileAll.length; i++) {
            File f = fileAll[i];
            if (f.isFile() && f.getName().endsWith(".json")) {
                // JSONファイルを削除
                f.delete();

                // 削除したファイルを一時保管
                deletefiles.add(f.getPath());
            }
        }
        return deletefiles;
    }

    /**
     * Walks the same asset archive as extract without reading entry data. For each entry it
     * deletes the files-directory file with the same last name segment, which undoes extract for
     * that model. Names already absent are skipped and not listed, and null is returned if the
     * asset can't be opened.
     */
    public static List<String> deleteZipContainFile(final Context context, String modelname){
        List<String> files = new ArrayList<String>();
        ZipInputStream zipin = null;
        try {
            // assetsに含めた圧縮ファイルを開く
            InputStream in = context.getAssets().open("models/" + modelname + ".zip");
            zipin = new ZipInputStream(in);
            ZipEntry entry = null;

            // 圧縮ファイルの中に含まれるエントリを全て取り出す
            while ((entry = zipin.getNextEntry()) != null) {
                File cf = new File(entry.getName());

                // 削除するファイルを取得
                File f = new File(context.getFilesDir() + "/" + cf.getName());

                // ファイルが存在すれば削除
                if (f.exists()){
                    f.delete();

                    // 削除したファイルを一時保管
                    files.add(context.getFilesDir() + "/" + cf.getName());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // null when the asset is missing
                if (zipin != null) zipin.close();
            }  catch (IOException e) {
                e.printStackTrace();
            }
        }

        return files;
    }

    /***
     * jsonに対応するzipを展開する
     * @param context コンテキスト
     * @param path json のフルパス
     * @param extractPath 展開するフォルダー
     * @param basePath 展開対象とするzip内のフォルダー("" の場合は全て)
     * @return 展開したフルパスのリスト
     */
    public static List<String> dataExtract(final Context context, final String path, final String extractPath, String basePath){
        List<String> files = new ArrayList<String>();
        ZipInputStream zipin = null;
        try {
            String zipPath = path.replaceFirst("\\.json", "\\.zip");

            InputStream in = new FileInputStream(zipPath);
            zipin = new ZipInputStream(in);
            ZipEntry entry = null;

            String destFolder = context.getFilesDir() + "/" + extractPath + "/";

            // フォルダーが存在すれば削除
            File folder = new File(destFolder);
            // Empties and recreates the destination so that it holds only this extraction. Only
            // one level is cleared, since File.delete removes a folder only when it is empty.
            // Because the zip is opened first, a missing zip returns null before the old contents
            // are touched.
            if (folder.exists()){
                File[] fileAll = folder.listFiles();
                for(int i=0; i < fileAll.length; i++){
                    fileAll[i].delete();
                }
                folder.delete();
            }
            folder.mkdir();

            // 圧縮ファイルの中に含まれるエントリを全て取り出す
            while ((entry = zipin.getNextEntry()) != null) {
                File cf = new File(entry.getName());
                // Directory entries are skipped. Files are written flat under destFolder using
                // only their last name segment.
                if (entry.isDirectory()) continue;

                // basePathが指定されている場合のフォルダー名を取得
                String parant = cf.getParent();
                // The "" test compares references, not contents, so it relies on the caller
                // passing the interned literal. A top-level entry has a null parent and is skipped.
                if (basePath != "" && !basePath.equals(parant)){
                    continue;
                }

                // Example: with basePath "img", entry img/a.png has parent "img" and is written as
                // destFolder + "a.png", while img/sub/b.png has parent img/sub and is skipped.
                String fw = destFolder + cf.getName();

                // ファイルディレクトリにファイルを作成
                FileOutputStream w = new FileOutputStream(fw);
                BufferedOutputStream bos = new BufferedOutputStream(w);

                // ファイルを書き込む
                byte[] buf = new byte[1024];
                int len = 0;
                try {
                    while ((len = zipin.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    zipin.closeEntry();
                } finally {
                    bos.close();
                }

                // 作成したファイルを一時保管
                files.add(fw);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (zipin != null) zipin.close();
            }  catch (IOException e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * Reads the array stored under the key dataorder and turns each element object into its own
     * string map, keeping array order. A missing key, an element that is not an object, or any
     * read failure returns null.
     */
    public static ArrayList<Map<String, String>> getTemplateData(String path, String dataorder){
        ArrayList<Map<String, String>> tempData = new ArrayList<Map<String, String>>();
        try {
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            String str = new String(buffer);
            JSONObject json = new JSONObject(str);

            JSONArray list = json.getJSONArray(dataorder);
            for(int i = 0; i < list.length(); i++){
                Map<String, String> part = new HashMap<String, String>();

                JSONObject row = list.getJSONObject(i);

                Iterator<String> keys = row.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    // 各キーに対する処理
                    part.put(key, row.getString(key));
                }
                tempData.add(part);
            }

            return tempData;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
