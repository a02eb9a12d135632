/*
 * Finds the height in pixels of a screen cutout and passes it to a GenericEventCallback, sending 0
 * when there is no cutout or it cannot be found. On API 28 and above, getCutoutHeight reads
 * DisplayCutout from the window insets inside a post to the decor view, so the result arrives
 * later. Below API 28 it switches on the lowercased manufacturer string to a static hasNotch
 * check, then a height lookup, and reports before returning. The checks probe vendor classes,
 * fields, hidden system properties or framework resources through reflection and treat any failure
 * as false; the height helpers read framework dimen resources or a vendor utility.
 */
package com.unity3d.player.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class GetCutoutHeight {
    /**
     * Each branch below ends in one doEvent call carrying the final height, so callers get the
     * value only through the callback. On API 28 and above the context must be an Activity,
     * because it is cast to reach the window. When CheckSimulator.isSimulator reports true, 0 is
     * sent at once with no lookup.
     */
    public void getCutoutHeight(Context context, GenericEventCallback genericEventCallback) {
        int cutoutHeight = 0;
        boolean isSimulator = CheckSimulator.isSimulator(context);

        if (isSimulator) {
            genericEventCallback.doEvent(cutoutHeight);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final View decorView = ((Activity) context).getWindow().getDecorView();
                if (decorView != null) {
                    // Posting delays the inset read until the decor view has run its pending work,
                    // so getRootWindowInsets, getWidth and getDisplay describe the attached
                    // window. The callback therefore fires on the UI thread after getCutoutHeight
                    // has already returned.
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                            int tempHeight = 0;
                            if (displayCutout != null) {
                                List<Rect> rects = displayCutout.getBoundingRects();
                                if (rects != null && rects.size() > 0) {
                                    int rotatedHeight = 0;
                                    // Only the first bounding rect is measured; any further
                                    // cutouts are ignored.
                                    Rect rect = rects.get(0);
                                    int phoneWidth = decorView.getWidth();
                                    int screenDisplay = decorView.getDisplay().getRotation();
                                    // The rect is in the current screen's coordinates, so the edge
                                    // read depends on Surface rotation. At 0 it takes the rect's
                                    // bottom, at 1 (90 degrees) its right edge, and at 3 (270
                                    // degrees) the distance from its left edge to the view's right
                                    // side. Rotation 2 or any other value leaves 0.
                                    switch (screenDisplay) {
                                        case Surface.ROTATION_0:
                                            rotatedHeight = rect.bottom;
                                            break;
                                        case Surface.ROTATION_90:
                                            rotatedHeight = rect.right;
                                            break;
                                        case Surface.ROTATION_270:
                                            // Example: a decor view 2340 px wide with the rect's
                                            // left at 2260 reports 2340 - 2260 = 80.
                                            rotatedHeight = phoneWidth - rect.left;
                                            break;
                                    }
                                    tempHeight = rotatedHeight;
                                    genericEventCallback.doEvent(tempHeight);
                                } else {
                                    genericEventCallback.doEvent(tempHeight);
                                }
                            } else {
                                genericEventCallback.doEvent(tempHeight);
                            }
                        }
                    });
                } else {
                    genericEventCallback.doEvent(cutoutHeight);
                }
            } else {
                // There is no platform DisplayCutout API below 28, so the height comes from
                // manufacturer-specific logic. Lowercasing lets the cases match whatever
                // capitalization Build.MANUFACTURER uses. An unlisted manufacturer reaches default
                // and reports 0.
                String manufacturer = Build.MANUFACTURER;

                manufacturer = manufacturer.toLowerCase();

                switch (manufacturer) {
                    case "huawei":
                        if (hasNotch_huawei(context)) {
                            cutoutHeight = getNotchHeight_huawei(context);
                        }
                        break;
                    case "oppo":
                        if (hasNotch_oppo(context)) {
                            // Fixed pixel values here and in later cases are used as they are,
                            // without density scaling.
                            cutoutHeight = 80;
                        }
                        break;
                    case "vivo":
                        if (hasNotch_vivo(context)) {
                            // Scales 27 by the display density and rounds half up through the +
                            // 0.5f and the int cast. At density 3.0 this is 81.5, which truncates
                            // to 81; at 2.75 it is 74.75, which gives 74.
                            cutoutHeight = (int) (27 * context.getResources().getDisplayMetrics().density + 0.5f);
                        }
                        break;
                    case "xiaomi":
                        if (hasNotch_xiaomi(context)) {
                            cutoutHeight = getNotchHeight_xiaomi(context);
                        }
                        break;
                    case "samsung":
                        if (hasNotch_samsung(context)) {
                            cutoutHeight = getNotchHeight_samsung(context);
                        }
                        break;
                    case "meizu":
                        if (hasNotch_meizu(context)) {
                            cutoutHeight = getNotchHeight_meizu(context);
                        }
                        break;
                    case "smartisan":
                        if (hasNotch_smartisan(context)) {
                            cutoutHeight = 82;
                        }
                        break;
                    case "oneplus":
                        // This case sets the height without any notch check, so every device with
                        // a matching manufacturer string gets it.
                        cutoutHeight = 80;
                        break;
                    default:
                        break;
                }
                genericEventCallback.doEvent(cutoutHeight);
            }
        }
    }

    /**
     * 判断是否有刘海(华为)
     */
    public static boolean hasNotch_huawei(Context context) {
        // The outer catch of Throwable also traps Errors, such as NoClassDefFoundError, that the
        // inner catch (Exception) lets through, so the probe returns false instead of throwing
        // into getCutoutHeight.
        try {
            boolean hasNotch = false;

            try {
                ClassLoader classLoader = context.getClassLoader();
                Class clssHwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method ret = clssHwNotchSizeUtil.getMethod("hasNotchInScreen");
                // hasNotchInScreen is called as a static method, so reflection ignores the class
                // object passed as the receiver; the cast unboxes the Boolean result.
                hasNotch = (boolean) ret.invoke(clssHwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                Log.e("GetCutoutHeight", "hasNotchInScreen ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("GetCutoutHeight", "hasNotchInScreen NoSuchMethodException");
            } catch (Exception e) {
                Log.e("GetCutoutHeight", "hasNotchInScreen Exception");
            }

            return hasNotch;

        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 华为刘海屏高度获取方式
     */
    public int getNotchHeight_huawei(Context context) {
        // Preset to {0, 0} so that index 1 still yields 0 when the lookup fails before the
        // assignment.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class clssHwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = clssHwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(clssHwNotchSizeUtil);
            return ret[1];
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        } finally {
            // A return in finally overrides both the try's return and any caught exception. The
            // method therefore returns ret[1] in both cases: the vendor array's second element on
            // success, or 0 from the preset array after a failure.
            return ret[1];
        }
    }

    /**
     * 判断是否有刘海(小米)
     */
    public static boolean hasNotch_xiaomi(Context context) {
        try {

            boolean ret = false;

            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                // Calls SystemProperties.getInt(String, int) through reflection because the class
                // is hidden from the public SDK; the second argument, 0, is what comes back when
                // the property is unset.
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = "ro.miui.notch";
                params[1] = 0;
                Integer hasNotch = (Integer) getInt.invoke(SystemProperties, params);
                // Only a value of exactly 1 counts as a notch; 0 or any other value leaves false.
                if (1 == hasNotch) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 小米刘海屏高度获取方式
     */
    public int getNotchHeight_xiaomi(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the framework has no dimen of that name, and the > 0 guard
        // turns that into a height of 0 rather than a failed resource lookup.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 判断是否有刘海(Vivo)
     */
    public static boolean hasNotch_vivo(Context context) {
        try {
            boolean hasNotch = false;

            try {
                ClassLoader classLoader = context.getClassLoader();
                Class clssFtFeature = classLoader.loadClass("android.util.FtFeature");
                Method ret = clssFtFeature.getMethod("isFeatureSupport", int.class);
                hasNotch = (boolean) ret.invoke(clssFtFeature, 0x00000020);
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "hasNotchAtVivo Exception");
            }

            return hasNotch;

        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 判断是否有刘海(OPPO)
     */
    public static boolean hasNotch_oppo(Context context) {
        // True only when the package manager lists this vendor system feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    /**
     * 判断是否有刘海(锤子)
     */
    public static boolean hasNotch_smartisan(Context context) {
        try {
            boolean hasNotch = false;

            try {
                ClassLoader classLoader = context.getClassLoader();
                Class clssDisplayUtilsSmt = classLoader.loadClass("smartisanos.api.DisplayUtilsSmt");
                Method ret = clssDisplayUtilsSmt.getMethod("isFeatureSupport", int.class);
                hasNotch = (boolean) ret.invoke(clssDisplayUtilsSmt, 1);
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "hasNotchAtVivo Exception");
            }

            return hasNotch;

        } catch (Throwable t) {
            return false;
        }
    }


    /**
     * 判断是否有刘海(魅族)
     */
    public static boolean hasNotch_meizu(Context context) {
        try {
            boolean hasNotch = false;

            try {
                ClassLoader classLoader = context.getClassLoader();
                Class clssFlymeFeature = classLoader.loadClass("flyme.config.FlymeFeature");
                Field ret = clssFlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
                // The flag is a static field, so get receives null as its instance. If the field
                // is not public, get throws, and the catch turns that into false.
                hasNotch = (boolean) ret.get(null);
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
            } catch (Exception e) {
                Log.e("Notch", "hasNotchAtVivo Exception");
            }

            return hasNotch;

        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 魅族刘海屏高度获取方式
     */
    public int getNotchHeight_meizu(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 判断是否有刘海(三星)
     */
    public static boolean hasNotch_samsung(Context context) {
        boolean ret = false;
        try {
            String config_mainBuiltInDisplayCutout = "";
            // The framework string config_mainBuiltInDisplayCutout is looked up by name. The
            // device counts as having a cutout only when that resource exists and is non-empty; a
            // missing resource keeps the empty default, giving false.
            int resourceId = context.getResources().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            if (resourceId > 0) {
                config_mainBuiltInDisplayCutout = context.getResources().getString(resourceId);
            }
            if (config_mainBuiltInDisplayCutout != null && !TextUtils.isEmpty(config_mainBuiltInDisplayCutout)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        }
        return ret;
    }

    /**
     * 三星刘海屏高度获取方式
     */
    public int getNotchHeight_samsung(Context context) {
        int result = 0;
        // The reported height is the framework status_bar_height dimen in pixels, or 0 when that
        // resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
