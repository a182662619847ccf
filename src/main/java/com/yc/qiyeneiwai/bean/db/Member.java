/*
 * Stores department members locally under the pair of _ids and dep_id, so one person can have a
 * row in each department. save replaces a matching row by delete-then-insert, and saveList
 * replaces a department's whole list by deleting by dep_id first. equals and hashCode use only
 * _ids, so in memory the same person from two departments compares equal.
 */
package com.yc.qiyeneiwai.bean.db;

import com.google.gson.annotations.SerializedName;
import com.yc.qiyeneiwai.util.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Member extends DataSupport implements Serializable {
    public String user_phone;
    public String user_id;
    public String dep_name;
    public String dep_id;
    public String group_id;
    @SerializedName("_id")
    public String _ids;
    public String user_role;
    public String entry_time;
    public String user_nickname;
    public String user_photo;
    public String string;
    public String post;
    public String type;
    public String status;
    public boolean admin;
    public String job_num;
    public String extension_number;
    public String group_name;
    public String office_location;
    public String email;
    public String code;
    public String address;
    public String remark;
    public boolean isCheck = false;
    /**
     * Starts as an empty string rather than null; nothing in this class sets it.
     */
    public String letter="";

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_ids == null) ? 0 : _ids.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Member other = (Member) obj;
        if (_ids == null ? other._ids != null : !_ids.equals(other._ids))
            return false;
        return true;
    }

    /**
     * 根据条件查看是否存在
     *
     * @param _ids
     * @param dep_id
     */
    public static boolean isFind(String _ids, String dep_id) {
        List<Member> members = where("_ids = ? and dep_id = ?", _ids, dep_id).find(Member.class);
        if (members != null && members.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean save(Member member) {
        if (member != null) {
            if (!StringUtils.isEmpty(member._ids)) {
                // The delete matches both columns, so a row for the same person in another
                // department is kept.
                if (isFind(member._ids, member.dep_id)) {
                    DataSupport.deleteAll(Member.class, "_ids = ? and dep_id = ?", member._ids, member.dep_id);
                }
            }
        }
        return member.save();
    }

    public static void saveList(List<Member> members, String companyId) {
        // The companyId argument is matched against dep_id. Callers must pass the same id the
        // members carry in dep_id, or the old rows stay next to the new ones.
        delete(companyId);
        for (Member m : members) {
            // Members with an empty _ids are skipped.
            if (StringUtils.isEmpty(m._ids)) continue;
            save(m);
        }
    }

    public static List<Member> getMem(String dep_id) {
        return DataSupport.where("dep_id = ?", dep_id).find(Member.class);
    }

    public static int delete(String mGroupId) {
        // Returns the number of rows removed.
        return DataSupport.deleteAll(Member.class, "dep_id = ? ", mGroupId);
    }
}
