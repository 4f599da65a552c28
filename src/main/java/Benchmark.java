/*
 * Measures how fast RoaringBitmap inverted indexes can find the activities that apply to a product
 * for a given user and area. main fills the id pools and creates 1000 type 1 activities with ids
 * 10000 to 10999 and 9000 type 0 activities with ids 20000 to 28999. It then maps each product,
 * store, tag, classify, brand, area, user type and user tag to a bitmap of activity ids. benchmark
 * then runs 10000 times: each run draws 60 products plus one user type, user tag and area,
 * evaluates every product in parallel, and records the elapsed nanoseconds in a list that main
 * summarizes.
 */
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.RandomUtil;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.roaringbitmap.FastAggregation;
import org.roaringbitmap.RoaringBitmap;

public class Benchmark {

    public static void main(String[] args) throws InterruptedException {
        // init data
        // 1. init 1000 stores
        // 2. init 50 users type
        // 3. init 2000 users label
        // 4. init 3,301 user areas
        // 5. init 20w products
        // 6. init store activities number
        //      10% rule activity
        //      90% direct activity
        // 7. init 2000 item tag
        // 8. init 2000 item classify
        // 9. init 2000 item brand
        List<Long> products = new ArrayList<>(200000);
        // Every pool holds the ids 0 to n-1 in order, so an id equals its index; the capacities
        // match the loop bounds below.
        List<Long> storeIds = new ArrayList<>(1000);
        List<Long> userTypes = new ArrayList<>(50);
        List<Long> userTags = new ArrayList<>(2000);
        List<Long> areas = new ArrayList<>(3301);
        List<Long> itemTags = new ArrayList<>(2000);
        List<Long> itemClassifies = new ArrayList<>(2000);
        List<Long> itemBrands = new ArrayList<>(2000);

        for (long i = 0; i < 1000; i++) {
            storeIds.add(i);
        }

        for(long i = 0; i<200000; i++){
            products.add(i);
        }
        for (long i = 0; i < 50; i++) {
            userTypes.add(i);
        }
        for (long i = 0; i < 2000; i++) {
            userTags.add(i);
        }
        for (long i = 0; i < 3301; i++) {
            areas.add(i);
        }
        for (long i = 0; i < 2000; i++) {
            itemTags.add(i);
        }
        for (long i = 0; i < 2000; i++) {
            itemClassifies.add(i);
        }
        for (long i = 0; i < 2000; i++) {
            itemBrands.add(i);
        }
        // init activity
        List<Activity> activities = Stream.concat(
                IntStream
                        .range(0, 1000)
                        .parallel()
                        .mapToObj(i ->
                                Activity.init(i + 10000, RandomUtil.randomEle(storeIds), 1, products,
                                        userTypes, userTags, areas, itemTags, itemClassifies, itemBrands)
                        )

                ,
                IntStream
                        .range(0, 9000)
                        .parallel()
                        .mapToObj(i ->
                        Activity.init(i + 20000, RandomUtil.randomEle(storeIds), 0, products,
                                userTypes, userTags, areas, itemTags, itemClassifies, itemBrands)
                ))
                .collect(Collectors.toList());
        // init rbm
        Stopwatch dataFill = Stopwatch.createStarted();
        // Type 0 activities keyed by product id; they are found through this map alone, with no
        // store, tag, classify or brand lookup.
        Map<Long, RoaringBitmap> directRbm = Maps.newHashMapWithExpectedSize(activities.size());
        Map<Long, RoaringBitmap> areaRbm = Maps.newHashMapWithExpectedSize(3301);
        Map<Long, RoaringBitmap> userTypeRbm = Maps.newHashMapWithExpectedSize(50);
        Map<Long, RoaringBitmap> userTagRbm = Maps.newHashMapWithExpectedSize(2000);
        Map<Long, RoaringBitmap> bUserTypeRbm = Maps.newHashMapWithExpectedSize(2000);
        Map<Long, RoaringBitmap> bUserTagRbm = Maps.newHashMapWithExpectedSize(2000);

        // Rule activities keyed by store id; a product's rule matches are later cut down to the
        // activities of the store it is assigned.
        Map<Long, RoaringBitmap> storeActivityRbm = Maps.newHashMapWithExpectedSize(1000);
        Map<Long, RoaringBitmap> rItemRbm = Maps.newHashMapWithExpectedSize(activities.size());
        Map<Long, RoaringBitmap> itemClassifyRbm = Maps.newHashMapWithExpectedSize(activities.size());
        Map<Long, RoaringBitmap> itemBrandRbm = Maps.newHashMapWithExpectedSize(activities.size());
        Map<Long, RoaringBitmap> itemTagRbm = Maps.newHashMapWithExpectedSize(activities.size());

        // These b-prefixed maps mirror the ones above; benchmark removes the activities they yield
        // from the rule matches.
        Map<Long, RoaringBitmap> bItemRbm = Maps.newHashMapWithExpectedSize(activities.size());
        Map<Long, RoaringBitmap> bItemClassifyRbm = Maps.newHashMapWithExpectedSize(activities.size());
        Map<Long, RoaringBitmap> bItemBrandRbm = Maps.newHashMapWithExpectedSize(activities.size());
        Map<Long, RoaringBitmap> bItemTagRbm = Maps.newHashMapWithExpectedSize(activities.size());
        // Each compute call returns the bitmap already under the key, or stores a new empty one,
        // and add then puts the activity id into that stored bitmap. Adding an id twice, as
        // repeated picks do, leaves the bitmap unchanged.
        for (Activity activity : activities) {
            // Type 0 activities only have items; their tag, classify and brand lists are null, so
            // they must stay out of the else branch.
            if (activity.getType() == 0) {
                activity.getItems().forEach(it -> directRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
            } else {
                storeActivityRbm.compute(activity.getStoreId(), (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId());
                activity.getItems().forEach(it ->
                        rItemRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
                activity.getItemTags().forEach(it ->
                        itemTagRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
                activity.getItemClassifies().forEach(it ->
                        itemClassifyRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
                activity.getItemBrands().forEach(it ->
                        itemBrandRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));

                activity.getbItems().forEach(it ->
                        bItemRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
                activity.getbItemTags().forEach(it ->
                        bItemTagRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
                activity.getbItemClassifies().forEach(it ->
                        bItemClassifyRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
                activity.getbItemBrands().forEach(it ->
                        bItemBrandRbm.compute(it, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId()));
            }
            // The area and user indexes take every activity, whatever its type.
            for (Long area : activity.getAreas()) {
                areaRbm.compute(area, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId());
            }
            for (Long userType : activity.getUserTypes()) {
                userTypeRbm.compute(userType, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId());
            }
            for (Long userLabel : activity.getUserTags()) {
                userTagRbm.compute(userLabel, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId());
            }
            for (Long userType : activity.getbUserTypes()) {
                bUserTypeRbm.compute(userType, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId());
            }
            for (Long userLabel : activity.getbUserTags()) {
                bUserTagRbm.compute(userLabel, (k, v) -> v == null ? new RoaringBitmap() : v).add(activity.getId());
            }
        }

        // This runs after all inserts, so each bitmap is recompressed with run containers, where
        // that is smaller, in its final content.
        directRbm.values().forEach(RoaringBitmap::runOptimize);
        areaRbm.values().forEach(RoaringBitmap::runOptimize);
        userTypeRbm.values().forEach(RoaringBitmap::runOptimize);
        userTagRbm.values().forEach(RoaringBitmap::runOptimize);
        bUserTypeRbm.values().forEach(RoaringBitmap::runOptimize);
        bUserTagRbm.values().forEach(RoaringBitmap::runOptimize);
        storeActivityRbm.values().forEach(RoaringBitmap::runOptimize);
        rItemRbm.values().forEach(RoaringBitmap::runOptimize);
        itemClassifyRbm.values().forEach(RoaringBitmap::runOptimize);
        itemBrandRbm.values().forEach(RoaringBitmap::runOptimize);
        itemTagRbm.values().forEach(RoaringBitmap::runOptimize);
        bItemRbm.values().forEach(RoaringBitmap::runOptimize);
        bItemClassifyRbm.values().forEach(RoaringBitmap::runOptimize);
        bItemBrandRbm.values().forEach(RoaringBitmap::runOptimize);
        bItemTagRbm.values().forEach(RoaringBitmap::runOptimize);

        // Prints the index build time in milliseconds, measured from dataFill's start just before
        // the maps were created.
        System.out.println("数据装填：" + dataFill.elapsed(TimeUnit.MILLISECONDS));

        List<Long> timeResult = new ArrayList<>();
        // Each call adds one nanosecond sample to timeResult, so 10000 samples are summarized
        // below.
        for(int i = 0; i<10000; i++) {
            benchmark(timeResult, products, storeIds, userTypes, userTags, areas,
                    itemTags, itemClassifies, itemBrands,
                    directRbm, storeActivityRbm, rItemRbm, itemTagRbm,
                    itemClassifyRbm, itemBrandRbm, bItemRbm, bItemTagRbm,
                    bItemClassifyRbm, bItemBrandRbm, userTypeRbm, userTagRbm, bUserTypeRbm, bUserTagRbm, areaRbm);
        }
        // The average is a truncating long division of the sample total, in nanoseconds.
        // timeResult is not empty here because every run yields 60 results, so neither the
        // division nor getAsLong meets an empty list.
        System.out.println("avg: " + (timeResult.stream().mapToLong(Long::longValue).sum() / timeResult.size()));
        System.out.println("min: " + (timeResult.stream().mapToLong(Long::longValue).min().getAsLong()));
        System.out.println("max: " + (timeResult.stream().mapToLong(Long::longValue).max().getAsLong()));
        // Keeps the process running for 30 minutes after the numbers print.
        TimeUnit.MINUTES.sleep(30);
    }

    /**
     * Runs one timed query. For each of 60 products it takes the union of direct and rule matches
     * and intersects it with the user and area matches; rule matches apply only when the product's
     * store has rule activities. Only the bitmap work inside the stopwatch is timed; the random
     * inputs are drawn before it starts.
     */
    private static void benchmark(List<Long> timeResult, List<Long> products, List<Long> storeIds,
                                  List<Long> userTypes, List<Long> userTags,
                                  List<Long> areas, List<Long> itemTags,
                                  List<Long> itemClassifies, List<Long> itemBrands, Map<Long, RoaringBitmap> directRbm,
                                  Map<Long, RoaringBitmap> storeActivityRbm, Map<Long, RoaringBitmap> rItemRbm, Map<Long, RoaringBitmap> itemTagRbm,
                                  Map<Long, RoaringBitmap> itemClassifyRbm, Map<Long, RoaringBitmap> itemBrandRbm, Map<Long, RoaringBitmap> bItemRbm,
                                  Map<Long, RoaringBitmap> bItemTagRbm, Map<Long, RoaringBitmap> bItemClassifyRbm, Map<Long, RoaringBitmap> bItemBrandRbm, Map<Long, RoaringBitmap> userTypeRbm,
                                  Map<Long, RoaringBitmap> userTagRbm, Map<Long, RoaringBitmap> bUserTypeRbm, Map<Long, RoaringBitmap> bUserTagRbm, Map<Long, RoaringBitmap> areaRbm) {
        // random product
        // random user
        // random area
        // get product, product type, area, tag, user type
        // result
        List<Long> productIds = RandomUtil.randomEleList(products, 60);
        // Collectors.toMap throws IllegalStateException on a repeated key, so productIds must not
        // contain the same product twice; each product gets its own random store.
        Map<Long, Long> storeId = productIds.stream().collect(Collectors.toMap(Function.identity(), v -> RandomUtil.randomEle(storeIds)));

        // One user type, user tag and area per run, shared by all 60 products.
        Long userType = RandomUtil.randomEle(userTypes);
        Long userTag = RandomUtil.randomEle(userTags);
        Long area = RandomUtil.randomEle(areas);
        // Tag, classify and brand are drawn per product, like the store.
        Map<Long, Long> itemTag = productIds.stream().collect(Collectors.toMap(Function.identity(), v -> RandomUtil.randomEle(itemTags)));
        Map<Long, Long> itemClassify = productIds.stream().collect(Collectors.toMap(Function.identity(), v -> RandomUtil.randomEle(itemClassifies)));
        Map<Long, Long> itemBrand = productIds.stream().collect(Collectors.toMap(Function.identity(), v -> RandomUtil.randomEle(itemBrands)));
        // Started after all inputs are drawn, so the timing covers only the lookups and bitmap
        // operations.
        Stopwatch benchmark = Stopwatch.createStarted();
        // Each product yields a bitmap of matching activity ids; collect keeps the results in
        // productIds order.
        List<RoaringBitmap> result = productIds.parallelStream().map(productId -> {
            // A fresh empty bitmap per product serves as the default for any key with no index
            // entry, so the or, and and andNot calls below always receive a bitmap.
            RoaringBitmap emptyOne = new RoaringBitmap();
            RoaringBitmap d = directRbm.getOrDefault(productId, emptyOne);
            // This is null when the product's store has no rule activities; rule then stays null
            // and only direct activities can match.
            RoaringBitmap s = storeActivityRbm.get(storeId.get(productId));
            RoaringBitmap rule = null;
            if (s != null) {
                RoaringBitmap r = rItemRbm.getOrDefault(productId, emptyOne);
                RoaringBitmap rTag = itemTagRbm.getOrDefault(itemTag.get(productId), emptyOne);
                RoaringBitmap rCla = itemClassifyRbm.getOrDefault(itemClassify.get(productId), emptyOne);
                RoaringBitmap rBra = itemBrandRbm.getOrDefault(itemBrand.get(productId), emptyOne);

                RoaringBitmap b = bItemRbm.getOrDefault(productId, emptyOne);
                RoaringBitmap bTag = bItemTagRbm.getOrDefault(itemTag.get(productId), emptyOne);
                RoaringBitmap bCla = bItemClassifyRbm.getOrDefault(itemClassify.get(productId), emptyOne);
                RoaringBitmap bBra = bItemBrandRbm.getOrDefault(itemBrand.get(productId), emptyOne);

                // A rule activity matches through the product itself or through its tag, classify
                // or brand, and then only if it belongs to the product's store; and and andNot
                // change rule in place.
                rule = FastAggregation.or(r, rTag, rCla, rBra);
                rule.and(s);
                RoaringBitmap bBase = FastAggregation.or(b, bTag, bCla, bBra);
                // Example: activity 10005 found in rTag and in s but also in bBra ends up out of
                // rule, and one found in r but not in s is already dropped by the and.
                rule.andNot(bBase);
            }

            // The user filter keeps activities listed under the user type or user tag, minus those
            // listed in the b-prefixed user maps under the same keys.
            RoaringBitmap u = userTypeRbm.getOrDefault(userType, emptyOne);
            RoaringBitmap uTag = userTagRbm.getOrDefault(userTag, emptyOne);
            RoaringBitmap bu = bUserTypeRbm.getOrDefault(userType, emptyOne);
            RoaringBitmap buTag = bUserTagRbm.getOrDefault(userTag, emptyOne);
            RoaringBitmap a = areaRbm.getOrDefault(area, emptyOne);
            RoaringBitmap uBase = RoaringBitmap.or(u, uTag);
            final RoaringBitmap ubBase = RoaringBitmap.or(bu, buTag);
            // Example: an activity in u but also in buTag is removed, and one found in neither u
            // nor uTag cannot match any product in this run.
            uBase = RoaringBitmap.andNot(uBase, ubBase);

            // Both branches intersect with uBase and a. For example, with d = {20003, 20007}, both
            // ids in uBase and only 20007 in a, the result is {20007}.
            if (rule == null) {
                return FastAggregation.and(d, uBase, a);
            } else {

                return FastAggregation.and(RoaringBitmap.or(d, rule), uBase, a);
            }
        }).collect(Collectors.toList());
        // Read once all 60 products are done, since collect waits for the parallel stream to
        // finish.
        long nanos = benchmark.elapsed().toNanos();
        // result has one entry per product, so it is empty only if productIds is.
        if (CollUtil.isNotEmpty(result)) {
            timeResult.add(nanos);
        }
    }
}
