/*
 * Before crash reports are posted, saves the previous run's log alongside them. When a crash
 * occurred and the crash directory has no log.txt.other, it reads NeoXRoot from the neox_config
 * preferences of a NeoXClient activity. It then copies that root's log.txt into the crash
 * directory as prelog.txt.other.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrePostCallback implements PluginCrashHunter.IPrePostListener
{
    @Override
    public void onPrePost(Activity activity, String crashDir, boolean hasCrash)
    {
        if(hasCrash)
        {
            String logPath = crashDir + "/log.txt.other";
            File logFile = new File(logPath);
            // The copy happens only when log.txt.other is absent and the activity is a NeoXClient,
            // whose preferences hold the root path.
            if(!logFile.exists() && (activity instanceof NeoXClient))
            {
                NeoXClient client  = (NeoXClient)activity;
                SharedPreferences sp = client.getSharedPreferences("neox_config", Context.MODE_PRIVATE);
                String neoxPath = sp.getString("NeoXRoot", null);
                String lastLogPath = neoxPath + "/log.txt";
                File lastLogFile = new File(lastLogPath);
                if(lastLogFile.exists())
                {
                    String destPath = crashDir + "/prelog.txt.other";
                    File destFile = new File(destPath);
                    try
                    {
                        destFile.createNewFile();
                        InputStream in = new FileInputStream(lastLogFile);
                        OutputStream out = new FileOutputStream(destFile);
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the file.
                        while ((len = in.read(buf)) > 0)
                        {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    }
                    catch (Exception ex)
                    {
                        // Copy errors are only printed, so onPrePost returns normally even if the
                        // copy fails partway.
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
