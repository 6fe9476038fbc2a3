/*
 * Serializable bean describing one filter field offered to the user: its key and display name, an
 * input type string, int multi and range markers, a unit, a list of plain string options and a
 * list of LabelListVo options.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class ClientSiftConditionItemVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Two option lists sit side by side, strings in options and LabelListVo objects in
     * customerOptions; either one is null if never set.
     */
    private List<LabelListVo> customerOptions;
    private String field;
    private String inputType;
    /**
     * multi and range are ints, not booleans, and read 0 until set.
     */
    private int multi;
    private String name;
    private List<String> options;
    private int range;
    private String unit;

    public List<LabelListVo> getCustomerOptions() {
        return customerOptions;
    }

    public void setCustomerOptions(List<LabelListVo> customerOptions) {
        this.customerOptions = customerOptions;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public int getMulti() {
        return multi;
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
