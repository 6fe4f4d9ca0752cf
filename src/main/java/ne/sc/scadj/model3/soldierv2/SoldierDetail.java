/*
 * Holds the detail of one unit as strings, with a getter and a setter for each field. Every setter
 * except setOccupation drops a null argument and keeps whatever value the field already had. A
 * field read before it receives any non-null value therefore returns null. setOccupation instead
 * turns null into an empty string. Setters can run in any order and can repeat, and the last
 * non-null value wins.
 */
package ne.sc.scadj.model3.soldierv2;

public class SoldierDetail {

    /**
     * The first eight fields match the columns of the soldier list table, spelled in camel case
     * here (buildTime, imgUrl).
     */
    private String id;
    private String name;
    private String ore;
    private String gas;
    private String capacity;
    private String buildTime;
    private String imgUrl;
    private String version;

    private String attack;//攻击力
    /**
     * Stored separately from attack, and nothing in this class links the two.
     */
    private String attackAdd;

    private String hp;//生命
    private String energy;//法力

    private String shortcutsKey;//快捷键

    private String shield;//护盾

    private String defense;//防御
    /**
     * Kept apart from defense in the same way that attackAdd is kept apart from attack.
     */
    private String defenseAdd;

    private String speed;//移动速度
    private String speedAdd;//移动速度提升

    private String view;//视野

    /**
     * skill, skillIntro and skillImg are three independent strings, and this class does nothing to
     * keep them aligned.
     */
    private String tips;//概述

    private String property;//属性

    private String race;//种族

    private String skill;//技能

    private String skillIntro;//技能介绍

    private String skillImg;//技能图标

    private String occupation;//兵种

    private String building;//生产建筑

    private String range;//射程
    /**
     * Range and interval are plain strings, and nothing here checks that they hold numbers.
     */
    private String interval;//攻击间隔

    /**
     * Null until setInterval gets a non-null value.
     */
    public String getInterval() {
        return interval;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBuilding() {
        return building;
    }

    /**
     * A null argument is a no-op, so this setter cannot clear the field once it has been set.
     */
    public void setDefenseAdd(String defenseAdd) {
        if (defenseAdd != null) {
            this.defenseAdd = defenseAdd;
        }
    }

    public void setView(String view) {
        if (view != null) {
            this.view = view;
        }
    }

    public void setTips(String tips) {
        if (tips != null) {
            this.tips = tips;
        }
    }

    public void setVersion(String version) {
        if (version != null) {
            this.version = version;
        }
    }

    public void setDefense(String defense) {
        if (defense != null) {
            this.defense = defense;
        }
    }

    /**
     * Accepts any non-null string, including a placeholder such as "-".
     */
    public void setOre(String ore) {
        if (ore != null) {
            this.ore = ore;
        }
    }

    public void setGas(String gas) {
        if (gas != null) {
            this.gas = gas;
        }
    }

    public void setCapacity(String capacity) {
        if (capacity != null) {
            this.capacity = capacity;
        }
    }

    public void setSkillIntro(String skillIntro) {
        if (skillIntro != null) {
            this.skillIntro = skillIntro;
        }
    }

    /**
     * The only setter that writes on null: it stores an empty string, so once it has been called,
     * getOccupation no longer returns null.
     */
    public void setOccupation(String occupation) {
        if (occupation == null) {
            this.occupation = "";
        }
        else {
            this.occupation = occupation;
        }
    }

    public void setHp(String hp) {
        if (hp != null) {
            this.hp = hp;
        }
    }

    public void setSpeedAdd(String speedAdd) {
        if (speedAdd != null) {
            this.speedAdd = speedAdd;
        }
    }

    public void setAttackAdd(String attackAdd) {
        if (attackAdd != null) {
            this.attackAdd = attackAdd;
        }
    }

    public void setSkill(String skill) {
        if (skill != null) {
            this.skill = skill;
        }
    }

    public void setRange(String range) {
        if (range != null) {
            this.range = range;
        }
    }

    public void setEnergy(String energy) {
        if (energy != null) {
            this.energy = energy;
        }
    }

    public void setSpeed(String speed) {
        if (speed != null) {
            this.speed = speed;
        }
    }

    public void setAttack(String attack) {
        if (attack != null) {
            this.attack = attack;
        }
    }

    public void setSkillImg(String skillImg) {
        if (skillImg != null) {
            this.skillImg = skillImg;
        }
    }

    public void setRace(String race) {
        if (race != null) {
            this.race = race;
        }
    }

    /**
     * The parameter is named id1, and a null value leaves the stored id unchanged.
     */
    public void setId(String id1) {
        if (id1 != null) {
            this.id = id1;
        }
    }


    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public void setShield(String shield) {
        if (shield != null) {
            this.shield = shield;
        }
    }

    public String getDefenseAdd() {
        return defenseAdd;
    }

    public void setProperty(String property) {
        if (property != null) {
            this.property = property;
        }
    }

    public String getView() {
        return view;
    }

    public void setShortcutsKey(String shortcutsKey) {
        if (shortcutsKey != null) {
            this.shortcutsKey = shortcutsKey;
        }
    }

    public String getTips() {
        return tips;
    }

    public void setBuildTime(String buildTime) {
        if (buildTime != null) {
            this.buildTime = buildTime;
        }
    }

    public String getVersion() {
        // Returns the last non-null version given, or null if none was given.
        return version;
    }

    public void setInterval(String interval) {
        if (interval != null) {
            this.interval = interval;
        }
    }


    public String getDefense() {
        return defense;
    }

    public void setImgUrl(String imgUrl) {
        if (imgUrl != null) {
            this.imgUrl = imgUrl;
        }
    }


    public String getOre() {
        return ore;
    }

    public void setBuilding(String building) {
        if (building != null) {
            this.building = building;
        }
    }

    public String getGas() {
        return gas;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getSkillIntro() {
        return skillIntro;
    }

    /**
     * Returns an empty string, not null, after setOccupation(null).
     */
    public String getOccupation() {
        return occupation;
    }

    public String getHp() {
        return hp;
    }

    public String getSpeedAdd() {
        return speedAdd;
    }

    public String getAttackAdd() {
        return attackAdd;
    }

    public String getSkill() {
        return skill;
    }

    public String getRange() {
        return range;
    }

    public String getEnergy() {
        return energy;
    }

    public String getSpeed() {
        return speed;
    }

    public String getAttack() {
        return attack;
    }

    public String getSkillImg() {
        return skillImg;
    }

    public String getRace() {
        return race;
    }

    /**
     * Null for a fresh object, and setId(null) cannot change that.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShield() {
        return shield;
    }

    public String getProperty() {
        return property;
    }

    public String getShortcutsKey() {
        return shortcutsKey;
    }

    /**
     * Null unless setBuildTime received a non-null value.
     */
    public String getBuildTime() {
        return buildTime;
    }


}
