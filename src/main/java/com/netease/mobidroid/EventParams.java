/*
 * Carries the parameters of one event as a serializable value: the constructor fills all nine
 * fields at once, and the getters only read them because the class has no setters.
 */
package com.netease.mobidroid;

import java.io.Serializable;
import java.util.Map;

/**
 * 事件参数
 *
 */
public class EventParams implements Serializable {
    private String name;
    private String category;
    private int count;
    private double amount;
    private double weight;
    private String tag;
    private String description;
    /**
     * Free-form string key/value pairs; the constructor keeps the map reference it receives.
     */
    private Map<String, String> properties;
    private boolean enabled;

    /**
     * Takes every field in one call, so a caller builds a complete instance up front; no argument
     * is checked, so null strings or a null map are stored as given.
     */
    public EventParams(String name, String category, int count, double amount, double weight, String tag,
                       String description, Map<String, String> properties, boolean enabled) {
        this.name = name;
        this.category = category;
        this.count = count;
        this.amount = amount;
        this.weight = weight;
        this.tag = tag;
        this.description = description;
        this.properties = properties;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }

    public double getAmount() {
        return amount;
    }

    public double getWeight() {
        return weight;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
