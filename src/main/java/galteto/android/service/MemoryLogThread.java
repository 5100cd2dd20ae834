package galteto.android.service;

import galteto.android.LogTool;

/**
 * Logs heap sizes in whole MiB every 5 seconds, for example 268435456 bytes shows as 256. An
 * interrupt ends the loop and the thread.
 */
class MemoryLogThread extends Thread {
    @Override
    public void run() {
        super.run();
        while (true) {
            try {
                LogTool.s("keepAliveService is running   memory>>   max=" + Runtime.getRuntime().maxMemory() / 1024 / 1024
                        + "   totalMemory=" + Runtime.getRuntime().totalMemory() / 1024 / 1024
                        + "  freeMemory= " + Runtime.getRuntime().freeMemory() / 1024 / 1024);
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
