/*
 * Keeps the AppWidgetTime home-screen widget showing a running count toward, or since, one of two
 * fixed dates chosen from the stored Grade preference. On each start request, most grade values
 * pick a target year and run CountTimeThread toward 7 June, while the last case runs
 * CollegeTimeCount toward 1 September of the stored userYear. Each worker recomputes the gap once
 * a minute into finnalTime and posts message 11 or 22 to the main-thread handler. The handler
 * writes that text plus a before-date or after-date heading into RemoteViews and pushes them to
 * the widget. The flags end the loops, and onDestroy clears both.
 */
package com.calmezo.demo;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//实现高考/大学倒数显示的服务
public class CountTimeService extends Service {
    private ComponentName widget;
    private RemoteViews remoteViews;
    private AppWidgetManager appWidgetManager;
    /**
     * futureTime and systemTime are rewritten by the running worker on each pass and read by the
     * handler to choose between the before-date and after-date heading.
     */
    private long futureTime;
    private long systemTime;
    /**
     * The worker loops use these flags as their loop conditions. Clearing one, from any thread,
     * ends that loop on its next pass.
     */
    private volatile boolean EXAM_COUNT = true;
    //是否要进行的服务
    private boolean EXAM_COUNT_START = false;
    //当就需要高考进行时候是否已经开始时间倒计时
    private volatile boolean COLLEGE_COUNT = true;
    /**
     * Like EXAM_COUNT_START, keeps repeated start requests from launching a second
     * CollegeTimeCount while one is marked running.
     */
    private boolean COLLEGE_COUNT_START = false;
    /**
     * Built by the worker and read by the handler, which displays whatever the worker last wrote.
     */
    private String finnalTime = "";
    private int theYear;
    //用来记录几几级高考
    private int collegeYear;
    //记录大学的年份


    @Override
    public void onCreate() {
        super.onCreate();
        // Built once and reused, so each update only changes two texts and pushes the same
        // RemoteViews to the widget.
        remoteViews = new RemoteViews(getPackageName(), R.layout.app_widget_time);
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        widget = new ComponentName(getApplicationContext(), AppWidgetTime.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; a bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        //当接收到启动信号时调用这里的代码进行逻辑运行
        StartCountTime();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the count.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both flags lets the running worker leave its loop once its current sleep of up
        // to a minute ends.
        EXAM_COUNT = false;
        COLLEGE_COUNT = false;
        stopSelf();
    }

    private void StartCountTime() {
        //这里定义的布尔要在Thread上线程获取才有用
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String year = simpleDateFormat.format(new Date());
        int yearNum = Integer.parseInt(year);
        SharedPreferences preferences0 = getSharedPreferences("User", Context.MODE_PRIVATE);
        String userGrade = preferences0.getString("Grade", "高中");
        // A stored value matching none of these cases leaves both flags as they were, so the count
        // selected last carries on.
        switch (userGrade) {
            case "初中党":
                //针对初中用户，设置进行高考的倒数
                theYear = yearNum + 3;//实际上主要用到的是月日
                EXAM_COUNT = true;
                COLLEGE_COUNT = false;
                break;
            case "高一":
                theYear = yearNum + 3;//实际上主要用到的是月日
                EXAM_COUNT = true;
                COLLEGE_COUNT = false;
                break;
            case "高二":
                theYear = yearNum + 2;
                EXAM_COUNT = true;
                COLLEGE_COUNT = false;
                break;
            // The default returned when no grade is stored shares this case, so such a user counts
            // toward next year's date.
            case "高中":
            case "高三":
                theYear = yearNum + 1;
                EXAM_COUNT = true;
                COLLEGE_COUNT = false;
                break;
            case "大学党":
                //针对大学生，设置进行大学时间倒数显示
                COLLEGE_COUNT = true;
                EXAM_COUNT = false;
                break;
        }
        // A worker starts only if its kind is not already marked running. Starting one clears the
        // other kind's START flag, so switching back can start that one again, while the old
        // worker ends because its loop flag was cleared in the switch above.
        if (EXAM_COUNT) {
            //开始高考的倒数计时
            if (!EXAM_COUNT_START) {
                // Clears text left from the other count before the new worker's first pass.
                finnalTime = "";
                new Thread(new CountTimeThread()).start();
                EXAM_COUNT_START = true;
                COLLEGE_COUNT_START = false;
            }
        } else {
            if (!COLLEGE_COUNT_START) {
                finnalTime = "";
                // Read only in this branch; the default is used when no year is stored.
                collegeYear = preferences0.getInt("userYear", 2015);//只初始化大学的倒计时
                new Thread(new CollegeTimeCount()).start();
                COLLEGE_COUNT_START = true;
                EXAM_COUNT_START = false;
            }
        }
    }

    private class CollegeTimeCount implements Runnable {

        @Override
        public void run() {
            while (COLLEGE_COUNT) {
                try {
                    systemTime = System.currentTimeMillis();
                    Calendar calendar0 = Calendar.getInstance();
                    // Calendar months count from 0, so month 8 is September and the target is
                    // 00:00 on 1 September of collegeYear. Milliseconds are left as getInstance
                    // set them, shifting the target by under a second.
                    calendar0.set(Calendar.YEAR, collegeYear);
                    calendar0.set(Calendar.MONTH, 8);
                    calendar0.set(Calendar.DAY_OF_MONTH, 1);
                    calendar0.set(Calendar.HOUR_OF_DAY, 0);
                    calendar0.set(Calendar.MINUTE, 0);
                    calendar0.set(Calendar.SECOND, 0);
                    futureTime = calendar0.getTimeInMillis();
                    long cutTime;//大学时间倒计时差值
                    // Before the date this is time remaining, after it time elapsed; the handler
                    // tells the two apart by comparing futureTime with systemTime.
                    if (systemTime <= futureTime) {
                        cutTime = futureTime - systemTime;
                    } else {
                        cutTime = systemTime - futureTime;
                    }

                    // Example: a gap of 200,000,000 ms is 200,000 s, which gives 2 days (172,800
                    // s), 7 hours (25,200 s) and 33 minutes, so the text becomes 02D 07H 33M.
                    int second2 = (int)(cutTime / 1000);
                    int day2 = second2 / (24 * 60 * 60);
                    int hour2 = (second2 - day2 * 24 * 60 * 60) / (60 * 60);
                    int minute2 = (second2 - day2 * 24 * 60 * 60 - hour2 * 60 * 60) / 60;
                    finnalTime = "";
                    // Each field is padded to two digits; day counts above 99 print in full.
                    if (day2 < 10) {
                        finnalTime += "0" + day2;
                    } else {
                        finnalTime += day2;
                    }
                    if (hour2 < 10) {
                        finnalTime += "D 0" + hour2;
                    } else {
                        finnalTime += "D " + hour2;
                    }
                    if (minute2 < 10) {
                        finnalTime += "H 0" + minute2 + "M";
                    } else {
                        finnalTime += "H " + minute2 + "M";
                    }

                    Message message2 = Message.obtain();
                    // 22 selects the CollegeTimeCount headings in the handler; the text travels in
                    // finnalTime, not in the message.
                    message2.what = 22;

                    handler.sendMessage(message2);
                    // A one-minute refresh matches the minute resolution of the text.
                    Thread.sleep(60000);
                } catch (Exception e){

                }
            }
        }
    }
    private class CountTimeThread implements Runnable {

        @Override
        public void run() {
            while (EXAM_COUNT) {
                try {
                    systemTime = System.currentTimeMillis();
                    Calendar calendar0 = Calendar.getInstance();
                    calendar0.set(Calendar.YEAR, theYear);
                    // Month 5 is June because Calendar months start at 0, so the target is 00:00
                    // on 7 June of theYear.
                    calendar0.set(Calendar.MONTH, 5);
                    calendar0.set(Calendar.DAY_OF_MONTH, 7);
                    calendar0.set(Calendar.HOUR_OF_DAY, 0);
                    calendar0.set(Calendar.MINUTE, 0);
                    calendar0.set(Calendar.SECOND, 0);
                    futureTime = calendar0.getTimeInMillis();
                    long cutTime;//高考时间倒计时差值
                    if (systemTime <= futureTime) {
                        cutTime = futureTime - systemTime;
                    } else {
                        cutTime = systemTime - futureTime;
                    }

                    // Same breakdown as CollegeTimeCount: days, hours and minutes, with leftover
                    // seconds dropped.
                    int second2 = (int)(cutTime / 1000);
                    int day2 = second2 / (24 * 60 * 60);
                    int hour2 = (second2 - day2 * 24 * 60 * 60) / (60 * 60);
                    int minute2 = (second2 - day2 * 24 * 60 * 60 - hour2 * 60 * 60) / 60;
                    finnalTime = "";
                    if (day2 < 10) {
                        finnalTime += "0" + day2;
                    } else {
                        finnalTime += day2;
                    }
                    if (hour2 < 10) {
                        finnalTime += "D 0" + hour2;
                    } else {
                        finnalTime += "D " + hour2;
                    }
                    if (minute2 < 10) {
                        finnalTime += "H 0" + minute2 + "M";
                    } else {
                        finnalTime += "H " + minute2 + "M";
                    }

                    Message message2 = Message.obtain();
                    // 11 selects the CountTimeThread headings in the handler.
                    message2.what = 11;

                    handler.sendMessage(message2);
                    Thread.sleep(60000);
                } catch (Exception e){

                }
            }
        }
    }

    /**
     * Created during construction on the service's main thread, so handleMessage runs there and
     * all RemoteViews changes happen on that one thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    remoteViews.setTextViewText(R.id.appwidget_text, finnalTime);
                    // Strictly greater, so at the exact target moment the after-date heading is
                    // shown.
                    if (futureTime > systemTime) {
                        remoteViews.setTextViewText(R.id.countName, "距 高考 还有:");
                    } else {
                        remoteViews.setTextViewText(R.id.countName, "高考已经过去了:");
                    }
                    // Updating by ComponentName pushes the RemoteViews to every placed instance of
                    // AppWidgetTime.
                    appWidgetManager.updateAppWidget(widget, remoteViews);
                    break;
                case 22:
                    remoteViews.setTextViewText(R.id.appwidget_text, finnalTime);
                    if (futureTime > systemTime) {
                        remoteViews.setTextViewText(R.id.countName, "距 大学生活 还有:");
                    } else {
                        remoteViews.setTextViewText(R.id.countName, "大学 已经度过了:");
                    }
                    appWidgetManager.updateAppWidget(widget, remoteViews);
                    break;
            }
        }
    };
}
