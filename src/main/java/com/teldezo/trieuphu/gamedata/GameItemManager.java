/*
 * Supplies in-game item lists per type, fetched from GameApiClient and kept in two layers:
 * GameItemCache in memory and GameItemPrefs on disk, both keyed by language code. initGameItems
 * refreshes from the server, falling back to the stored full list, then splits the items by tag
 * into four groups and writes each group to both layers under type numbers 0 to 3. getGameItems
 * reads memory, then the stored per-type list, then regroups the stored full list. findGameItem
 * searches one type's list, and the two buy methods pass requests on to GameApiClient.
 */
package com.teldezo.trieuphu.gamedata;

import com.teldezo.trieuphu.model.Item;
import com.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class GameItemManager {

    private static final String TAG = "GameItemManager";

    private static GameItemManager instance = null;

    private GameItemManager() {
    }

    public static GameItemManager getInstance() {
        if (instance == null) {
            instance = new GameItemManager();
        }
        return instance;
    }

    /**
     * Returns the full, ungrouped list, taken from the server or else from preferences. Returns
     * null if neither has items or an exception was thrown.
     */
    public ArrayList<Item> initGameItems() {
        ArrayList<Item> result = null;
        try {
            //Retrieve from API client
            GameApiClient apiClient = GameApiClient.getInstance();
            result = apiClient.getItems();
            // A non-empty server reply overwrites the stored full list. A null or empty reply
            // leaves it as it is and falls back to the copy last saved for the current language
            // code.
            if (result == null || result.size() == 0) {
                //Get items from preferences
                GameItemPrefs prefs = GameItemPrefs.getInstance();
                result = prefs.loadAllGameItems();

            } else {
                //Keep in preferences
                GameItemPrefs prefs = GameItemPrefs.getInstance();
                prefs.saveAllGameItems(result);
            }

            //Group game item by type and cache as local data
            if (result != null && result.size() != 0) {
                HashMap<String, ArrayList<Item>> groupedItems = groupByType(result);
                if (groupedItems != null & groupedItems.size() != 0) {
                    //***** Cache item data
                    GameItemCache itemCache = GameItemCache.getInstance();
                    // Type numbers map to tags as 0 diamond, 1 help_50_50, 2 help_audience and 3
                    // help_expert, and getGameItems uses the same mapping. groupByType puts all
                    // four keys whenever it returns a map, so a tag with no items is stored as an
                    // empty list, which getGameItems later reads as a miss.
                    itemCache.putGameItems(0, groupedItems.get("diamond"));

                    //***** Keep data to preference
                    GameItemPrefs prefs = GameItemPrefs.getInstance();
                    prefs.saveGameItems(0, groupedItems.get("diamond"));

                    //***** Cache item data
                    itemCache = GameItemCache.getInstance();
                    itemCache.putGameItems(1, groupedItems.get("help_50_50"));

                    //***** Keep data to preference
                    prefs = GameItemPrefs.getInstance();
                    prefs.saveGameItems(1, groupedItems.get("help_50_50"));

                    //***** Cache item data
                    itemCache = GameItemCache.getInstance();
                    itemCache.putGameItems(2, groupedItems.get("help_audience"));

                    //***** Keep data to preference
                    prefs = GameItemPrefs.getInstance();
                    prefs.saveGameItems(2, groupedItems.get("help_audience"));

                    //***** Cache item data
                    itemCache = GameItemCache.getInstance();
                    itemCache.putGameItems(3, groupedItems.get("help_expert"));

                    //***** Keep data to preference
                    prefs = GameItemPrefs.getInstance();
                    prefs.saveGameItems(3, groupedItems.get("help_expert"));
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, "initGameItem", e);
        }
        return result;
    }

    /**
     * Checks three layers in order: the memory cache for this type, the stored per-type list, then
     * the stored full list regrouped by tag. A hit in a lower layer is copied upward, so the next
     * call stops earlier. Null or empty counts as a miss at every layer. The server is never
     * called here.
     */
    public ArrayList<Item> getGameItems(int type) {
        ArrayList<Item> result = null;
        try {
            //Retrieve from cache
            GameItemCache cache = GameItemCache.getInstance();
            result = cache.getGameItems(type);
            if (result == null || result.size() == 0) {
                //Retrieve from local data
                GameItemPrefs prefs = GameItemPrefs.getInstance();
                result = prefs.getGameItems(type);
                if (result != null && result.size() != 0) {
                    //***** Cache item data
                    cache = GameItemCache.getInstance();
                    cache.putGameItems(type, result);

                } else {
                    //Retrieve all items from local data
                    prefs = GameItemPrefs.getInstance();
                    result = prefs.loadAllGameItems();

                    //Group game item by type and cache as local data
                    if (result != null && result.size() != 0) {
                        HashMap<String, ArrayList<Item>> groupedItems = groupByType(result);
                        boolean success = groupedItems != null;
                        success &= groupedItems.size() != 0;
                        if (success) {
                            //***** Update current item list to result
                            if (type == 0) {
                                result = groupedItems.get("diamond");

                            } else if (type == 1) {
                                result = groupedItems.get("help_50_50");

                            } else if (type == 2) {
                                result = groupedItems.get("help_audience");

                            } else if (type == 3) {
                                result = groupedItems.get("help_expert");
                            }

                            //***** Cache item data
                            cache = GameItemCache.getInstance();
                            // All four groups are rewritten to both layers, not just the requested
                            // type, so later calls for any type hit memory.
                            cache.putGameItems(0, groupedItems.get("diamond"));

                            //***** Keep data to preference
                            prefs = GameItemPrefs.getInstance();
                            prefs.saveGameItems(0, groupedItems.get("diamond"));

                            //***** Cache item data
                            cache = GameItemCache.getInstance();
                            cache.putGameItems(1, groupedItems.get("help_50_50"));

                            //***** Keep data to preference
                            prefs = GameItemPrefs.getInstance();
                            prefs.saveGameItems(1, groupedItems.get("help_50_50"));

                            //***** Cache item data
                            cache = GameItemCache.getInstance();
                            cache.putGameItems(2, groupedItems.get("help_audience"));

                            //***** Keep data to preference
                            prefs = GameItemPrefs.getInstance();
                            prefs.saveGameItems(2, groupedItems.get("help_audience"));

                            //***** Cache item data
                            cache = GameItemCache.getInstance();
                            cache.putGameItems(3, groupedItems.get("help_expert"));

                            //***** Keep data to preference
                            prefs = GameItemPrefs.getInstance();
                            prefs.saveGameItems(3, groupedItems.get("help_expert"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getGameItem", e);
        }
        return result;
    }

    /**
     * Returns the first item in that type's list whose type field equals tag and whose quantity
     * matches exactly. Returns null when the list is empty, nothing matches, or the search throws.
     */
    public Item findGameItem(int type, String tag, int quantity) {
        Item result = null;
        try {
            ArrayList<Item> gameItems = getGameItems(type);
            if (gameItems == null || gameItems.size() == 0) {
                return null;
            }

            for (Item item : gameItems) {
                if (item.type.equals(tag) && item.quantity == quantity) {
                    result = item;
                    break;
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, "getGameItemFromCacheOrAPI", e);
        }
        return result;
    }

    //**** Group by item type
    private HashMap<String, ArrayList<Item>> groupByType(ArrayList<Item> gameItems) {
        HashMap<String, ArrayList<Item>> result = null;
        try {
            if (gameItems == null || gameItems.size() == 0) {
                return null;
            }

            //Group
            ArrayList<Item> items5050 = new ArrayList<Item>();
            ArrayList<Item> itemsAudience = new ArrayList<Item>();
            ArrayList<Item> itemsExpert = new ArrayList<Item>();
            ArrayList<Item> itemsDiamond = new ArrayList<Item>();

            for (Item item : gameItems) {
                if (item.tag.equals("diamond")) {
                    itemsDiamond.add(item);

                } else if (item.tag.equals("help_50_50")) {
                    items5050.add(item);

                } else if (item.tag.equals("help_audience")) {
                    itemsAudience.add(item);

                } else if (item.tag.equals("help_expert")) {
                    itemsExpert.add(item);
                }
            }

            //Return
            result = new HashMap<String, ArrayList<Item>>();
            result.put("diamond", itemsDiamond);
            result.put("help_50_50", items5050);
            result.put("help_audience", itemsAudience);
            result.put("help_expert", itemsExpert);

        } catch (Exception e) {
            Logger.error(TAG, "distributeGameItem", e);
        }
        return result;
    }

    //**** Using Item
    public boolean buyGameItem(String playerId, int itemId) {
        // Stays false if GameApiClient.buyItem throws.
        boolean result = false;
        try {
            GameApiClient apiClient = GameApiClient.getInstance();
            result = apiClient.buyItem(playerId, itemId);

        } catch (Exception e) {
            Logger.error(TAG, "buyGameItem", e);
        }
        return result;
    }

    /**
     * Builds one request string of tag-quantity pairs, using only positive quantities, and sends
     * it with GameApiClient.useItem. For example, quantities 2, 0 and 1 give
     * "help_50_50-2,help_expert-1". When no quantity is positive, nothing is sent and false is
     * returned.
     */
    public boolean buyHelpItems(String playerId, int itemQuantityH50, int itemQuantityHAudience, int itemQuantityHExpert) {
        boolean result = false;
        try {
            StringBuilder builder = new StringBuilder();
            if (itemQuantityH50 > 0) {
                builder.append("help_50_50");
                builder.append("-");
                builder.append(itemQuantityH50);
            }
            if (itemQuantityHAudience > 0) {
                // The comma goes in only after an earlier pair, so the string never starts with
                // one.
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append("help_audience");
                builder.append("-");
                builder.append(itemQuantityHAudience);
            }
            if (itemQuantityHExpert > 0) {
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append("help_expert");
                builder.append("-");
                builder.append(itemQuantityHExpert);
            }

            if (builder.length() != 0) {
                GameApiClient apiClient = GameApiClient.getInstance();
                result = apiClient.useItem(playerId, builder.toString());
            }

        } catch (Exception e) {
            Logger.error(TAG, "buyGameItem", e);
        }
        return result;
    }

}
