/*
 * A serializable response holding a result code, a message, and a company's departments and
 * members as the LitePal-backed Department and Member types.
 */
package com.yc.qiyeneiwai.bean;

import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.bean.db.Member;

import java.io.Serializable;
import java.util.List;

/*
 * 企业的相关资料
 */
public class CompanyInfoBean implements Serializable {

    public int res_code ;
    public List<Department> dep;
    public List<Member> member;
    public String message ;

}
