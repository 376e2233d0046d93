/*
 * A web view that runs an SDK initializer whenever it is constructed and, when hosted by an
 * activity, loads the URL carried in that activity's launch intent in preference to the one passed
 * to loadUrl. The static setters write into shared singletons and static fields, so their values
 * apply to every instance.
 */
package com.youzan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.drabedex.android.guli.proguard.HybridInitializer;
import com.youzan.sdk.hybrid.internal.BaseWebView;
import com.youzan.sdk.hybrid.internal.HybridConfig;
import com.youzan.sdk.hybrid.internal.ImageLoaderManager;

import java.util.Map;

public class YouzanHybrid extends BaseWebView {
    /**
     * Intent extra key read by getIntentUrl.
     */
    private static final String EXTRA_URL = "url";

    public YouzanHybrid(Context context) {
        super(context);
        // Runs after the superclass constructor, once per constructed view.
        initSdk(context);
    }

    public YouzanHybrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSdk(context);
    }

    public static void setImageLoaderFactory(com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory factory) {
        ImageLoaderManager.getInstance().setFactory(factory);
    }

    public static void setManifestPackageName(String packageName) {
        HybridConfig.manifestPackageName = packageName;
    }

    public static void setResourceIDs(Map<String, Integer> ids) {
        // Merges into the existing map, so a repeated key replaces its earlier ID while other
        // entries stay.
        HybridConfig.config.resourceIds.putAll(ids);
    }

    /**
     * Loads the URL passed to the hosting activity's intent, if any, otherwise the given URL.
     * Does nothing when the view is not hosted by an activity.
     */
    @Override
    public void loadUrl(String url) {
        Activity activity = getActivity();
        if (activity != null) {
            String intentUrl = getIntentUrl(activity);
            // TextUtils.isEmpty treats both null and "" as absent, so an extra of "" falls back to
            // the argument URL.
            super.loadUrl(!TextUtils.isEmpty(intentUrl) ? intentUrl : url);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Only a context that is itself an Activity counts; a wrapper around one yields null.
        return context instanceof Activity ? (Activity) context : null;
    }

    private String getIntentUrl(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null ? intent.getStringExtra(EXTRA_URL) : null;
    }

    private void initSdk(Context context) {
        HybridInitializer.init(context);
    }
}
