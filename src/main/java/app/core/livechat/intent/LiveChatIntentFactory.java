/*
 * Builds an explicit Intent that opens LiveChatWebViewController, adding an extra only for each
 * appearance value that is actually set.
 */
package app.core.livechat.intent;

import android.content.Context;
import android.content.Intent;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.livechat.ui.LiveChatWebViewController;

public class LiveChatIntentFactory {

    public static Intent createIntent(Context context, LiveChatAppearance appearance) {
        Intent intent = new Intent();
        intent.setClass(context, LiveChatWebViewController.class);
        if (appearance != null) {
            // A zero icon resource or a null header color counts as unset and is left out, and a
            // null appearance yields an intent with no extras at all.
            if (appearance.getBackBtnIcon() != 0)
                intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
            if (appearance.getExitBtnIcon() != 0)
                intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
            if (appearance.getHeaderBackgroundColor() != null)
                intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
        }
        return intent;
    }
}
