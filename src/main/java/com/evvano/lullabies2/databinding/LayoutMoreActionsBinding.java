package com.evvano.lullabies2.databinding;

import android.view.View;
import android.widget.TextView;

import com.evvano.lullabies2.R;

/**
 * View binding of layout_more_actions: the views of the layout that its fragment reads.
 */
public final class LayoutMoreActionsBinding {
    public final TextView actionRemoveAds;
    public final TextView actionMoreApps;
    public final TextView actionRateApp;
    public final TextView actionShareApp;
    public final TextView actionContact;
    public final TextView actionPrivacy;
    public final TextView actionTerms;

    private LayoutMoreActionsBinding(View root) {
        actionRemoveAds = root.findViewById(R.id.actionRemoveAds);
        actionMoreApps = root.findViewById(R.id.actionMoreApps);
        actionRateApp = root.findViewById(R.id.actionRateApp);
        actionShareApp = root.findViewById(R.id.actionShareApp);
        actionContact = root.findViewById(R.id.actionContact);
        actionPrivacy = root.findViewById(R.id.actionPrivacy);
        actionTerms = root.findViewById(R.id.actionTerms);
    }

    public static LayoutMoreActionsBinding bind(View root) {
        return new LayoutMoreActionsBinding(root);
    }
}
