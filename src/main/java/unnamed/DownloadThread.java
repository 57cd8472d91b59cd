/*
 * Downloads a whole package on a background thread from MainMidlet.apkUrl into the file at
 * MainMidlet.apkPath, and reports progress and outcome as messages to the activity's handler. It
 * first has the midlet fetch the expected length, then streams the HTTP response through the
 * shared MainMidlet.buffer into the file while counting down the bytes still expected. About once
 * a second it posts message 19 with progress and bytes per interval. When the stream ends it posts
 * 18 if exactly the expected length arrived, otherwise 16 with a tip; any exception also ends in
 * message 16 after the stream, file and connection are released.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.lorlazo.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.MainMidlet;

//下载整包
public class DownloadThread extends Thread{
    
    /**
     * Supplies fileSize, which fetchFileLength fills in before any bytes are read, plus the shared
     * read buffer through its static fields.
     */
    final MainMidlet midlet;
    
    public DownloadThread( MainMidlet updateManager ){
        super();
        midlet = updateManager;
    }
    
    @Override
    public void run(){
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream bis = null;
        
        try{
            
            // This call must come first because it sets midlet.fileSize; a value of -1 means the
            // length is unknown, so no file is created and only message 16 with a network tip is
            // sent.
            midlet.fetchFileLength();
            if (midlet.fileSize == -1) {
               Message msg3 = MainActivity.getInstance().getHandler().obtainMessage(16);
               Bundle localBundle3 = new Bundle();
               localBundle3.putString("tip", "获取文件长度失败,检查下网络吧...");
                 msg3.setData(localBundle3);
                 MainActivity.getInstance().getHandler().sendMessage(msg3);
                 return;
            } else {
                int count = 0;
                long timeTmp = 0;
                int sum = 0;
                
                // 创建本地文件
                File file = new File(MainMidlet.apkPath);
                // Opening the stream creates or truncates the file at apkPath before the
                // connection is made, so a failed download leaves an empty or partial file behind.
                fos = new FileOutputStream(file);
                
                // 需要下载的文件
                int needLen = midlet.fileSize;
                Tools.debugLog("file size = " + needLen);
                URL url = new URL(MainMidlet.apkUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                bis = new BufferedInputStream(urlConnection.getInputStream());
                timeTmp = System.currentTimeMillis();
                
                // 标识是否已经读完整个文件
                boolean isFinish = false;
                // needLen starts at the reported length and drops by each read count. A read of
                // zero or less ends the loop, and the download counts as finished only if needLen
                // is exactly 0: with fileSize 1000, reads of 600 and 400 leave 0 and succeed,
                // while a stream that stops after 600 leaves 400 and reports an error.
                while (needLen >= 0) {
                    count = bis.read(MainMidlet.buffer);
                    if (count <= 0) {
                        // 下载中断了,结束
                        Tools.debugLog("start check !!!");
                        if (needLen == 0) {
                            isFinish = true;
                            Tools.debugLog("isFinish = true");
                        } else {
                            Tools.debugLog("isFinish = false");
                        }
                        break;
                    }
                    // sum holds the bytes read since the last progress message and is reset after
                    // each one, so the "speed" value is the bytes read in roughly one second.
                    sum += count;
                    fos.write(MainMidlet.buffer, 0, count);
                    needLen -= count;
                    
                    // Progress is throttled to one message 19 per second or more, timed from the
                    // last message or from opening the stream; c1 is bytes done (fileSize minus
                    // needLen) and c2 is the total.
                    if(count > 0 && System.currentTimeMillis() - timeTmp > 1000){
                        timeTmp = System.currentTimeMillis();
                        
                        Message msg = MainActivity.getInstance().getHandler().obtainMessage(19);
                        Bundle data = new Bundle();
                        data.putInt("c1", midlet.fileSize - needLen);
                        data.putInt("c2", midlet.fileSize);
                        data.putInt("speed", sum);
                        msg.setData(data);
                        MainActivity.getInstance().getHandler().sendMessage(msg);
                        
                        sum = 0;
                        Tools.debugLog("sum = " + sum + ", count = 0");
                        
                    }
                }
                if (isFinish) {
                    Message msg = MainActivity.getInstance().getHandler().obtainMessage(18);
                    MainActivity.getInstance().getHandler().sendMessage(msg);
                } else {
                    // An incomplete stream is reported as message 16 with type 2 and a tip asking
                    // for a manual update, unlike the length and exception failures, which send no
                    // type.
                    Message msg3 = MainActivity.getInstance().getHandler().obtainMessage(16);
                    Bundle data = new Bundle();
                    data.putInt("type", 2);
                    data.putString("tip", "下载出错,请手动更新");
                    msg3.setData(data);
                    MainActivity.getInstance().getHandler().sendMessage(msg3);
                }
                // These closes run only on the normal path; if one of them throws, the catch block
                // below still sends a failure message.
                urlConnection.disconnect();
                fos.close();
                bis.close();
            }
            }catch(Exception ioe){
                // Any exception, such as a failed connection or write, closes both streams through
                // Tools.closeQuietly, disconnects only if a connection was opened, and sends
                // message 16 with a network tip.
                ioe.printStackTrace();
                Tools.closeQuietly(bis);
                Tools.closeQuietly(fos);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                Message msg3 = MainActivity.getInstance().getHandler().obtainMessage(16);
                Bundle localBundle3 = new Bundle();
                localBundle3.putString("tip", "更新失败,请检查网络!");
                msg3.setData(localBundle3);
                MainActivity.getInstance().getHandler().sendMessage(msg3);
            }
        Tools.debugLog("------down finished !!!");
    }
    
        
}
