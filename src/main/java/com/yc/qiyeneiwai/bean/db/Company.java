/*
 * Stores the companies each account belongs to as LitePal rows and provides static queries keyed
 * by account uid and company id _ids. save deletes any existing row for the same (_ids, uid)
 * before inserting, which keeps one row per pair; saveList first stamps uid on each entry. saveNet
 * fetches one company, saves it through ThreadManager.runIO, and counts the account's other
 * companies. The count then goes to postRun, which updates the "other companies" views.
 */
package com.yc.qiyeneiwai.bean.db;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.SinglnCompany;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 用户加入的企业(组织)。uid 为所属的账号, _ids 为企业id(json字段 "_id"),
 * 每个 (_ids, uid) 只保存一行, 下面的静态方法保证这一点。
 */
public class Company extends DataSupport implements Serializable {
    /**
     * The JSON key _id maps onto _ids, and every query below uses the column name _ids.
     */
    @SerializedName("_id")
    private String _ids;
    /**
     * 所属账号
     */
    private String uid;
    private String company_name;
    private String company_logo;
    /**
     * 认证状态
     */
    private String approve;
    /**
     * 企业对应的根部门id
     */
    private String dep_id;
    private String phone;
    private String province;
    /**
     * 加入申请状态
     */
    private String team_apply;
    /**
     * 行业(二级)
     */
    private String type2;

    public String get_ids() {
        return _ids;
    }

    public void set_ids(String _ids) {
        this._ids = _ids;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public String getApprove() {
        return approve;
    }

    public String getDep_id() {
        return dep_id;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getTeam_apply() {
        return team_apply;
    }

    public String getType2() {
        return type2;
    }

    /**
     * 保存企业: 先删除同一账号下同一企业的旧行再插入。没有企业id的直接插入。
     */
    public static boolean save(Company company) {
        // Without an id no old row can match, so the row is inserted as it is, and each such save
        // adds a new row.
        if (!StringUtils.isEmpty(company._ids)) {
            // A missing uid matches stored rows whose uid is NULL or empty, so either form is
            // replaced.
            if (StringUtils.isEmpty(company.uid)) {
                DataSupport.deleteAll(Company.class, "_ids = ? and (uid is null or uid = '')", company._ids);
            } else {
                DataSupport.deleteAll(Company.class, "_ids = ? and uid = ?", company._ids, company.uid);
            }
        }
        // Returns LitePal's save result; when it is false the delete above has already run.
        return company.save();
    }

    /**
     * 保存账号 uid 的企业列表, 每个企业记到 uid 名下
     */
    public static void saveList(List<Company> companies, String uid) {
        for (Company company : companies) {
            // Overwrites any uid the entry already had; the caller's objects are modified.
            company.uid = uid;
            save(company);
        }
    }

    /**
     * 删除账号 uid 除当前企业(group_id)以外的企业, 用于重新保存服务器返回的企业列表之前
     */
    public static void clear(String group_id, String uid) {
        // Example: rows A, B and C for uid with group_id B leaves only B. Rows whose _ids is NULL
        // never satisfy != in SQL, so they are kept as well.
        DataSupport.deleteAll(Company.class, "uid = ? and _ids != ?", uid, group_id);
    }

    /**
     * 账号 uid 的全部企业
     */
    public static List<Company> getCom(String uid) {
        return DataSupport.where("uid = ?", uid).find(Company.class);
    }

    /**
     * 账号 uid 除企业 group_id 以外的企业
     */
    public static List<Company> getOtherCom(String uid, String group_id) {
        return DataSupport.where("uid = ? and _ids != ?", uid, group_id).find(Company.class);
    }

    /**
     * 账号 uid 除企业 group_id 以外的企业个数
     */
    public static int count(String uid, String group_id) {
        // Shares getOtherCom's exclusion rule: rows A, B and C for uid with group_id B gives 2.
        return getOtherCom(uid, group_id).size();
    }

    /**
     * 退出企业后删除本地记录
     */
    public static void exit(String group_id, String uid) {
        // Only the (_ids, uid) pair is removed; the same company saved under another account
        // stays.
        DataSupport.deleteAll(Company.class, "_ids = ? and uid = ?", group_id, uid);
    }

    /**
     * userId 是否与账号 uid 在同一企业: 本人, 或在 uid 所在企业的成员(FriendsOrag, 登录后由 MainService 同步)中
     */
    public static boolean isOrag(String userId, String uid) {
        // An empty value on either side gives false, even when both are empty.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(uid)) return false;
        if (userId.equals(uid)) return true;
        return FriendsOrag.contains(userId);
    }

    /**
     * 收到加入企业的通知后: 获取该企业保存到账号 uid 名下, 然后刷新"其他企业"的个数和显示
     *
     * @param group_id 企业id
     */
    public static void saveNet(String group_id, final String uid, final TextView tv_another_com,
                               final LinearLayout lea_another_com, final View line, final Activity activity) {
        // The BaseFunc map comes before compose, so unwrapping also runs on the io thread, and
        // only the subscriber callbacks move to the main thread.
        HttpHelper.createApi()
                .findOneCompany(group_id)
                .map(new BaseFunc<SinglnCompany>())
                .compose(RxSchedulers.<SinglnCompany>io_main())
                .subscribe(new RxSubscriber<SinglnCompany>() {
                    @Override
                    public void _onNext(final SinglnCompany singlnCompany) {
                        // A failed or empty reply is dropped without any change to the views.
                        if (singlnCompany == null || singlnCompany.res_code != 200 || singlnCompany.result == null) {
                            return;
                        }
                        // Read once here and captured by the runnable, so the count uses this
                        // value even if the stored id changes later.
                        final String current_cid = SPUtil.getString(activity, "COMPANY_ID", "123");
                        ThreadManager.runIO(new ThreadManager.IORunnable() {
                            @Override
                            protected Object run() {
                                // Stamping uid before save files the company under this account,
                                // so save replaces an existing row for the pair instead of adding
                                // another.
                                singlnCompany.result.uid = uid;
                                save(singlnCompany.result);
                                // Counted after the save, so the new company is included unless it
                                // is the current one: two earlier other companies plus this one
                                // gives 3.
                                return count(uid, current_cid);
                            }

                            @Override
                            protected void postRun(Object result) {
                                // run returned an int boxed as Integer; the cast unboxes it.
                                int count = (Integer) result;
                                // Zero hides both the row and its divider; otherwise the label
                                // shows the count, for example 其他企业（3）.
                                if (count == 0) {
                                    lea_another_com.setVisibility(View.GONE);
                                    line.setVisibility(View.GONE);
                                } else {
                                    tv_another_com.setText("其他企业（" + count + "）");
                                    lea_another_com.setVisibility(View.VISIBLE);
                                    line.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void _onError(String message) {

                    }
                });
    }
}
