/*
 * Contract for an ad component that loads and shows banner and interstitial ads, including
 * alongside an exit dialog.
 */
package com.lorbevo.games.utils;

import android.app.Activity;

public interface AdsLoader {

    public void loadBanner();
    public void loadInterestetial();
    public void loadOnlyInterestetial();
    public void showInterestetial();
    public void showExitDialogWInterestetial(Activity activity);



}
