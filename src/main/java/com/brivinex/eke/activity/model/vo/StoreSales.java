/*
 * Plain mutable record joining ids for a sales entry, a store, an employee and a supplier with int
 * permission, disable and position codes and long creation and update times; setters store values
 * unchecked, so any range or meaning rules lie with callers.
 */
package com.brivinex.eke.activity.model.vo;

public class StoreSales {
    private long salesId;
    private int storeId;
    private int employeeId;
    private int permission;
    /**
     * Row id is an int, separate from the long salesId; a long source value above 2147483647
     * cannot be set here without narrowing.
     */
    private int id;
    /**
     * Kept as an int rather than a boolean, so any int is accepted and no flag meaning is enforced
     * here.
     */
    private int disable;
    private int position;
    private long supplierId;
    private long gmtCreate;
    private long gmtUpdate;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public void setSalesId(long salesId) {
        this.salesId = salesId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public int getPermission() {
        return permission;
    }

    public int getDisable() {
        return disable;
    }

    public long getSalesId() {
        return salesId;
    }

    public int getStoreId() {
        return storeId;
    }

    public long getGmtUpdate() {
        return gmtUpdate;
    }
}
