// Stand-in for the app's backend (http://203.0.113.10:8080/club/ht/...): the league's data kept in
// memory (users, clubs, applications, follows, moments, courses, sponsors, footprints, images) and the
// answer of every endpoint the managers call, plus WeChat's sign-in and pay stand-ins. Nothing persists.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class League {

    private static final int PAGE_SIZE = 10;
    /** Every user is at level "1", whose cap on the sum of the six skills is 300. */
    private static final String LEVEL = "1";
    private static final int LIMIT_SKILL = 300;
    /** lookAround answers the footprints within this distance. */
    private static final double NEAR_KM = 5;
    /** Writes the areas, sponsors and courses, whose fields are the reply's. */
    private static final Gson GSON = new Gson();

    private final String baseUrl;
    private final Map<String, Area> provinces = new LinkedHashMap<>();
    private final Map<String, Area> cities = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Club> clubs = new LinkedHashMap<>();
    private final List<Apply> applies = new ArrayList<>();
    /** "fanPhone|famousType|famousPhone" */
    private final Set<String> follows = new HashSet<>();
    /** Oldest first. */
    private final List<Theme> themes = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    /** "themeId|phone" */
    private final Set<String> praises = new HashSet<>();
    private final List<Course> courses = new ArrayList<>();
    private final List<Sponsor> sponsors = new ArrayList<>();
    /** The last footprint of each phone. */
    private final Map<String, Footprint> footprints = new LinkedHashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    /** WeChat access_token → openid */
    private final Map<String, String> wechatTokens = new HashMap<>();
    private int nextId = 1;

    League(String baseUrl) {
        this.baseUrl = baseUrl;
        province("110000", "北京市", "110100", "北京市");
        province("310000", "上海市", "310100", "上海市");
        province("440000", "广东省", "440100", "广州市", "440300", "深圳市", "440600", "佛山市");
        province("330000", "浙江省", "330100", "杭州市", "330200", "宁波市");
        province("420000", "湖北省", "420100", "武汉市");
        province("510000", "四川省", "510100", "成都市");
    }

    private void province(String code, String name, String... cityCodesAndNames) {
        provinces.put(code, new Area(newId(), code, name, code, name));
        for (int i = 0; i < cityCodesAndNames.length; i += 2) {
            cities.put(cityCodesAndNames[i], new Area(newId(), cityCodesAndNames[i], cityCodesAndNames[i + 1], code, name));
        }
    }

    /**
     * The reply to a route (the path after /club/ht/, or sns/... for WeChat), or null for an unknown one.
     */
    JsonObject call(String route, Map<String, String> p) {
        try {
            switch (route) {
                case "user/sms": return sms(p);
                case "user/uploadPic": return uploadPic(p);
                case "user/registerUser": return register(p);
                case "user/login": return login(p);
                case "user/changePwd": return changePwd(p);
                case "user/isExist": return isExist(p);
                case "user/isAuth": return isAuth(p);
                case "user/getUserAccount": return account(user(p, "phoneNumber"));
                case "user/getUserAccountByOpenId": return accountByOpenId(p);
                case "user/updateUserInfo": return updateUser(p);
                case "user/getCoachesByCity": return coachesByCity(p);
                case "user/getCoachDetail": return coachDetail(p);
                case "user/getTraineeDetail": return traineeDetail(p);
                case "user/setSkill": return setSkill(p);
                case "user/getApplyTrainee": return applyTrainees(p);
                case "user/joinTrainee": return joinTrainee(p);
                case "province/getProvinces": return areas("provinces", provinces.values());
                case "province/getCities": return cities(p);
                case "club/addClub": return addClub(p);
                case "club/updateClub": return updateClub(p);
                case "club/uploadLogo": return uploadLogo(p);
                case "club/getClubById": return clubById(p);
                case "club/getRecommendClubs": return recommendClubs(p);
                case "club/searchClubs": return searchClubs(p);
                case "club/applyClub": return applyClub(p);
                case "club/getUsersByClubId": return usersByClub(p);
                case "club/addSponsor": return addSponsor(p);
                case "club/getSponsorsByClubId": return sponsorsByClub(p);
                case "fans/focus": return focus(p);
                case "fans/unfocus": return unfocus(p);
                case "theme/addTheme": return addTheme(p);
                case "theme/getThemesOfAlliance": return themesOfAlliance(p);
                case "theme/getThemesOfClub": return themesOfClub(p);
                case "theme/getThemesByClubId": return themesByClub(p);
                case "theme/getThemesByPhone": return themesByPhone(p);
                case "theme/getThemeById": return themeById(p);
                case "theme/deleteThemeById": return deleteTheme(p);
                case "theme/addComment": return addComment(p);
                case "theme/addPraise": return addPraise(p);
                case "course/addCourse": return addCourse(p);
                case "course/getCourses": return myCourses(p);
                case "course/getCoachCourses": return coachCourses(p);
                case "footprint/setFootprint": return setFootprint(p);
                case "footprint/lookAround": return lookAround(p);
                case "pay/getRandomId": return randomId();
                case "pay/getWXPrepayId": return prepay(p);
                case "sns/oauth2/access_token": return wechatToken(p);
                case "sns/userinfo": return wechatUser(p);
                default: return null;
            }
        } catch (Refusal r) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "0001");
            reply.addProperty("message", r.getMessage());
            return reply;
        }
    }

    // ---- users ----

    private JsonObject sms(Map<String, String> p) {
        String phone = required(p, "phone");
        // The stand-in "sends" the text message to its console.
        System.out.println("短信 -> " + phone + "：您的验证码是 " + required(p, "valiCode"));
        return ok("验证码已发送");
    }

    private JsonObject register(Map<String, String> p) {
        String phone = required(p, "phone");
        if (users.containsKey(phone)) {
            throw new Refusal("该手机号已注册");
        }
        String openId = optional(p, "openId", "");
        String openIdType = optional(p, "openIdType", "");
        if (!openId.isEmpty() && findByOpenId(openId, openIdType) != null) {
            throw new Refusal("该账号已绑定其他手机号");
        }
        User u = new User();
        u.phone = phone;
        u.pwd = required(p, "pwd");
        u.role = required(p, "role");
        u.provincecode = optional(p, "provincecode", "");
        u.citycode = optional(p, "citycode", "");
        u.realname = optional(p, "realname", "");
        u.headpicurl = optional(p, "headpicurl", "");
        u.openId = openId;
        u.openIdType = openIdType;
        u.regtime = System.currentTimeMillis();
        users.put(phone, u);
        return ok("注册成功");
    }

    private JsonObject login(Map<String, String> p) {
        String phone = required(p, "phone");
        User u = users.get(phone);
        if (u == null) {
            throw new Refusal("该手机号尚未注册");
        }
        if (!u.pwd.equals(required(p, "pwd"))) {
            throw new Refusal("密码错误");
        }
        JsonObject reply = ok("登录成功");
        reply.addProperty("phone", u.phone);
        return reply;
    }

    private JsonObject changePwd(Map<String, String> p) {
        User u = user(p, "phone");
        u.pwd = required(p, "pwd");
        return ok("密码修改成功");
    }

    private JsonObject isExist(Map<String, String> p) {
        JsonObject reply = ok("查询成功");
        reply.addProperty("exist", users.containsKey(required(p, "phone")) ? "y" : "n");
        return reply;
    }

    private JsonObject isAuth(Map<String, String> p) {
        JsonObject reply = ok("查询成功");
        reply.addProperty("isAuth", user(p, "phone").isAuth);
        return reply;
    }

    private JsonObject account(User u) {
        return found("UserAccount", accountJson(u));
    }

    private JsonObject accountByOpenId(Map<String, String> p) {
        User u = findByOpenId(required(p, "openId"), required(p, "openIdType"));
        if (u == null) {
            throw new Refusal("该账号尚未注册");
        }
        return account(u);
    }

    private User findByOpenId(String openId, String openIdType) {
        for (User u : users.values()) {
            if (u.openId.equals(openId) && u.openIdType.equals(openIdType)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject updateUser(Map<String, String> p) {
        User u = user(p, "phone");
        u.headpicurl = optional(p, "headPicUrl", u.headpicurl);
        u.realname = optional(p, "name", u.realname);
        return ok("资料修改成功");
    }

    private JsonObject coachesByCity(Map<String, String> p) {
        User viewer = user(p, "phone");
        String queryName = optional(p, "queryName", "");
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if ("1".equals(u.role) && u.citycode.equals(viewer.citycode) && u.realname.contains(queryName)) {
                found.add(u);
            }
        }
        JsonArray coaches = new JsonArray();
        for (User u : byLetter(found)) {
            coaches.add(coachJson(u, viewer));
        }
        return found("coaches", coaches);
    }

    /** The fields a coach has in the city's list; the detail adds the rest. */
    private JsonObject coachJson(User u, User viewer) {
        JsonObject c = new JsonObject();
        c.addProperty("cityName", cityName(u));
        c.addProperty("firstLetter", firstLetter(u.realname));
        c.addProperty("hasAuth", "yes".equals(u.isAuth));
        c.addProperty("hasFocus", yesNo(follows.contains(viewer.phone + "|1|" + u.phone)));
        c.addProperty("headpicurl", u.headpicurl);
        c.addProperty("level", LEVEL);
        c.addProperty("name", u.realname);
        c.addProperty("phone", u.phone);
        return c;
    }

    private JsonObject coachDetail(Map<String, String> p) {
        User viewer = user(p, "phone");
        User u = user(p, "coachPhone");
        JsonObject c = coachJson(u, viewer);
        c.addProperty("age", "");
        c.addProperty("clubId", u.club);
        c.addProperty("clubName", clubs.containsKey(u.club) ? clubs.get(u.club).name : "");
        c.addProperty("compete", u.compete);
        c.addProperty("control", u.control);
        c.addProperty("counterattack", u.counterattack);
        c.addProperty("limitSkill", LIMIT_SKILL);
        c.addProperty("skill", u.skill);
        c.addProperty("stimulate", u.stimulate);
        c.addProperty("strongHand", u.strongHand);
        return found("coach", c);
    }

    private JsonObject traineeDetail(Map<String, String> p) {
        user(p, "phone");
        User u = user(p, "traineePhone");
        JsonObject t = new JsonObject();
        t.addProperty("age", "");
        t.addProperty("cityName", cityName(u));
        t.addProperty("clubName", clubs.containsKey(u.club) ? clubs.get(u.club).name : "");
        t.addProperty("defend", u.defend);
        t.addProperty("dribbling", u.dribbling);
        t.addProperty("firstLetter", firstLetter(u.realname));
        t.addProperty("headpicurl", u.headpicurl);
        t.addProperty("limitSkill", LIMIT_SKILL);
        t.addProperty("name", u.realname);
        t.addProperty("pass", u.pass);
        t.addProperty("phone", u.phone);
        t.addProperty("speed", u.speed);
        t.addProperty("strength", u.strength);
        t.addProperty("withstand", u.withstand);
        return found("trainee", t);
    }

    private JsonObject setSkill(Map<String, String> p) {
        User u = user(p, "phone");
        String type = required(p, "type");
        String[] names;
        if ("1".equals(type)) {
            names = new String[]{"skill", "control", "counterattack", "stronghand", "compete", "stimulate"};
        } else if ("2".equals(type)) {
            names = new String[]{"pass", "strength", "speed", "withstand", "defend", "dribbling"};
        } else {
            throw new Refusal("能力类型不正确");
        }
        int[] v = new int[6];
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            v[i] = number(p, names[i]);
            if (v[i] < 0 || v[i] > 100) {
                throw new Refusal("每项能力须在0到100之间");
            }
            sum += v[i];
        }
        if (sum > LIMIT_SKILL) {
            throw new Refusal("能力总和不能超过" + LIMIT_SKILL);
        }
        if ("1".equals(type)) {
            u.skill = v[0];
            u.control = v[1];
            u.counterattack = v[2];
            u.strongHand = v[3];
            u.compete = v[4];
            u.stimulate = v[5];
        } else {
            u.pass = v[0];
            u.strength = v[1];
            u.speed = v[2];
            u.withstand = v[3];
            u.defend = v[4];
            u.dribbling = v[5];
            u.position = optional(p, "position", u.position);
        }
        return ok("能力设置成功");
    }

    // ---- provinces and cities ----

    private JsonObject cities(Map<String, String> p) {
        String provincecode = required(p, "provincecode");
        if (!provinces.containsKey(provincecode)) {
            throw new Refusal("省份不存在");
        }
        List<Area> found = new ArrayList<>();
        for (Area a : cities.values()) {
            if (a.provincecode.equals(provincecode)) {
                found.add(a);
            }
        }
        return areas("cities", found);
    }

    private JsonObject areas(String key, Iterable<Area> list) {
        JsonArray array = new JsonArray();
        for (Area a : list) {
            array.add(GSON.toJsonTree(a));
        }
        return found(key, array);
    }

    // ---- clubs, members, sponsors ----

    private JsonObject addClub(Map<String, String> p) {
        User u = user(p, "phone");
        if (!"1".equals(u.role)) {
            throw new Refusal("只有教练可以创建俱乐部");
        }
        if (!u.club.isEmpty()) {
            throw new Refusal("您已加入俱乐部，不能再创建");
        }
        Club c = new Club();
        c.id = newId();
        c.name = required(p, "name");
        c.description = optional(p, "description", "");
        c.logourl = optional(p, "logourl", "");
        c.creator = u.phone;
        c.createdate = System.currentTimeMillis();
        c.citycode = u.citycode;
        c.provincecode = u.provincecode;
        clubs.put(c.id, c);
        u.club = c.id;
        return ok("俱乐部创建成功");
    }

    private JsonObject updateClub(Map<String, String> p) {
        Club c = club(p, "clubId");
        c.logourl = optional(p, "logoUrl", c.logourl);
        c.name = optional(p, "clubName", c.name);
        if (p.containsKey("clubDesc")) {
            c.description = p.get("clubDesc");
        }
        return ok("俱乐部资料修改成功");
    }

    private JsonObject uploadLogo(Map<String, String> p) {
        Club c = club(p, "clubId");
        c.logourl = storeImage(required(p, "base64file"));
        JsonObject reply = ok("上传成功");
        reply.addProperty("URL", c.logourl);
        return reply;
    }

    private JsonObject clubById(Map<String, String> p) {
        User viewer = user(p, "phone");
        return found("club", clubJson(club(p, "clubId"), viewer));
    }

    private JsonObject recommendClubs(Map<String, String> p) {
        User viewer = user(p, "phone");
        List<Club> found = new ArrayList<>();
        for (Club c : clubs.values()) {
            if (!c.id.equals(viewer.club)) {
                found.add(c);
            }
        }
        return clubList(found, viewer);
    }

    private JsonObject searchClubs(Map<String, String> p) {
        User viewer = user(p, "phone");
        String key = optional(p, "key", "").toLowerCase();
        List<Club> found = new ArrayList<>();
        for (Club c : clubs.values()) {
            if (decode(c.name).toLowerCase().contains(key)) {
                found.add(c);
            }
        }
        return clubList(found, viewer);
    }

    /** Newest club first. */
    private JsonObject clubList(List<Club> list, User viewer) {
        JsonArray array = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            array.add(clubJson(list.get(i), viewer));
        }
        return found("clubs", array);
    }

    private JsonObject clubJson(Club c, User viewer) {
        int fans = 0;
        for (String f : follows) {
            if (f.endsWith("|2|" + c.id)) {
                fans++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("citycode", c.citycode);
        o.addProperty("createdate", c.createdate);
        o.addProperty("creator", c.creator);
        o.addProperty("description", c.description);
        o.addProperty("fansCount", fans);
        o.addProperty("hasFocus", yesNo(follows.contains(viewer.phone + "|2|" + c.id)));
        o.addProperty("id", c.id);
        o.addProperty("logourl", c.logourl);
        o.addProperty("name", c.name);
        o.addProperty("provincecode", c.provincecode);
        return o;
    }

    private JsonObject applyClub(Map<String, String> p) {
        User u = user(p, "phone");
        Club c = club(p, "clubId");
        if (c.id.equals(u.club)) {
            throw new Refusal("您已是该俱乐部成员");
        }
        for (Apply a : applies) {
            if (a.clubid.equals(c.id) && a.phone.equals(u.phone) && "1".equals(a.status)) {
                throw new Refusal("您已申请过该俱乐部，请等待审核");
            }
        }
        Apply a = new Apply();
        a.clubid = c.id;
        a.phone = u.phone;
        a.status = "1";
        applies.add(a);
        return ok("申请已提交，请等待审核");
    }

    /** Applications waiting ("1") and accepted ("2"), oldest first. */
    private JsonObject applyTrainees(Map<String, String> p) {
        Club c = club(p, "clubId");
        JsonArray array = new JsonArray();
        for (Apply a : applies) {
            if (a.clubid.equals(c.id) && ("1".equals(a.status) || "2".equals(a.status))) {
                User u = users.get(a.phone);
                JsonObject o = new JsonObject();
                o.addProperty("clubid", a.clubid);
                o.addProperty("headpicurl", u.headpicurl);
                o.addProperty("name", u.realname);
                o.addProperty("phone", u.phone);
                o.addProperty("status", a.status);
                array.add(o);
            }
        }
        return found("users", array);
    }

    private JsonObject joinTrainee(Map<String, String> p) {
        Club c = club(p, "clubId");
        User u = user(p, "phone");
        for (Apply a : applies) {
            if (a.clubid.equals(c.id) && a.phone.equals(u.phone) && "1".equals(a.status)) {
                a.status = "2";
                u.club = c.id;
                return ok("已同意加入俱乐部");
            }
        }
        throw new Refusal("没有该用户的入会申请");
    }

    /** The members (creator included), by first letter. */
    private JsonObject usersByClub(Map<String, String> p) {
        String id = required(p, "id");
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.club.equals(id)) {
                found.add(u);
            }
        }
        JsonArray array = new JsonArray();
        for (User u : byLetter(found)) {
            JsonObject o = accountJson(u);
            o.addProperty("limitSkill", LIMIT_SKILL);
            array.add(o);
        }
        return found("users", array);
    }

    private JsonObject addSponsor(Map<String, String> p) {
        Club c = club(p, "clubId");
        Sponsor s = new Sponsor();
        s.id = newId();
        s.club = c.id;
        s.name = required(p, "name");
        s.logourl = optional(p, "logourl", "");
        s.business = optional(p, "business", "");
        s.location = optional(p, "location", "");
        s.contact = optional(p, "contact", "");
        sponsors.add(s);
        return ok("赞助商添加成功");
    }

    private JsonObject sponsorsByClub(Map<String, String> p) {
        String id = required(p, "id");
        JsonArray array = new JsonArray();
        for (Sponsor s : sponsors) {
            if (s.club.equals(id)) {
                array.add(GSON.toJsonTree(s));
            }
        }
        return found("sponsors", array);
    }

    // ---- follows ----

    private JsonObject focus(Map<String, String> p) {
        String follow = follow(p);
        if (!follows.add(follow)) {
            throw new Refusal("您已关注过了");
        }
        return ok("关注成功");
    }

    private JsonObject unfocus(Map<String, String> p) {
        if (!follows.remove(follow(p))) {
            throw new Refusal("您还没有关注");
        }
        return ok("已取消关注");
    }

    private String follow(Map<String, String> p) {
        User fan = user(p, "fanPhone");
        String type = required(p, "famousType");
        if ("1".equals(type)) {
            user(p, "famousPhone");
        } else if ("2".equals(type)) {
            club(p, "famousPhone");
        } else {
            throw new Refusal("关注类型不正确");
        }
        return fan.phone + "|" + type + "|" + p.get("famousPhone");
    }

    // ---- moments ----

    private JsonObject addTheme(Map<String, String> p) {
        User u = user(p, "phone");
        String target = required(p, "target");
        if (!"union".equals(target) && !"club".equals(target) && !"all".equals(target)) {
            throw new Refusal("发布范围不正确");
        }
        if ("club".equals(target) && u.club.isEmpty()) {
            throw new Refusal("您还没有加入俱乐部");
        }
        Theme t = new Theme();
        t.id = newId();
        t.phone = u.phone;
        t.role = u.role;
        t.headpicurl = u.headpicurl;
        t.name = encode(u.realname);
        t.clubid = u.club;
        t.contents = optional(p, "contents", "");
        t.picurl = optional(p, "picurl", "");
        t.target = target;
        t.pubtime = System.currentTimeMillis();
        themes.add(t);
        return ok("发布成功");
    }

    private JsonObject themesOfAlliance(Map<String, String> p) {
        user(p, "phone");
        List<Theme> found = new ArrayList<>();
        for (Theme t : themes) {
            if ("union".equals(t.target) || "all".equals(t.target)) {
                found.add(t);
            }
        }
        return paged(found, page(p));
    }

    private JsonObject themesOfClub(Map<String, String> p) {
        User viewer = user(p, "phone");
        List<Theme> found = new ArrayList<>();
        for (Theme t : themes) {
            if ("all".equals(t.target)
                    || ("club".equals(t.target) && !viewer.club.isEmpty() && t.clubid.equals(viewer.club))) {
                found.add(t);
            }
        }
        return paged(found, page(p));
    }

    private JsonObject themesByClub(Map<String, String> p) {
        String clubId = required(p, "clubId");
        List<Theme> found = new ArrayList<>();
        for (Theme t : themes) {
            if (t.clubid.equals(clubId)) {
                found.add(t);
            }
        }
        return paged(found, page(p));
    }

    private JsonObject themesByPhone(Map<String, String> p) {
        String phone = user(p, "phone").phone;
        List<Theme> found = new ArrayList<>();
        for (Theme t : themes) {
            if (t.phone.equals(phone)) {
                found.add(t);
            }
        }
        return found("themes", pageOf(found, page(p)));
    }

    private JsonObject paged(List<Theme> found, int page) {
        int allPage = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonObject o = new JsonObject();
        o.addProperty("allPage", allPage);
        o.addProperty("currPage", page);
        o.addProperty("firstPage", 1);
        o.addProperty("lastPage", allPage);
        o.addProperty("nextPage", Math.min(page + 1, allPage));
        o.addProperty("prePage", Math.max(page - 1, 1));
        o.addProperty("recordCount", found.size());
        o.add("resultList", pageOf(found, page));
        return found("themes", o);
    }

    /** Page n (1-based) of ten, newest first, of a list kept oldest first. */
    private JsonArray pageOf(List<Theme> found, int page) {
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < page * PAGE_SIZE && i < found.size(); i++) {
            array.add(themeJson(found.get(found.size() - 1 - i)));
        }
        return array;
    }

    private int page(Map<String, String> p) {
        int page = p.containsKey("page") ? number(p, "page") : 1;
        return Math.max(page, 1);
    }

    private JsonObject themeJson(Theme t) {
        JsonObject o = new JsonObject();
        o.addProperty("clubid", t.clubid);
        o.addProperty("commentscount", String.valueOf(t.commentscount));
        o.addProperty("contents", t.contents);
        o.addProperty("headpicurl", t.headpicurl);
        o.addProperty("id", t.id);
        o.addProperty("likescount", String.valueOf(t.likescount));
        o.addProperty("name", t.name);
        o.addProperty("phone", t.phone);
        o.addProperty("picurl", t.picurl);
        o.addProperty("pubtime", t.pubtime);
        o.addProperty("role", t.role);
        o.addProperty("target", t.target);
        o.addProperty("viewscount", String.valueOf(t.viewscount));
        return o;
    }

    private JsonObject themeById(Map<String, String> p) {
        Theme t = theme(p, "id");
        t.viewscount++;
        JsonArray array = new JsonArray();
        for (Comment c : comments) {
            if (c.themeid.equals(t.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("commenttime", c.commenttime);
                o.addProperty("contents", c.contents);
                o.addProperty("headpicurl", c.headpicurl);
                o.addProperty("id", c.id);
                o.addProperty("name", c.name);
                o.addProperty("phone", c.phone);
                o.addProperty("picurl", "");
                o.addProperty("themeid", c.themeid);
                array.add(o);
            }
        }
        JsonObject reply = ok("查询成功");
        reply.add("theme", themeJson(t));
        reply.add("comments", array);
        return reply;
    }

    private JsonObject deleteTheme(Map<String, String> p) {
        Theme t = theme(p, "id");
        themes.remove(t);
        for (Iterator<Comment> it = comments.iterator(); it.hasNext(); ) {
            if (it.next().themeid.equals(t.id)) {
                it.remove();
            }
        }
        for (Iterator<String> it = praises.iterator(); it.hasNext(); ) {
            if (it.next().startsWith(t.id + "|")) {
                it.remove();
            }
        }
        return ok("删除成功");
    }

    private JsonObject addComment(Map<String, String> p) {
        Theme t = theme(p, "themeId");
        User u = user(p, "phone");
        Comment c = new Comment();
        c.id = newId();
        c.themeid = t.id;
        c.phone = u.phone;
        c.name = encode(u.realname);
        c.headpicurl = u.headpicurl;
        c.contents = required(p, "contents");
        c.commenttime = System.currentTimeMillis();
        comments.add(c);
        t.commentscount++;
        return ok("评论成功");
    }

    private JsonObject addPraise(Map<String, String> p) {
        User u = user(p, "phone");
        Theme t = theme(p, "themeId");
        if (!praises.add(t.id + "|" + u.phone)) {
            throw new Refusal("您已经赞过了");
        }
        t.likescount++;
        return ok("点赞成功");
    }

    // ---- courses ----

    private JsonObject addCourse(Map<String, String> p) {
        User u = user(p, "phone");
        if (!"1".equals(u.role)) {
            throw new Refusal("只有教练可以添加课程");
        }
        Course c = new Course();
        c.id = newId();
        c.phone = u.phone;
        c.name = required(p, "name");
        c.cyceltype = number(p, "cyceltype");
        try {
            c.coursefee = Double.parseDouble(required(p, "coursefee"));
        } catch (NumberFormatException e) {
            throw new Refusal("课程费用格式不正确");
        }
        c.coursecount = required(p, "coursecount");
        c.trainplace = required(p, "trainplace");
        courses.add(c);
        return ok("课程添加成功");
    }

    /** A coach's own courses; for anyone else, the courses of the coaches of his club. */
    private JsonObject myCourses(Map<String, String> p) {
        User u = user(p, "phone");
        List<Course> found = new ArrayList<>();
        for (Course c : courses) {
            User coach = users.get(c.phone);
            if ("1".equals(u.role) ? c.phone.equals(u.phone) : !u.club.isEmpty() && u.club.equals(coach.club)) {
                found.add(c);
            }
        }
        return courseList(found);
    }

    private JsonObject coachCourses(Map<String, String> p) {
        String phone = required(p, "phone");
        List<Course> found = new ArrayList<>();
        for (Course c : courses) {
            if (c.phone.equals(phone)) {
                found.add(c);
            }
        }
        return courseList(found);
    }

    private JsonObject courseList(List<Course> list) {
        JsonArray array = new JsonArray();
        for (Course c : list) {
            array.add(GSON.toJsonTree(c));
        }
        return found("courses", array);
    }

    // ---- footprints ----

    private JsonObject setFootprint(Map<String, String> p) {
        User u = user(p, "phone");
        Footprint f = footprints.get(u.phone);
        if (f == null) {
            f = new Footprint();
            f.id = newId();
            f.phone = u.phone;
            footprints.put(u.phone, f);
        }
        f.locx = coordinate(p, "locX");
        f.locy = coordinate(p, "locY");
        f.dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return ok("位置已更新");
    }

    /** The last footprint of every user within NEAR_KM of (locX longitude, locY latitude). */
    private JsonObject lookAround(Map<String, String> p) {
        double x = Double.parseDouble(coordinate(p, "locX"));
        double y = Double.parseDouble(coordinate(p, "locY"));
        JsonArray array = new JsonArray();
        for (Footprint f : footprints.values()) {
            if (distanceKm(x, y, Double.parseDouble(f.locx), Double.parseDouble(f.locy)) <= NEAR_KM) {
                User u = users.get(f.phone);
                JsonObject o = new JsonObject();
                o.addProperty("dt", f.dt);
                o.addProperty("headpicurl", u.headpicurl);
                o.addProperty("id", f.id);
                o.addProperty("locx", f.locx);
                o.addProperty("locy", f.locy);
                o.addProperty("phone", f.phone);
                o.addProperty("role", u.role);
                array.add(o);
            }
        }
        return found("footprints", array);
    }

    private String coordinate(Map<String, String> p, String name) {
        String value = required(p, name);
        try {
            Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Refusal("位置格式不正确");
        }
        return value;
    }

    private static double distanceKm(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- pay (WeChat Pay stand-in: orders are handed out, no payment ever completes) ----

    private JsonObject randomId() {
        JsonObject reply = ok("获取成功");
        reply.addProperty("randomId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + newId());
        return reply;
    }

    private JsonObject prepay(Map<String, String> p) {
        user(p, "phone");
        required(p, "totalFee");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("appid", "wx0000000000000000");
        fields.put("mch_id", "1000000000");
        fields.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        fields.put("prepay_id", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + newId());
        fields.put("result_code", "SUCCESS");
        fields.put("return_msg", "OK");
        fields.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("trade_type", "APP");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        JsonObject reply = ok("下单成功");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            reply.addProperty(e.getKey(), e.getValue());
        }
        reply.addProperty("sign", md5(signed.toString()));
        return reply;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- WeChat sign-in stand-in (replies without code/message, errors as errcode/errmsg) ----

    private JsonObject wechatToken(Map<String, String> p) {
        // Only code is read here; appid, secret and grant_type are ignored, whereas WeChat's
        // oauth2/access_token refuses a wrong appid or secret.
        String code = p.get("code");
        if (code == null || code.isEmpty()) {
            return wechatError(40029, "invalid code");
        }
        // The openid depends only on the code, so a code can be used any number of times and
        // always gives the same openid, while WeChat accepts each code once.
        String openid = "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens are kept for the life of the server even though expires_in says 7200, whereas
        // WeChat's access tokens stop working after that many seconds.
        wechatTokens.put(token, openid);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("expires_in", 7200L);
        reply.addProperty("openid", openid);
        reply.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        reply.addProperty("scope", "snsapi_userinfo");
        return reply;
    }

    private JsonObject wechatUser(Map<String, String> p) {
        String openid = wechatTokens.get(String.valueOf(p.get("access_token")));
        if (openid == null || !openid.equals(p.get("openid"))) {
            return wechatError(40014, "invalid access_token");
        }
        // Only headimgurl, nickname and openid are sent here; WeChat's sns/userinfo also returns
        // sex, province, city, country and privilege.
        JsonObject reply = new JsonObject();
        reply.addProperty("headimgurl", "");
        reply.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
        reply.addProperty("openid", openid);
        return reply;
    }

    private static JsonObject wechatError(int errcode, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        reply.addProperty("errmsg", errmsg);
        return reply;
    }

    // ---- images ----

    private JsonObject uploadPic(Map<String, String> p) {
        JsonObject reply = ok("上传成功");
        reply.addProperty("URL", storeImage(required(p, "base64file")));
        return reply;
    }

    /** Stores a Base64 image (a "data:...;base64," prefix is dropped) and answers the URL it is served at. */
    private String storeImage(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Refusal("图片数据不正确");
        }
        String ext = imageType(bytes);
        if (ext == null) {
            throw new Refusal("不支持的图片格式");
        }
        images.add(bytes);
        return baseUrl + "/club/ht/image/" + images.size() + "." + ext;
    }

    /** The bytes of a stored image by its file name ("<n>.<ext>"), or null. */
    byte[] image(String file) {
        int dot = file.indexOf('.');
        try {
            int n = Integer.parseInt(file.substring(0, dot < 0 ? file.length() : dot));
            if (n >= 1 && n <= images.size() && file.substring(dot + 1).equals(imageType(images.get(n - 1)))) {
                return images.get(n - 1);
            }
        } catch (NumberFormatException e) {
            // not an image name
        }
        return null;
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "webp";
        }
        return null;
    }

    static String contentType(String file) {
        String ext = file.substring(file.lastIndexOf('.') + 1);
        return "jpg".equals(ext) ? "image/jpeg" : "image/" + ext;
    }

    // ---- helpers ----

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static JsonObject found(String key, JsonElement value) {
        JsonObject reply = ok("查询成功");
        reply.add(key, value);
        return reply;
    }

    private static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0000");
        reply.addProperty("message", message);
        return reply;
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal("缺少参数" + name);
        }
        return value;
    }

    /** The parameter, or the fallback when it is absent or empty. */
    private static String optional(Map<String, String> p, String name, String fallback) {
        String value = p.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static int number(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(required(p, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("参数" + name + "不是整数");
        }
    }

    private User user(Map<String, String> p, String name) {
        User u = users.get(required(p, name));
        if (u == null) {
            throw new Refusal("用户不存在");
        }
        return u;
    }

    private Club club(Map<String, String> p, String name) {
        Club c = clubs.get(required(p, name));
        if (c == null) {
            throw new Refusal("俱乐部不存在");
        }
        return c;
    }

    private Theme theme(Map<String, String> p, String name) {
        String id = required(p, name);
        for (Theme t : themes) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        throw new Refusal("动态不存在");
    }

    private String cityName(User u) {
        Area city = cities.get(u.citycode);
        return city == null ? "" : city.name;
    }

    private JsonObject accountJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("cityName", cityName(u));
        o.addProperty("citycode", u.citycode);
        o.addProperty("club", u.club);
        o.addProperty("compete", u.compete);
        o.addProperty("control", u.control);
        o.addProperty("counterattack", u.counterattack);
        o.addProperty("defend", u.defend);
        o.addProperty("description", u.description);
        o.addProperty("dribbling", u.dribbling);
        o.addProperty("firstletter", firstLetter(u.realname));
        o.addProperty("headpicurl", u.headpicurl);
        o.addProperty("level", LEVEL);
        o.addProperty("openid", u.openId);
        o.addProperty("pass", u.pass);
        o.addProperty("phone", u.phone);
        o.addProperty("position", u.position);
        o.addProperty("provincecode", u.provincecode);
        o.addProperty("realname", u.realname);
        o.addProperty("regtime", u.regtime);
        o.addProperty("role", u.role);
        o.addProperty("skill", u.skill);
        o.addProperty("speed", u.speed);
        o.addProperty("stimulate", u.stimulate);
        o.addProperty("strength", u.strength);
        o.addProperty("strongHand", u.strongHand);
        o.addProperty("withstand", u.withstand);
        return o;
    }

    /** A latin initial upper-cased, anything else (Chinese names included) "#". */
    private static String firstLetter(String name) {
        char c = name.isEmpty() ? '#' : name.charAt(0);
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ? String.valueOf(Character.toUpperCase(c)) : "#";
    }

    /** Sorted A–Z by first letter with "#" last, then by name. */
    private static List<User> byLetter(List<User> list) {
        Collections.sort(list, Comparator.comparing((User u) -> firstLetter(u.realname).replace('#', '~'))
                .thenComparing(u -> u.realname));
        return list;
    }

    private static String yesNo(boolean yes) {
        return yes ? "yes" : "no";
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text of a Base64 name as the app sent it ("" when it is not Base64). */
    private static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private static class Area {
        final String id, code, name, provincecode, provincename;

        Area(String id, String code, String name, String provincecode, String provincename) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.provincecode = provincecode;
            this.provincename = provincename;
        }
    }

    private static class User {
        String phone, pwd, role, provincecode, citycode, realname, headpicurl, openId, openIdType;
        String description = "", club = "", position = "";
        /** Coach certification: "no" until set; no endpoint sets it. */
        String isAuth = "no";
        long regtime;
        int skill, control, counterattack, strongHand, compete, stimulate;
        int pass, strength, speed, withstand, defend, dribbling;
    }

    private static class Club {
        String id, name, description, logourl, creator, citycode, provincecode;
        long createdate;
    }

    private static class Apply {
        String clubid, phone, status;
    }

    private static class Theme {
        String id, phone, role, headpicurl, name, clubid, contents, picurl, target;
        long pubtime;
        int commentscount, likescount, viewscount;
    }

    private static class Comment {
        String id, themeid, phone, name, headpicurl, contents;
        long commenttime;
    }

    private static class Course {
        String id, phone, name, coursecount, trainplace;
        int cyceltype;
        double coursefee;
    }

    private static class Sponsor {
        String id, club, name, logourl, business, location, contact;
    }

    private static class Footprint {
        String id, phone, locx, locy, dt;
    }
}
