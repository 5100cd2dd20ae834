/*
 * Keeps the activated license in encrypted local storage and answers whether it exists and is
 * still current. active runs activation on a background thread, saves a successful result, and
 * reports back on the UI thread; refreshLicense repeats this for the stored key. getLicense is the
 * single read path used by both checks. When useLicenseTest is set, getLicense returns a built-in
 * test bean instead of reading storage.
 */
package license;

import galteto.android.AppTool;
import galteto.android.CommonTool;
import galteto.android.LogTool;
import galteto.android.common.MapDB;
import galteto.android.common.TimeTool;
import galteto.android.common.http.HttpUiCallBack;
import galteto.android.common.json.JsonTool;

import com.tormedor.activation.Activation;

public class LicenseTool {
    /**
     * Passed as both the storage key and the last argument of the save and load calls. Both calls
     * must receive the same value, or beans saved under one value are not found under another.
     */
    public static final String key_license = "key_license01010";
    public static boolean useLicenseTest = false;
    static String deviceId = CommonTool.getDeviceId();

    static {
        // Runs at class load, so the machine id is set from the device id before any activation in
        // this class.
        LogTool.s("获取到设备Id->" + deviceId);
        Activation.initMachineID(deviceId);
    }

    public static boolean isLicenseOk() {
        boolean re = false;
        LicenseBean bean = getLicense();
        if (bean != null) {
            long time = System.currentTimeMillis();
            // The license is valid only while the current time is strictly before the time
            // obtained for DueDate. A null bean, meaning nothing is stored, is never valid.
            long timeEnd = TimeTool.getTimes(bean.DueDate, "yyyy-MM-dd");
            if (time < timeEnd) {
                re = true;
            }
        }
        LogTool.s("isLicenseOk -》" + re);
        return re;
    }

    public static boolean hasLicense() {
        boolean re = false;
        LicenseBean bean = getLicense();
        // Checks presence only, so an expired bean still counts.
        re = bean != null;
        LogTool.s("hasLicense -》" + re);
        return re;
    }




    public static void setLicense(LicenseBean bean) {
        MapDB.saveObjEncrypt(true, key_license, bean, key_license);
    }

    public static void setLicenseTest() {
        LogTool.s("设置测试激活->");
        LicenseBean b = new LicenseBean();
        b.License = "test";
        b.DueDate = "2029-01-01";
        setLicense(b);
    }

    public static LicenseBean getLicense() {
        if (useLicenseTest) {
            LicenseBean bean = new LicenseBean();
            bean.License = "test";
            bean.DueDate = "2029-01-01";
            return bean;
        }
        LicenseBean bean = MapDB.loadObjEncrypt(key_license, LicenseBean.class, key_license);
        // A bean without a License string counts as no license, even if its code or DueDate is
        // set.
        if (bean == null || bean.License == null) {
            LogTool.s("loadLicense->" + bean);
            return null;
        } else {
            return bean;
        }
    }

    //激活
    public static void active(String license, HttpUiCallBack<LicenseBean> callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LicenseBean bean = null;
                try {
                    // Activation gets the key without dashes, but the trimmed key with its dashes
                    // is what gets stored, so refreshLicense sends it back in that form.
                    String result = Activation.active("EVDA", 87, license.trim().replace("-", ""));
                    LogTool.s("激活结果-》" + result);
                    bean = JsonTool.toJava(result, LicenseBean.class);
                    // A non-ok result is still handed to the callback but is not saved, leaving
                    // any previous license in place.
                    if (bean.isOk()) {
                        bean.License = license.trim();
                        setLicense(bean);
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                } finally {
                    // If activation threw before parsing, the callback still receives a default
                    // bean whose isOk is false.
                    if (bean == null) {
                        bean = new LicenseBean();
                    }
                    if (callback != null) {
                        LicenseBean finalResult = bean;
                        AppTool.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Exceptions from the callback are logged so they do not
                                    // escape the posted Runnable.
                                    callback.onSuccess(finalResult);
                                } catch (Exception e) {
                                    LogTool.e(e);
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    public static String getDeviceId() {
        return deviceId;
    }


    public static void refreshLicense() {
        LicenseBean licenseBean = LicenseTool.getLicense();
        LogTool.s("更新License 信息");
        if (licenseBean != null) {
            // The callback is null, so the outcome shows only through storage, which is
            // overwritten only on success.
            LicenseTool.active(licenseBean.License, null);
        }
    }

}
