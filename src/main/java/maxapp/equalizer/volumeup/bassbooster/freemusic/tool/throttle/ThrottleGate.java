/*
 * One process-wide gate: the first call passes and stores the time. Later calls pass only if more
 * than 10,000 ms have gone by since the last passing call. Rejected calls leave the stored time
 * unchanged.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.tool.throttle;

/**
 * 流控门，每隔10秒才允许执行一次操作
 */
public class ThrottleGate {

    /**
     * Zero marks "never called", so the first call always passes.
     */
    private static long lastCallTime = 0l;

    /**
     * 如果距离上次的调用，用了超过了10秒，则返回true，否则返回false。
     */
    public static boolean allow() {
        if (lastCallTime == 0) {
            lastCallTime = System.currentTimeMillis();
            return true;
        } else {
            if (System.currentTimeMillis() - lastCallTime > 10 * 1000) {
                lastCallTime = System.currentTimeMillis();
                return true;
            } else {
                return false;
            }
        }
    }
}
