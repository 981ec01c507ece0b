// Stand-in for the app's backend, which can't be had: a small local server the tests and the
// README run in its place (see StubServer). This file: what it keeps in memory.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Users, sites (earthworks), disposal fields, group members, work orders; the server's tables. */
final class Store {

    /** The server's own reference tables, id → name, by the name the app asks for. */
    static final Map<String, Map<String, String>> TABLES = new HashMap<>();

    static {
        table("status_car_number_type", "1", "蓝牌", "2", "黄牌");
        table("status_car_region", "1", "兴宁区", "2", "青秀区", "3", "江南区", "4", "西乡塘区", "5", "良庆区",
                "6", "邕宁区", "7", "武鸣区");
        table("cargo_type", "1", "渣土", "2", "黏土", "3", "砂石", "4", "淤泥", "5", "建筑垃圾", "6", "石方",
                "7", "碎石", "8", "回填土", "9", "砂土");
        table("transport_mode", "1", "地面", "2", "地下室");
        table("settlement_method", "0", "其他", "1", "日结", "2", "三天一结", "3", "五天一结", "4", "七天一结");
    }

    private static void table(String name, String... idName) {
        Map<String, String> t = new LinkedHashMap<>();
        for (int k = 0; k < idName.length; k += 2) t.put(idName[k], idName[k + 1]);
        TABLES.put(name, t);
    }

    static final class User {
        final String id, mobile;
        String password;
        int role = 1;                 // 1 driver, 2 enterprise manager
        boolean applied;              // has applied to become a manager
        String driverName = "", carNumber = "", carryingCapacity = "", carRegion = "", carNumberType = "",
                drivingLicence = "", drivingPermit = "";
        String realName = "", bankName = "", bankNumber = "", alipay = "";    // the wallet

        User(String id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
        }
    }

    static final class Site {
        final String id, hash, ownerId;
        final Map<String, String> info = new LinkedHashMap<>();   // the published text fields
        List<String> cargo = new ArrayList<>();                     // cargo_type ids
        final Set<String> helpers = new LinkedHashSet<>();          // user ids of its admins

        Site(String id, String hash, String ownerId) {
            this.id = id;
            this.hash = hash;
            this.ownerId = ownerId;
        }

        String name() {
            return info.get("earthwork_name");
        }
    }

    static final class Field {
        final String id, siteId;
        String name, price, addr, manager, tel;
        int freight, distance;

        Field(String id, String siteId) {
            this.id = id;
            this.siteId = siteId;
        }
    }

    static final class Member {
        final String siteId, userId, carNumber;

        Member(String siteId, String userId, String carNumber) {
            this.siteId = siteId;
            this.userId = userId;
            this.carNumber = carNumber;
        }
    }

    static final class Order {
        final String id, hash, orderNo, siteId, userId;
        String siteName, fieldName, carNumber, carryingCapacity, realName, cargoType, remark;
        int price;
        long createdAt;               // seconds since the epoch
        boolean running = true;       // until the truck is released (depart)
        String settlementId = "0";    // "0" until settled

        Order(String id, String hash, String orderNo, String siteId, String userId) {
            this.id = id;
            this.hash = hash;
            this.orderNo = orderNo;
            this.siteId = siteId;
            this.userId = userId;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();      // by id
    final Map<String, String> tokens = new HashMap<>();         // access-token → user id
    final Map<String, String> smsCodes = new HashMap<>();       // mobile → code still usable
    final Map<String, String> smsInbox = new HashMap<>();       // mobile → last code sent (the phone)
    final Map<String, Site> sites = new LinkedHashMap<>();      // by id, oldest first
    final Map<String, String> deletedSites = new HashMap<>();   // id of a deleted site → its owner
    final Map<String, Field> fields = new LinkedHashMap<>();    // by id
    final List<Member> members = new ArrayList<>();             // oldest first
    final Map<String, Order> orders = new LinkedHashMap<>();    // by id, oldest first
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    String next(String kind) {
        return String.valueOf(counters.merge(kind, 1, Integer::sum));
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < bytes; k++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    String code6() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    Site siteByHash(String hash) {
        for (Site s : sites.values()) if (s.hash.equals(hash)) return s;
        return null;
    }

    Member member(String siteId, String userId) {
        for (Member m : members) if (m.siteId.equals(siteId) && m.userId.equals(userId)) return m;
        return null;
    }

    Order orderByHash(String hash) {
        for (Order o : orders.values()) if (o.hash.equals(hash)) return o;
        return null;
    }

    Order runningOrder(String siteId, String userId) {
        for (Order o : orders.values()) if (o.running && o.siteId.equals(siteId) && o.userId.equals(userId)) return o;
        return null;
    }

    int runningCount(String siteId) {
        int n = 0;
        for (Order o : orders.values()) if (o.running && o.siteId.equals(siteId)) n++;
        return n;
    }

    /** Deletes a site with its fields, members and orders; its admins go with the site object. */
    void deleteSite(Site s) {
        sites.remove(s.id);
        deletedSites.put(s.id, s.ownerId);
        fields.values().removeIf(f -> f.siteId.equals(s.id));
        members.removeIf(m -> m.siteId.equals(s.id));
        orders.values().removeIf(o -> o.siteId.equals(s.id));
    }
}
