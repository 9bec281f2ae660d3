/*
 * Serializable key-value pair of strings; both stay null until their setters are called.
 */
package tallavik.banclk.bestcool.bean;

import java.io.Serializable;

public class ConfigItem implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

 }
