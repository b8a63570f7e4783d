/*
 * Stand-in for the CMS ad library's base activity. The library would call these four methods
 * when its server answers; with no server here they are only the empty callbacks that
 * subclasses override.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

    public void cmsStarted() {
    }

    public void startInterstitialAvaiableForActionID(String cmsActionID) {
    }

    public void startInterstitialUnavaiableForActionID(String cmsActionID) {
    }

    public void takeoverADhiddenForActionID(String cmsActionID) {
    }
}
