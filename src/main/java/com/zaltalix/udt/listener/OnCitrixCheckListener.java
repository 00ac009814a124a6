package com.zaltalix.udt.listener;

import com.zaltalix.udt.api.ListForRecommend;

public interface OnCitrixCheckListener {

    /**
     * The three flags report whether the receiver is running, whether it is installed and whether
     * .ica files open with it. version is the installed one, recommend the portal's recommendation.
     */
    void onCallback(boolean running, boolean install, boolean openIca, String version, ListForRecommend recommend);
}
