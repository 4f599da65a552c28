/*
 * Checks how Activity.init fills its lists for campaign type 0 and type 1. Each case draws from
 * fixed, disjoint id pools and then checks the list sizes, which lists are null, and which pool
 * each list came from.
 */
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ActivityTest {

    // Disjoint pools, so each list can be traced back to the pool it was drawn from.
    private static final List<Long> PRODUCTS = pool(0, 1000);
    private static final List<Long> USER_TYPES = pool(1000, 50);
    private static final List<Long> USER_TAGS = pool(2000, 200);
    private static final List<Long> AREAS = pool(3000, 300);
    private static final List<Long> ITEM_TAGS = pool(4000, 200);
    private static final List<Long> ITEM_CLASSIFIES = pool(5000, 200);
    private static final List<Long> ITEM_BRANDS = pool(6000, 200);

    /**
     * The range is half-open, so pool(1000, 50) yields ids 1000 through 1049 and stays below the
     * next pool's start at 2000.
     */
    private static List<Long> pool(long start, int size) {
        return LongStream.range(start, start + size).boxed().collect(Collectors.toList());
    }

    /**
     * Fixes the two leading arguments and passes every pool, so only the type differs between
     * cases.
     */
    private static Activity init(int type) {
        return Activity.init(1, 7L, type, PRODUCTS, USER_TYPES, USER_TAGS, AREAS,
                ITEM_TAGS, ITEM_CLASSIFIES, ITEM_BRANDS);
    }

    /**
     * Prints the picked ids as the failure message, so a stray id is visible.
     */
    private static void assertDrawn(List<Long> pool, List<Long> picked) {
        assertTrue(pool.containsAll(picked), picked.toString());
    }

    @Test
    public void onlyRuleCampaignsGetItemCriteriaAndExclusions() {
        Activity direct = init(0);
        // Wrapping the list in a HashSet counts distinct ids: 500 means half of the 1000-product
        // pool, with no repeats counted.
        assertEquals(500, new HashSet<>(direct.getItems()).size());
        assertDrawn(PRODUCTS, direct.getItems());
        assertNull(direct.getItemTags());
        assertNull(direct.getItemClassifies());
        assertNull(direct.getItemBrands());
        // Type 0 also leaves the b-prefixed lists null, not just the item criteria.
        assertNull(direct.getbItems());
        assertNull(direct.getbItemTags());
        assertNull(direct.getbItemClassifies());
        assertNull(direct.getbItemBrands());

        Activity rule = init(1);
        assertEquals(500, new HashSet<>(rule.getItems()).size());
        // Type 1 gets 500 distinct ids in both lists, each drawn from PRODUCTS.
        assertEquals(500, new HashSet<>(rule.getbItems()).size());
        assertDrawn(PRODUCTS, rule.getbItems());
        assertDrawn(ITEM_TAGS, rule.getItemTags());
        assertDrawn(ITEM_TAGS, rule.getbItemTags());
        assertDrawn(ITEM_CLASSIFIES, rule.getItemClassifies());
        assertDrawn(ITEM_CLASSIFIES, rule.getbItemClassifies());
        assertDrawn(ITEM_BRANDS, rule.getItemBrands());
        assertDrawn(ITEM_BRANDS, rule.getbItemBrands());
    }
}
