/*
 * A notification module whose pushes are read under the "m_livechat" key and whose panel is an
 * activity built by LiveChatIntentFactory from the stored appearance. The appearance is only read
 * when the panel opens, so setAppearance affects only panels shown after it.
 */
package com.garbelix.livechat;

import android.app.Activity;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.operations.base.DefaultNotificationModule;
import com.garbelix.operations.utils.LogUtils;

import app.core.livechat.intent.LiveChatIntentFactory;

/**
 * LiveChat: its panel, and its pushes under "m_livechat".
 */
public class LiveChat extends DefaultNotificationModule {

    private static final String TAG = "LiveChat";

    private LiveChatAppearance appearance;

    @Override
    public String payloadJsonKey() {
        return "m_livechat";
    }

    public void showPanel(Activity activity) {
        LogUtils.i(TAG, "showPanel");
        activity.startActivity(LiveChatIntentFactory.createIntent(activity, appearance));
    }

    public void setAppearance(LiveChatAppearance appearance) {
        this.appearance = appearance;
    }
}
