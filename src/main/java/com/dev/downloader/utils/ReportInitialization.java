/*
 * Resends cached reports on the logger worker thread once the network is available. It first calls
 * ReportTask.resendAll, then resends each report whose id is listed under the store_report_ids
 * preference and whose Base64 payload is stored under that id.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.task.ReportTask;
import com.dev.downloader.thread.Worker;

import java.util.Iterator;
import java.util.Set;

public class ReportInitialization {
    public static void doInitially(){
        Worker.getLoggerInstance().post(new Runnable() {
            @Override
            public void run() {
                if(! ConnectivityUtil.isNetworkAvailable(null)){
                    LogUtil.w("ReportResend", "network is not available, cached report will not be checked or resent");
                    return;
                }
                ReportTask.resendAll();

                String allId = SpUtil.getString("store_report_ids", "");
                Set<String> ids = ReportInfo.idToSet(allId);
                Iterator<String> ite = ids.iterator();
                while(ite.hasNext()){
                    String rid = ite.next();
                    String cn = SpUtil.getString(rid, "");
                    if(! TextUtils.isEmpty(cn)){
                        // A successful resend drops the id from the set and deletes its stored
                        // payload; failed or empty entries stay listed for a later run.
                        if(ReportTask.resend(new String(Base64.decode(cn, Base64.NO_WRAP)) )){
                            ite.remove();// 发送成功
                            SpUtil.append(rid, null);
                        }
                    }
                }
                // Writes back only the ids that were not sent, so this step must come after the
                // loop.
                SpUtil.append("store_report_ids", ReportInfo.idToString(ids));
            }
        });

    }


}
