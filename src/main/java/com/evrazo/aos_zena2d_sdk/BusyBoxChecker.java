package com.evrazo.aos_zena2d_sdk;

import java.util.Scanner;

public class BusyBoxChecker implements Runnable {
    Thread thread;
    BusyBoxChecker() {
        // The check runs on its own thread as soon as this object is constructed, so exec never
        // blocks the caller.
        this.thread = new Thread(this, "CheckBusyBox");
        this.thread.start();
    }
    private static void checkBusyBox(){
        try {
            java.lang.Process process = Runtime.getRuntime().exec("busybox");
            Scanner scanner = new Scanner(process.getInputStream());
            // Reads the output until the first line containing a digit
            outer:
            while (scanner.hasNextLine()) {
                for (char c : scanner.nextLine().toCharArray()) {
                    if (Character.isDigit(c)) {
                        break outer;
                    }
                }
            }
            scanner.close();
            process.destroy();
            // Reached whenever the busybox command runs, whatever it prints. If exec throws,
            // setBusyBoxFound is never called.
            Zena2d.getInstance().setBusyBoxFound(true);
        } catch (Exception ignored) {}
    }

    @Override
    public void run() {
        BusyBoxChecker.checkBusyBox();
    }
}
