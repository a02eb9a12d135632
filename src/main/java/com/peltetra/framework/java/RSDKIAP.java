/*
 * Holds one process-wide paying flag behind synchronized methods: startPay sets it and returns
 * true only when it was clear, so another start fails until resetPayState clears it.
 */
package com.peltetra.framework.java;

/**
 * 支付状态：平台把支付交给支付插件时置为支付中，插件接手或给出支付结果时清除
 */
public class RSDKIAP {
    private static RSDKIAP mInstance;
    private boolean isPaying = false;

    public static RSDKIAP getInstance() {
        if (mInstance == null) {
            mInstance = new RSDKIAP();
        }
        return mInstance;
    }

    /**
     * 置为支付中；上一笔支付仍在转交中时返回 false
     */
    public synchronized boolean startPay() {
        if (isPaying) {
            return false;
        }
        isPaying = true;
        return true;
    }

    public synchronized void resetPayState() {
        isPaying = false;
    }
}
