/*
 * Reacts to an errno string from the server. For any of the three token-invalid codes, it logs in
 * again through UserLogin on the caller's thread and, on a non-empty new token, reports qid and
 * token through onNewUserToken. For the cookie-invalid code, it clears the in-memory user
 * environment and reports the dropped qid through onUserCookieInvalid. Both reports are posted to
 * one shared low-priority HandlerThread, so they run after checkErrorCode has returned.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.yunpan.sdk.android.http.action.UserLogin;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

/**
 * 校验来自云盘的errno
 *
 */
public final class CheckYunpanCode {

    /**
     * Static, so all instances share one worker thread and handler, and both are set only by
     * initHandlerThread.
     */
    private static HandlerThread mHandlerThread = null;
    private static Handler mHandler = null;
    private final int MAX_LOGIN_NUM = 1;
    /**
     * Counts attempts on this instance and is never reset. The do-while still logs in exactly once
     * per call, because its test follows the body and, with MAX_LOGIN_NUM at 1, the test 1 < 1
     * already fails after the first increment.
     */
    int login_num = 0;

    /**
     * 初始化消息循环
     */
    private static synchronized void initHandlerThread() {
        // The thread must be started before getLooper, which waits for the looper to exist. The
        // handler is created only once, against that thread; the lock keeps a second caller from
        // seeing the thread before it is started.
        try {
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("WorkerThread");
                mHandlerThread.setPriority(Thread.MIN_PRIORITY);
                mHandlerThread.start();
            }
            if (mHandler == null) {
                mHandler = new Handler(mHandlerThread.getLooper());
            }
        } catch (Throwable ex) {

        }
    }

    /**
     * 校验云盘errno信息
     *
     * @param errno
     * @return token是否已刷新
     */
    public boolean checkErrorCode(String errno) {
        // True only when a re-login yields a non-empty token; every other path returns false.
        boolean isTokenValid = false;
        if (errno == null || errno.equals("")) {
            return isTokenValid;
        }
        /**
         * token失效
         */
        boolean isTokenInvalid = errno.equals(YunpanSDKConfig.ERROR_CODE_TOKEN_INVALID) ||
                errno.equals(YunpanSDKConfig.ERROR_CODE_GROUP_TOKEN_INVALID) ||
                errno.equals(YunpanSDKConfig.ERROR_CODE_OTHER_TOKEN_INVALID);
        if (isTokenInvalid) {
            /**
             * 如果 token 过时，重新登陆，获取新token
             */
            UserLogin userLogin = new UserLogin();
            do {
                login_num++;
                UserLoginInfo userLoginInfo = userLogin.userLogin();

                // A null result or a null errno counts as a failed attempt.
                if (userLoginInfo != null && userLoginInfo.errno != null) {
                    if (userLoginInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && userLoginInfo.data != null &&
                            userLoginInfo.data.token != null && !userLoginInfo.data.token.equals("")) {

                        isTokenValid = true;
                        initHandlerThread();
                        OnFlushTokenRunnable runnable = new OnFlushTokenRunnable();
                        // The qid is read here on the calling thread; run re-checks it and the
                        // token before calling back.
                        runnable.qid = YunpanSDKConstants.getParameter_QID();
                        runnable.newToken = userLoginInfo.data.token;
                        mHandler.post(runnable);
                        break;
                    } else {
                        // A cookie-invalid errno from the login itself is handled like the outer
                        // cookie branch and ends the loop.
                        if (userLoginInfo.errno.equals(YunpanSDKConfig.ERROR_CODE_COOKIE_INVALID)) {
                            initHandlerThread();
                            OnCookieInvalidRunnable runnable = new OnCookieInvalidRunnable();
                            runnable.qid = YunpanEnvironment.Clear_YunpanEnvironment();
                            mHandler.post(runnable);
                            isTokenValid = false;
                            break;
                        }
                        // Never sleeps while MAX_LOGIN_NUM is 1, since login_num is already 1
                        // here.
                        delayAction();
                    }
                } else {
                    delayAction();
                }
            }
            while (login_num < MAX_LOGIN_NUM);
        } else if (errno.equals(YunpanSDKConfig.ERROR_CODE_COOKIE_INVALID)) {
            /**
             * cookie过期，清除用户环境并回调
             */
            initHandlerThread();
            OnCookieInvalidRunnable runnable = new OnCookieInvalidRunnable();
            // Gets the dropped qid, or an empty string when no user was loaded, in which case the
            // posted runnable does nothing.
            runnable.qid = YunpanEnvironment.Clear_YunpanEnvironment();
            mHandler.post(runnable);
            isTokenValid = false;
        }
        return isTokenValid;
    }

    /**
     * 重新登陆时候的延迟时间
     */
    private void delayAction() {
        // Sleeps one second only if another attempt will follow; an interrupt is only logged.
        if (login_num < MAX_LOGIN_NUM) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                SDKLogUtil.writeLog(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * token刷新事件
     *
     */
    class OnFlushTokenRunnable implements Runnable {
        public String qid = "";

        public String newToken = "";

        /**
         * 需要运行的方法
         */
        public void run() {
            // The interface is fetched when run executes on the worker thread; with none
            // registered, the event is dropped.
            if (qid != null && !qid.equals("")
                    && newToken != null && !newToken.equals("")
                    && YunpanSDKConstants.getYunpanInterface() != null) {
                YunpanSDKConstants.getYunpanInterface().onNewUserToken(qid, newToken);
            }
        }
    }

    /**
     * cookie过期回调事件
     *
     */
    class OnCookieInvalidRunnable implements Runnable {
        public String qid = "";

        /**
         * 需要运行的方法
         */
        public void run() {
            if (qid != null && !qid.equals("") && YunpanSDKConstants.getYunpanInterface() != null) {
                YunpanSDKConstants.getYunpanInterface().onUserCookieInvalid(qid);
            }
        }
    }
}
