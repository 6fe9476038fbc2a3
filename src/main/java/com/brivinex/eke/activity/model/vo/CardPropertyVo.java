/*
 * Serializable bean describing one property entry: its name, an int type code, the current value,
 * a value-set string and an int required marker, all stored unchecked.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CardPropertyVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String propertyName;
    private int propertyType;
    private String propertyValue;
    /**
     * The value and the value set are both plain strings; nothing here parses the set into
     * separate choices.
     */
    private String propertyValueSet;
    /**
     * required is an int, not a boolean, and reads 0 until set.
     */
    private int required;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getPropertyValueSet() {
        return propertyValueSet;
    }

    public void setPropertyValueSet(String propertyValueSet) {
        this.propertyValueSet = propertyValueSet;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

}
