/*
 * Times 100000 passes that sum a 200-element array of random longs, 20,000,000 additions in all,
 * and prints the elapsed milliseconds; storing the total in sink after the loop keeps the work
 * observable.
 */
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class Main {

    private static Map<Long, long[]> itemActivity;

    // Holds the sum of the timed reads, so the JIT cannot drop the loop as dead code.
    private static long sink;


    public static void main(String[] args) throws InterruptedException {
        itemActivity = Maps.newHashMapWithExpectedSize(10000);


        long[] value = new long[200];
        for(int index = 0; index<value.length; index ++){
            // nextLong(origin, bound) excludes the bound, so values run from 100000 to 149999, and
            // the total stays near 2.5e12, well inside a long.
            value[index] = ThreadLocalRandom.current().nextLong(100000, 150000);
        }

        Stopwatch started = Stopwatch.createStarted();
        long last = 0L;
        for(int i=0; i<100000; i++){
            for(int index = 0; index<value.length; index ++){
                last += value[index];
            }
        }
        sink = last;
        System.out.println(started.elapsed().toMillis());
    }
}
