/*
 * Builds one synthetic activity record from random picks out of shared id pools, for use by the
 * benchmark's bitmap indexes. init fills every field once. Type 0 gets only items, areas and the
 * user lists. Any other type also gets bItems and the item tag, classify and brand lists with
 * their b-prefixed counterparts. The rest of the class is plain accessors, which Benchmark reads
 * while building its bitmaps.
 */
import cn.hutool.core.util.RandomUtil;

import java.util.List;

public class Activity {
    /**
     * Benchmark adds this id to every bitmap the activity is indexed under, so it must fit in an
     * int.
     */
    private Integer id;
    private Long storeId;
    /**
     * 0 marks an activity that Benchmark indexes only by product; any other value also gets store,
     * tag, classify and brand indexes. It is unboxed in comparisons, so a null type throws
     * NullPointerException.
     */
    private Integer type;

    /**
     * Product ids drawn from the products pool; always 500 picks, whatever the type.
     */
    private List<Long> items;
    /**
     * These stay null when type is 0, as do the b-prefixed item lists below, so code must check
     * the type before reading them.
     */
    private List<Long> itemTags;
    private List<Long> itemClassifies;
    private List<Long> itemBrands;
    private List<Long> areas;

    private List<Long> userTypes;
    private List<Long> userTags;

    /**
     * Filled the same way as their unprefixed counterparts; Benchmark subtracts the activities
     * matched through these lists from its results.
     */
    private List<Long> bItems;
    private List<Long> bItemTags;
    private List<Long> bItemClassifies;
    private List<Long> bItemBrands;

    private List<Long> bUserTypes;
    private List<Long> bUserTags;

    /**
     * Reads the full id pools without changing them and returns a new activity holding random
     * picks from them. RandomUtil.randomInt(n) yields a count from 0 to n-1, so a list such as
     * userTags can come back empty, which leaves the activity out of every user-tag bitmap.
     */
    public static Activity init(Integer id, Long storeId, Integer type, List<Long> products,
                                List<Long> userTypes, List<Long> userTags, List<Long> areas,
                                List<Long> itemTags, List<Long> itemClassifies, List<Long> itemBrands){
        Activity activity = new Activity();
        activity.id = id;
        activity.storeId = storeId;
        activity.type = type;
        activity.items = RandomUtil.randomEleList(products, 500);
        // The area count ranges from 0 to 3301, the size of Benchmark's area pool.
        activity.areas = RandomUtil.randomEleList(areas, RandomUtil.randomInt(3302));

        // type is unboxed here; the type 1 activities Benchmark creates take this branch, and its
        // type 0 ones skip it.
        if(type != 0){
            activity.bItems = RandomUtil.randomEleList(products, 500);
            // Each of these counts is drawn separately and runs from 0 to 99.
            activity.itemTags = RandomUtil.randomEleList(itemTags, RandomUtil.randomInt(100));
            activity.bItemTags = RandomUtil.randomEleList(itemTags, RandomUtil.randomInt(100));
            activity.itemClassifies = RandomUtil.randomEleList(itemClassifies, RandomUtil.randomInt(100));
            activity.bItemClassifies = RandomUtil.randomEleList(itemClassifies, RandomUtil.randomInt(100));
            activity.itemBrands = RandomUtil.randomEleList(itemBrands, RandomUtil.randomInt(100));
            activity.bItemBrands = RandomUtil.randomEleList(itemBrands, RandomUtil.randomInt(100));
        }

        // Counts run from 0 to 50 for user types and from 0 to 20 for user tags, against pools of
        // 50 user types and 2000 user tags.
        activity.userTypes = RandomUtil.randomEleList(userTypes, RandomUtil.randomInt(51));
        activity.userTags = RandomUtil.randomEleList(userTags, RandomUtil.randomInt(21));
        activity.bUserTypes = RandomUtil.randomEleList(userTypes, RandomUtil.randomInt(51));
        activity.bUserTags = RandomUtil.randomEleList(userTags, RandomUtil.randomInt(21));
        activity.areas = RandomUtil.randomEleList(areas, RandomUtil.randomInt(3302));

        return activity;
    }

    // getter setter

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public List<Long> getItems() {
        return items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    public List<Long> getItemTags() {
        return itemTags;
    }

    public void setItemTags(List<Long> itemTags) {
        this.itemTags = itemTags;
    }

    public List<Long> getItemClassifies() {
        return itemClassifies;
    }

    public void setItemClassifies(List<Long> itemClassifies) {
        this.itemClassifies = itemClassifies;
    }

    public List<Long> getItemBrands() {
        return itemBrands;
    }

    public void setItemBrands(List<Long> itemBrands) {
        this.itemBrands = itemBrands;
    }

    public List<Long> getAreas() {
        return areas;
    }

    public void setAreas(List<Long> areas) {
        this.areas = areas;
    }

    public List<Long> getUserTypes() {
        return userTypes;
    }

    public void setUserTypes(List<Long> userTypes) {
        this.userTypes = userTypes;
    }

    public List<Long> getUserTags() {
        return userTags;
    }

    public void setUserTags(List<Long> userTags) {
        this.userTags = userTags;
    }

    public List<Long> getbItems() {
        return bItems;
    }

    public void setbItems(List<Long> bItems) {
        this.bItems = bItems;
    }

    public List<Long> getbItemTags() {
        return bItemTags;
    }

    public void setbItemTags(List<Long> bItemTags) {
        this.bItemTags = bItemTags;
    }

    public List<Long> getbItemClassifies() {
        return bItemClassifies;
    }

    public void setbItemClassifies(List<Long> bItemClassifies) {
        this.bItemClassifies = bItemClassifies;
    }

    public List<Long> getbItemBrands() {
        return bItemBrands;
    }

    public void setbItemBrands(List<Long> bItemBrands) {
        this.bItemBrands = bItemBrands;
    }

    public List<Long> getbUserTypes() {
        return bUserTypes;
    }

    public void setbUserTypes(List<Long> bUserTypes) {
        this.bUserTypes = bUserTypes;
    }

    public List<Long> getbUserTags() {
        return bUserTags;
    }

    public void setbUserTags(List<Long> bUserTags) {
        this.bUserTags = bUserTags;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }
}
