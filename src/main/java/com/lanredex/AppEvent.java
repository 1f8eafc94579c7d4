/*
 * Fetches one event's data from a list of base URLs, with a local cache check. getData splits the
 * configured list on '|' and hands retry control to a ProcessMonitor: each continue callback
 * points mEventURL at ConfigURIList[cindex] and calls checkVersion, and each error callback
 * advances cindex. checkVersion compares the server's AddTime.txt with the cached copy and either
 * finishes or calls downloadEventData, which writes both files into the event's cache folder. The
 * HTTP callbacks report progress only by setting monitor.handler_Status; the finish callback
 * parses the cached Data.json for the listener.
 */
package com.lanredex;

import android.content.Context;
import android.util.Log;

import com.lanredex.tools.ProcessMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;

/**
 *  下载Event数据
 */
public class AppEvent {

    /**
     * Used only to find the app cache directory in getEventPath.
     */
    private Context mContext;

    private OnAppEventListener mOnAppEventListener;
    /**
     * Created anew on each getData call and shared with the HTTP callbacks, which write its
     * handler_Status, so checkVersion and downloadEventData assume getData has run first.
     */
    private ProcessMonitor monitor;
    //常用string成员变量
    private String mConfigURL, mEventURL, mEventId, mWebVersion;

    //当前点
    private int cindex;
    private String[] ConfigURIList;

    public AppEvent(Context pContext) {
        mContext = pContext;

        mConfigURL = AppConfig.init().getConfigURLs();
        mEventURL = "";
        mWebVersion = "";
    }

    public void getData(String pEventId, OnAppEventListener pOnAppEventListener) {
        mOnAppEventListener = pOnAppEventListener;
        mEventId = pEventId;
        // A list made only of separators, such as "||", splits to zero entries and is reported as
        // an error at once.
        ConfigURIList = mConfigURL.split("\\|");

        if (ConfigURIList.length == 0) {
            mOnAppEventListener.onError();
            return;
        }
        cindex=0;

        // Ten units per URL: with three URLs the monitor is built with 30.
        Integer maxtime= ConfigURIList.length*10;

        monitor = new ProcessMonitor(maxtime);
        monitor.setMonitorContinue_EventListener(new ProcessMonitor.OnMonitorContinue_Event() {
            @Override
            public void run() {
                // Wraps around: with two URLs, two errors leave cindex at 2, which resets to 0 so
                // the first URL is tried again.
                if(cindex>=ConfigURIList.length)
                    cindex=0;
                mEventURL=ConfigURIList[cindex];
                checkVersion();
            }
        });
        monitor.setMonitorError_EventListener(new ProcessMonitor.OnMonitorError_Event() {
            @Override
            public void run() {
                cindex++;
            }
        });
        monitor.setMonitorFinish_EventListener(new ProcessMonitor.OnMonitorFinish_Event() {
            @Override
            public void run() {
                // Reads from the cache, not the network, so a finish reached because the versions
                // matched still delivers the stored data.
                String data = readFile(getEventPath() + "Data.json");
                Map<String, Object> pEventData = comm.jsonToMap(data);
                mOnAppEventListener.onSuccess(pEventData);
            }
        });
        monitor.setMonitorCrash_EventListener(new ProcessMonitor.OnMonitorCrash_Event() {
            @Override
            public void run() {
                mOnAppEventListener.onError();
            }
        });
        monitor.Start();
    }


    public void checkVersion() {

        // The _t timestamp makes each request URL distinct; base B and id 7 give
        // B/Event/7/AddTime.txt?_t=<timestamp>.
        String url = String.format("%s/Event/%s/AddTime.txt?_t=%s", mEventURL, mEventId,comm.getUTCTimeStamp());

        comm.Http_GET(url, new GMInterface.HttpCallback() {
            @Override
            public void Result(boolean issuccess, String versionTime) {
                if (!issuccess) {
                    monitor.handler_Status = ProcessMonitor.ProcessMonitorError;
                    return;
                }

                mWebVersion = versionTime;
                // readFile yields empty text for a missing file, so with no cached stamp the
                // comparison normally fails and the data is downloaded.
                String oldVersionTime = readFile(getEventPath() + "AddTime.txt");
                if (oldVersionTime.equals(mWebVersion)) {
                    monitor.handler_Status = ProcessMonitor.ProcessMonitorFinish;
                    return;
                }

                downloadEventData();
            }
        });

    }

    public void downloadEventData() {
        // Every failure below sets Wait, unlike the failure in checkVersion, which sets Error.
        String url = String.format("%s/Event/%s/Data.json?_t=%s", mEventURL, mEventId,comm.getUTCTimeStamp());
        comm.Http_GET(url, new GMInterface.HttpCallback() {
            @Override
            public void Result(boolean issuccess, String data) {
                if (!issuccess) {
                    monitor.handler_Status = ProcessMonitor.ProcessMonitorWait;
                    return;
                }

                boolean saved = saveFile("Data.json", getEventPath(), data);
                if (!saved) {
                    monitor.handler_Status = ProcessMonitor.ProcessMonitorWait;
                    return;
                }

                // The stamp is written only after Data.json is saved, so a failed data write
                // leaves the old stamp and the next check downloads again.
                saved = saveFile("AddTime.txt", getEventPath(), mWebVersion);
                if (!saved) {
                    monitor.handler_Status = ProcessMonitor.ProcessMonitorWait;
                    return;
                }
                monitor.handler_Status = ProcessMonitor.ProcessMonitorFinish;
            }
        });

    }

    public String getEventPath() {
        // Example: event id 7 gives <cacheDir>/Event7//, and callers append file names directly to
        // it.
        return mContext.getCacheDir() + String.format("/Event%s//", mEventId);
    }

    /**
     * Creates missing folders, overwrites any existing file as UTF-8, and returns false after
     * logging if any step throws.
     */
    public static boolean saveFile(String filename, String filepath, String content) {
        try {
            File pFile = new File(filepath);
            if (!pFile.exists())
                pFile.mkdirs();

            FileOutputStream pFileOutputStream = new FileOutputStream(filepath + filename, false);
            OutputStreamWriter pOutputStreamWriter = new OutputStreamWriter(pFileOutputStream, "utf-8");
            pOutputStreamWriter.append(content);
            pOutputStreamWriter.close();
            pFileOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e("AppEvent", "GMLog_ an error occured while writing file...", e);
        }
        return false;
    }

    /**
     * Joins lines without line breaks and returns whatever was read, or empty text if the file
     * cannot be opened; errors are printed, not thrown.
     */
    public static String readFile(String path){
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream pFileInputStream = new FileInputStream(path);
            InputStreamReader pInputStreamReader = new InputStreamReader(pFileInputStream, "utf-8");
            BufferedReader pBufferedReader = new BufferedReader( pInputStreamReader);

            String cline="";
            while ((cline = pBufferedReader.readLine()) != null) {
                sb.append(cline);
            }
            pBufferedReader.close();
            pInputStreamReader.close();
        }
        catch (Exception el){
            el.printStackTrace();
        }
        return sb.toString();

    }

    /**
     * onSuccess gets the parsed Data.json; onError fires on an empty URL list or when the monitor
     * reports a crash.
     */
    public interface OnAppEventListener {
        void onSuccess(Map<String, Object> pEventData);

        void onError();
    }
}
