/*
 * Simulates in-app purchases against the SDK order server without a real payment provider.
 * payForProduct checks init, network and login state through DebugWrapper and logs in first when
 * needed. getPayOrderId then validates and normalizes the product fields, asks the server for an
 * order id and passes the enriched table to payInSDK. payInSDK stores the table in the static
 * mProductInfo and starts the "pay" debug activity, and pay(context) later builds its dialog from
 * that stored table. Every outcome is reported through IAPWrapper.onPayResult with a numeric code.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetra.Util.PTLog;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKIAP;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPDebug implements InterfaceIAP {

    /**
     * Set from the server's order response and read back by getOrderId.
     */
    private String mOrderId;
    /**
     * Null for instances made through the no-argument constructor or getInstance; payForProduct
     * and the toast methods pass it on unchanged.
     */
    private Context mContext;

    private static final  String LOG_TAG = "IAPDebug";
    public IAPDebug(Context context){
        this.mContext = context;
    }
    public IAPDebug(){

    }

    /**
     * Returns a new instance on every call, so instances never share mOrderId or mContext.
     */
    public static IAPDebug getInstance(){
        return new IAPDebug();
    }
    public String getOrderId() {
        return mOrderId;
    }

    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return DebugWrapper.getInstance().getPluginId();
    }

    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return DebugWrapper.getInstance().getPluginVersion();
    }

    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return DebugWrapper.getInstance().getSDKVersion();
    }

    /**
     * Runs its checks on the main thread through PluginWrapper; an init or login failure reports
     * code 1, no network reports code 3, and either one stops the purchase.
     */
    public void payForProduct(final Hashtable<String, String> curCPInfo) {
        LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable()
        {
            public void run()
            {
                if (!DebugWrapper.getInstance().isInited())
                {
                    payResult(1, "init fail");
                    return;
                }

                if (!DebugWrapper.getInstance().networkReachable(mContext))
                {
                    payResult(3, "Network not available!");
                    return;
                }

                // When the user is not logged in, login runs first, and on success the purchase
                // continues with the same product table.
                if (DebugWrapper.getInstance().isLogined()) {
                    getPayOrderId(curCPInfo);
                }
                else {
                    DebugWrapper.getInstance().userLogin(new ILoginCallback() {
                        @Override
                        public void onFailed(int Code, String msg) {
                            payResult(1, "login fail,msg:" + msg);
                        }

                        @Override
                        public void onSuccessed(int Code, String msg) {
                            getPayOrderId(curCPInfo);
                        }
                    });
                }
            }
        });
    }
    /**
     * Reads the static mProductInfo, so payInSDK must already have stored a table; before that,
     * the dialog receives null.
     */
    public void pay(Context context){
        show(mProductInfo,context);
    }


    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }
    /**
     * Static, shared by all instances and written by payInSDK on the main thread; it hands the
     * order over to pay(), and a newer order overwrites an older one.
     */
    private static Hashtable<String,String> mProductInfo;
    private void  getPayOrderId(final Hashtable<String,String> productInfo){
        // The pay state is reset before each order request, and again if the request fails.
        RSDKIAP.getInstance().resetPayState();
        String product_id = productInfo.get("Product_Id");
        String product_name = productInfo.get("Product_Name");
        String product_price = productInfo.get("Product_Price");
        String product_count = productInfo.get("Product_Count");
        String role_id = productInfo.get("Role_Id");
        String role_name = productInfo.get("Role_Name");
        String server_id = productInfo.get("Server_Id");
        String product_cfg_id = productInfo.get("Product_Type");
        String coin_num = productInfo.get("Coin_Num");
        String ext = productInfo.get("EXT");
        // Product_Type, Coin_Num and EXT may be absent; if any of the seven fields checked here is
        // missing, code 4 is reported and the server is never contacted.
        if ((product_id == null) ||(product_name == null) || (product_price == null)
                ||(product_count == null) || (role_id == null)
                ||(role_name == null) || (server_id == null)){
            LogD("something is null");
            payResult(4, "something is null");
            return;
        }


        if (null == ext) {
            ext = "";
        }
        // A count below 1 becomes 1 and a unit price below 0.01 becomes 0.01; the total is price
        // times count, formatted to two decimals. Example: price "6" with count "3" gives 18.0,
        // stored as "18.00"; price "0.001" with count "0" gives 0.01 times 1, stored as "0.01".
        int count = Integer.parseInt(product_count);
        if (count < 1) {
            count = 1;
        }
        float price = Float.parseFloat(product_price);
        if (price < 0.01F){
            price = 0.01F;
        }
        float mfPrice = price * count;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        product_price = decimalFormat.format(mfPrice);
        product_count = String.valueOf(count);
        // From here on, Product_Price holds the total rather than the unit price, and that total
        // is what the dialog in show displays.
        productInfo.put("Product_Price",product_price);
        productInfo.put("Product_Count",product_count);
        productInfo.put("EXT",ext);


        // The request carries the normalized total and count, plus the logged-in user id from
        // DebugWrapper.
        Hashtable<String, Object> orderInfo = IAPWrapper.formatPayRequestData(
                product_price,
                role_id,
                server_id,
                DebugWrapper.getInstance().getUserID(),
                product_id,
                product_name,
                coin_num,
                product_cfg_id,
                product_count,
                ext);

        // The order URL is chosen by the SDK server name and travels inside orderInfo under the
        // key r_order_url.
        String url = Wrapper.getSDKParm_r_order_url(DebugWrapper.getInstance().getSDKServerName());
        orderInfo.put("r_order_url",url);
        LogD("orderInfo:" + orderInfo);

        // get order id from server
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                // 解析返回的json
                LogD("getPayOrderId onResponse:" + response);
                // A null result from the parser is reported as code 1. Otherwise the order id is
                // saved both on the instance and in the table before payment continues.
                GetOrderIdCallbackDataInfo callbackDataInfo = IAPWrapper.handlerGetOrderIdDataFromServer(response);
                if (callbackDataInfo != null){
                    mOrderId = callbackDataInfo.orderId;
                    productInfo.put("Order_Id",mOrderId);
                    payInSDK(productInfo);
                    return;
                }
                payResult(1,"status error");
            }

            @Override
            public void onError() {
                payResult(1,"getPayOrderId onError");
                RSDKIAP.getInstance().resetPayState();
            }
        });

    }

    private void payInSDK(final Hashtable<String, String> productInfo) {
        try {
            // Adds the notify URL and app key that the payment sent to the server later needs; any
            // exception while gathering them reports code 1.
            String r_nofify_url = Wrapper.getSDKParm_r_nofify_url(DebugWrapper.getInstance().getSDKServerName());
            productInfo.put("server_url", r_nofify_url);
            productInfo.put("rsdkAppKey", Wrapper.getDeveloperInfo().get("uApiKey"));
            LogD("pay params:");
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run()
                {
                    // Stored before the activity starts so that pay() can find it.
                    mProductInfo = productInfo;
                    DebugWrapper.getInstance().startActivity("pay");
                }
            });

        } catch (Exception e) {
            LogE("payInSDK error", e);
            payResult(1, "payInSDK error");
        }
    }


    /**
     * Builds a dialog that cannot be cancelled, listing the product name, id and total price with
     * a test notice. The BUTTON_NEGATIVE button sends the payment to the server, and the
     * BUTTON_POSITIVE button reports code 2. Each path ends with DebugWrapper.setResut(context).
     */
    @SuppressLint("SetTextI18n")
    private void show(final Hashtable<String,String> productInfo,final  Context context){
        LogD("productInfo"+productInfo);
        TextView tvProductName = new TextView(context);
        tvProductName.setText("商品名称：" + productInfo.get("Product_Name"));


        TextView tvProductId = new TextView(context);
        tvProductId.setText("商品Id：" + productInfo.get("Product_Id"));

        TextView tvProductPrice = new TextView(context);
        tvProductPrice.setText("商品价格：" +productInfo.get("Product_Price"));



        TextView tvTips = new TextView(context);
        tvTips.setText("此为模拟SDK支付功能，只用于测试，无需支付真钱");
        tvTips.getPaint().setFakeBoldText(true);

        LinearLayout linlayout = new LinearLayout(context);
        linlayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup. LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 30, 30, 0);

        linlayout.addView(tvProductName, lp);
        linlayout.addView(tvProductId,lp);
        linlayout.addView(tvProductPrice,lp);
        linlayout.addView(tvTips, lp);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false); // 设置点击屏幕Dialog不消失
        dialog.setView(linlayout);
        dialog.setTitle("支付");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确认支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 发送给自己的服务器模拟发货
                IAPWrapper.sendPaymentToServer(context,productInfo, false, new SdkHttpListener() {
                    @Override
                    public void onResponse(String response) {
                        LogD("支付服务器返回："+response);
                        try {
                            final JSONObject json = new JSONObject(response);
                            String status = json.optString("status");
                            // Only the status "success" reports code 0. Any other status shows a
                            // failure dialog and reports code 1 once that dialog is confirmed, and
                            // a response that is not valid JSON reports code 1 at once.
                            if ("success".equals(status)){
                                IAPWrapper.onPayResult(null,0,"支付成功");
                                DebugWrapper.getInstance().setResut(context);
                            }else {


                                // Posted through PluginWrapper.runOnMainThread because it builds
                                // and shows a dialog.
                                PluginWrapper.runOnMainThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        JSONArray msg = json.optJSONArray("msg");
                                        StringBuilder strMsg = new StringBuilder();
                                        // optString returns an empty string when isError is
                                        // missing, so only the literal "false" gets the short
                                        // header; any other value adds the server-side failure
                                        // line first.
                                        String isError = json.optString("isError");
                                        if (isError.equals("false")){
                                            strMsg.append("请检查以下导致发货失败的情况：\n");
                                        }else
                                        {
                                            strMsg.append("失败原因：游戏服务端发货失败，请游戏开发人员查看服务端日志报错信息。\n\n");
                                            strMsg.append("请检查以下导致发货失败的情况：\n");

                                        }
                                        // Each entry of the msg array goes on its own line; a
                                        // missing array leaves only the header text.
                                        if (msg != null){
                                            for (int i = 0;i<msg.length() ;i++){
                                                try {
                                                    strMsg.append(msg.getString(i));
                                                    strMsg.append("\n");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                        dialog.setTitle("发货失败")
                                                .setMessage(strMsg.toString())
                                                .setCancelable(false)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        IAPWrapper.onPayResult(null, 1, "支付失败");
                                                        DebugWrapper.getInstance().setResut(context);
                                                    }
                                                });
                                        dialog.create().show();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            IAPWrapper.onPayResult(null, 1, "支付失败");
                            DebugWrapper.getInstance().setResut(context);
                        }
                    }

                    @Override
                    public void onError() {
                        IAPWrapper.onPayResult(null, 1, "支付失败");
                        DebugWrapper.getInstance().setResut(context);
                    }
                });
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IAPWrapper.onPayResult(null, 2, "支付取消");
                DebugWrapper.getInstance().setResut(context);
            }
        });
        dialog.show();
    }
    /**
     * Logs at error level, including the stack trace when an exception is given.
     */
    private  void LogE(String msg, Exception e)
    {
        if (e == null)
        {
            PTLog.tag(LOG_TAG).e(msg);
        }
        else
        {
            PTLog.tag(LOG_TAG).e(msg, e);
        }
    }

    /**
     * Logs only while Wrapper reports debug mode; a failure inside logging goes to LogE instead of
     * being thrown.
     */
    private void LogD(String msg)
    {
        if (Wrapper.isDebugMode())
        {
            try
            {
                PTLog.tag(LOG_TAG).d(msg);
            }
            catch (Exception e)
            {
                LogE("LogD error", e);
            }
        }
    }
    /**
     * Logs the call, then forwards the code and message to IAPWrapper with a null first argument.
     */
    private void payResult(int nCode, String msg)
    {
        LogD("payResult( " + nCode + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(null, nCode, msg);
    }

    public void testCustomFunction() {
        LogD("调用无参无返回自定义接口成功");
    }

    /**
     * Returns a fixed value so a caller can check that a return value comes back.
     */
    public String testCustomFunction1() {
        LogD("调用无参有返回自定义接口成功");
        return "111111";
    }

    /**
     * Returns the argument unchanged.
     */
    public String testCustomFunction1(String param) {
        LogD("调用有参有返回自定义接口成功");
        return param;
    }
    /**
     * The key is the plugin id plus " testCustomFunction", and the message is param plus the same
     * suffix: "a" gives "a testCustomFunction". The toast needs a non-null mContext.
     */
    public void testCustomFunction(String param) {
        Toast.makeText(mContext, "调用自定义接口成功", Toast.LENGTH_SHORT).show();
        LogD("调用自定义接口成功");
        customFunctionResult(getPluginId() + " testCustomFunction", param + " testCustomFunction");
    }

    /**
     * Delivery to IAPWrapper happens inside a Runnable handed to PluginWrapper.postOnMainThread,
     * so it may run after this method has returned.
     */
    public void customFunctionResult(final String key, final String msg)
    {
        LogD("customFunctionResult( " + key + ", " + msg + ") invoked!");
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAPWrapper.onCustomFunctionResult(null, key, msg);
            }
        });
    }
    /**
     * The toast needs a non-null mContext.
     */
    public void funcationTest()
    {
        PluginWrapper.runOnMainThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(mContext, "funcationTest---IAP", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public String funcationRetStringTest()
    {
        return "IAP";
    }

}
