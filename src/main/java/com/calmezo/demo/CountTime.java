/*
 * Shows a live countdown to a date in a pair of TextViews, the number in one and its unit (D, H or
 * Min) in the other. getTime starts a background thread that, once a second, works out the time
 * left until the start of futureTime. It picks days if at least one remains, else hours if at
 * least one remains, else minutes, and posts the figure to a main-thread Handler. The Handler
 * writes it only while the TextView's tag still equals this instance's position. The loop ends
 * when the target passes or stopTime clears runTime, and getLastTime separately sorts the same gap
 * into a level from 0 to 5.
 */
package com.calmezo.demo;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//倒数距离某个日期还有多少天/时/分
public class CountTime {
    /**
     * Expected as yyyy-MM-dd; both the worker and getLastTime append 00:00:00, so the target is
     * the start of that day in the device's time zone.
     */
    private String futureTime;
    private TextView countTime;
    private TextView countUnit;
    /**
     * Read by the worker loop and cleared by stopTime, or by getLastTime or the worker once the
     * target has passed, which ends the loop.
     */
    private volatile boolean runTime = true;
    //跳出循环的Boolean
    private String unit;
    //倒数时间单位
    private int position;
    //用于判断TextView是否仍属于该位置，防止多个实例相互干扰

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 11 is the only message the worker sends. The tag check matters in a list: a
                // recycled TextView gets a new position tag, and an older CountTime still running
                // for it must not overwrite the newer countdown. unit is the value the worker set
                // just before sending.
                case 11:
                    //防止CardView的布局的错位，控制显示
                    if ((Integer)countTime.getTag() == position) {
                        countTime.setText((String) msg.obj);
                        countUnit.setText(unit);
                        break;
                    }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Only stores its arguments; nothing shows until getTime starts the worker, and the caller
     * must tag countTime with the same position for any update to be written.
     */
    public CountTime(String futureTime, TextView countTime,
                     TextView countUnit, int position) {
        this.futureTime = futureTime;
        this.countTime = countTime;
        this.countUnit = countUnit;
        this.position = position;
    }

    /**
     * Each call starts another thread; all of them share runTime and the views and post to the
     * same handler.
     */
    public void getTime() {
        new Thread(new CountTimeThread()).start();
    }

    /**
     * Ends the loop that getTime started within a second, e.g. when the screen showing it closes.
     */
    public void stopTime() {
        runTime = false;
    }

    /**
     * Sorts the time left into a level: 0 once the target is reached (which also clears runTime),
     * 1 for under a day, 2 for 1 or 2 whole days, 3 for 3 or 4, 4 for 5 or 6, and 5 for seven or
     * more. Example: 4 days 10 hours left gives intDayTime 4 and returns 3.
     */
    public int getLastTime() {
        String theFutureTime = futureTime + " 00:00:00";
        SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date0 = null;
        try {
            date0 = simpleDateFormat0.parse(theFutureTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time0 = date0.getTime();
        long theTime = System.currentTimeMillis();
        // Stays 0 when the target is now or past, which the level branch below treats as finished.
        long cutTime = 0;//毫秒时间差
        if(time0 > theTime){
            cutTime = time0 - theTime;
        }
        // Whole seconds as an int, which covers gaps of up to about 68 years.
        int secondTime = (int)(cutTime / 1000);//秒时间差
        int intDayTime = secondTime / (24 * 60 * 60);//天时间差
        int lastTime;
        if (intDayTime < 1) {
            if (cutTime == 0) {
                lastTime = 0;
                runTime = false;
            } else {
                lastTime = 1;
            }
        } else if (intDayTime >= 1 && intDayTime < 3) {
            lastTime = 2;
        } else if (intDayTime >= 3 && intDayTime < 5) {
            lastTime = 3;
        } else if (intDayTime >= 5 && intDayTime < 7) {
            lastTime = 4;
        } else {
            lastTime = 5;
        }
        return lastTime;
    }
    private class CountTimeThread implements Runnable {

        @Override
        public void run() {
            //子线程中的逻辑运行
            String theFutureTime = futureTime + " 00:00:00";
            // Built once per worker and reused on every pass; each thread has its own instance
            // because SimpleDateFormat is not thread-safe.
            SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date0 = null;
            while (runTime) {
                //用while循环一直使子线程运行，当阻断时断开子线程while循环
                try {
                    date0 = simpleDateFormat0.parse(theFutureTime);
                    long time0 = date0.getTime();
                    long theTime = System.currentTimeMillis();
                    if (time0 > theTime) {
                        //当前时间小于未来时间，正常倒计时
                        //以未来时间为主体计算倒数时间（年月日）
                        int second0 = (int)((time0 - theTime) / 1000);
                        //算倒计时毫秒时间差换算成秒
                        int day = second0 / (24 * 60 * 60);
                        //算出还有多少天
                        int hour = (second0 - day * 24 * 60 * 60) / (60 * 60);
                        //算天后的时间换算成小时计算 还有多少小时
                        int minute = (second0 - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
                        //小时余数换算成分钟计算 还有多少分钟
                        int second = second0 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60;
                        //整理上级运算 余下了多少秒
                        String finnalTime = "";
                        // Only one rounded-down figure is shown. Example: 1 day 5 hours left shows
                        // 1 D, 3 hours 20 minutes shows 3 H, and 45 minutes 30 seconds shows 45
                        // Min.
                        if (day > 0) {
                            finnalTime += day + "";
                            unit = "D";
                        } else if (hour >= 1) {
                            finnalTime += hour + "";
                            unit = "H";
                        } else {
                            finnalTime += minute + "";
                            //减少占用面积，故只显示时间倒计时
                            unit = "Min";
                        }
                        // The text goes in obj; the unit reaches the handler through the shared
                        // unit field instead.
                        Message message = Message.obtain();//拿出一个消息应用
                        message.what = 11;
                        message.obj = finnalTime;
                        handler.sendMessage(message);

                        // Sets the refresh rate; since the smallest unit shown is minutes, most
                        // passes post the same text again.
                        Thread.sleep(1000);
                    } else {
                        // The target has been reached: the loop ends without a final post, so the
                        // views keep the last figure shown.
                        runTime = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
