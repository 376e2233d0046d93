/*
 * Holds one shared ad setting (switch flag, limit, ad id, app id) and fills it from string
 * preferences. Each parse first calls needsUpdate, which passes only when NetworkChecker reports a
 * network and the stored "ads_qq" number differs from the app's version code. The parse then takes
 * one semicolon-separated group by position and splits it on commas. Both parse methods write the
 * same singleton fields, so the last successful parse wins.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.util.Log;

public class AdConfig {
    //标志.
    public int switchFlag = 0;

    public int limit =12;
    public String adId="";
    public String appId="";
    /**
     * Lazy holder idiom: the class loader creates INSTANCE on the first call here, once, without
     * explicit locking.
     */
    public static AdConfig getInstance() {
        return AdConfig.Holder.INSTANCE;
    }

    private static class Holder {
        private static final AdConfig INSTANCE = new AdConfig();
    }
    public boolean needsUpdate(Context context) {

        if (!NetworkChecker.isNetworkAvailable()) return false;

        try {
            String field = "ads_qq";

            // A missing value or one that ConfigParser.toInt cannot read ends in false, either
            // through isEmpty or through the catch below.
            String value = AppUtils.getStringPref(context, field);

            //1. 是空
            if (ConfigParser.isEmpty(value)) {
                return false;
            }

            //2. 版本一样的情况，放回
            int cfg_version = ConfigParser.toInt(value);
            int local_version = AppConfig2.getVersionCode(AppContext.getContext());
            Log.e("====MyBannerAdsUtil==",value+"==local>="+local_version);
            // True means the stored number and the installed version code differ, e.g. "105"
            // against 104; equal values return false and disable every caller.
            return  cfg_version!=local_version;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 解析banner配置信息,
     */
    public boolean parseSecondaryConfig(Context context,int pos) {
        boolean ret = false;

        //配置跟版本一样的
        ret = needsUpdate(context);
        // When the gate fails, nothing is parsed and the fields keep their previous values.
        if (!ret)return ret;

        try {
            String config = AppUtils.getStringPref(context, "ads_2");
            if (!ConfigParser.isEmpty(config)) {

                String[] adTypes = config.split(";");
                // The whole string needs at least three groups even when pos is 0. A negative pos
                // throws, and the catch returns false.
                if (adTypes != null && adTypes.length >= 3
                        &&
                        pos < adTypes.length) {

                    String[] valArr = adTypes[pos].split(",");

                    // A group without exactly four fields leaves the fields unchanged, and ret is
                    // still true from needsUpdate. Example: "1,5,a,b" gives switchFlag 1, limit 5
                    // and a true result.
                    if (valArr.length == 4) {
                        switchFlag = ConfigParser.toInt(valArr[0]);
                        ret = switchFlag == 1;
                        limit = ConfigParser.toInt(valArr[1]);
                        adId = valArr[2];
                        appId = valArr[3];
                    }
                }
            }
        } catch (Exception ex) {
            ret = false;
        }

        return ret;
    }


    /**
     * 解析banner配置信息,
     */
    public boolean parsePrimaryConfig(Context context, int pos) {
        boolean ret = false;

        //配置跟版本一样的
        ret = needsUpdate(context);
        if (!ret)
            return ret;

        try {
            String config = AppUtils.getStringPref(context, "ads_1");
            if (!ConfigParser.isEmpty(config)) {

                String[] adTypes = config.split(";");
                if (adTypes != null && adTypes.length >= 3
                        &&
                        pos < adTypes.length) {

                    String[] valArr = adTypes[pos].split(",");

                    // The same layout as the secondary parse but with three fields, so limit is
                    // never touched here; "0,a,b" stores the ids and returns false.
                    if (valArr.length == 3) {
                        switchFlag = ConfigParser.toInt(valArr[0]);
                        ret = switchFlag == 1;
                        adId = valArr[1];
                        appId = valArr[2];
                    }
                }
            }
        } catch (Exception ex) {
            ret = false;
        }

        return ret;
    }
}
