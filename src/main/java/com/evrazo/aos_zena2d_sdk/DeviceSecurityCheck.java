package com.evrazo.aos_zena2d_sdk;

/**
 * Waits, on a thread of its own, until the given checker threads have finished.
 */
class DeviceSecurityCheck implements Runnable {
    private final Thread[] checkers;

    DeviceSecurityCheck(Thread... checkers) {
        this.checkers = checkers;
        new Thread(this, "DeviceSecurityCheck").start();
    }

    @Override
    public void run() {
        try {
            for (Thread checker : checkers) checker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
