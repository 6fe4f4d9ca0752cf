/*
 * Turns server JSON for buildings and soldiers into beans and database rows. The two list parsers
 * flatten a content array of race groups into one list of beans. They replace the stored table
 * through the list DAOs only when at least one bean was parsed, and they record the list version
 * in PreferenceStore. The two detail savers read a basic_property object plus optional arrays,
 * join multi-entry values into single strings, then delete the old row for the id and insert the
 * new one. A JSONException is printed and swallowed, so callers get a partial list or no write.
 */
package ne.sc.scadj.model3.soldierv2;

import android.content.Context;

import java.util.ArrayList;

import app.common.PreferenceStore;
import ne.sc.scadj.beans.BuildingBean;
import ne.sc.scadj.beans.SoldierBean;
import ne.sc.scadj.model3.buildingv2.BuildingDetailDao;
import ne.sc.scadj.model3.buildingv2.BuildingDetailLoader;
import ne.sc.scadj.model3.buildingv2.BuildingListDao;
import ne.sc.scadj.model3.buildingv2.BuildingListLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json
 */
public class SoldierJsonParser {
    /**
     * Maps null, an empty string, the text "null" and "0" to "-" and returns anything else
     * unchanged; for example "0" gives "-", while "00" and "0.0" stay as they are.
     */
    public static String formatValue(String value) {
        if (value == null || value.equals("")) {
            value = "-";
        }
        else if (value.equals("null")) {
            value = "-";
        }
        else if (value.equals("0")) {
            value = "-";
        }
        return value;
    }

    /**
     * Returns the beans in JSON order, group by group. If a JSONException occurs part way through,
     * the beans parsed so far are returned and nothing is written to the database.
     */
    public static ArrayList<BuildingBean> parseBuildingList(String response, Context context) {

        ArrayList<BuildingBean> buildings = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(response);
            //设置版本号
            String listversion = root.optString("version");
            // Stored under "buildinglist_version" as soon as the root parses, even when the
            // content turns out empty; the second version write below happens only after the
            // database has been replaced.
            PreferenceStore.putValue("buildinglist_version", listversion);

            JSONArray content = root.optJSONArray("content");
            // A missing content array makes the loop run zero times and yields an empty list.
            for (int i = 0; content != null && i < content.length(); i++) {
                JSONObject contentItem = content.optJSONObject(i);
                // Every building in a group takes on the group's race string.
                String race = contentItem.optString("race");

                JSONArray detail = contentItem.optJSONArray("detail");
                for (int i1 = 0; i1 < detail.length(); i1++) {
                    BuildingBean buildingBean = new BuildingBean();
                    buildingBean.setRace(race);
                    JSONObject buildingItem = detail.optJSONObject(i1);
                    String id = buildingItem.optString("id");
                    String name = buildingItem.optString("name");
                    String ore = buildingItem.optString("ore");
                    String gas = buildingItem.optString("gas");
                    String build_time = buildingItem.optString("build_time");
                    String img_url = buildingItem.optString("img_url");
                    String version = buildingItem.optString("version");
                    buildingBean.setId(id);
                    buildingBean.setName(name);
                    // Costs and build time go through formatValue, but id, name, image URL and
                    // version are stored as read, where a missing key gives an empty string from
                    // optString.
                    buildingBean.setOre(formatValue(ore));
                    buildingBean.setGas(formatValue(gas));
                    buildingBean.setBuild_time(formatValue(build_time));
                    buildingBean.setImgurl(img_url);
                    buildingBean.setVersion(version);
                    buildings.add(buildingBean);
                }
            }

            // Clearing and inserting happen only when something was parsed, so an empty response
            // leaves the previously stored list in place.
            if (buildings.size() > 0) {
                //save to db
                BuildingListDao.getInstance(context).clearBuildings();
                BuildingListDao.getInstance(context).insertAll(buildings);
                //mark to sp
                PreferenceStore.putValue(BuildingListLoader.BUILDING_LIST_VERSION_KEY, listversion);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return buildings;
    }


    /**
     * Parses one building detail and replaces its row in BuildingDetailDao; key is passed to the
     * DAO untouched.
     */
    public static void saveBuildingDetail(String json, Context context, String key) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject properties = root.optJSONObject("basic_property");
            String id = properties.optString("id");
            String race = properties.optString("race");
            String img_url = properties.optString("img_url");

            String name = properties.optString("name");
            String hotkeys = properties.optString("shortcuts_key");
            String ore = properties.optString("ore");
            String gas = properties.optString("gas");
            String build_time = properties.optString("build_time");
            String hp = properties.optString("hp");
            String energy = properties.optString("energy");
            String shield = properties.optString("shield");
            String defense = properties.optString("defense");

            String skillIntro = "";
            JSONArray devTechArray = root.optJSONArray("develop_tech");
            // Joins the develop_tech names with BuildingDetailLoader.TECHNOLOGY_SPIRIT_KEY, then
            // cuts the trailing separator by its own length, so names A and B give A, separator,
            // B.
            if (devTechArray != null && devTechArray.length() > 0) {

                for (int i = 0; i < devTechArray.length(); i++) {
                    JSONObject jsonObject = devTechArray.optJSONObject(i);
                    String txt = jsonObject.optString("name");
                    skillIntro = skillIntro + txt + BuildingDetailLoader.TECHNOLOGY_SPIRIT_KEY;
                }
                skillIntro = skillIntro.substring(0, skillIntro.length() - BuildingDetailLoader.TECHNOLOGY_SPIRIT_KEY.length());
            }

            //攻击力，范围，攻击间隔
            String attackValue = "";
            String rangeValue = "";
            String intervalValue = "";

            JSONArray attackValueArray = root.optJSONArray("attack_value");
            // Builds three slash-joined strings in step, one part per attack_value entry; attacks
            // 10 and 20 give "10/20". A missing or empty array leaves all three empty, and
            // formatValue later turns them into "-".
            if (attackValueArray != null && attackValueArray.length() > 0) {
                for (int i = 0; i < attackValueArray.length(); i++) {

                    JSONObject itemJSON = attackValueArray.optJSONObject(i);
                    String attackValueItem = itemJSON.optString("attack");
                    String rangeValueItem = itemJSON.optString("range");
                    String intervalValueItem = itemJSON.optString("interval");
                    if (attackValue.equals("")) {
                        attackValue = attackValue + attackValueItem;
                    }
                    else {
                        attackValue = attackValue + "/" + attackValueItem;
                    }

                    if (rangeValue.equals("")) {
                        rangeValue = rangeValue + rangeValueItem;
                    }
                    else {
                        rangeValue = rangeValue + "/" + rangeValueItem;
                    }

                    if (intervalValue.equals("")) {
                        intervalValue = intervalValue + intervalValueItem;
                    }
                    else {
                        intervalValue = intervalValue + "/" + intervalValueItem;
                    }
                }
            }

            String unlock_soldier = "";
            String unlock_building = "";
            String mount = "";
            // The unlock object is optional; without it all three values stay empty and fall to
            // the defaults below.
            JSONObject unlockObj = root.optJSONObject("unlock");
            if (unlockObj != null) {
                unlock_soldier = unlockObj.optString("unlock_soldier");
                unlock_building = unlockObj.optString("unlock_building");
                mount = unlockObj.optString("mount");
            }
            //开启士兵
            if (unlock_soldier == null || unlock_soldier.equals("") || unlock_soldier.equals("null")) {
                // Missing, empty or "null" unlock values become "无" here and in the two checks
                // below. These values skip formatValue, so a "0" would be kept.
                unlock_soldier = "无";
            }
            if (unlock_building == null || unlock_building.equals("") || unlock_building.equals("null")) {
                unlock_building = "无";
            }
            if (mount == null || mount.equals("") || mount.equals("null")) {
                mount = "无";
            }

            //先删除，然后添加
            BuildingDetailDao.getInstance(context).deleteById(id);
            // The row for this id is removed before the new one is saved. id, race, name, hp,
            // hotkeys, the unlock values, key and img_url are written without formatValue.
            BuildingDetailDao.getInstance(context).saveFields(id, race, name, hp, formatValue(energy),
                    formatValue(shield), formatValue(skillIntro), formatValue(defense), formatValue(attackValue), formatValue(rangeValue),
                    formatValue(intervalValue), formatValue(ore), formatValue(gas), formatValue(build_time), hotkeys, unlock_soldier, unlock_building, mount, key, img_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as parseBuildingList, but for soldiers: race groups are flattened, and ore, gas,
     * capacity and build time are normalized. The soldier table is replaced only when the result
     * is non-empty.
     */
    public static ArrayList<SoldierBean> parseSoldierList(String json, Context context) {
        ArrayList<SoldierBean> soldierList = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(json);
            //读取数据版本
            String listversion = root.optString("version");
            JSONArray content = root.optJSONArray("content");
            for (int i = 0; content != null && i < content.length(); i++) {
                JSONObject contentItem = content.optJSONObject(i);
                String race = contentItem.optString("race");

                JSONArray detail = contentItem.optJSONArray("detail");
                for (int i1 = 0; i1 < detail.length(); i1++) {

                    SoldierBean soldierBean = new SoldierBean();
                    soldierBean.setRace(race);
                    JSONObject soldierItem = detail.optJSONObject(i1);
                    String soldierName = soldierItem.optString("name");
                    String soldierId = soldierItem.optString("id");
                    String soldier_ore = soldierItem.optString("ore");
                    String soldier_gas = soldierItem.optString("gas");
                    String capacity = soldierItem.optString("capacity");
                    String build_time = soldierItem.optString("build_time");
                    String img_url = soldierItem.optString("img_url");
                    String version = soldierItem.optString("version");

                    soldierBean.setName(soldierName);
                    soldierBean.setId(soldierId);

                    soldierBean.setOre(formatValue(soldier_ore));
                    soldierBean.setGas(formatValue(soldier_gas));

                    soldierBean.setCapacity(formatValue(capacity));
                    soldierBean.setBuild_time(formatValue(build_time));

                    soldierBean.setImgurl(img_url);
                    soldierBean.setVersion(version);
                    soldierList.add(soldierBean);
                }
            }
            // deleteAll runs before insertAll, so no rows from the earlier list remain beside the
            // new ones.
            if (soldierList.size() > 0) {
                //清空表格
                SoldierDao.getInstance(context).deleteAll();
                //插入表格
                SoldierDao.getInstance(context).insertAll(soldierList);
                //标记数据版本
                PreferenceStore.putValue(SoldierListLoader.versionKey, listversion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return soldierList;
    }


    /**
     * Parses one soldier detail into strings and hands them to SoldierDetailDao, replacing any row
     * stored for the same id; key is forwarded unchanged.
     */
    public static void saveSoldierDetail(String json, Context context, String key) {

        try {
            JSONObject root = new JSONObject(json);
            JSONObject properties = root.optJSONObject("basic_property");
            String itemId = properties.optString("id");
            String itemRace = properties.optString("race");
            String itemName = properties.optString("name");
            String itemHotkey = properties.optString("shortcuts_key");
            String itemOre = properties.optString("ore");
            String itemGas = properties.optString("gas");
            // The capacity value is read into itemRank, which goes to the DAO after formatValue.
            String itemRank = properties.optString("capacity");
            String itemOccupation = properties.optString("occupation");
            String itemBuildTime = properties.optString("build_time");
            String itemBuilding = properties.optString("building");

            String itemHP = properties.optString("hp");
            String itemHPBuff = properties.optString("hp_buff");
            // A present hp_buff is appended after a slash with a plus sign: hp 100 with hp_buff 20
            // gives "100/+20".
            if (itemHPBuff != null && !itemHPBuff.equals("") && !itemHPBuff.equals("null")) {
                itemHP = itemHP + "/" + "+" + itemHPBuff;
            }

            String itemEnergy = properties.optString("energy");

            String itemShield = properties.optString("shield");
            String itemDefense = properties.optString("defense");
            String itemDefenseAdd = properties.optString("defense_add");
            String itemSpeed = properties.optString("speed");
            String itemSpeedAdd = properties.optString("speed_add");
            String itemView = properties.optString("view");
            String itemTips = properties.optString("tips");
            String itemProperty = properties.optString("property");
            // attack_add is taken as a single value from basic_property and is not merged into the
            // attack strings built below.
            final String img_url = properties.optString("img_url");
            final String attack_add = properties.optString("attack_add");

            String itemAttack = "";

            String itemSkill = "";
            String itemSkillIntro = "";
            String itemSkillImg = "";

            String itemRange = "";
            String itemInterval = "";
            JSONArray attack_valueArray = root.optJSONArray("attack_value");

            // Each entry is prefixed with a slash and the first character is dropped afterwards:
            // attacks 5 and 8 build "/5/8", then "5/8". Range and interval are built the same way,
            // in step with attack.
            if (attack_valueArray != null && attack_valueArray.length() > 0) {
                for (int i = 0; i < attack_valueArray.length(); i++) {
                    JSONObject item = attack_valueArray.optJSONObject(i);
                    String attack = item.optString("attack");
                    String range = item.optString("range");
                    String interval = item.optString("interval");
                    itemAttack += "/" + attack;
                    itemRange += "/" + range;
                    itemInterval += "/" + interval;
                }
                itemAttack = itemAttack.substring(1, itemAttack.length());
                itemRange = itemRange.substring(1, itemRange.length());
                itemInterval = itemInterval.substring(1, itemInterval.length());
            }

            JSONArray skillArray = root.optJSONArray("skill");
            // Skill names, intros and image URLs are each joined with
            // SoldierDetailLoader.skillSpritKey after every entry, then the last 10 characters are
            // cut from each string.
            if (skillArray != null && skillArray.length() > 0) {
                for (int i = 0; i < skillArray.length(); i++) {

                    JSONObject skillItem = skillArray.optJSONObject(i);
                    String skill = skillItem.optString("name");
                    String skillintro = skillItem.optString("intro");
                    String skillimg = skillItem.optString("img_url");

                    itemSkill = itemSkill + skill + SoldierDetailLoader.skillSpritKey;
                    itemSkillIntro = itemSkillIntro + skillintro + SoldierDetailLoader.skillSpritKey;
                    itemSkillImg = itemSkillImg + skillimg + SoldierDetailLoader.skillSpritKey;
                }

                itemSkill = itemSkill.substring(0, itemSkill.length() - 10);
                itemSkillIntro = itemSkillIntro.substring(0, itemSkillIntro.length() - 10);
                itemSkillImg = itemSkillImg.substring(0, itemSkillImg.length() - 10);
            }

            //save to database
            SoldierDetailDao.getInstance(context).deleteSoldier(itemId);
            // Skill strings, tips, hotkey, image URL, id, race, name and key are stored without
            // formatValue, so they may be empty strings rather than "-".
            SoldierDetailDao.getInstance(context).insertSoldier(itemId,
                    itemRace, itemName, img_url, formatValue(itemHP), formatValue(itemEnergy),
                    formatValue(itemShield), formatValue(itemProperty), formatValue(itemOccupation), formatValue(itemRank),
                    formatValue(itemAttack), formatValue(itemRange), formatValue(attack_add), formatValue(itemDefense),
                    formatValue(itemDefenseAdd), formatValue(itemSpeed), formatValue(itemSpeedAdd), formatValue(itemView),
                    formatValue(itemOre), formatValue(itemGas), itemHotkey, formatValue(itemBuildTime),
                    formatValue(itemBuilding), itemSkill, itemSkillIntro, itemSkillImg, itemTips, key, formatValue(itemInterval));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
