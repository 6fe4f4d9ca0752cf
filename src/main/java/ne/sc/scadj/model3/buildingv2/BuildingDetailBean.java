/*
 * Holds one building's detail record as twenty strings, one per column of the detail table.
 * BuildingDetailDao.getById fills it from a cursor row, and BuildingDetailDao.save reads it back
 * into ContentValues. Every setter turns null into an empty string, so a getter never returns null
 * for a field that went through its setter. A field whose setter was never called stays null.
 */
package ne.sc.scadj.model3.buildingv2;

public class BuildingDetailBean {
    /**
     * Fields map one to one onto table columns: buildTime to build_time, shortcutsKey to
     * shortcuts_key, unlockSoldier to unlock_soldier, unlockBuilding to unlock_building and hp to
     * HP; the other fields share their column's name.
     */
    private String race;
    private String id;
    private String picture;
    private String name;
    private String hp;
    private String energy;
    private String shield;
    private String technology;
    private String defense;
    private String attack;
    private String range;
    private String interval;
    private String ore;
    private String gas;
    private String buildTime;
    private String shortcutsKey;
    private String unlockSoldier;
    private String unlockBuilding;
    private String mount;
    private String version;

    /**
     * Cursor.getString returns null for an SQL NULL column, and that null becomes an empty string
     * here, so save writes the id back as an empty string rather than NULL.
     */
    public void setId(String id) {
        if (id == null) {
            this.id = "";
        } else {
            this.id = id;
        }
    }

    public void setInterval(String interval) {
        if (interval == null) {
            this.interval = "";
        } else {
            this.interval = interval;
        }
    }

    public void setMount(String mount) {
        if (mount == null) {
            this.mount = "";
        } else {
            this.mount = mount;
        }
    }

    public void setName(String name) {
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public void setOre(String ore) {
        if (ore == null) {
            this.ore = "";
        } else {
            this.ore = ore;
        }
    }

    public void setPicture(String picture) {
        if (picture == null) {
            this.picture = "";
        } else {
            this.picture = picture;
        }
    }

    /**
     * The race is half of the key that BuildingDetailDao.save checks with existsForRace, so the
     * value stored here decides whether a save updates an existing row or inserts a new one.
     */
    public void setRace(String race) {
        if (race == null) {
            this.race = "";
        } else {
            this.race = race;
        }
    }

    public void setRange(String range) {
        if (range == null) {
            this.range = "";
        } else {
            this.range = range;
        }
    }

    public void setShield(String shield) {
        if (shield == null) {
            this.shield = "";
        } else {
            this.shield = shield;
        }
    }

    public void setShortcutsKey(String shortcutsKey) {
        if (shortcutsKey == null) {
            this.shortcutsKey = "";
        } else {
            this.shortcutsKey = shortcutsKey;
        }
    }

    public void setTechnology(String technology) {
        if (technology == null) {
            this.technology = "";
        } else {
            this.technology = technology;
        }
    }

    public void setUnlockBuilding(String unlockBuilding) {
        if (unlockBuilding == null) {
            this.unlockBuilding = "";
        } else {
            this.unlockBuilding = unlockBuilding;
        }
    }

    public void setUnlockSoldier(String unlockSoldier) {
        if (unlockSoldier == null) {
            this.unlockSoldier = "";
        } else {
            this.unlockSoldier = unlockSoldier;
        }
    }

    public void setVersion(String version) {
        if (version == null) {
            this.version = "";
        } else {
            this.version = version;
        }
    }

    /**
     * Getters return the stored field as it is; a field that was never set gives null, which
     * ContentValues.put then stores as SQL NULL.
     */
    public String getAttack() {
        return attack;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public String getDefense() {
        return defense;
    }

    public String getEnergy() {
        return energy;
    }

    public String getGas() {
        return gas;
    }

    /**
     * Read from and written to the column named HP, the only column name in capitals.
     */
    public String getHp() {
        return hp;
    }

    public String getId() {
        return id;
    }

    public String getInterval() {
        return interval;
    }

    public String getMount() {
        return mount;
    }

    public String getName() {
        return name;
    }

    public String getOre() {
        return ore;
    }

    public String getPicture() {
        return picture;
    }

    public String getRace() {
        return race;
    }

    public String getRange() {
        return range;
    }

    public String getShield() {
        return shield;
    }

    public String getShortcutsKey() {
        return shortcutsKey;
    }

    public String getTechnology() {
        return technology;
    }

    public String getUnlockBuilding() {
        return unlockBuilding;
    }

    public String getUnlockSoldier() {
        return unlockSoldier;
    }

    public String getVersion() {
        return version;
    }

    public void setAttack(String attack) {
        if (attack == null) {
            this.attack = "";
        } else {
            this.attack = attack;
        }
    }

    public void setBuildTime(String buildTime) {
        if (buildTime == null) {
            this.buildTime = "";
        } else {
            this.buildTime = buildTime;
        }
    }

    public void setDefense(String defense) {
        if (defense == null) {
            this.defense = "";
        } else {
            this.defense = defense;
        }
    }

    public void setEnergy(String energy) {
        if (energy == null) {
            this.energy = "";
        } else {
            this.energy = energy;
        }
    }

    public void setGas(String gas) {
        if (gas == null) {
            this.gas = "";
        } else {
            this.gas = gas;
        }
    }

    public void setHp(String hp) {
        if (hp == null) {
            this.hp = "";
        } else {
            this.hp = hp;
        }
    }
}
