package com.dallemex.citymanager.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dallemex.citymanager.util.NetWorkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportSender implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, ACRAConfiguration configuration) {
        return new Sender();
    }
    
    private static class Sender implements ReportSender {

        @Override
        public void send(Context context, CrashReportData report) throws ReportSenderException {
            Log.i("abc", "hehe");
            StringBuilder meta = new StringBuilder();
            try {
                meta.append("<Req type=\"LogWrite\">\n");
                JSONObject json = report.toJSON();
                JSONObject customJson = json.getJSONObject(ReportField.CUSTOM_DATA.name());
                String account = customJson.getString("ACCOUNT");
                String url = customJson.getString("URL");
                meta.append("<KeeperSN>");
                meta.append(TextUtils.htmlEncode(account));
                meta.append("</KeeperSN>\n");
                meta.append("<ReportType>");
                meta.append(92); // 92 => CrashLog
                meta.append("</ReportType>\n");
                
                meta.append("<Content>");
                String name = ReportField.AVAILABLE_MEM_SIZE.name();
                meta.append(name);
                meta.append(" : ");
                meta.append(json.getString(name)); // AVAILABLE_MEM_SIZE
                meta.append("\n");
                
                String stackTrace = json.getString(ReportField.STACK_TRACE.name());
                name = "CrashLog";
                String logfilename = writeLog(stackTrace);
                meta.append(name);
                meta.append(" : ");
                meta.append(logfilename);
                meta.append("\n");
                
                Log.i("abc", stackTrace);
                BufferedReader reader = new BufferedReader(new StringReader(stackTrace));
                String line;
                
                // 只保留本应用和cordova的堆栈行
                while((line = reader.readLine()) != null) {
                    if (line.contains("at ")) {
                        if (line.contains("at com.dallemex") || line.contains("org.apache.cordova")) {
                            meta.append(TextUtils.htmlEncode(line));
                            meta.append("\n");
                        }
                    } else {
                        meta.append(TextUtils.htmlEncode(line));
                        meta.append("\n");
                    }
                }
                reader.close();
                
                meta.append("</Content>\n");
                meta.append("</Req>\n");
                
                NetWorkUtil netUtil = new NetWorkUtil();
                netUtil.post(url, meta.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        private String writeLog(String content) {
            String fileName = null;
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            String filetime = dateformat.format(new Date());
            String sdPath = null;
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
            if (sdCardExist)   
                sdPath = Environment.getExternalStorageDirectory().toString();  
  
            File dir = new File(sdPath + File.separator + "sh3h/citymanager/log");  
            if (!dir.exists())  
                dir.mkdir();
            fileName = "CrashLog_" + filetime + ".txt";
            File file = new File(dir + File.separator + fileName);  
            try{  
                FileOutputStream fou = new FileOutputStream(file);
                try {
                    fou.write(content.getBytes());
                } finally {
                    fou.close();
                }
            } catch (FileNotFoundException e) {  
                fileName = null;
                e.printStackTrace();  
            } catch (IOException e) { 
                fileName = null;
                e.printStackTrace();  
            }
            return fileName;
        }
    }
    
    private static class DebugSender implements ReportSender {

        @Override
        public void send(Context context, CrashReportData report) throws ReportSenderException {
            try {
                JSONObject json = report.toJSON();
                String stackTrace = json.getString(ReportField.STACK_TRACE.name());
                writeLog(stackTrace);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private String writeLog(String content) {
            String fileName = null;
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            String filetime = dateformat.format(new Date());
            String sdPath = null;
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
            if (sdCardExist)   
                sdPath = Environment.getExternalStorageDirectory().toString();  
  
            File dir = new File(sdPath + File.separator + "sh3h/citymanager/log");  
            if (!dir.exists())  
                dir.mkdir();
            fileName = "CrashLog_" + filetime + ".txt";
            File file = new File(dir + File.separator + fileName);  
            try{  
                FileOutputStream fou = new FileOutputStream(file);
                try {
                    fou.write(content.getBytes());
                } finally {
                    fou.close();
                }
            } catch (FileNotFoundException e) {  
                fileName = null;
                e.printStackTrace();  
            } catch (IOException e) { 
                fileName = null;
                e.printStackTrace();  
            }
            return fileName;
        }
    }
}
