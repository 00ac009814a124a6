package com.zaltalix.udt.listener;

import com.zaltalix.udt.api.ListForRecommend;

public interface OnCitrixCheckListener {

    /**
     * The three flags report what was found installed. newVersion and data carry the check's
     * result.
     */
    void onCallback(boolean isOldIntalled, boolean isNewInstalled, boolean isSfbPlugInstalled, String newVersion, ListForRecommend data);
}
