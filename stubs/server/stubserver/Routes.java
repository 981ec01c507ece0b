// Stand-in for the app's backend, which can't be had: a small local server the tests and the
// README run in its place (see StubServer). This file: its routes, one for each path in the app's
// HttpConfig.java that API.java calls.
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.paged;
import static stubserver.StubServer.refuse;

import stubserver.StubServer.Refused;
import stubserver.Store.Field;
import stubserver.Store.Member;
import stubserver.Store.Order;
import stubserver.Store.Site;
import stubserver.Store.User;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Routes {

    private Routes() {
    }

    /** Text fields of a site as published and shown (the app's spelling "descrpition" included). */
    private static final String[] SITE_TEXT = {"earthwork_name", "address", "contact_name", "tel", "descrpition",
            "work_time", "start_at", "end_at", "soil_number", "car_number", "price", "head_img",
            "gallery_img_1", "gallery_img_2", "gallery_img_3"};

    static void install(StubServer s) {
        Store st = s.store;

        // ------------------------------------------------------------ accounts

        s.open("POST", "user/sms", c -> {
            String mobile = c.b("mobile").trim();
            if (!mobile.matches("\\d{11}")) return refuse("手机号格式不正确");
            String code = st.code6();
            st.smsCodes.put(mobile, code);
            st.smsInbox.put(mobile, code);
            // The code is printed to the console and also echoed in the reply, so a client can
            // register or reset a password without a phone.
            System.out.println("[SMS] to " + mobile + ": 验证码 " + code);
            return ok(obj("code", code));
        });

        s.open("GET", "user/verb-code", c -> ok(obj("code", st.code6())));

        s.open("POST", "user/mobile-register", c -> {
            String mobile = c.b("mobile").trim(), password = c.b("password");
            if (!mobile.matches("\\d{11}")) return refuse("手机号格式不正确");
            if (password.isEmpty()) return refuse("密码不能为空");
            if (st.userByMobile(mobile) != null) return refuse("该手机号已注册");
            if (!useSmsCode(st, mobile, c.b("code"))) return refuse("验证码错误");
            String id = st.next("user");
            st.users.put(id, new User(id, mobile, password));
            return ok("注册成功");
        });

        s.open("POST", "user/mobile-login", c -> {
            User u = st.userByMobile(c.b("mobile").trim());
            if (u == null || !u.password.equals(c.b("password"))) return refuse("手机号或密码错误");
            String token = st.hex(16);
            st.tokens.put(token, u.id);
            return ok(obj("userinfo", obj("user_id", u.id, "username", u.mobile, "driver_name", u.driverName,
                    "authinfo", obj("auth_token", token),
                    "car_number", u.carNumber, "carrying_capacity", u.carryingCapacity,
                    "driving_licence", u.drivingLicence, "driving_permit", u.drivingPermit,
                    "car_number_type", u.carNumberType, "car_region", u.carRegion,
                    "role", u.role, "identity_role", u.applied ? "2" : "",
                    "identity", u.role == 2 ? "企业管理员" : "司机")));
        });

        s.open("POST", "user/reset-password", c -> {
            String mobile = c.b("mobile").trim(), password = c.b("password");
            User u = st.userByMobile(mobile);
            if (u == null) return refuse("该手机号未注册");
            if (password.isEmpty()) return refuse("密码不能为空");
            if (!useSmsCode(st, mobile, c.b("code"))) return refuse("验证码错误");
            u.password = password;
            return ok("密码重置成功");
        });

        s.authed("POST", "user/applay-to-become-manager", c -> {
            User u = c.user;
            if (u.role == 2) return refuse(obj("msg", "您已是企业管理员"));
            if (u.applied) return refuse(obj("msg", "申请正在审核中，请勿重复提交"));
            u.applied = true;
            // Applying only sets the applied flag and logs a line; no route in this file raises
            // role to 2.
            System.out.println("[operator] manager application from " + u.mobile
                    + " (approve: /operator/approve-manager?mobile=" + u.mobile + ")");
            return ok(obj("msg", "申请已提交，请等待审核", "identity_role", "2"));
        });

        s.authed("POST", "car-info/save", c -> {
            String plate = c.b("car_number").trim(), type = c.b("car_number_type").trim(),
                    region = c.b("car_region").trim();
            if (plate.isEmpty()) return refuse("车牌号不能为空");
            if (!Store.TABLES.get("status_car_number_type").containsKey(type)) return refuse("车牌类型不正确");
            if (!Store.TABLES.get("status_car_region").containsKey(region)) return refuse("车辆所在区域不正确");
            User u = c.user;
            u.carNumber = plate;
            u.carNumberType = type;
            u.carRegion = region;
            u.driverName = c.b("driver_name").trim();
            u.carryingCapacity = c.b("carrying_capacity").trim();
            u.drivingLicence = c.b("driving_licence");
            u.drivingPermit = c.b("driving_permit");
            return ok("保存成功");
        });

        s.authed("POST", "wallet/save", c -> {
            String realName = c.b("real_name").trim(), bankNumber = c.b("bank_number").trim();
            if (realName.isEmpty()) return refuse("真实姓名不能为空");
            if (bankNumber.isEmpty()) return refuse("银行卡号不能为空");
            User u = c.user;
            u.realName = realName;
            u.bankName = c.b("bank_name").trim();
            u.bankNumber = bankNumber;
            u.alipay = c.b("alipay").trim();
            return ok("保存成功");
        });

        s.authed("GET", "wallet/view", c -> ok(obj("real_name", c.user.realName, "bank_name", c.user.bankName,
                "bank_number", c.user.bankNumber, "alipay", c.user.alipay)));

        // ------------------------------------------------------------ reference tables

        s.authed("GET", "status/item", c -> table(c.q("name"), "status_car_number_type", "status_car_region"));
        s.authed("GET", "earthwork/type", c -> table(c.q("name"), "cargo_type", "transport_mode", "settlement_method"));

        // ------------------------------------------------------------ sites and disposal fields

        s.authed("POST", "earthwork/publish-earthwork", c -> {
            if (c.user.role != 2) return refuse("只有企业管理员才能发布工地");
            if (c.b("earthwork_name").trim().isEmpty()) return refuse("工地名称不能为空");
            List<String> cargo = cargoIds(c.b("cargo_type"));
            String mode = c.b("transport_mode").trim(), settlement = c.b("settlement_method").trim();
            if (!Store.TABLES.get("transport_mode").containsKey(mode)) return refuse("运输方式不正确");
            if (!Store.TABLES.get("settlement_method").containsKey(settlement)) return refuse("结算方式不正确");
            Site site = new Site(st.next("site"), st.hex(16), c.user.id);
            for (String k : SITE_TEXT) site.info.put(k, c.b(k).trim());
            site.info.put("transport_mode", mode);
            site.info.put("settlement_method", settlement);
            site.cargo = cargo;
            st.sites.put(site.id, site);
            return ok(obj("earthwork_id", site.id, "hash", site.hash));
        });

        s.authed("POST", "disposal-field/create", c -> {
            Site site = ownSite(c, st.sites.get(c.b("earthwork_id").trim()));
            String name = c.b("field_name").trim();
            if (name.isEmpty()) return refuse("消纳场名称不能为空");
            Integer freight = whole(c.b("freight")), distance = whole(c.b("transport_distance"));
            if (freight == null) return refuse("运费必须是整数");
            if (distance == null) return refuse("运输距离必须是整数");
            Field f = new Field(st.next("field"), site.id);
            f.name = name;
            f.price = c.b("field_price").trim().isEmpty() ? "0" : c.b("field_price").trim();
            f.freight = freight;
            f.distance = distance;
            f.addr = c.b("addr").trim();
            f.manager = c.b("manager").trim();
            f.tel = c.b("tel").trim();
            st.fields.put(f.id, f);
            return ok("发布成功");
        });

        s.authed("GET", "earthwork/list", c -> {
            List<Object> items = new ArrayList<>();
            for (Site site : newestFirst(st.sites.values())) items.add(siteItem(site));
            return paged(items, c.page(), c.perPage());
        });

        s.authed("GET", "earthwork/manager-list", c -> {
            List<Object> items = new ArrayList<>();
            for (Site site : newestFirst(st.sites.values())) if (site.ownerId.equals(c.user.id)) items.add(siteItem(site));
            return paged(items, c.page(), c.perPage());
        });

        s.authed("GET", "earthwork/view", c -> {
            Site site = site(st.siteByHash(c.q("hash").trim()));
            Map<String, Object> data = obj("earthwork_id", site.id, "hash", site.hash);
            data.putAll(site.info);
            List<Object> fields = new ArrayList<>();
            for (Field f : st.fields.values()) {
                if (f.siteId.equals(site.id)) fields.add(obj("id", f.id, "field_name", f.name, "field_price", f.price,
                        "freight", f.freight, "transport_distance", f.distance, "addr", f.addr,
                        "manager", f.manager, "tel", f.tel));
            }
            data.put("join_count", st.members.stream().filter(m -> m.siteId.equals(site.id)).count());
            data.put("disposal_field", fields);
            return ok(data);
        });

        s.authed("GET", "earthwork/cargo-type", c -> {
            Site site = site(st.siteByHash(c.q("hash").trim()));
            List<Object> list = new ArrayList<>();
            for (String id : site.cargo) list.add(obj("id", id, "name", Store.TABLES.get("cargo_type").get(id)));
            return ok(list);
        });

        s.authed("POST", "earthwork/edit", c -> {
            Site site = ownSite(c, st.siteByHash(c.b("hash").trim()));
            site.cargo = cargoIds(c.b("cargo_type"));
            return ok("修改成功");
        });

        s.authed("GET", "disposal-field/del", c -> {
            Field f = st.fields.get(c.q("id").trim());
            if (f == null) return refuse("消纳场不存在");
            ownSite(c, st.sites.get(f.siteId));
            st.fields.remove(f.id);
            return ok("删除成功");
        });

        s.authed("GET", "earthwork/del", c -> {
            st.deleteSite(ownSite(c, st.siteByHash(c.q("hash").trim())));
            return ok("删除成功");
        });

        s.authed("GET", "disposal-field/del-by-earthwork-id", c -> {
            String id = c.q("earthwork_id").trim();
            if (!st.sites.containsKey(id) && c.user.id.equals(st.deletedSites.get(id))) {
                return ok("删除成功");     // the site went first and took its fields with it
            }
            Site site = ownSite(c, st.sites.get(id));
            st.fields.values().removeIf(f -> f.siteId.equals(site.id));
            return ok("删除成功");
        });

        // ------------------------------------------------------------ groups (site members)

        s.authed("POST", "earthwork-group/join", c -> {
            Site site = site(st.siteByHash(c.b("hash").trim()));
            if (st.member(site.id, c.user.id) != null) return refuse("已经是该组成员");
            String plate = c.b("car_number").trim();
            if (plate.isEmpty()) plate = c.user.carNumber;
            if (plate.isEmpty()) return refuse("请先添加车牌");
            st.members.add(new Member(site.id, c.user.id, plate));
            return ok("加入成功");
        });

        s.authed("POST", "earthwork-group/exit", c -> {
            Site site = site(st.siteByHash(c.b("hash").trim()));
            Member m = st.member(site.id, c.user.id);
            if (m == null) return refuse("您不是该组成员");
            st.members.remove(m);
            return ok("退出成功");
        });

        s.authed("GET", "earthwork-group/list", c -> {
            List<Object> items = new ArrayList<>();
            for (Member m : newestFirst(st.members)) {
                if (!m.userId.equals(c.user.id)) continue;
                Site site = st.sites.get(m.siteId);
                items.add(obj("earthwork_id", site.id, "earthwork_hash", site.hash, "earthwork_name", site.name(),
                        "car_number", m.carNumber));
            }
            return paged(items, c.page(), c.perPage());
        });

        s.authed("GET", "earthwork-group/attended-list", c -> {
            Site site = managedSite(c, st.siteByHash(c.q("earthwork_hash").trim()));
            List<Object> items = new ArrayList<>();
            for (Member m : st.members) {
                if (!m.siteId.equals(site.id)) continue;
                User u = st.users.get(m.userId);
                items.add(obj("user_id", u.id, "driver_name", u.driverName, "mobile", u.mobile, "car_number", m.carNumber,
                        "car_number_type", u.carNumberType, "carrying_capacity", u.carryingCapacity,
                        "car_region", u.carRegion));
            }
            return paged(items, c.page(), c.perPage());
        });

        s.authed("GET", "earthwork-group/search-car", c -> {
            Site site = managedSite(c, st.siteByHash(c.q("hash").trim()));
            String part = c.q("car_number").trim().toUpperCase();
            if (part.isEmpty()) return refuse("请输入车牌号");
            List<Object> list = new ArrayList<>();
            for (Member m : st.members) {
                if (m.siteId.equals(site.id) && m.carNumber.toUpperCase().contains(part)) {
                    list.add(obj("car_number", m.carNumber, "user_id", m.userId,
                            "driver_name", st.users.get(m.userId).driverName));
                }
            }
            return ok(list);
        });

        // ------------------------------------------------------------ work orders

        s.authed("POST", "work-order/create", c -> {
            Site site = site(st.siteByHash(c.b("earthwork_hash").trim()));
            String forUser = c.b("user_id").trim();
            User driver;
            if (forUser.isEmpty() || forUser.equals("null")) {
                driver = c.user;
                if (st.member(site.id, driver.id) == null) return refuse("您还不是该工地成员");
            } else {
                managedSite(c, site);
                driver = st.users.get(forUser);
                if (driver == null || st.member(site.id, driver.id) == null) return refuse("该车辆不是该工地成员");
            }
            String fieldId = c.b("field_id").trim();
            if (fieldId.isEmpty()) return refuse("请选择消纳场");
            Field field = st.fields.get(fieldId);
            if (field == null || !field.siteId.equals(site.id)) return refuse("消纳场不属于该工地");
            String cargo = c.b("cargo_type").trim();
            if (!cargo.isEmpty() && !site.cargo.contains(cargo)) return refuse("该工地不拉此物料");
            if (st.runningOrder(site.id, driver.id) != null) return refuse("已有进行中的工单，请联系管理员放行");
            String id = st.next("order");
            String orderNo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", Integer.parseInt(id));
            Order o = new Order(id, st.hex(16), orderNo, site.id, driver.id);
            o.siteName = site.name();
            o.fieldName = field.name;
            o.price = field.freight;
            o.carNumber = st.member(site.id, driver.id).carNumber;
            o.carryingCapacity = driver.carryingCapacity;
            o.realName = driver.realName.isEmpty() ? driver.driverName : driver.realName;
            o.cargoType = cargo;
            o.remark = c.b("remark").trim();
            o.createdAt = System.currentTimeMillis() / 1000;
            st.orders.put(o.id, o);
            return ok(obj("earthwork_id", site.id, "earthwork_name", o.siteName, "disposal_field", o.fieldName,
                    "price", o.price, "hash", o.hash, "order_no", o.orderNo));
        });

        s.authed("GET", "work-order/my-work-order", c -> {
            Site site = site(st.siteByHash(c.q("earthwork_hash").trim()));
            Order o = st.runningOrder(site.id, c.user.id);
            return ok(obj("work_order_hash", o == null ? "" : o.hash));
        });

        s.authed("GET", "work-order/list", c -> {
            List<Object> items = new ArrayList<>();
            for (Order o : newestFirst(st.orders.values())) if (o.userId.equals(c.user.id)) items.add(orderItem(o));
            return paged(items, c.page(), c.perPage());
        });

        s.authed("GET", "earthwork/workorder-list", c -> {
            List<Object> list = new ArrayList<>();
            for (Site site : newestFirst(st.sites.values())) {
                if (site.ownerId.equals(c.user.id)) list.add(obj("earthwork_id", site.id, "hash", site.hash,
                        "earthwork_name", site.name(), "workorder_count", String.valueOf(st.runningCount(site.id))));
            }
            return ok(list);
        });

        s.authed("GET", "work-order/manager-list", c -> {
            Site site = managedSite(c, st.siteByHash(c.q("hash").trim()));
            List<Object> items = new ArrayList<>();
            for (Order o : newestFirst(st.orders.values())) {
                if (!o.running || !o.siteId.equals(site.id)) continue;
                User u = st.users.get(o.userId);
                items.add(obj("hash", o.hash, "order_no", o.orderNo, "car_number", o.carNumber,
                        "driver_name", u.driverName, "mobile", u.mobile, "carrying_capacity", o.carryingCapacity,
                        "car_number_type", u.carNumberType, "car_region", u.carRegion));
            }
            return paged(items, c.page(), c.perPage());
        });

        s.authed("GET", "work-order/depart", c -> {
            Order o = managedOrder(c, st, c.q("hash").trim());
            if (!o.running) return refuse("该车辆已放行");
            o.running = false;
            return ok("");
        });

        s.authed("GET", "work-order/today-list", c -> {
            String siteId = c.q("earthwork_id").trim();
            List<String> siteIds = new ArrayList<>();
            if (siteId.isEmpty() || siteId.equals("null")) {
                for (Site site : st.sites.values()) if (manages(c.user, site)) siteIds.add(site.id);
            } else {
                siteIds.add(managedSite(c, st.sites.get(siteId)).id);
            }
            boolean todayOnly = !c.q("today").equals("false");
            LocalDate today = LocalDate.now();
            List<Object> items = new ArrayList<>();
            for (Order o : newestFirst(st.orders.values())) {
                if (!siteIds.contains(o.siteId)) continue;
                if (todayOnly && !Instant.ofEpochSecond(o.createdAt).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) continue;
                items.add(orderItem(o));
            }
            return paged(items, c.page(), c.perPage());
        });

        s.authed("GET", "work-order/manager-del", c -> {
            st.orders.remove(managedOrder(c, st, c.q("hash").trim()).id);
            return ok("删除成功");
        });

        // ------------------------------------------------------------ site admins (helpers)

        s.authed("GET", "earthwork-admin/list", c -> {
            Site site = ownSite(c, st.sites.get(c.q("earthwork_id").trim()));
            List<Object> list = new ArrayList<>();
            for (String uid : site.helpers) list.add(obj("mobile", st.users.get(uid).mobile, "driver_name", st.users.get(uid).driverName));
            return ok(list);
        });

        s.authed("POST", "earthwork-admin/save", c -> {
            Site site = ownSite(c, st.sites.get(c.b("earthwork_id").trim()));
            User helper = st.userByMobile(c.b("mobile").trim());
            if (helper == null) return refuse("该手机号未注册");
            if (helper.id.equals(site.ownerId)) return refuse("不能添加自己为管理员");
            if (!site.helpers.add(helper.id)) return refuse("该用户已是管理员");
            return ok(obj("msg", "添加成功"));
        });

        s.authed("GET", "earthwork-admin/del", c -> {
            User helper = st.userByMobile(c.q("mobile").trim());
            boolean removed = false;
            for (Site site : st.sites.values()) {
                if (helper != null && site.ownerId.equals(c.user.id)) removed |= site.helpers.remove(helper.id);
            }
            return removed ? ok("删除成功") : refuse("该手机号不是您工地的管理员");
        });

        s.authed("GET", "earthwork-admin/manager-workorder-list", c -> {
            List<Object> list = new ArrayList<>();
            for (Site site : newestFirst(st.sites.values())) {
                if (site.helpers.contains(c.user.id)) list.add(obj("earthwork_id", site.id, "hash", site.hash,
                        "earthwork_name", site.name(), "workorder_count", String.valueOf(st.runningCount(site.id))));
            }
            return ok(list);
        });
    }

    // ---------------------------------------------------------------- helpers

    private static boolean useSmsCode(Store st, String mobile, String code) {
        String sent = st.smsCodes.get(mobile);
        if (sent == null || !sent.equals(code.trim())) return false;
        st.smsCodes.remove(mobile);     // one use only
        return true;
    }

    private static Object table(String name, String... allowed) {
        for (String a : allowed) {
            if (!a.equals(name)) continue;
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> e : Store.TABLES.get(name).entrySet()) list.add(obj("id", e.getKey(), "name", e.getValue()));
            return ok(list);
        }
        return refuse("未知的类型: " + name);
    }

    /** " 3, 5 ," → [3, 5]: split on commas, trim, drop blanks and repeats; each must be a known kind. */
    private static List<String> cargoIds(String raw) {
        List<String> ids = new ArrayList<>();
        for (String part : raw.split(",")) {
            String id = part.trim();
            if (id.isEmpty() || ids.contains(id)) continue;
            if (!Store.TABLES.get("cargo_type").containsKey(id)) throw new Refused("物料类型不正确: " + id);
            ids.add(id);
        }
        if (ids.isEmpty()) throw new Refused("请选择物料类型");
        return ids;
    }

    /** A whole number (digits only, fits an int), else null. */
    private static Integer whole(String v) {
        String t = v.trim();
        return t.matches("\\d{1,9}") ? Integer.valueOf(t) : null;
    }

    private static Site site(Site site) {
        if (site == null) throw new Refused("工地不存在");
        return site;
    }

    private static Site ownSite(StubServer.Call c, Site site) {
        if (!site(site).ownerId.equals(c.user.id)) throw new Refused("无权操作该工地");
        return site;
    }

    private static boolean manages(User u, Site site) {
        return site.ownerId.equals(u.id) || site.helpers.contains(u.id);
    }

    /** The site, if the caller owns it or is one of its admins. */
    private static Site managedSite(StubServer.Call c, Site site) {
        if (!manages(c.user, site(site))) throw new Refused("无权管理该工地");
        return site;
    }

    private static Order managedOrder(StubServer.Call c, Store st, String hash) {
        Order o = st.orderByHash(hash);
        if (o == null) throw new Refused("工单不存在");
        managedSite(c, st.sites.get(o.siteId));
        return o;
    }

    private static Object siteItem(Site site) {
        return obj("earthwork_id", site.id, "hash", site.hash, "earthwork_name", site.name(),
                "address", site.info.get("address"), "settlement_method", site.info.get("settlement_method"),
                "head_img", site.info.get("head_img"));
    }

    private static Object orderItem(Order o) {
        return obj("hash", o.hash, "order_no", o.orderNo, "real_name", o.realName, "car_number", o.carNumber,
                "price", o.price, "settlement_id", o.settlementId, "carrying_capacity", o.carryingCapacity,
                "earthwork_name", o.siteName, "disposal_field", o.fieldName, "cargo_type", o.cargoType,
                "remark", o.remark, "running", o.running, "created_at", o.createdAt);
    }

    private static <T> List<T> newestFirst(Iterable<T> things) {
        List<T> list = new ArrayList<>();
        things.forEach(list::add);
        Collections.reverse(list);
        return list;
    }
}
