/*
 * Holds the order id that IAPWrapper.handlerGetOrderIdDataFromServer parses from the server reply.
 */
package com.peltetra.framework;

/**
 * RSDK 服务器下单结果
 */
public class GetOrderIdCallbackDataInfo {

    public String orderId = "";
}
