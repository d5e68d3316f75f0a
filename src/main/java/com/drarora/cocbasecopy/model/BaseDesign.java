/*
 * Keeps base layouts in memory: one HashMap per town hall level 1 to 11, one per builder hall
 * level 2 to 6, and a separate favourites map, all keyed by layout id. Public methods take a hall
 * number and switch to a private helper that works on the matching map. Numbers outside the
 * handled range fall to a default branch that stores nothing, removes nothing, finds null or lists
 * nothing. Listing is where the hall maps and the favourites map meet: each listed layout gets its
 * favourite flag set from favourites membership, and the list is sorted newest timestamp first.
 * Each method that touches a map is synchronized on the instance.
 */
package com.drarora.cocbasecopy.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Has no constructor, so every map starts empty and holds only what callers add through the public
 * add methods.
 */
public class BaseDesign {

    /**
     * The simple class name is used as the log tag for the debug size lines written by the listing
     * helpers.
     */
    private static final String TAG = BaseDesign.class.getSimpleName();

    /**
     * Each town hall map goes from the id returned by getId to the layout object the caller passed
     * in. The object is stored as given, so the favourite flag that listing writes lands on that
     * same object.
     */
    private HashMap<Integer, BaseLayout> townHall1 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall2 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall3 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall4 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall5 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall6 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall7 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall8 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall9 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall10 = new HashMap();
    private HashMap<Integer, BaseLayout> townHall11 = new HashMap();


    /**
     * Builder hall maps exist only for levels 2 to 6. A builder hall number of 1 reaches the
     * default branch of every builder hall dispatcher. Builder hall listings have no category
     * filter.
     */
    private HashMap<Integer, BaseLayout> builderHall2 = new HashMap();
    private HashMap<Integer, BaseLayout> builderHall3 = new HashMap();
    private HashMap<Integer, BaseLayout> builderHall4 = new HashMap();
    private HashMap<Integer, BaseLayout> builderHall5 = new HashMap();
    private HashMap<Integer, BaseLayout> builderHall6 = new HashMap();

    /**
     * Favourites are keyed by id alone and kept apart from the hall maps. Removing a layout from a
     * hall map leaves its favourites entry in place. Any hall layout whose id matches a key here
     * is flagged as favourite when listed, whichever hall map it sits in.
     */
    private HashMap<Integer, BaseLayout> favouriteLayoutsMap = new HashMap();

    /**
     * HashMap.put replaces any layout already stored under the same id and the old value is
     * dropped, so a second add with an existing id overwrites without notice. The method holds the
     * instance lock, the same lock the listing helpers hold, so an add cannot run while a listing
     * iterates this map.
     */
    private synchronized void addBaseToBuilderHall2(BaseLayout baseLayout) {
        this.builderHall2.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToBuilderHall3(BaseLayout baseLayout) {
        this.builderHall3.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToBuilderHall4(BaseLayout baseLayout) {
        this.builderHall4.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToBuilderHall5(BaseLayout baseLayout) {
        this.builderHall5.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToBuilderHall6(BaseLayout baseLayout) {
        this.builderHall6.put(baseLayout.getId(), baseLayout);
    }

    /**
     * Same contract for the town hall maps: the id from getId is boxed into the Integer key, and a
     * repeated id replaces the earlier layout.
     */
    private synchronized void addBaseToTownHall1(BaseLayout baseLayout) {
        this.townHall1.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall10(BaseLayout baseLayout) {
        this.townHall10.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall11(BaseLayout baseLayout) {
        this.townHall11.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall2(BaseLayout baseLayout) {
        this.townHall2.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall3(BaseLayout baseLayout) {
        this.townHall3.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall4(BaseLayout baseLayout) {
        this.townHall4.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall5(BaseLayout baseLayout) {
        this.townHall5.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall6(BaseLayout baseLayout) {
        this.townHall6.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall7(BaseLayout baseLayout) {
        this.townHall7.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall8(BaseLayout baseLayout) {
        this.townHall8.put(baseLayout.getId(), baseLayout);
    }

    private synchronized void addBaseToTownHall9(BaseLayout baseLayout) {
        this.townHall9.put(baseLayout.getId(), baseLayout);
    }

    /**
     * Returns null when no layout has this id. The favourite flag is not refreshed here, so it
     * shows whatever the last listing or caller set.
     */
    private synchronized BaseLayout getBaseFromBuilderHall2(int id) {
        return builderHall2.get(id);
    }

    private synchronized BaseLayout getBaseFromBuilderHall3(int id) {
        return builderHall3.get(id);
    }

    private synchronized BaseLayout getBaseFromBuilderHall4(int id) {
        return builderHall4.get(id);
    }

    private synchronized BaseLayout getBaseFromBuilderHall5(int id) {
        return builderHall5.get(id);
    }

    private synchronized BaseLayout getBaseFromBuilderHall6(int id) {
        return builderHall6.get(id);
    }

    /**
     * Town hall lookups behave the same way: null for an absent id, and the favourite flag is left
     * as it was.
     */
    private synchronized BaseLayout getBaseFromTownHall1(int id) {
        return townHall1.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall10(int id) {
        return townHall10.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall11(int id) {
        return townHall11.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall2(int id) {
        return townHall2.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall3(int id) {
        return townHall3.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall4(int id) {
        return townHall4.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall5(int id) {
        return townHall5.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall6(int id) {
        return townHall6.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall7(int id) {
        return townHall7.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall8(int id) {
        return townHall8.get(id);
    }

    private synchronized BaseLayout getBaseFromTownHall9(int id) {
        return townHall9.get(id);
    }

    /**
     * The returned list is new, but its elements are the stored objects, so changes a caller makes
     * to an element are seen through the map as well. An empty map gives an empty list and a
     * logged size of 0.
     */
    private synchronized List<BaseLayout> getBasesFromBuilderHall2() {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.builderHall2.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            // hasInFavouriteMap is synchronized too. This method already holds the instance lock
            // and Java monitors are reentrant, so the nested call goes ahead. The flag is written
            // in both branches, which clears it on layouts removed from favourites since the last
            // listing.
            if (hasInFavouriteMap(base)) {
                base.setFavourite(true);
            } else {
                base.setFavourite(false);
            }
            baseList.add(base);
        }
        Log.d(TAG, "getBasesFromTownHall2 : size : " + baseList.size());
        // Sorts newest first. compare returns -1 when the first timestamp is larger. Example:
        // timestamps 100, 300, 200 come out as 300, 200, 100. Equal timestamps return 0, and
        // Collections.sort is stable, so ties keep the HashMap iteration order, which does not
        // follow insertion order.
        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                // Comparing with > and < gives the sign directly, with no subtraction of two
                // timestamps that could overflow on a large gap.
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });
        return baseList;
    }

    /**
     * Same steps as the level 2 listing, run over builderHall3: flag from favourites membership,
     * then newest timestamp first.
     */
    private synchronized List<BaseLayout> getBasesFromBuilderHall3() {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.builderHall3.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (hasInFavouriteMap(base)) {
                base.setFavourite(true);
            } else {
                base.setFavourite(false);
            }
            baseList.add(base);
        }
        Log.d(TAG, "getBasesFromTownHall3 : size : " + baseList.size());
        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });
        return baseList;
    }

    /**
     * Level 4 builder hall listing. No category check, so every stored layout is returned with its
     * flag refreshed.
     */
    private synchronized List<BaseLayout> getBasesFromBuilderHall4() {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.builderHall4.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (hasInFavouriteMap(base)) {
                base.setFavourite(true);
            } else {
                base.setFavourite(false);
            }
            baseList.add(base);
        }
        Log.d(TAG, "getBasesFromTownHall4 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 5 builder hall listing. The list is built and sorted while the instance lock is held,
     * so no add or remove in this class can change the map mid-iteration.
     */
    private synchronized List<BaseLayout> getBasesFromBuilderHall5() {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.builderHall5.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (hasInFavouriteMap(base)) {
                base.setFavourite(true);
            } else {
                base.setFavourite(false);
            }
            baseList.add(base);
        }
        Log.d(TAG, "getBasesFromTownHall5 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 6 builder hall listing, with the same flag refresh and descending timestamp order.
     */
    private synchronized List<BaseLayout> getBasesFromBuilderHall6() {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.builderHall6.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (hasInFavouriteMap(base)) {
                base.setFavourite(true);
            } else {
                base.setFavourite(false);
            }
            baseList.add(base);
        }
        Log.d(TAG, "getBasesFromTownHall6 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Town hall listings keep only layouts whose category equals the argument ignoring case, so
     * "War" matches "war". A null argument makes equalsIgnoreCase return false for every layout,
     * giving an empty list. A stored layout whose getCategory returns null throws
     * NullPointerException here.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall1(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall1.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            // The favourite flag is rewritten only on layouts that pass the category test. Layouts
            // of other categories keep whatever flag they had before.
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall1 : size : " + baseList.size());

        // Same descending timestamp order as the builder hall listings. Only layouts of the
        // requested category take part in the sort.
        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 10 town hall listing: case-insensitive category match, flag refresh on matches, newest
     * first.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall10(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall10.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }

        Log.d(TAG, "getBasesFromTownHall10 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 11 town hall listing. It works the same way as level 10, over townHall11.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall11(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall11.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }

        Log.d(TAG, "getBasesFromTownHall11 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 2 town hall listing. This map is separate from builderHall2, so a town hall and a
     * builder hall layout with the same id do not collide here.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall2(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall2.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }

                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall2 : size : " + baseList.size());
        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });
        return baseList;
    }

    /**
     * Level 3 town hall listing: filter by category, refresh the flag, sort by timestamp
     * descending.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall3(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall3.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall3 : size : " + baseList.size());
        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });
        return baseList;
    }

    /**
     * Level 4 town hall listing. It returns an empty list both when the map is empty and when no
     * layout has the category.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall4(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall4.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall4 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 5 town hall listing. The category check runs before the favourites lookup, so
     * non-matching layouts never touch the favourites map.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall5(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall5.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall5 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 6 town hall listing, with the same filter, flag and order rules as the other levels.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall6(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall6.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall6 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 7 town hall listing over townHall7.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall7(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall7.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall7 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 8 town hall listing over townHall8.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall8(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall8.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall8 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * Level 9 town hall listing over townHall9.
     */
    private synchronized List<BaseLayout> getBasesFromTownHall9(String category) {
        List<BaseLayout> baseList = new ArrayList();
        Iterator it = this.townHall9.values().iterator();
        while (it.hasNext()) {
            BaseLayout base = (BaseLayout) it.next();
            if (base.getCategory().equalsIgnoreCase(category)) {
                if (hasInFavouriteMap(base)) {
                    base.setFavourite(true);
                } else {
                    base.setFavourite(false);
                }
                baseList.add(base);
            }
        }
        Log.d(TAG, "getBasesFromTownHall9 : size : " + baseList.size());

        Collections.sort(baseList, new Comparator<BaseLayout>() {
            @Override
            public int compare(BaseLayout objectOne, BaseLayout objectTwo) {
                if (objectOne.getTimestamp() > objectTwo.getTimestamp()) {
                    return -1;
                }
                return objectOne.getTimestamp() < objectTwo.getTimestamp() ? 1 : 0;
            }
        });

        return baseList;
    }

    /**
     * HashMap.remove does nothing when the id is absent, so removing twice or removing an unknown
     * id is harmless. The favourites map is not touched.
     */
    private synchronized void removeBaseFromBuilderHall2(int id) {
        this.builderHall2.remove(id);
    }

    private synchronized void removeBaseFromBuilderHall3(int id) {
        this.builderHall3.remove(id);
    }

    private synchronized void removeBaseFromBuilderHall4(int id) {
        this.builderHall4.remove(id);
    }

    private synchronized void removeBaseFromBuilderHall5(int id) {
        this.builderHall5.remove(id);
    }

    private synchronized void removeBaseFromBuilderHall6(int id) {
        this.builderHall6.remove(id);
    }

    /**
     * Town hall removal helpers follow the same rule: an absent id is ignored and favourites stay
     * as they are.
     */
    private synchronized void removeBaseFromTownHall1(int id) {
        this.townHall1.remove(id);
    }

    private synchronized void removeBaseFromTownHall10(int id) {
        this.townHall10.remove(id);
    }

    private synchronized void removeBaseFromTownHall11(int id) {
        this.townHall11.remove(id);
    }

    private synchronized void removeBaseFromTownHall2(int id) {
        this.townHall2.remove(id);
    }

    private synchronized void removeBaseFromTownHall3(int id) {
        this.townHall3.remove(id);
    }

    private synchronized void removeBaseFromTownHall4(int id) {
        this.townHall4.remove(id);
    }

    private synchronized void removeBaseFromTownHall5(int id) {
        this.townHall5.remove(id);
    }

    private synchronized void removeBaseFromTownHall6(int id) {
        this.townHall6.remove(id);
    }

    private synchronized void removeBaseFromTownHall7(int id) {
        this.townHall7.remove(id);
    }

    private synchronized void removeBaseFromTownHall8(int id) {
        this.townHall8.remove(id);
    }

    private synchronized void removeBaseFromTownHall9(int id) {
        this.townHall9.remove(id);
    }

    /**
     * Holds no lock itself; the lock is taken inside the helper it calls. Any number other than 2
     * to 6 drops the layout with no log entry and no exception.
     */
    public void addBaseToBuilderHall(int number, BaseLayout base) {
        switch (number) {
            case 2:
                addBaseToBuilderHall2(base);
                return;
            case 3:
                addBaseToBuilderHall3(base);
                return;
            case 4:
                addBaseToBuilderHall4(base);
                return;
            case 5:
                addBaseToBuilderHall5(base);
                return;
            case 6:
                addBaseToBuilderHall6(base);
                return;
            default:
                return;
        }
    }

    /**
     * Stores the layout under its id, replacing any earlier favourite with that id. It does not
     * set the layout's favourite flag; the flag only changes the next time a listing includes this
     * layout.
     */
    public synchronized void addBaseToFavouriteMap(BaseLayout base) {
        this.favouriteLayoutsMap.put(base.getId(), base);
    }

    /**
     * Accepts town hall numbers 1 to 11. Any other number returns without storing the layout.
     */
    public void addBaseToTownHall(int number, BaseLayout base) {
        switch (number) {
            case 1:
                addBaseToTownHall1(base);
                return;
            case 2:
                addBaseToTownHall2(base);
                return;
            case 3:
                addBaseToTownHall3(base);
                return;
            case 4:
                addBaseToTownHall4(base);
                return;
            case 5:
                addBaseToTownHall5(base);
                return;
            case 6:
                addBaseToTownHall6(base);
                return;
            case 7:
                addBaseToTownHall7(base);
                return;
            case 8:
                addBaseToTownHall8(base);
                return;
            case 9:
                addBaseToTownHall9(base);
                return;
            case 10:
                addBaseToTownHall10(base);
                return;
            case 11:
                addBaseToTownHall11(base);
                return;
            default:
                return;
        }
    }

    /**
     * Returns null both for an unsupported builder hall number and for an id that is not stored,
     * so callers cannot tell the two cases apart.
     */
    public BaseLayout getBuilderHallBaseLayout(int builderHallNumber, int id) {
        BaseLayout base = null;
        switch (builderHallNumber) {
            case 2:
                base = getBaseFromBuilderHall2(id);
                break;
            case 3:
                base = getBaseFromBuilderHall3(id);
                break;
            case 4:
                base = getBaseFromBuilderHall4(id);
                break;
            case 5:
                base = getBaseFromBuilderHall5(id);
                break;
            case 6:
                base = getBaseFromBuilderHall6(id);
                break;
        }
        return base;
    }

    /**
     * The empty list is only returned in the default branch. It is a new mutable list, so adding
     * to it changes no stored data.
     */
    public List<BaseLayout> getBuilderHallBases(int builderHallNumber) {
        List<BaseLayout> baseList = new ArrayList();
        switch (builderHallNumber) {
            case 2:
                return getBasesFromBuilderHall2();
            case 3:
                return getBasesFromBuilderHall3();
            case 4:
                return getBasesFromBuilderHall4();
            case 5:
                return getBasesFromBuilderHall5();
            case 6:
                return getBasesFromBuilderHall6();
            default:
                return baseList;
        }
    }

    /**
     * Copies the values into a new list while holding the lock, so later changes to favourites do
     * not affect it. The list is not sorted and no flags are written; its order follows HashMap
     * iteration.
     */
    public synchronized List<BaseLayout> getFavouriteLayoutsFromMap() {
        return new ArrayList(this.favouriteLayoutsMap.values());
    }

    /**
     * Returns the live map, not a copy. Puts and removes made through it change favourites
     * directly, and reads made through it after this call returns do not hold this instance's
     * lock.
     */
    public synchronized HashMap<Integer, BaseLayout> getFavouriteLayoutsMap() {
        return favouriteLayoutsMap;
    }

    /**
     * Town hall counterpart of the builder hall lookup: null for numbers outside 1 to 11 and for
     * unknown ids.
     */
    public BaseLayout getTownHallBaseLayout(int townHallNumber, int id) {
        BaseLayout base = null;
        switch (townHallNumber) {
            case 1:
                base = getBaseFromTownHall1(id);
                break;
            case 2:
                base = getBaseFromTownHall2(id);
                break;
            case 3:
                base = getBaseFromTownHall3(id);
                break;
            case 4:
                base = getBaseFromTownHall4(id);
                break;
            case 5:
                base = getBaseFromTownHall5(id);
                break;
            case 6:
                base = getBaseFromTownHall6(id);
                break;
            case 7:
                base = getBaseFromTownHall7(id);
                break;
            case 8:
                base = getBaseFromTownHall8(id);
                break;
            case 9:
                base = getBaseFromTownHall9(id);
                break;
            case 10:
                base = getBaseFromTownHall10(id);
                break;
            case 11:
                base = getBaseFromTownHall11(id);
                break;
        }
        return base;
    }

    /**
     * Passes the category through to the level's helper. An unsupported town hall number gives a
     * new empty list, and no category check runs.
     */
    public List<BaseLayout> getTownHallBasesByCategory(int townHallNumber, String category) {
        List<BaseLayout> baseList = new ArrayList();
        switch (townHallNumber) {
            case 1:
                return getBasesFromTownHall1(category);
            case 2:
                return getBasesFromTownHall2(category);
            case 3:
                return getBasesFromTownHall3(category);
            case 4:
                return getBasesFromTownHall4(category);
            case 5:
                return getBasesFromTownHall5(category);
            case 6:
                return getBasesFromTownHall6(category);
            case 7:
                return getBasesFromTownHall7(category);
            case 8:
                return getBasesFromTownHall8(category);
            case 9:
                return getBasesFromTownHall9(category);
            case 10:
                return getBasesFromTownHall10(category);
            case 11:
                return getBasesFromTownHall11(category);
            default:
                return baseList;
        }
    }

    /**
     * Checks by id only, not by object identity, so a different object with the same id counts as
     * a favourite. A null base throws NullPointerException from getId.
     */
    public synchronized boolean hasInFavouriteMap(BaseLayout base) {
        return this.favouriteLayoutsMap.containsKey(base.getId());
    }

    /**
     * Removing an id that is not a favourite does nothing. Hall maps are not touched.
     */
    public synchronized void removeBaseFromFavouriteMap(int baseId) {
        this.favouriteLayoutsMap.remove(baseId);
    }

    /**
     * Removes by the layout's id, so any object carrying the same id removes the stored favourite,
     * even if it is not the same instance.
     */
    public synchronized void removeBaseFromFavouriteMap(BaseLayout base) {
        this.favouriteLayoutsMap.remove(base.getId());
    }

    /**
     * Leaves any favourites entry with the same id in place, so getFavouriteLayoutsFromMap can
     * still return the removed layout. Numbers outside 2 to 6 remove nothing.
     */
    public void removeBuilderHallBaseLayout(int builderHallNumber, int id) {
        switch (builderHallNumber) {
            case 2:
                removeBaseFromBuilderHall2(id);
                return;
            case 3:
                removeBaseFromBuilderHall3(id);
                return;
            case 4:
                removeBaseFromBuilderHall4(id);
                return;
            case 5:
                removeBaseFromBuilderHall5(id);
                return;
            case 6:
                removeBaseFromBuilderHall6(id);
                return;
            default:
                return;
        }
    }

    /**
     * Same as the builder hall removal for town hall numbers 1 to 11: favourites are kept, and
     * other numbers are ignored.
     */
    public void removeTownHallBaseLayout(int townHallNumber, int id) {
        switch (townHallNumber) {
            case 1:
                removeBaseFromTownHall1(id);
                return;
            case 2:
                removeBaseFromTownHall2(id);
                return;
            case 3:
                removeBaseFromTownHall3(id);
                return;
            case 4:
                removeBaseFromTownHall4(id);
                return;
            case 5:
                removeBaseFromTownHall5(id);
                return;
            case 6:
                removeBaseFromTownHall6(id);
                return;
            case 7:
                removeBaseFromTownHall7(id);
                return;
            case 8:
                removeBaseFromTownHall8(id);
                return;
            case 9:
                removeBaseFromTownHall9(id);
                return;
            case 10:
                removeBaseFromTownHall10(id);
                return;
            case 11:
                removeBaseFromTownHall11(id);
                return;
            default:
                return;
        }
    }
}
