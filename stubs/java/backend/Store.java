package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's back end (not reachable here): the in-memory store behind BackendServer.
 * Holds what the API calls create and read (users, SMS codes, friends and requests, groups,
 * companies with their department tree, members, join requests, uploads, positions, WeChat's codes
 * and tokens) plus the operator-filled lists loaded from /backend-data.json. Every method runs under
 * this object's monitor; BackendServer runs each request handler while holding it too.
 */
public class Store {

    static class User {
        String id, phone, pwd, salt, nickname = "", photo = "", sex = "", birthday = "", address = "", wxid;
        String companyId = "";
        int failCount;
        long failTime, created, updated;
    }

    /** One direction of a friendship: owner sees friend, under his own remark. */
    static class Link {
        String id, owner, friend, comment = "";
        long ctime;
    }

    static class FriendRequest {
        String id, from, to, verification = "", comment = "", status = "0";
        long ctime;
    }

    static class Group {
        String id, name = "", desc = "", owner, photo = "", status = "1", flag = "0", updateId = "";
        long updateTime, created, updated;
        List<String> members = new ArrayList<>();
        Map<String, String> nicknames = new LinkedHashMap<>();
    }

    static class Company {
        String id, name, type1 = "", type2 = "", scale = "", contact = "", email = "", province = "", city = "",
                county = "", adminPwd = "", code = "", phone = "", creator, logo = "", approve = "0", rootDep;
        long created, updated;
    }

    static class Dept {
        String id, name, parentId, parentIds, companyId;
        long created, updated;
    }

    /** A user's record in one company. */
    static class Member {
        String uid, companyId, depId, role = "员工", post = "", jobNum = "", email = "", extension = "",
                office = "", remark = "", entryTime = "";
        long created, updated;
    }

    static class Application {
        String id, uid, cid, username = "", phone = "", reason = "", employeeId = "", refusal = "", status = "0";
        List<String> photos = new ArrayList<>();
        long created, updated;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new LinkedHashMap<>();
    final List<Link> links = new ArrayList<>();
    final List<FriendRequest> requests = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Company> companies = new LinkedHashMap<>();
    final Map<String, Dept> depts = new LinkedHashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Application> applications = new ArrayList<>();
    final Map<String, double[]> locations = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** WeChat's web API: codes not used yet and access tokens, each to its WeChat user {openid, nickname, headimgurl}. */
    final Map<String, String[]> wxCodes = new LinkedHashMap<>();
    final Map<String, String[]> wxTokens = new LinkedHashMap<>();
    /** Operator lists: menus, areas, business, scales, updates. */
    final Map<String, Object> data;

    private final Random random = new Random();

    public Store() {
        Map<String, Object> loaded = null;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in != null) {
                loaded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, Object>>() {}.getType());
            }
        } catch (Exception e) {
            System.err.println("backend-data.json not read: " + e);
        }
        data = loaded != null ? loaded : new LinkedHashMap<>();
    }

    /** The SMS code last "sent" to the phone and not used yet, or null (what the user reads on the phone). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The operator's app releases (backend-data.json "updates"), live: the operator publishes one by editing it. */
    public synchronized List<Map<String, Object>> updates() {
        return dataList("updates");
    }

    // ---- for ChatRelay ----

    public synchronized String imPassword(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.pwd;
    }

    public synchronized List<String> groupMembers(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members);
    }

    public synchronized String groupOwner(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.owner;
    }

    public synchronized String userNickname(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.nickname;
    }

    // ---- helpers ----

    String newId() {
        StringBuilder sb = new StringBuilder(Long.toHexString(System.currentTimeMillis() / 1000));
        while (sb.length() < 24) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    /** Makes a 4-digit code for the phone and "sends" it by printing it. */
    synchronized void sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    boolean codeOk(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app sends md5(password); the store keeps md5(lowercase(that) + salt), which is also the
     * IM password handed out as userinfo.result (AccountSettingActivity checks old passwords so).
     */
    void setPassword(User u, String clientMd5) {
        if (u.salt == null) u.salt = Long.toHexString(random.nextLong());
        u.pwd = md5(clientMd5.toLowerCase() + u.salt);
    }

    boolean passwordOk(User u, String clientMd5) {
        return u.pwd != null && clientMd5 != null && u.pwd.equals(md5(clientMd5.toLowerCase() + u.salt));
    }

    User userByPhone(String phone) {
        if (phone == null) return null;
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    User userByWx(String wxid) {
        if (wxid == null || wxid.isEmpty()) return null;
        for (User u : users.values()) if (wxid.equals(u.wxid)) return u;
        return null;
    }

    User newUser(String phone) {
        User u = new User();
        u.id = newId();
        u.phone = phone;
        u.nickname = phone;
        u.created = u.updated = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    Link link(String owner, String friend) {
        for (Link l : links) if (l.owner.equals(owner) && l.friend.equals(friend)) return l;
        return null;
    }

    List<Link> linksOf(String owner) {
        List<Link> out = new ArrayList<>();
        for (Link l : links) if (l.owner.equals(owner) && users.containsKey(l.friend)) out.add(l);
        return out;
    }

    Member member(String uid, String cid) {
        for (Member m : members) if (m.uid.equals(uid) && m.companyId.equals(cid)) return m;
        return null;
    }

    List<Member> membersOf(String cid) {
        List<Member> out = new ArrayList<>();
        for (Member m : members) if (m.companyId.equals(cid)) out.add(m);
        return out;
    }

    List<Company> companiesOf(String uid) {
        List<Company> out = new ArrayList<>();
        for (Member m : members) if (m.uid.equals(uid) && companies.containsKey(m.companyId)) out.add(companies.get(m.companyId));
        return out;
    }

    boolean isAdmin(String uid, String cid) {
        Member m = uid == null || cid == null ? null : member(uid, cid);
        return m != null && ("主管理员".equals(m.role) || "子管理员".equals(m.role));
    }

    /** The user's current company: the stored one while still a member, else the first one. */
    Company currentCompany(User u) {
        if (member(u.id, u.companyId) == null) {
            List<Company> list = companiesOf(u.id);
            u.companyId = list.isEmpty() ? "" : list.get(0).id;
        }
        return companies.get(u.companyId);
    }

    List<Dept> children(String depId) {
        List<Dept> out = new ArrayList<>();
        for (Dept d : depts.values()) if (depId.equals(d.parentId)) out.add(d);
        return out;
    }

    /** The department and all below it. */
    List<String> subtree(String depId) {
        List<String> out = new ArrayList<>();
        out.add(depId);
        for (int i = 0; i < out.size(); i++) for (Dept d : children(out.get(i))) out.add(d.id);
        return out;
    }

    int peopleNum(String depId) {
        List<String> tree = subtree(depId);
        int n = 0;
        for (Member m : members) if (tree.contains(m.depId)) n++;
        return n;
    }

    Dept addDept(Company c, Dept parent, String name) {
        Dept d = new Dept();
        d.id = newId();
        d.name = name;
        d.companyId = c.id;
        d.parentId = parent == null ? "0" : parent.id;
        d.parentIds = parent == null ? "0" : parent.parentIds + "," + parent.id;
        d.created = d.updated = System.currentTimeMillis();
        depts.put(d.id, d);
        return d;
    }

    Member addMember(String uid, Company c, String depId, String role) {
        Member m = new Member();
        m.uid = uid;
        m.companyId = c.id;
        m.depId = depts.containsKey(depId) && c.id.equals(depts.get(depId).companyId) ? depId : c.rootDep;
        m.role = role;
        m.created = m.updated = System.currentTimeMillis();
        members.add(m);
        User u = users.get(uid);
        if (u != null && currentCompany(u) == null) u.companyId = c.id;
        return m;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> dataList(String key) {
        Object o = data.get(key);
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    // ---- JSON shapes, named after the beans that read them ----

    /** Another user as seen by others (Friends, FriendsOrag, UserinfoBean...). */
    Map<String, Object> profile(User u) {
        Company c = currentCompany(u);
        Member mem = c == null ? null : member(u.id, c.id);
        Dept d = mem == null ? null : depts.get(mem.depId);
        return m("_id", u.id, "user_id", u.id, "user_nickname", u.nickname, "user_phone", u.phone,
                "user_photo", u.photo, "user_sex", u.sex, "user_date", u.birthday, "address", u.address,
                "group_id", c == null ? "" : c.id, "user_company", c == null ? "" : c.name,
                "did", d == null ? "" : d.id, "dname", d == null ? "" : d.name,
                "hex_create_time", u.created, "hex_update_time", u.updated);
    }

    /** The signed-in user (bean.db.Users), with the IM password as result. */
    Map<String, Object> own(User u) {
        Map<String, Object> p = profile(u);
        p.put("wxid", u.wxid);
        p.put("user_pwd", u.pwd);
        p.put("string", u.salt);
        p.put("result", u.pwd);
        return p;
    }

    /** bean.db.Company; team_apply tells the viewer's state: "0" pending, "1" joined, "2" neither. */
    Map<String, Object> company(Company c, String viewer) {
        String apply = "2";
        if (viewer != null) {
            if (member(viewer, c.id) != null) apply = "1";
            else for (Application a : applications) if (a.uid.equals(viewer) && a.cid.equals(c.id) && "0".equals(a.status)) apply = "0";
        }
        return m("_id", c.id, "company_name", c.name, "company_logo", c.logo, "approve", c.approve,
                "type1", c.type1, "type2", c.type2, "scale", c.scale, "username", c.contact, "email", c.email,
                "province", c.province, "city", c.city, "county", c.county, "phone", c.phone, "code", c.code,
                "status", "1", "dep_id", c.rootDep, "uid", c.creator, "team_apply", apply,
                "hex_create_time", c.created, "hex_update_time", c.updated);
    }

    /** bean.db.Department and the screens' DepartmentBean. */
    Map<String, Object> dept(Dept d) {
        Dept p = depts.get(d.parentId);
        return m("_id", d.id, "name", d.name, "parent_id", d.parentId, "parent_ids", d.parentIds,
                "parent_name", p == null ? "" : p.name, "group_id", d.companyId, "cid", d.companyId,
                "type", d.parentId.equals("0") ? "0" : "1", "status", "1", "number", String.valueOf(peopleNum(d.id)),
                "people_num", String.valueOf(peopleNum(d.id)), "hex_create_time", d.created, "hex_update_time", d.updated);
    }

    /** A company member (bean.db.Member, OrginActivity/DepartDetailActivity MemberBean). */
    Map<String, Object> memberRow(Member mem) {
        User u = users.get(mem.uid);
        Company c = companies.get(mem.companyId);
        Dept d = depts.get(mem.depId);
        boolean admin = "主管理员".equals(mem.role) || "子管理员".equals(mem.role);
        return m("_id", u.id, "user_id", u.id, "user_nickname", u.nickname, "user_phone", u.phone,
                "user_photo", u.photo, "user_sex", u.sex, "address", u.address,
                "group_id", c.id, "cid", c.id, "group_name", c.name, "user_company", c.name,
                "dep_id", mem.depId, "did", mem.depId, "dep_name", d == null ? "" : d.name,
                "dname", d == null ? "" : d.name, "dep", d == null ? "" : d.name,
                "user_role", mem.role, "admin", admin, "type", admin ? "1" : "0", "status", "1",
                "post", mem.post, "job_num", mem.jobNum, "code", mem.jobNum, "email", mem.email,
                "extension_number", mem.extension, "office_location", mem.office, "remark", mem.remark,
                "entry_time", mem.entryTime, "hex_create_time", mem.created, "hex_update_time", mem.updated);
    }

    /** bean.db.Role list of the user in a company. */
    List<Object> roles(User u, Company c) {
        List<Object> out = new ArrayList<>();
        Member mem = c == null ? null : member(u.id, c.id);
        if (mem != null) out.add(m("_id", c.id + "-" + mem.role, "name", mem.role, "group_id", c.id));
        return out;
    }

    /** A friend (bean.db.Friends) as listed for its owner. */
    Map<String, Object> friend(Link l) {
        Map<String, Object> p = profile(users.get(l.friend));
        p.put("uid", l.owner);
        p.put("comment", l.comment);
        p.put("user_comment", l.comment);
        return p;
    }

    /** ADlistFragment.Friend.ResultBean for a friend link. */
    Map<String, Object> friendRow(Link l) {
        User f = users.get(l.friend);
        return m("_id", l.id, "friend_id", l.friend, "uid", l.owner, "comment", l.comment, "status", "1",
                "ctime", l.ctime, "group_id", s(profile(f).get("group_id")), "user_nickname", f.nickname,
                "nickname", f.nickname, "hex_create_time", l.ctime, "hex_update_time", l.ctime, "userinfo", friend(l));
    }

    /** ADlistFragment.Friend.ResultBean for a friend request sent to the viewer. */
    Map<String, Object> requestRow(FriendRequest r) {
        User f = users.get(r.from);
        Map<String, Object> info = profile(f);
        info.put("uid", r.to);
        return m("_id", r.id, "uid", r.from, "friend_id", r.to, "verification", r.verification, "comment", r.comment,
                "status", r.status, "ctime", r.ctime, "user_nickname", f.nickname, "nickname", f.nickname,
                "hex_create_time", r.ctime, "hex_update_time", r.ctime, "userinfo", info);
    }

    /** GroupInfo.groupinfo / GroupListActivity.GroupBean.GrouplistBean. */
    Map<String, Object> group(Group g) {
        List<Object> infos = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (String uid : g.members) {
            User u = users.get(uid);
            if (u == null) continue;
            Map<String, Object> p = profile(u);
            p.put("group_nickname", g.nicknames.getOrDefault(uid, ""));
            infos.add(p);
            if (names.length() > 0) names.append(",");
            names.append(u.nickname);
        }
        return m("_id", g.id, "group_id", g.id, "name", g.name, "desc", g.desc, "uid", g.owner, "status", g.status,
                "photo", g.photo, "group_img", g.photo, "flag", g.flag, "update_time", g.updateTime,
                "update_id", g.updateId, "hex_create_time", g.created, "hex_update_time", g.updated,
                "member", new ArrayList<>(g.members), "membersName", names.toString(), "userinfo", infos);
    }

    /** A join request (CompanyApplyListActivity.AppListBean.UserinfoBean). */
    Map<String, Object> application(Application a) {
        User u = users.get(a.uid);
        User inviter = users.get(a.employeeId);
        Company c = companies.get(a.cid);
        return m("_id", a.id, "uid", a.uid, "cid", a.cid, "cname", c == null ? "" : c.name, "username", a.username,
                "employee_name", u == null ? "" : u.nickname, "user_photo", u == null ? "" : u.photo,
                "phone", a.phone, "reason", a.reason, "status", a.status, "refusal", a.refusal,
                "employee_id", a.employeeId, "inviter_name", inviter == null ? "" : inviter.nickname,
                "photo", a.photos, "hex_create_time", a.created, "hex_update_time", a.updated);
    }
}
