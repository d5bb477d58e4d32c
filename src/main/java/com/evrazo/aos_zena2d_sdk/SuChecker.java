/*
 * Runs a root check on its own thread as soon as it is constructed. It first looks up a fixed list
 * of superuser package names through the activity's PackageManager. Only if none is installed does
 * it run su -v and inspect the first output line. Either path reports a positive result through
 * Zena2d.setRooted(true).
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SuChecker implements Runnable {
    Thread thread;
    SuChecker() {
        this.thread = new Thread(this, "CheckSuApp");
        this.thread.start();
    }

    private static void checkSu(){
        try {
            // Any failure to run or read the command is swallowed, leaving the rooted flag
            // untouched.
            java.lang.Process process     = Runtime.getRuntime().exec("su -v");
            InputStreamReader isr         = new InputStreamReader(process.getInputStream());
            BufferedReader    br          = new BufferedReader(isr);
            String            firstLine   = br.readLine();
            boolean           hasLetter   = false;

            // Only a first output line containing at least one letter calls setRooted(true).
            // No output or letterless output does nothing.
            if (firstLine != null) {
                // Example: a first line of 1.2 sets nothing, while 2.82:SU marks the device
                // rooted.
                for (char c : firstLine.toCharArray()) {
                    if (Character.isLetter(c))
                        hasLetter = true;
                }
                if (hasLetter)
                    Zena2d.getInstance().setRooted(true);
            }
            br.close();
            process.destroy();
        } catch (Exception e) {}
    }

    private static void checkSuperUserApps() {
        String[] privilegedApps = {"eu.chainfire.supersu",
                                    "eu.chainfire.supersu.pro",
                                    "com.koushikdutta.superuser",
                                    "com.noshufou.android.su",
                                    "com.dianxinos.superuser",
                                    "com.kingouser.com",
                                    "com.mueskor.superuser.su",
                                    "org.masteraxe.superuser",
                                    "com.yellowes.su",
                                    "com.kingroot.kinguser"};
        PackageManager pm    = null;
        String appInfo       = null;

        try {
            // A missing activity throws here and is swallowed, leaving pm null so only the su
            // check runs.
            pm = Zena2d.getInstance().getActivity().getPackageManager();
        } catch (Exception e) {}

        if (pm != null) {
            for (int i=0;i<privilegedApps.length;i++) {
                try {
                    // NameNotFoundException for a package moves on to the next name; the first
                    // installed package builds a label and version string and ends the search.
                    ApplicationInfo info = pm.getApplicationInfo(privilegedApps[i], 0);
                    PackageInfo appInfoPkg = pm.getPackageInfo(privilegedApps[i], 0);
                    appInfo = pm.getApplicationLabel(info).toString() + " " + appInfoPkg.versionName;
                    break;
                } catch (PackageManager.NameNotFoundException ignored) {}
            }
        }
        // Only whether a label was found matters; its text is not used further.
        if (appInfo != null) {
            Zena2d.getInstance().setRooted(true);
        } else checkSu();
    }

    @Override
    public void run() {
        SuChecker.checkSuperUserApps();
    }
}
