// Part of the stand-in for the app's back end (the gateway); see Gateway.java.
package gateway;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The in-memory records the stand-in gateway keeps. All access is under the Gateway lock. */
final class Model {
    private Model() {}

    static final class Member {
        String id, account, password = "", areaId = "", phone = "", os = "", accountType = "1";
        String dxid = "", remittance = "", smsCode = "";
        boolean createdGroup;
        final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
        final Set<String> friends = new LinkedHashSet<String>();
        final Set<String> unfollowed = new LinkedHashSet<String>();  // owners whose groups I stopped following
        final Set<String> joined = new LinkedHashSet<String>();      // owners I asked to join (Invite) who took me in
        final Set<String> readGroups = new LinkedHashSet<String>();  // groups I opened (Status 1)
        final List<Inbox> inbox = new ArrayList<Inbox>();
    }

    /** One received message; the text lives in the Push. */
    static final class Inbox {
        final String pushId;
        boolean read;
        Inbox(String pushId) { this.pushId = pushId; }
    }

    /** A sent message (push): one record, one inbox entry per receiver. */
    static final class Push {
        String id, sender = "", groupId = "", actionType = "", title = "", contents = "";
        int type;           // message Type 1..12 as MessageListData reads it
        long date;
        boolean hiddenForSender;
        final List<String> receivers = new ArrayList<String>();
    }

    static final class FriendGroup {
        String id, owner, name;
        final List<String[]> rows = new ArrayList<String[]>();   // {row ID, member id}
    }

    static final class Tier {
        BigDecimal price; int level;
        Tier(BigDecimal price, int level) { this.price = price; this.level = level; }
    }

    static final class Item {
        String id, name = "", unit = "", explain = "", picture = "";
        BigDecimal price = BigDecimal.ZERO;
        final List<Tier> tiers = new ArrayList<Tier>();   // ascending by level
    }

    /** A pickup place and time (ReceiveMethod). */
    static final class Pickup {
        String id, start = "", end = "", address = "";
    }

    static final class Blog {
        String id, type = "1", url = "";
    }

    static final class Order {
        String id, groupId, memberId;
        final Map<String, Integer> qty = new LinkedHashMap<String, Integer>();  // item id -> quantity
        String receiveMethodId = "", payMode = "", remittance = "", name = "", address = "";
        String start = "0", end = "0";
        boolean paid, picked;
    }

    static final class Group {
        String id, owner = "", creator = "", name = "", picture = "";
        long endDateTime, created;
        String intoSetting = "1", endMethod = "1", payMode = "3", explain = "";
        BigDecimal quantity = BigDecimal.ZERO, totalSum = BigDecimal.ZERO;
        int multipleQuantity;
        BigDecimal serviceCosts = BigDecimal.ZERO, storageCosts = BigDecimal.ZERO;
        int source = 1;
        boolean recommended, closed, deleted;
        Boolean outcome;    // set by a "group succeeded" (TRUE) or "group failed" (FALSE) notice
        final List<Pickup> pickups = new ArrayList<Pickup>();
        final List<Blog> blogs = new ArrayList<Blog>();
        final List<Item> items = new ArrayList<Item>();
        final Set<String> followers = new LinkedHashSet<String>();
        final Map<String, Order> orders = new LinkedHashMap<String, Order>();  // member id -> order
    }
}
