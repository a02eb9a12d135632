/*
 * Runs a repeating main-thread tick every 120 seconds that, while resumed and after setRun(true),
 * calls CMDCompatibility's handleReissue and switches itself off after five such calls. The
 * handler is static, so initTimer starts the loop once per process; onPause and onResume only gate
 * the work.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.base.CMDCompatibility;

public class HandleReissueTimer implements Runnable {
    private  static Handler _handler;
    private static int TIME_INTERVAL = 120000; //120s
    private static boolean _isRun;
    private static boolean _isResume;

    private int _tickNum = 0;
    private int runTime = 5;//补单次数

    public void initTimer(){
        // A second initTimer call finds the handler set and starts no second loop.
        if(_handler == null){
            _isResume = true;
            _handler = new Handler(Looper.getMainLooper());
            _handler.postDelayed(this,TIME_INTERVAL);
        }

    }

    public void onPause() {
        _isResume = false;
    }

    public void onResume() {
        _isResume = true;
    }


    public void setRun(boolean isRun){
        _isRun = isRun;
        if(isRun){
            _tickNum = 0;
        }

    }
    @Override
    public void run() {
        if(_isResume){
            if(_isRun){
                CMDCompatibility.getInstance().handleReissue();
                _tickNum ++;
                // With runTime 5, the fifth call resets the count and clears the run flag until
                // setRun(true) again.
                if(_tickNum >= runTime ){
                    _tickNum = 0;
                    setRun(false);
                }
            }
        }
        // Rescheduled on every tick, paused or idle, so the loop keeps running once started.
        _handler.postDelayed(this,TIME_INTERVAL);

    }


}
