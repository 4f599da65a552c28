/*
 * Runs Benchmark.main on its own thread while System.out is captured in a buffer. The test checks
 * the buffer every second for the labelled fill time and the avg, min and max lines, and stops
 * after five minutes or when the thread ends. It then interrupts the thread and restores the
 * console before checking the numbers.
 */
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class BenchmarkTest {

    /**
     * Captures four whole numbers as groups 1 to 4; \R accepts any line break.
     */
    private static final Pattern RESULT = Pattern.compile(
            "数据装填：(\\d+)\\Ravg: (\\d+)\\Rmin: (\\d+)\\Rmax: (\\d+)\\R");

    @Test
    public void printsFillTimeThenAvgMinMax() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // Autoflush pushes each println into the buffer, so the polling loop sees output as it is
        // printed.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Runs as the program runs; the interrupt below ends its 30-minute sleep.
        Thread run = new Thread(() -> {
            try {
                Benchmark.main(new String[0]);
            } catch (InterruptedException ended) {
                // ended by the test
            }
        });
        Matcher result;
        boolean found;
        try {
            run.start();
            long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);
            do {
                TimeUnit.SECONDS.sleep(1);
                result = RESULT.matcher(out.toString(StandardCharsets.UTF_8));
                // find rather than matches, so output printed before or after the result does not
                // hide it.
                found = result.find();
            } while (!found && run.isAlive() && System.nanoTime() < deadline);
        } finally {
            // Interrupting in finally ends the benchmark even if polling fails; the join waits at
            // most ten seconds.
            run.interrupt();
            run.join(TimeUnit.SECONDS.toMillis(10));
            System.setOut(original);
        }
        assertFalse(run.isAlive(), "Benchmark did not end on interrupt");
        assertTrue(found, out.toString(StandardCharsets.UTF_8));
        long avg = Long.parseLong(result.group(2));
        long min = Long.parseLong(result.group(3));
        long max = Long.parseLong(result.group(4));
        assertTrue(Long.parseLong(result.group(1)) >= 0);
        // Holds for any consistent sample, e.g. min 3, avg 5, max 9.
        assertTrue(min <= avg && avg <= max, min + " " + avg + " " + max);
    }
}
