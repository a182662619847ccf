/*
 * A department record that is parsed from JSON, where the "_id" key fills _ids, and stored in
 * LitePal with a unique _ids column. save replaces a row with the same _ids. saveList first clears
 * every row under a parent id and then saves each new child, so a refreshed level replaces the one
 * stored before. getDep reads the rows under one parent; getDeps reads all rows.
 */
package com.yc.qiyeneiwai.bean.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 第二级，第三级
 */
public class Department extends DataSupport implements Serializable {


    /**
     * 是否选中
     */
    public boolean isCheck = false;
    @SerializedName(value = "_id")
    @Column(unique = true)
    private String _ids;
    private String number;
    private String name;
    /**
     * The column that getDep, delete and saveList use to group children under a parent.
     */
    private String parent_id;
    private String parent_ids;
    private String type;
    private String status;
    private String group_id;
    private long hex_create_time;
    private long hex_update_time;
    //添加人数
    public String people_num;

    public String get_ids() {
        return _ids;
    }

    public void set_ids(String _id) {
        this._ids = _id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_ids() {
        return parent_ids;
    }

    public void setParent_ids(String parent_ids) {
        this.parent_ids = parent_ids;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public long getHex_create_time() {
        return hex_create_time;
    }

    public void setHex_create_time(long hex_create_time) {
        this.hex_create_time = hex_create_time;
    }

    public long getHex_update_time() {
        return hex_update_time;
    }

    public void setHex_update_time(long hex_update_time) {
        this.hex_update_time = hex_update_time;
    }

    /**
     * 进行删除
     *
     * @param department
     */
    public static boolean save(Department department) {
        // Any row with the same _ids is removed first, wherever it sits, so a department saved
        // under a new parent moves there rather than being rejected by the unique column.
        if (isFind(department._ids)) {
            DataSupport.deleteAll(Department.class, "_ids = ? ", department._ids);
        }
        // Returns LitePal's save result.
        return department.save();
    }

    public static void saveList(List<Department> departmentList, String parentId) {
        // Example: rows A and B are stored under P and the new list is [B, C]. The delete removes
        // A and B, then B and C are saved, so A no longer appears under P.
        delete(parentId);
        for (Department item : departmentList) {
            save(item);
        }
    }

    /**
     * 是否保存该部门
     *
     * @param _ids
     * @return
     */
    public static boolean isFind(String _ids) {
        // Returns true when a row with this _ids exists.
        List<Department> departments = where("_ids = ? ", _ids).
                find(Department.class);
        if (departments == null ||
                departments.size() == 0
                ) {
            return false;
        }
        return true;
    }

    /**
     * 得到对应上级部门下的部门列表
     *
     * @return
     */
    public static List<Department> getDep(String parent_ids) {
        // Despite the parameter's name, the query matches the parent_id column and returns the
        // rows whose parent_id equals the argument, in no particular order.
        return DataSupport.where("parent_id = ?", parent_ids)
                .find(Department.class);
    }


    /**
     * 删除对应的部门
     */
    public static void delete(String parent_id) {
        // Deletes the children whose parent_id equals the argument; the department whose own _ids
        // is that value is not deleted.
        DataSupport.deleteAll(Department.class, "parent_id = ? ", parent_id);
    }

    public static List<Department> getDeps() {
        // Returns every stored department, across all parents, with no ordering applied.
        return DataSupport.findAll(Department.class);
    }
}
