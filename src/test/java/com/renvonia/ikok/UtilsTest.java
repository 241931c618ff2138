/*
 * Checks two shared helpers: the MB strings built from byte and kilobyte counts, and the task
 * pool's switch to a new executor. The pool test keeps submitting tasks parked on one latch until
 * the manager holds a different executor, checks the old one was shut down, then opens the latch
 * so it can drain.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.task.pool.NamedRunnable;
import app.task.pool.ThreadPoolManager;

import com.dalterex.libs.comnutils.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared helpers that the jobs rest on: size strings and the task pool.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void sizesBelowAThousandthOfAMegabyteShowAsZero() {
        assertEquals("0.00MB", StringUtils.storageSize2Mb(1000));
        // The expected text fits bytes / 1,048,576 cut to two places: 1,234,567,890 gives
        // 1,177.3766…, shown as 1,177.37, not rounded up to .38.
        assertEquals("1,177.37MB", StringUtils.storageSize2Mb(1234567890L));
        assertEquals("0.00MB", StringUtils.convertFlowDataToStr(1));
        // Here the expected value fits a kilobyte count: 1536 / 1024 = 1.50.
        assertEquals("1.50MB", StringUtils.convertFlowDataToStr(1536));
    }

    @Test
    public void aFullPoolHandsOverToANewOneAndShutsTheOldDown() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        NamedRunnable blocker = new NamedRunnable("blocker") {
            @Override
            public void execute() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // ends
                }
            }
        };
        ThreadPoolExecutor old = ThreadPoolManager.getInstance().executor;
        // Every blocker stays parked on the latch, so each submit holds on to pool room until the
        // manager puts in a fresh executor.
        while (ThreadPoolManager.getInstance().executor == old) {
            ThreadPoolManager.submitTask(blocker);
        }
        assertTrue(old.isShutdown());
        release.countDown();
        // Opening the latch lets the parked blockers return, so the shut-down pool can finish
        // within the 5 seconds.
        assertTrue(old.awaitTermination(5, TimeUnit.SECONDS));
        ThreadPoolManager.count = 0;
    }
}
