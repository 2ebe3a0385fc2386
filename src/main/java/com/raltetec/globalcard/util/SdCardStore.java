/*
 * Keeps one text value in a hidden file named .global inside a hidden .global directory at the
 * root of external storage. createGlobalFile, usually guarded by isFileExist, has to run before
 * writeContent, because opening the stream does not create the missing directory. readContent then
 * returns the whole file decoded as UTF-8.
 */
package com.raltetec.globalcard.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class SdCardStore {
    /**
     * Replaces the whole file with the UTF-8 bytes of content. It does not check the mount state,
     * so an unmounted card or a missing directory surfaces as an IOException.
     */
    public static void writeContent(String content) throws IOException{
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + ".global" +
                File.separator + ".global";
        File file = new File(fileName);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(Charset.forName("UTF-8")));
        out.close();
    }

    public static boolean isFileExist(){
        boolean isExist = false;
        String status = Environment.getExternalStorageState();
        // When storage is not mounted, this reports false without touching the path.
        if(status.equals(Environment.MEDIA_MOUNTED)){
            File parentDir =  Environment.getExternalStorageDirectory();
            File f = new File(parentDir,".global");
            if(f.exists()){
                File fCard = new File(f,".global");
               if(fCard.exists()){
                   isExist  = true;
               }
            }
        }
        return isExist;
    }

    public static void createGlobalFile() throws IOException {
        String status = Environment.getExternalStorageState();
        // Nothing happens when storage is unmounted, so the file can still be absent after this
        // returns normally.
        if(status.equals(Environment.MEDIA_MOUNTED)){
            File parentDir =  Environment.getExternalStorageDirectory();
            File f = new File(parentDir,".global");
            if(!f.exists()){
                f.mkdirs();
            }
            File fCard = new File(f,".global");
            if(!fCard.exists()){
                fCard.createNewFile();
            }
        }
    }
    public static String readContent() throws IOException {
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + ".global" +
                File.separator + ".global";
        File file = new File(fileName);
        // Throws FileNotFoundException if the file is absent. The whole file is read into one
        // array whose size comes from the length cast to int.
        RandomAccessFile randomFile = new RandomAccessFile(file,"r");
        //读取文件长度
        int fileLength = (int)randomFile.length();
        //读取文件内容
        byte[] fileContent = new byte[fileLength];
        randomFile.readFully(fileContent);
        //关闭文件流
        randomFile.close();
        return new String(fileContent,Charset.forName("UTF-8"));
    }
}
