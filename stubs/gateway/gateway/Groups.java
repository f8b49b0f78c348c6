// Part of the stand-in for the app's back end (the gateway); see Gateway.java.
package gateway;

import static gateway.Gateway.count;
import static gateway.Gateway.fail;
import static gateway.Gateway.fmt;
import static gateway.Gateway.money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gateway.Gateway.Req;
import gateway.Model.Blog;
import gateway.Model.FriendGroup;
import gateway.Model.Group;
import gateway.Model.Item;
import gateway.Model.Member;
import gateway.Model.Order;
import gateway.Model.Pickup;
import gateway.Model.Tier;

/** ShoppingGroup/*: groups, their items with price tiers, orders, pickups and payment states. */
final class Groups {
    private Groups() {}

    static final int SINGLE_TIER_LEVEL = 999999;

    static void routes(final Gateway g) {
        g.route("ShoppingGroup/List", r -> list(g, r));
        g.route("ShoppingGroup/Verification", r -> {
            if (!g.member(r.p("MemberID")).createdGroup) throw fail(500, "This member has not created a group yet");
            return "";
        });
        g.route("ShoppingGroup/Add", r -> add(g, r));
        g.route("ShoppingGroup/Detail", r -> detail(g, r));
        g.route("ShoppingGroup/Update", r -> update(g, r));
        g.route("ShoppingGroup/ChangeStatus", r -> changeStatus(g, r));
        g.route("ShoppingGroup/GetMerchandise", r -> getMerchandise(g, r));
        g.route("ShoppingGroup/UpdateMerchandiseExplain", r -> {
            Member m = g.member(r.p("MemberID"));
            Group gr = ownGroup(g, m, r.p("ShoppingGroupID"));
            item(gr, r.p("MerchandiseID")).explain = r.p("Explain");
            return "";
        });
        g.route("ShoppingGroup/GetOrder", r -> getOrder(g, r));
        g.route("ShoppingGroup/Order", r -> order(g, r));
        g.route("ShoppingGroup/GetOrderReport", r -> report(g, r));
        g.route("ShoppingGroup/UpdateOrderAndPrice", r -> updateOrderAndPrice(g, r));
        g.route("ShoppingGroup/GetOrderByMember", r -> ordersByPickup(g, r));
        g.route("ShoppingGroup/ChangeOrderStatus", r -> changeOrderStatus(g, r));
    }

    // ------------------------------------------------------------------ lookups and sums

    static Group group(Gateway g, String id) {
        Group gr = g.groups.get(id);
        if (gr == null || gr.deleted) throw fail(401, "This group does not exist or was deleted");
        return gr;
    }

    /** A group the member owns (back-end groups have no owner in the app). */
    static Group ownGroup(Gateway g, Member m, String id) {
        Group gr = group(g, id);
        if (!m.id.equals(gr.owner)) throw fail(401, "Only the group owner can do this");
        return gr;
    }

    static Item item(Group gr, String id) {
        for (Item it : gr.items) if (it.id.equals(id)) return it;
        throw fail(401, "This item does not exist in the group");
    }

    /** Unit price for a quantity: the first tier whose Level is at least the quantity, else the last. */
    static BigDecimal unitPrice(Item it, int q) {
        if (it.tiers.isEmpty()) return it.price;
        BigDecimal p = it.price;
        for (Tier t : it.tiers) {
            p = t.price;
            if (q <= t.level) break;
        }
        return p;
    }

    static BigDecimal linePrice(Item it, int q) { return unitPrice(it, q).multiply(BigDecimal.valueOf(q)); }

    static int qty(Order o) {
        int n = 0;
        for (int q : o.qty.values()) n += q;
        return n;
    }

    static BigDecimal price(Group gr, Order o) {
        BigDecimal p = BigDecimal.ZERO;
        for (Item it : gr.items) {
            Integer q = o.qty.get(it.id);
            if (q != null && q > 0) p = p.add(linePrice(it, q));
        }
        return p;
    }

    static int totalQty(Group gr) {
        int n = 0;
        for (Order o : gr.orders.values()) n += qty(o);
        return n;
    }

    static BigDecimal totalPrice(Group gr) {
        BigDecimal p = BigDecimal.ZERO;
        for (Order o : gr.orders.values()) p = p.add(price(gr, o));
        return p;
    }

    static int buyers(Group gr) {
        int n = 0;
        for (Order o : gr.orders.values()) if (qty(o) > 0) n++;
        return n;
    }

    /** The group reached its target (by quantity or by total price). */
    static boolean targetReached(Group gr) {
        int q = totalQty(gr);
        if (q == 0) return false;
        return "2".equals(gr.intoSetting) ? totalPrice(gr).compareTo(gr.totalSum) >= 0
                : BigDecimal.valueOf(q).compareTo(gr.quantity) >= 0;
    }

    static boolean success(Group gr) { return gr.outcome != null ? gr.outcome : targetReached(gr); }

    static boolean finished(Group gr) {
        if (gr.closed) return true;
        if (gr.endDateTime > 0 && Gateway.now() >= gr.endDateTime) return true;
        BigDecimal target = "2".equals(gr.intoSetting) ? gr.totalSum : gr.quantity;
        return "2".equals(gr.endMethod) && target.signum() > 0 && targetReached(gr);
    }

    /** Notice types the owner may still send: "1" succeeded, "2" failed, "3" order deleted. */
    static List<String> lastPush(Group gr) {
        return gr.outcome == null ? new ArrayList<String>(Arrays.asList("1", "2", "3")) : new ArrayList<String>();
    }

    static String defaultPayMode(Group gr) { return "2".equals(gr.payMode) ? "2" : "1"; }

    static int isPay(Order o) { return o == null || !o.paid ? 0 : o.picked ? 2 : 1; }

    static String phone(Gateway g, String memberId) {
        Member m = g.members.get(memberId);
        return m == null ? "" : m.phone;
    }

    /** Number value: whole amounts as integers, others as decimals. */
    static Object num(BigDecimal b) {
        return b.signum() == 0 || b.stripTrailingZeros().scale() <= 0 ? (Object) b.longValue() : b;
    }

    static Order orderFor(Group gr, String memberId, Gateway g) {
        Order o = gr.orders.get(memberId);
        if (o == null) {
            o = new Order();
            o.id = g.id("o");
            o.groupId = gr.id;
            o.memberId = memberId;
            o.receiveMethodId = gr.pickups.isEmpty() ? "" : gr.pickups.get(0).id;
            o.payMode = defaultPayMode(gr);
            gr.orders.put(memberId, o);
        }
        return o;
    }

    // ------------------------------------------------------------------ List, Add

    private static Object list(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        String type = r.p("Type").trim();
        if (!type.matches("[1-6]")) throw fail(500, "Unknown group list Type " + type);
        int t = Integer.parseInt(type);
        boolean wantFinished = t % 2 == 0;
        List<Group> rows = new ArrayList<Group>();
        for (Group gr : g.groups.values()) {
            if (gr.deleted || finished(gr) != wantFinished) continue;
            boolean mine = m.id.equals(gr.owner);
            boolean follow = gr.followers.contains(m.id) && !mine && !m.unfollowed.contains(gr.owner);
            boolean ezbuy = gr.owner.isEmpty() || (gr.recommended && !mine && !gr.followers.contains(m.id));
            if ((t <= 2 && mine) || ((t == 3 || t == 4) && follow) || (t >= 5 && ezbuy)) rows.add(gr);
        }
        Collections.reverse(rows);   // newest first
        List<Object> out = new ArrayList<Object>();
        for (Group gr : Gateway.page(rows, r.p("Page"), 20)) {
            Member owner = g.members.get(gr.owner);
            out.add(Json.obj("ImageUrl", g.picUrl(r, gr.picture), "ShoppingGroupID", gr.id,
                    "ShoppingGroupName", gr.name, "BuyPeopleTotal", buyers(gr), "BuyTotal", totalQty(gr),
                    "PriceTotal", fmt(totalPrice(gr)), "Status", m.readGroups.contains(gr.id) ? 1 : 0,
                    "IntoStatus", success(gr) ? 1 : 0, "Source", gr.source,
                    "Creator", owner == null ? gr.creator : owner.account,
                    "PhoneNumber", owner == null ? "" : owner.phone));
        }
        return out;
    }

    private static Object add(Gateway g, Req r) {
        Map<String, Object> sg = Json.asObject(r.p("ShoppingGroupData"));
        if (sg == null) throw fail(500, "ShoppingGroupData must be a JSON object");
        List<Object> items = Json.asArray(r.p("MerchandiseData"));
        if (items == null) throw fail(500, "MerchandiseData must be a JSON array");
        Map<String, Object> friends = Json.asObject(r.p("FriendsGroupData"));
        Member m = g.member(Json.str(sg, "MemberID"));
        Group gr = build(g, sg, items, r.files);
        gr.owner = m.id;
        gr.creator = m.account;
        String src = Json.str(sg, "Source");
        gr.source = src.matches("[134]") ? Integer.parseInt(src) : 1;
        gr.followers.addAll(receivers(g, m, friends));
        m.createdGroup = true;
        String text = gr.explain.isEmpty() ? m.account + " opened the group " + gr.name : gr.explain;
        g.deliver(m, gr.id, 4, "", gr.name, text, gr.followers);
        return Json.obj("ShoppingGroupID", gr.id);
    }

    /** Everyone picked in a FriendsGroupData-shaped object: friend groups of `from` plus members. */
    static Set<String> receivers(Gateway g, Member from, Map<String, Object> data) {
        Set<String> out = new LinkedHashSet<String>();
        for (Object o : Json.arr(data, "FriendsGroupID")) {
            FriendGroup fg = g.friendGroups.get(Json.text(o));
            if (fg != null && fg.owner.equals(from.id)) for (String[] row : fg.rows) out.add(row[1]);
        }
        for (Object o : Json.arr(data, "MemberID")) if (g.members.containsKey(Json.text(o))) out.add(Json.text(o));
        out.remove(from.id);
        return out;
    }

    /** Builds and stores a group from ShoppingGroupData / MerchandiseData, matching pictures by file name. */
    static Group build(Gateway g, Map<String, Object> sg, List<Object> items, Map<String, byte[]> files) {
        Group gr = new Group();
        gr.name = Json.str(sg, "Name").trim();
        if (gr.name.isEmpty()) throw fail(500, "Please enter the group name");
        String end = Json.str(sg, "EndDateTime").trim();
        try {
            gr.endDateTime = end.isEmpty() ? 0 : Long.parseLong(end);
        } catch (NumberFormatException e) {
            throw fail(500, "EndDateTime must be epoch seconds: " + end);
        }
        gr.intoSetting = "2".equals(Json.str(sg, "IntoSetting")) ? "2" : "1";
        gr.quantity = money(Json.str(sg, "Quantity"), "Quantity");
        gr.totalSum = money(Json.str(sg, "TotalSum"), "TotalSum");
        gr.multipleQuantity = count(Json.str(sg, "MultipleQuantity"), "MultipleQuantity");
        gr.endMethod = "2".equals(Json.str(sg, "EndMethod")) ? "2" : "1";
        gr.payMode = Json.str(sg, "PayMode").trim();
        if (!gr.payMode.matches("[123]")) throw fail(500, "Please choose a pay mode");
        gr.explain = Json.str(sg, "Explain");
        gr.serviceCosts = money(Json.str(sg, "ServiceCosts"), "ServiceCosts");
        gr.storageCosts = money(Json.str(sg, "StorageCosts"), "StorageCosts");
        gr.picture = picture(g, files, Json.str(sg, "FileName"), Json.str(sg, "FileUrl"));
        for (Object o : Json.arr(sg, "ReceiveMethod")) {
            Map<String, Object> row = Json.objAt(o);
            Pickup p = new Pickup();
            p.id = g.id("r");
            p.start = Json.str(row, "StartTime");
            p.end = Json.str(row, "EndTime");
            p.address = Json.str(row, "Address");
            if (!(p.start + p.end + p.address).trim().isEmpty()) gr.pickups.add(p);
        }
        for (Object o : Json.arr(sg, "Blog")) {
            Map<String, Object> row = Json.objAt(o);
            if (Json.str(row, "Url").trim().isEmpty()) continue;
            Blog b = new Blog();
            b.id = g.id("b");
            b.url = Json.str(row, "Url").trim();
            b.type = "2".equals(Json.str(row, "Type")) ? "2" : "1";
            gr.blogs.add(b);
        }
        for (Object o : items) {
            Map<String, Object> row = Json.objAt(o);
            Item it = new Item();
            it.id = g.id("i");
            it.name = Json.str(row, "MerchandiseName").trim();
            if (it.name.isEmpty()) throw fail(500, "Every item needs a name");
            it.price = money(Json.str(row, "MerchandisePrice"), "The price of " + it.name);
            it.unit = Json.str(row, "MerchandiseUnit");
            it.explain = Json.str(row, "MerchandiseExplain");
            it.picture = picture(g, files, Json.str(row, "MerchandiseFileName"), Json.str(row, "ImageUrl"));
            for (Object t : Json.arr(row, "QuantityLevel")) {
                Map<String, Object> tr = Json.objAt(t);
                it.tiers.add(new Tier(money(Json.str(tr, "Price"), "Tier price"), count(Json.str(tr, "Level"), "Tier level")));
            }
            it.tiers.sort(new Comparator<Tier>() {
                public int compare(Tier a, Tier b) { return Integer.compare(a.level, b.level); }
            });
            if (it.tiers.isEmpty()) it.tiers.add(new Tier(it.price, SINGLE_TIER_LEVEL));
            gr.items.add(it);
        }
        if (gr.items.isEmpty()) throw fail(500, "A group needs at least one item");
        gr.id = g.id("g");
        gr.created = Gateway.now();
        g.groups.put(gr.id, gr);
        return gr;
    }

    /** An uploaded file of that name, else an already stored picture (reopened group), else none. */
    private static String picture(Gateway g, Map<String, byte[]> files, String fileName, String url) {
        String name = Gateway.baseName(fileName.trim());
        if (!name.isEmpty() && files.containsKey(name)) return g.storePicture(name, files.get(name));
        if (!name.isEmpty() && g.pictures.containsKey(name)) return name;
        int k = url.indexOf("/Picture/");
        if (k >= 0 && g.pictures.containsKey(url.substring(k + 9))) return url.substring(k + 9);
        return "";
    }

    // ------------------------------------------------------------------ Detail, Update, ChangeStatus, GetMerchandise

    private static Object detail(Gateway g, Req r) {
        Group gr = group(g, r.p("ShoppingGroupID"));
        Member m = g.members.get(r.p("MemberID"));
        if (m != null) m.readGroups.add(gr.id);
        List<Object> pickups = new ArrayList<Object>();
        for (Pickup p : gr.pickups)
            pickups.add(Json.obj("ReceiveMethodID", p.id, "StartTime", p.start, "EndTime", p.end, "Address", p.address));
        List<Object> blogs = new ArrayList<Object>();
        for (Blog b : gr.blogs) blogs.add(Json.obj("Type", Integer.parseInt(b.type), "BlogID", b.id, "Url", b.url));
        return Json.obj("MemberID", gr.owner, "ID", gr.id, "Name", gr.name, "FileName", gr.picture,
                "FileUrl", g.picUrl(r, gr.picture), "EndDateTime", String.valueOf(gr.endDateTime),
                "IntoSetting", Integer.parseInt(gr.intoSetting), "Quantity", gr.quantity.intValue(),
                "MultipleQuantity", gr.multipleQuantity, "TotalSum", fmt(gr.totalSum),
                "EndMethod", Integer.parseInt(gr.endMethod), "ReceiveMethod", pickups,
                "PayMode", Integer.parseInt(gr.payMode), "Explain", gr.explain,
                "ServiceCosts", num(gr.serviceCosts), "StorageCosts", num(gr.storageCosts), "Blog", blogs,
                "ISRecommend", gr.recommended ? 1 : 0, "Source", gr.source, "Creator", gr.creator,
                "Status", finished(gr) ? 2 : 1);
    }

    private static Object update(Gateway g, Req r) {
        Map<String, Object> d = Json.asObject(r.p("Data"));
        if (d == null) throw fail(500, "Data must be a JSON object");
        Member m = g.member(Json.str(d, "MemberID"));
        Group gr = ownGroup(g, m, Json.str(d, "ID"));
        // Check everything before changing anything.
        BigDecimal service = d.containsKey("ServiceCosts") ? money(Json.str(d, "ServiceCosts"), "ServiceCosts") : gr.serviceCosts;
        BigDecimal storage = d.containsKey("StorageCosts") ? money(Json.str(d, "StorageCosts"), "StorageCosts") : gr.storageCosts;
        if (d.containsKey("ReceiveMethod")) {
            List<Pickup> next = new ArrayList<Pickup>();
            for (Object o : Json.arr(d, "ReceiveMethod")) {
                Map<String, Object> row = Json.objAt(o);
                Pickup p = null;
                for (Pickup old : gr.pickups) if (old.id.equals(Json.str(row, "ReceiveMethodID"))) p = old;
                if (p == null) { p = new Pickup(); p.id = g.id("r"); }
                p.start = Json.str(row, "StartTime");
                p.end = Json.str(row, "EndTime");
                p.address = Json.str(row, "Address");
                next.add(p);
            }
            gr.pickups.clear();
            gr.pickups.addAll(next);
        }
        if (d.containsKey("Blog")) {
            List<Blog> next = new ArrayList<Blog>();
            List<Object> rows = Json.arr(d, "Blog");
            for (int k = 0; k < rows.size(); k++) {
                Map<String, Object> row = Json.objAt(rows.get(k));
                if (Json.str(row, "Url").trim().isEmpty()) continue;
                Blog b = new Blog();
                Blog old = k < gr.blogs.size() ? gr.blogs.get(k) : null;
                b.id = old != null ? old.id : g.id("b");
                b.type = "2".equals(Json.str(row, "Type")) ? "2" : "1";
                b.url = Json.str(row, "Url").trim();
                next.add(b);
            }
            gr.blogs.clear();
            gr.blogs.addAll(next);
        }
        if (d.containsKey("Explain")) gr.explain = Json.str(d, "Explain");
        gr.serviceCosts = service;
        gr.storageCosts = storage;
        return "";
    }

    private static Object changeStatus(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        Group gr = ownGroup(g, m, r.p("ShoppingGroupID"));
        String a = r.p("ActionType").trim();
        if (a.equals("1")) gr.deleted = true;
        else if (a.equals("2")) {
            if (finished(gr)) throw fail(500, "The group has ended");
            gr.recommended = true;
        } else if (a.equals("3")) {
            if (finished(gr)) throw fail(500, "The group has already ended");
            gr.closed = true;
        } else throw fail(500, "Unknown ActionType " + a);
        return "";
    }

    private static Object getMerchandise(Gateway g, Req r) {
        Group gr = group(g, r.p("ShoppingGroupID"));
        Item it = item(gr, r.p("MerchandiseID"));
        int people = 0, total = 0;
        for (Order o : gr.orders.values()) {
            Integer q = o.qty.get(it.id);
            if (q != null && q > 0) { people++; total += q; }
        }
        return Json.obj("MerchandiseID", it.id, "FileName", it.picture, "ImageUrl", g.picUrl(r, it.picture),
                "Name", it.name, "Price", fmt(it.price), "Unit", it.unit, "Explain", it.explain,
                "BuyPeopleTotal", String.valueOf(people), "BuyTotal", String.valueOf(total),
                "QuantityLevel", tiers(it));
    }

    static List<Object> tiers(Item it) {
        List<Object> out = new ArrayList<Object>();
        for (Tier t : it.tiers) out.add(Json.obj("Price", num(t.price), "Level", t.level));
        return out;
    }

    // ------------------------------------------------------------------ orders

    private static Object getOrder(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        Group gr = group(g, r.p("ShoppingGroupID"));
        m.readGroups.add(gr.id);
        Order o = gr.orders.get(m.id);
        List<Object> items = new ArrayList<Object>();
        for (Item it : gr.items) {
            Integer q = o == null ? null : o.qty.get(it.id);
            items.add(Json.obj("MerchandiseID", it.id, "MerchandiseName", it.name, "MerchandisePrice", fmt(it.price),
                    "MerchandiseUnit", it.unit, "MerchandiseQuantity", String.valueOf(q == null ? 0 : q),
                    "QuantityLevel", tiers(it), "MerchandiseExplain", it.explain, "ImageUrl", g.picUrl(r, it.picture)));
        }
        String pickup = o != null ? o.receiveMethodId : gr.pickups.isEmpty() ? "" : gr.pickups.get(0).id;
        String pay = o != null && !o.payMode.isEmpty() ? o.payMode : defaultPayMode(gr);
        String account = o != null && !o.remittance.isEmpty() ? o.remittance : m.remittance;
        return Json.obj("OrderID", o == null ? "" : o.id, "MemberID", m.id, "ShoppingGroupID", gr.id,
                "ReceiveMethodID", pickup, "RemittanceAccount", account, "PayMode", Integer.parseInt(pay),
                "IsPay", isPay(o), "Merchandise", items, "Name", o == null ? "" : o.name,
                "Address", o == null ? "" : o.address, "StartTime", o == null ? "0" : o.start,
                "EndTime", o == null ? "0" : o.end, "BuyTotal", String.valueOf(o == null ? 0 : qty(o)),
                "PriceTotal", fmt(o == null ? BigDecimal.ZERO : price(gr, o)), "StorageCosts", fmt(gr.storageCosts),
                "LastPush", lastPush(gr));
    }

    private static Object order(Gateway g, Req r) {
        Map<String, Object> d = Json.asObject(r.p("Data"));
        if (d == null) throw fail(500, "Data must be a JSON object");
        Member m = g.member(Json.str(d, "MemberID"));
        Group gr = group(g, Json.str(d, "ShoppingGroupID"));
        if (finished(gr)) throw fail(500, "This group has ended and takes no more orders");
        Map<String, Integer> want = new LinkedHashMap<String, Integer>();
        for (Object o : Json.arr(d, "Merchandise")) {
            Map<String, Object> row = Json.objAt(o);
            Item it = item(gr, Json.str(row, "MerchandiseID"));
            want.put(it.id, count(Json.str(row, "MerchandiseQuantity"), "The quantity of " + it.name));
        }
        String pickup = Json.str(d, "ReceiveMethodID").trim();
        if (!pickup.isEmpty()) {
            boolean known = false;
            for (Pickup p : gr.pickups) known |= p.id.equals(pickup);
            if (!known) throw fail(500, "Please choose one of the group's pickup places");
        }
        String pay = Json.str(d, "PayMode").trim();
        if (!pay.isEmpty() && !pay.matches("[12]")) throw fail(500, "Please choose how to pay");
        int total = 0;
        for (int q : want.values()) total += q;
        if (total == 0) {   // nothing ordered: the member's order is withdrawn
            gr.orders.remove(m.id);
            return Json.obj("OrderID", "", "BuyTotal", "0", "PriceTotal", "0");
        }
        Order o = orderFor(gr, m.id, g);
        o.qty.clear();
        for (Item it : gr.items) {
            Integer q = want.get(it.id);
            if (q != null && q > 0) o.qty.put(it.id, q);
        }
        if (!pickup.isEmpty()) o.receiveMethodId = pickup;
        if (!pay.isEmpty()) o.payMode = pay;
        o.remittance = Json.str(d, "RemittanceAccount").trim();
        o.name = Json.str(d, "Name");
        o.address = Json.str(d, "Address");
        o.start = Json.str(d, "StartTime").isEmpty() ? "0" : Json.str(d, "StartTime");
        o.end = Json.str(d, "EndTime").isEmpty() ? "0" : Json.str(d, "EndTime");
        o.paid = false;
        o.picked = false;
        return Json.obj("OrderID", o.id, "BuyTotal", String.valueOf(qty(o)), "PriceTotal", fmt(price(gr, o)));
    }

    private static Object report(Gateway g, Req r) {
        Group gr = group(g, r.p("ShoppingGroupID"));
        List<Object> items = new ArrayList<Object>();
        for (Item it : gr.items) {
            List<Object> rows = new ArrayList<Object>();
            int total = 0;
            for (Order o : gr.orders.values()) {
                Integer q = o.qty.get(it.id);
                if (q == null || q == 0) continue;
                total += q;
                rows.add(Json.obj("MemberID", o.memberId, "PhoneNumber", phone(g, o.memberId),
                        "OrderPrice", fmt(linePrice(it, q)), "OrderQuantity", String.valueOf(q)));
            }
            Order own = gr.orders.get(gr.owner);
            Integer append = own == null ? null : own.qty.get(it.id);
            items.add(Json.obj("MerchandiseID", it.id, "MerchandiseName", it.name, "MerchandisePrice", fmt(it.price),
                    "MerchandiseUnit", it.unit, "MerchandiseQuantity", String.valueOf(total), "MemberID", gr.owner,
                    "AppendQuantity", String.valueOf(append == null ? 0 : append), "Member", rows,
                    "QuantityLevel", tiers(it)));
        }
        return Json.obj("ShoppingGroupID", gr.id, "BuyPeopleTotal", String.valueOf(buyers(gr)),
                "BuyTotal", String.valueOf(totalQty(gr)), "PriceTotal", fmt(totalPrice(gr)),
                "LastPush", lastPush(gr), "Merchandise", items);
    }

    private static Object updateOrderAndPrice(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        Group gr = ownGroup(g, m, r.p("ShoppingGroupID"));
        Item it = item(gr, r.p("MerchandiseID"));
        BigDecimal newPrice = r.p("Price").trim().isEmpty() ? null : money(r.p("Price"), "The price");
        List<Object> rows = Json.asArray(r.p("Data").trim().isEmpty() ? "[]" : r.p("Data"));
        if (rows == null) throw fail(500, "Data must be a JSON array");
        Map<String, Integer> set = new LinkedHashMap<String, Integer>();
        for (Object o : rows) {
            Map<String, Object> row = Json.objAt(o);
            Member who = g.members.get(Json.str(row, "MemberID"));
            if (who == null) throw fail(500, "Unknown member " + Json.str(row, "MemberID"));
            set.put(who.id, count(Json.str(row, "Quantity"), "Quantity"));
        }
        if (newPrice != null) {   // a price set by the owner replaces the tiers
            it.price = newPrice;
            it.tiers.clear();
            it.tiers.add(new Tier(newPrice, SINGLE_TIER_LEVEL));
        }
        for (Map.Entry<String, Integer> e : set.entrySet()) {
            Order o = orderFor(gr, e.getKey(), g);
            if (e.getValue() > 0) o.qty.put(it.id, e.getValue());
            else o.qty.remove(it.id);
            if (qty(o) == 0) gr.orders.remove(e.getKey());
        }
        int total = 0;
        for (Order o : gr.orders.values()) total += o.qty.containsKey(it.id) ? o.qty.get(it.id) : 0;
        return Json.obj("MerchandiseQuantity", String.valueOf(total), "BuyTotal", String.valueOf(totalQty(gr)),
                "PriceTotal", fmt(totalPrice(gr)));
    }

    private static Object ordersByPickup(Gateway g, Req r) {
        Group gr = group(g, r.p("ShoppingGroupID"));
        Map<String, List<Object>> byPickup = new LinkedHashMap<String, List<Object>>();
        for (Pickup p : gr.pickups) byPickup.put(p.id, new ArrayList<Object>());
        List<Object> other = new ArrayList<Object>();
        for (Order o : gr.orders.values()) {
            if (o.memberId.equals(gr.owner) || qty(o) == 0) continue;
            List<Object> items = new ArrayList<Object>();
            for (Item it : gr.items) {
                Integer q = o.qty.get(it.id);
                if (q != null && q > 0)
                    items.add(Json.obj("MerchandiseID", it.id, "MerchandiseName", it.name,
                            "MerchandisePrice", fmt(unitPrice(it, q)), "MerchandiseUnit", it.unit,
                            "MerchandiseQuantity", String.valueOf(q)));
            }
            Map<String, Object> row = Json.obj("OrderID", o.id, "MemberID", o.memberId,
                    "PhoneNumber", phone(g, o.memberId),
                    "PayMode", Integer.parseInt(o.payMode.isEmpty() ? defaultPayMode(gr) : o.payMode),
                    "IsPay", isPay(o), "StorageCosts", num(gr.storageCosts), "RemittanceAccount", o.remittance,
                    "BuyTotal", String.valueOf(qty(o)), "PriceTotal", fmt(price(gr, o)), "Merchandise", items,
                    "Name", o.name, "Address", o.address, "Paid", o.paid ? 1 : 0, "PickedUp", o.picked ? 1 : 0);
            List<Object> into = byPickup.get(o.receiveMethodId);
            (into == null ? other : into).add(row);
        }
        List<Object> out = new ArrayList<Object>();
        for (Pickup p : gr.pickups)
            out.add(Json.obj("ReceiveMethodID", p.id, "StartTime", p.start, "EndTime", p.end, "Address", p.address,
                    "Member", byPickup.get(p.id)));
        if (!other.isEmpty())
            out.add(Json.obj("ReceiveMethodID", "", "StartTime", "", "EndTime", "", "Address", "", "Member", other));
        return out;
    }

    private static Object changeOrderStatus(Gateway g, Req r) {
        Group gr = group(g, r.p("ShoppingGroupID"));
        Order o = null;
        for (Order x : gr.orders.values()) if (x.id.equals(r.p("OrderID"))) o = x;
        if (o == null) throw fail(401, "This order does not exist");
        if (!r.p("MemberID").isEmpty() && !r.p("MemberID").equals(o.memberId))
            throw fail(401, "This order belongs to another member");
        String mode = r.p("PayMode").trim();
        if (mode.equals("1") || mode.equals("2")) {
            o.paid = !o.paid;
            if (o.paid) o.payMode = mode;
        } else if (mode.equals("3")) o.picked = !o.picked;
        else throw fail(500, "Unknown PayMode " + mode);
        return Json.obj("StorageCosts", num(gr.storageCosts), "IsPay", isPay(o), "Paid", o.paid ? 1 : 0,
                "PickedUp", o.picked ? 1 : 0);
    }
}
