// Part of the stand-in for the app's back end (the gateway); see Gateway.java.
package gateway;

import static gateway.Gateway.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gateway.Gateway.Req;
import gateway.Model.FriendGroup;
import gateway.Model.Group;
import gateway.Model.Inbox;
import gateway.Model.Member;
import gateway.Model.Push;

/** Friends/* (friends, invitations, friend groups, followed owners) and InBox/* (messages). */
final class Social {
    private Social() {}

    static final int PAGE = 50;

    static void routes(final Gateway g) {
        g.route("Friends/List", r -> friendList(g, r));
        g.route("Friends/GroupMemberData", r -> groupMembers(g, r));
        g.route("Friends/FollowList", r -> followList(g, r));
        g.route("Friends/Search", r -> search(g, r));
        g.route("Friends/Invite", r -> invite(g, r));
        g.route("Friends/Delete", r -> delete(g, r));
        g.route("Friends/AddGroup", r -> addGroup(g, r));
        g.route("InBox/List", r -> inboxList(g, r));
        g.route("InBox/Detail", r -> inboxDetail(g, r));
        g.route("InBox/Delete", r -> inboxDelete(g, r));
        g.route("InBox/SendMemberLog", r -> sendMemberLog(g, r));
        g.route("InBox/UnreadCount", r -> unreadCount(g, r));
        g.route("InBox/Push", r -> push(g, r));
    }

    // ------------------------------------------------------------------ Friends

    /** ISFriend: 2 friends, 1 an invitation is waiting (either way), 0 none. */
    static int relation(Gateway g, String a, String b) {
        Member m = g.members.get(a);
        if (m != null && m.friends.contains(b)) return 2;
        return g.invites.containsKey(a + "|" + b) || g.invites.containsKey(b + "|" + a) ? 1 : 0;
    }

    static Map<String, Object> memberRow(Gateway g, String viewer, String id) {
        return Json.obj("MemberID", id, "PhoneNumber", Groups.phone(g, id), "ISFriend", relation(g, viewer, id));
    }

    static FriendGroup friendGroup(Gateway g, String id) {
        FriendGroup fg = g.friendGroups.get(id);
        if (fg == null) throw fail(401, "This friend group does not exist");
        return fg;
    }

    private static Object friendList(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        List<Object> groups = new ArrayList<Object>();
        if (Gateway.pageNo(r.p("Page")) == 1) {   // groups come on page 1 only
            for (FriendGroup fg : g.friendGroups.values())
                if (fg.owner.equals(m.id))
                    groups.add(Json.obj("GroupID", fg.id, "GroupName", fg.name, "Total", String.valueOf(fg.rows.size())));
        }
        List<Object> rows = new ArrayList<Object>();
        for (String id : Gateway.page(new ArrayList<String>(m.friends), r.p("Page"), PAGE)) rows.add(memberRow(g, m.id, id));
        return Json.obj("GroupData", groups, "MemberData", rows);
    }

    private static Object groupMembers(Gateway g, Req r) {
        FriendGroup fg = friendGroup(g, r.p("GroupID"));
        List<Object> out = new ArrayList<Object>();
        for (String[] row : Gateway.page(fg.rows, r.p("Page"), PAGE)) {
            // A row's MemberID is the row's own ID: the app sends it back alone (Delete, ActionType 3).
            Map<String, Object> o = memberRow(g, fg.owner, row[1]);
            o.put("MemberID", row[0]);
            out.add(o);
        }
        return out;
    }

    /** Owners I joined or whose groups were sent to me, unless I stopped following them. */
    static List<String> followedOwners(Gateway g, Member m) {
        Set<String> owners = new LinkedHashSet<String>(m.joined);
        for (Group gr : g.groups.values())
            if (!gr.deleted && gr.followers.contains(m.id) && !gr.owner.isEmpty())
                owners.add(gr.owner);
        owners.removeAll(m.unfollowed);
        return new ArrayList<String>(owners);
    }

    private static Object followList(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        List<Object> out = new ArrayList<Object>();
        for (String id : Gateway.page(followedOwners(g, m), r.p("Page"), PAGE)) out.add(memberRow(g, m.id, id));
        return out;
    }

    private static Object search(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        String s = r.p("Search").trim();
        for (Member x : g.members.values())
            if (!s.isEmpty() && !x.id.equals(m.id) && (x.phone.equals(s) || x.account.equalsIgnoreCase(s)))
                return memberRow(g, m.id, x.id);
        throw fail(401, "No member found");
    }

    private static Object invite(Gateway g, Req r) {
        Member to = g.member(r.p("MemberID"));
        Member from = g.member(r.p("InviteID"));
        if (to.id.equals(from.id)) throw fail(500, "You cannot add yourself");
        if (from.friends.contains(to.id)) throw fail(500, "You are already friends");
        String back = g.invites.remove(to.id + "|" + from.id);
        if (back != null) {   // the other side asked first: this answers it
            removeInbox(from, back);
            befriend(g, from, to);
            return Json.obj("ISFriend", 2);
        }
        if (!g.invites.containsKey(from.id + "|" + to.id)) {
            Push p = g.deliver(from, "", 11, "", from.account + " wants to add you as a friend",
                    from.account + " (" + from.phone + ") wants to add you as a friend", Collections.singletonList(to.id));
            g.invites.put(from.id + "|" + to.id, p.id);
        }
        return Json.obj("ISFriend", 1);
    }

    /** Makes two members friends, the one who invited following the other, and tells the one who invited. */
    private static void befriend(Gateway g, Member accepting, Member inviter) {
        accepting.friends.add(inviter.id);
        inviter.friends.add(accepting.id);
        inviter.joined.add(accepting.id);
        inviter.unfollowed.remove(accepting.id);
        g.deliver(accepting, "", 12, "", accepting.account + " accepted your friend request",
                accepting.account + " (" + accepting.phone + ") is now your friend", Collections.singletonList(inviter.id));
    }

    private static boolean removeInbox(Member m, String pushId) {
        for (int k = 0; k < m.inbox.size(); k++)
            if (m.inbox.get(k).pushId.equals(pushId)) { m.inbox.remove(k); return true; }
        return false;
    }

    private static Object delete(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        String id = r.p("ID").trim();
        String a = r.p("ActionType").trim();
        if (a.equals("1")) {   // unbind a friend; they also leave each other's friend groups
            if (!m.friends.remove(id)) throw fail(401, "This member is not your friend");
            m.joined.remove(id);
            Member other = g.members.get(id);
            if (other != null) other.friends.remove(m.id);
            if (other != null) other.joined.remove(m.id);
            for (FriendGroup fg : g.friendGroups.values()) {
                if (fg.owner.equals(m.id)) removeRows(fg, id);
                if (fg.owner.equals(id)) removeRows(fg, m.id);
            }
        } else if (a.equals("2")) {
            FriendGroup fg = friendGroup(g, id);
            if (!fg.owner.equals(m.id)) throw fail(401, "This friend group is not yours");
            g.friendGroups.remove(id);
        } else if (a.equals("3")) {
            // ID is the MemberID of a GroupMemberData row, that is the row's own ID (the app sends no GroupID).
            boolean done = false;
            for (FriendGroup fg : g.friendGroups.values())
                if (fg.owner.equals(m.id))
                    for (int k = 0; k < fg.rows.size() && !done; k++)
                        if (fg.rows.get(k)[0].equals(id)) { fg.rows.remove(k); done = true; }
            if (!done) throw fail(401, "This member is not in your friend group");
        } else if (a.equals("4")) {
            if (!followedOwners(g, m).contains(id)) throw fail(401, "You do not follow this member's groups");
            m.unfollowed.add(id);
        } else throw fail(500, "Unknown ActionType " + a);
        return "";
    }

    private static boolean removeRows(FriendGroup fg, String memberId) {
        boolean any = false;
        for (int k = fg.rows.size() - 1; k >= 0; k--)
            if (fg.rows.get(k)[1].equals(memberId)) { fg.rows.remove(k); any = true; }
        return any;
    }

    private static Object addGroup(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        String a = r.p("ActionType").trim();
        FriendGroup fg;
        if (a.equals("1")) {
            if (r.p("GroupName").trim().isEmpty()) throw fail(500, "Please enter the group name");
            fg = new FriendGroup();
            fg.id = g.id("fg");
            fg.owner = m.id;
            fg.name = r.p("GroupName").trim();
        } else if (a.equals("2") || a.equals("3")) {
            fg = friendGroup(g, r.p("GroupID"));
            if (!fg.owner.equals(m.id)) throw fail(401, "This friend group is not yours");
            if (a.equals("2")) {
                if (r.p("GroupName").trim().isEmpty()) throw fail(500, "Please enter the group name");
                fg.name = r.p("GroupName").trim();
                return Json.obj("GroupID", fg.id);
            }
        } else throw fail(500, "Unknown ActionType " + a);
        List<Object> ids = Json.asArray(r.p("Data").trim().isEmpty() ? "[]" : r.p("Data"));
        if (ids == null) throw fail(500, "Data must be a JSON array of member ids");
        List<String> add = new ArrayList<String>();
        for (Object o : ids) {
            String id = Json.text(o);
            if (!g.members.containsKey(id) || id.equals(m.id)) throw fail(500, "Unknown member " + id);
            boolean in = add.contains(id);
            for (String[] row : fg.rows) in |= row[1].equals(id);
            if (!in) add.add(id);
        }
        for (String id : add) fg.rows.add(new String[]{g.id("fm"), id});
        g.friendGroups.put(fg.id, fg);
        return Json.obj("GroupID", fg.id);
    }

    // ------------------------------------------------------------------ InBox

    /** InBox/List Type: "1" my messages, "2" bulletins, then what I sent: "3" pickup, "4" group result, "5" group created, "6" private. */
    private static Object inboxList(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        String type = r.p("Type").trim();
        if (!type.matches("[1-6]")) throw fail(500, "Unknown message list Type " + type);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (type.equals("1") || type.equals("2")) {
            for (Inbox e : m.inbox) {
                Push p = g.pushes.get(e.pushId);
                if ((p.type == 3) == type.equals("2")) rows.add(row(g, p, e.read ? 2 : 1));
            }
        } else {
            for (Push p : g.pushes.values()) {
                if (!p.sender.equals(m.id) || p.hiddenForSender) continue;
                String a = p.actionType;
                boolean match = type.equals("3") ? a.equals("4") : type.equals("4") ? a.matches("[123]")
                        : type.equals("5") ? p.type == 4 : a.equals("5");
                if (match) rows.add(row(g, p, 0));
            }
        }
        Collections.reverse(rows);   // newest first
        return Json.obj("ISPush", m.friends.isEmpty() ? "0" : "1", "PushData", Gateway.page(rows, r.p("Page"), PAGE));
    }

    private static Map<String, Object> row(Gateway g, Push p, int status) {
        return Json.obj("PushID", p.id, "Title", p.title, "Type", p.type, "PhoneNumber", Groups.phone(g, p.sender),
                "Status", status, "Source", p.sender.isEmpty() ? 2 : 1, "PushDate", String.valueOf(p.date),
                "ShoppingGroupID", p.groupId);
    }

    private static Object inboxDetail(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        Push p = g.pushes.get(r.p("PushId"));
        Inbox mine = null;
        for (Inbox e : m.inbox) if (p != null && e.pushId.equals(p.id)) mine = e;
        if (p == null || (mine == null && !p.sender.equals(m.id))) throw fail(401, "This message does not exist");
        if (mine != null) mine.read = true;
        return Json.obj("PushID", p.id, "Title", p.title, "Contents", p.contents, "Type", p.type,
                "PhoneNumber", Groups.phone(g, p.sender), "PushDate", String.valueOf(p.date), "ShoppingGroupID", p.groupId);
    }

    private static Object inboxDelete(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        Push p = g.pushes.get(r.p("PushId"));
        if (p == null) throw fail(401, "This message does not exist");
        String agree = r.p("ISAgree").trim();
        if (!agree.isEmpty()) {   // answering a friend invitation
            if (p.type != 11 || !g.invites.containsKey(p.sender + "|" + m.id)) throw fail(401, "This invitation is no longer open");
            if (!agree.equals("1") && !agree.equals("2")) throw fail(500, "Unknown ISAgree " + agree);
            g.invites.remove(p.sender + "|" + m.id);
            removeInbox(m, p.id);
            if (agree.equals("2")) befriend(g, m, g.member(p.sender));
            return "";
        }
        if (removeInbox(m, p.id)) {
            if (p.type == 11) g.invites.remove(p.sender + "|" + m.id);   // deleting an invitation declines it
            return "";
        }
        if (p.sender.equals(m.id)) { p.hiddenForSender = true; return ""; }
        throw fail(401, "This message does not exist");
    }

    private static Object sendMemberLog(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        Push p = g.pushes.get(r.p("PushId"));
        if (p == null || !p.sender.equals(m.id)) throw fail(401, "This message was not sent by you");
        List<Object> out = new ArrayList<Object>();
        for (String id : Gateway.page(p.receivers, r.p("Page"), PAGE)) {
            boolean read = true;
            Member to = g.members.get(id);
            for (Inbox e : to.inbox) if (e.pushId.equals(p.id)) read = e.read;
            out.add(Json.obj("MemberID", id, "PhoneNumber", to.phone, "Status", read ? 2 : 1));
        }
        return out;
    }

    private static Object unreadCount(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        int messages = 0, ezbuy = 0;
        for (Inbox e : m.inbox) if (!e.read) messages++;
        for (Group gr : g.groups.values())
            if (!gr.deleted && !Groups.finished(gr) && !m.readGroups.contains(gr.id) && !m.id.equals(gr.owner)
                    && (gr.owner.isEmpty() || (gr.recommended && !gr.followers.contains(m.id)))) ezbuy++;
        return Json.obj("MessageUnreadCount", messages, "EzbuyUnreadCount", ezbuy, "Total", messages + ezbuy);
    }

    /** ActionType "1" group succeeded, "2" failed, "3" order deleted, "4" pickup notice, "5" private message. */
    private static Object push(Gateway g, Req r) {
        Member m = g.member(r.p("MemberID"));
        String a = r.p("ActionType").trim();
        if (!a.matches("[1-5]")) throw fail(500, "Unknown ActionType " + a);
        if (r.p("Title").trim().isEmpty()) throw fail(500, "Please enter a title");
        Group gr = null;
        if (!r.p("ShoppingGroupID").trim().isEmpty()) gr = Groups.group(g, r.p("ShoppingGroupID").trim());
        if (!a.equals("5")) {
            if (gr == null) throw fail(500, "ShoppingGroupID is required for this notice");
            if (!m.id.equals(gr.owner)) throw fail(401, "Only the group owner can send this notice");
            if ((a.equals("1") || a.equals("2") || a.equals("3")) && !Groups.lastPush(gr).contains(a))
                throw fail(500, "This notice can no longer be sent for the group");
        }
        Map<String, Object> data = Json.asObject(r.p("Data"));
        if (data == null) throw fail(500, "Data must be a JSON object");
        Set<String> to = Groups.receivers(g, m, data);
        if (to.isEmpty()) throw fail(500, "Please choose who gets the message");
        int type = a.equals("1") ? 5 : a.equals("2") ? 6 : a.equals("3") ? 7 : a.equals("4") ? 8 : 9;
        Push p = g.deliver(m, gr == null ? "" : gr.id, type, a, r.p("Title"), r.p("Contents"), to);
        if (a.equals("1")) gr.outcome = Boolean.TRUE;
        if (a.equals("2")) gr.outcome = Boolean.FALSE;
        return Json.obj("PushID", p.id);
    }
}
