/*
 * Runs a one-time Android runtime permission check for the host Activity and reports the outcome
 * through PermissionsCheckerCallback. The public setOnClickListener adds a headless
 * PermissionsFragment, and its onAttach stores the context, fragment and callback in the shared
 * singleton and then calls checker. checker requests every entry of
 * PermissionsUtils.PermissionsList that the manifest declares, unless all of them are already
 * granted. The fragment forwards onResume and permission results back to the singleton, which
 * either rechecks on a later resume or shows a dialog offering the app settings screen or exit. A
 * static permissionCompleted flag turns every later checker call into a no-op once success has
 * been reported.
 */
package com.peltetra.Util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionsChecker {

    /**
     * Created eagerly; every caller and every PermissionsFragment shares this one instance, so a
     * second attach overwrites the context, fragment and callback stored by the first.
     */
    private static PermissionsChecker mPermissionsChecker = new PermissionsChecker();

    public static PermissionsChecker getInstance() {
        return mPermissionsChecker;
    }

    private Context mContext;
    private PermissionsCheckerCallback mPermissionsCheckerCallback;
    private Fragment mFragment;

    /**
     * Filled by getApplyPermissions on each attach; checker and onRequestPermissionsResult both
     * read it, so the private setOnClickListener must run before either.
     */
    private String[] mRequestedPermissions;
    private static final String PACKAGE_URL_SCHEME = "package:";
    /**
     * Arms the recheck in onResume: while false, the next onResume only sets it to true; while
     * true, onResume calls checker again.
     */
    private boolean isRequireCheck;

    private PermissionsChecker() {
    }

    // 添加一个无界面的Fragment，由它发起权限检查并接收回调
    public void setOnClickListener(Context context, PermissionsCheckerCallback permissionsCheckerCallback) {
        // The context must be an Activity or this cast throws ClassCastException. commit is
        // asynchronous, so onAttach and the check run later, not inside this call.
        FragmentTransaction mFragmentTransaction = ((Activity) context).getFragmentManager().beginTransaction();
        // The tag is always "990"; calling this twice adds a second fragment, and its attach
        // reruns the setup on the shared singleton.
        mFragmentTransaction.add(new PermissionsFragment(permissionsCheckerCallback), "990");
        mFragmentTransaction.commit();
    }

    /**
     * 保存上下文、Fragment和回调，并收集需要动态申请的权限
     */
    private void setOnClickListener(Context context, Fragment fragment, PermissionsCheckerCallback permissionsCheckerCallback) {
        mContext = context;
        mFragment = fragment;
        mPermissionsCheckerCallback = permissionsCheckerCallback;
        // getApplyPermissions reads mContext, so the context has to be assigned above first.
        mRequestedPermissions = getApplyPermissions();
    }

    /**
     * 检查授权
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checker() {
        // permissionCompleted is static and nothing in this class sets it back to false, so after
        // one success no further check runs in the process.
        if (permissionCompleted) {
            Log.d("PermissionsChecker", "permissionCompleted!");
            return;
        }
        // Happens when the fragment was built through its no-arg constructor, leaving the callback
        // null; nothing is reported in that case.
        if (mContext == null || mPermissionsCheckerCallback == null)
            return;

        Log.i(PermissionsChecker.class.getSimpleName(), "PermissionsCheck begin");
        // Below API 23 on the device, or with a target SDK below 23, no runtime request is made
        // and success is reported at once.
        if (!checkVersion()) {
            permissionCompleted = true;
            mPermissionsCheckerCallback.onSuccessed();
            return;
        }

        for (String permission : mRequestedPermissions) {
            Log.d("PermissionsChecker", "需要动态申请的权限 " + permission);
        }

        // 全部已授权时直接回调成功
        if (hasPermissions(mRequestedPermissions)) {
            Log.d("PermissionsChecker", "全部授权成功");
            permissionCompleted = true;
            mPermissionsCheckerCallback.onSuccessed();
            return;
        }

        // The whole list is requested, including entries already granted; success is reported
        // later, when onResume reruns checker.
        requestPermissions(mRequestedPermissions);
    }

    /**
     * 判断是否全部已授权
     *
     * @return 全部已授权时返回true
     */
    private boolean hasPermissions(String... permissions) {
        // Returns true only when every permission is granted, stopping at the first one that is
        // not.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                Log.d("PermissionsChecker", "该权限没有授权成功 " + permission);
                return false;
            }
        }
        return true;
    }

    private String[] getApplyPermissions() {
        List<String> applyPermissions = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's declared permissions;
            // it is null when the manifest declares none.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] manifestPermissions = packageInfo.requestedPermissions;
            if (manifestPermissions != null) {
                // The result follows PermissionsList order, and a name repeated in the manifest is
                // added once per occurrence.
                for (String permission : PermissionsUtils.PermissionsList) {
                    for (String manifestPermission : manifestPermissions) {
                        if (permission.equals(manifestPermission)) {
                            applyPermissions.add(permission);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; the empty array then makes checker report success.
            e.printStackTrace();
        }
        return applyPermissions.toArray(new String[applyPermissions.size()]);
    }

    // 判断单个权限是否已授权
    private boolean hasPermission(String permission) {
        // Any result other than PERMISSION_GRANTED, including PERMISSION_DENIED_APP_OP, counts as
        // not granted.
        return PermissionChecker.checkSelfPermission(mContext, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    private boolean checkVersion() {
        int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
        // Example: device on API 30 with target SDK 22 gives false, so checker reports success
        // without requesting anything.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void onResume() {
        Log.d("PermissionsChecker", "onResume");
        // The first resume after attach only arms the flag, because checker already ran from
        // onAttach; later resumes rerun checker.
        if (isRequireCheck) {
            checker();
        } else {
            isRequireCheck = true;
        }
    }

    /**
     * 请求权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    private void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mContext == null || mPermissionsCheckerCallback == null) {
            Log.e(PermissionsChecker.class.getSimpleName(), "please set setOnClickListener(Context context, PermissionsCheckerCallback permissionsCheckerCallback)");
            return;
        }
        // requestCode and grantResults are ignored and the current grant state is re-read instead.
        // If any entry is still denied, the dialog is shown. If all are granted, the flag lets the
        // next onResume call checker, which then reports onSuccessed.
        if (!hasPermissions(mRequestedPermissions)) {
            isRequireCheck = false;
            showMissingPermissionDialog();
        } else {
            isRequireCheck = true;
        }
    }

    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // For a package name p the URI is "package:p", which opens that app's details screen.
        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + mContext.getPackageName());
        intent.setData(uri);
        mContext.startActivity(intent);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions(String... permissions) {
        if (mFragment != null) {
            Log.d("PermissionsChecker", "mFragment.requestPermissions");
            // Going through the fragment makes the result arrive in
            // PermissionsFragment.onRequestPermissionsResult and so back into this class.
            mFragment.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        } else {
            // On this path the result is delivered to the Activity, not to PermissionsFragment.
            ActivityCompat.requestPermissions((Activity) mContext, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 显示提示对话框
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Back press cannot dismiss the dialog, so the user must choose Exit or Settings.
        builder.setCancelable(false);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限\n请点击\"设置\"-\"权限\"-打开所需权限");

        // 拒绝, 回调失败
        builder.setNegativeButton("退出", (dialog, which) -> {
            // Exit is the only place onFailed is called, and it is called each time Exit is
            // tapped.
            if (mPermissionsCheckerCallback != null)
                mPermissionsCheckerCallback.onFailed();
            dialog.dismiss();
        });

        // 启动应用的设置
        builder.setPositiveButton("设置", (dialog, which) -> startAppSettings());

        builder.show();
    }

    /**
     * onSuccessed fires at most once per process because of permissionCompleted; onFailed can fire
     * more than once.
     */
    public interface PermissionsCheckerCallback {
        /**
         * 通过 任意方式
         */
        void onSuccessed();

        /**
         * 拒绝授权
         */
        void onFailed();
    }

    public static class PermissionsUtils {

        /**
         * Public, static and not final; only the entries the manifest also declares are ever
         * requested.
         */
        public static String[] PermissionsList = new String[]{
                "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS",
                "android.permission.READ_CONTACTS",
                "android.permission.READ_CALL_LOG",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.WRITE_CALL_LOG",
                "android.permission.USE_SIP",
                "android.permission.PROCESS_OUTGOING_CALLS",
                "com.android.voicemail.permission.ADD_VOICEMAIL",
                "android.permission.BODY_SENSORS",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_SMS",
                "android.permission.RECEIVE_WAP_PUSH",
                "android.permission.RECEIVE_MMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.SEND_SMS",
                "android.permission.READ_CELL_BROADCASTS"
        };

        private PermissionsUtils() {
        }
    }

    /**
     * 无界面的Fragment，用于发起权限检查并把生命周期和权限回调转交给PermissionsChecker
     */
    @SuppressLint("ValidFragment")
    public static class PermissionsFragment extends Fragment {

        private PermissionsCheckerCallback mPermissionsCheckerCallback;

        /**
         * Used when the framework recreates the fragment; the callback is then null, so checker
         * returns without reporting.
         */
        public PermissionsFragment() {
        }

        public PermissionsFragment(PermissionsCheckerCallback permissionsCheckerCallback) {
            mPermissionsCheckerCallback = permissionsCheckerCallback;
        }

        @Override
        public void onAttach(Context activity) {
            super.onAttach(activity);
            // The setup must come first because checker returns early while the context or
            // callback is still null.
            PermissionsChecker.getInstance().setOnClickListener(activity, this, mPermissionsCheckerCallback);
            PermissionsChecker.getInstance().checker();
        }

        @Override
        public void onResume() {
            super.onResume();
            PermissionsChecker.getInstance().onResume();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionsChecker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Passed with each request but never compared when results come back.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Static, so it outlives the Activity and fragment and applies to every later check in the
     * process.
     */
    private static boolean permissionCompleted = false;

}
