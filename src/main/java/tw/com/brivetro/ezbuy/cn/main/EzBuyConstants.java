/*
 * Gathers fixed values shared across the app: a debug switch, a result enum, Intent extra key
 * names, numeric or string codes for account, group, message and push kinds, and store link
 * prefixes. The nested classes only group related constants and have no instance members, so
 * callers read everything as static fields. Each code is matched by its value, so two constants in
 * one nested class must not share a value. Changing a number or string changes what matches
 * against any data already carrying it.
 */
package tw.com.brivetro.ezbuy.cn.main;

public class EzBuyConstants {

    // DEBUG
    public static final boolean DEBUG_MODE = true;

    // gateway result
    public enum GatewayResult {
        /**
         * Reordering these five entries changes each constant's ordinal() and its position in
         * values().
         */
        pass,
        needSmsVerify,
        invalid,
        fail,
        error
    };

    // ID
    public static final String EXTRAS_GROUP_ID = "EXTRAS_GROUP_ID";
    /**
     * Each Intent extra key equals its own constant name, so a key seen in a Bundle maps straight
     * back to its field here. Sender and receiver must use the same constant.
     */
    public static final String EXTRAS_ITEM_ID = "EXTRAS_ITEM_ID";
    public static final String EXTRAS_MESSAGE_ID = "EXTRAS_MESSAGE_ID";

    // ADD COMMODITY MODE
    public static final String EXTRAS_ADD_MODE = "EXTRAS_ADD_MODE";

    //account type
    public static class AcountType {
        //Ezbuy会员账号	1
        public static final String ezbuy = "1";
        //FB账号	2
        public static final String facebook = "2";
        //GOOGLEPLUS账号	3
        public static final String googleplus = "3";

    }

    // group type
    public static class GroupType {
        /**
         * Group codes run from 1 to 3 and are ints. Account and push type codes are strings, so
         * each comparison must use the type of its own class.
         */
        public static final int leadingGroup = 1;   //主动团
        public static final int followingGroup = 2; //跟团
        public static final int ezbuyGroup = 3;     //Ezbuy揪团
    }

    // message type
    public static class MessageType {
        /**
         * Message codes run from 1 to 7, each paired with the label in its trailing comment. Any
         * other int matches none of them.
         */
        public static final int friendInvited = 1;        // 加入你的团
        public static final int myMessage = 2;            // 我的消息
        public static final int takeProductMessage = 3;   // 取货通知
        public static final int finishGroupNotify = 4;    // 团送單完成通知
        public static final int createGroupMessage = 5;   // 你已發起了「Ezbuy 揪团」!
        public static final int privateMessage = 6;       // 单独推送
        public static final int bulletinBoard = 7;       // 商家公告
    }

    //send push type
    public static class SendPushType {
        /**
         * Push kinds are the strings "1" to "5", so compare them with equals rather than ==,
         * unlike the int codes in the neighbouring classes.
         */
        public static final String successGroup = "1"; // 殺單成功, 單人通知
        public static final String failGroup = "2";    // 殺單失敗, 團內通知
        public static final String deleteOrder = "3";  // 刪除單, 單人通知
        public static final String takeProduct = "4";  // 取貨通知, 單人通知
        public static final String privatePush = "5";  // 單獨推送(可以改內容), 單人通知
    }

    // group status
    public static class GroupStatus {
        /**
         * A group has exactly two codes here: 1 while active and 2 once finished.
         */
        public static final int activeGroup = 1;    // 进行中
        public static final int finishGroup = 2;    // 已完成
    }

    //group source
    public static class GroupSourceType {
        /**
         * Source codes tell front end (1) from back end (2).
         */
        public static final int frontEnd = 1;    // 前台
        public static final int backEnd = 2;    // 後台
    }

    //create group source type
    public static class CreateGroupSourceType {
        /**
         * Values 1 and 2 repeat the front/back split above. Values 3 and 4 add reopen cases, named
         * reopenByFrontend and reopenByEzBuy.
         */
        public static final int createByFrontend = 1;  //前台创建
        public static final int createByBackend = 2;   //后台创建
        public static final int reopenByFrontend = 3; //前台重新开团
        public static final int reopenByEzBuy = 4;   //Ezbuy重新开团
    }

    //ezbuy my group create detailed enum
    public static class CreateDetailed {
        /**
         * Actions on a group the user created: 1 deletes it, 2 closes ordering early.
         */
        public static final int delete = 1;    //删除
        public static final int pushUpFinish = 2;  //提前截单
    }

    // google play store
    public final static String GOOGLE_PLAY_SHOP_APP = "market://details?id=";
    public final static String GOOGLE_PLAY_SHOP_WEB = "https://play.google.com/store/apps/details?id=";

    // intent extra
    public static final String EXTRAS_PIC_URL = "EXTRAS_PIC_URL";
    public static final String EXTRAS_PIC = "EXTRAS_PIC";
    public static final String EXTRAS_PIC_FILE_NAME = "EXTRAS_PIC_FILE_NAME";
    public static final String EXTRAS_PIC_PATH = "EXTRAS_PIC_PATH";
    public static final String EXTRAS_WEBVIEW_URL = "EXTRAS_WEBVIEW_URL";
    public static final String EXTRAS_IS_SELECT_ALL = "EXTRAS_IS_SELECT_ALL";
    public static final String EXTRAS_ORDER_DATA = "EXTRAS_ORDER_DATA";
    public static final String EXTRAS_ORDER_DETAIL_DATA = "EXTRAS_ORDER_DETAIL_DATA";
    public static final String EXTRAS_TAKE_INFO_DETAIL = "EXTRAS_TAKE_INFO_DETAIL";
    public static final String EXTRAS_TITLE = "EXTRAS_TITLE";
    public static final String EXTRAS_IS_LEADING = "EXTRAS_IS_LEADING";
    public static final String EXTRAS_IS_CREATE_GROUP = "EXTRAS_IS_CREATE_GROUP";
    public static final String EXTRAS_CONTENT = "EXTRAS_CONTENT";
    public static final String EXTRAS_IS_REOPEN = "EXTRAS_IS_REOPEN";
    public static final String EXTRAS_GROUP_STATUS = "EXTRAS_GROUP_STATUS";
    public static final String EXTRAS_GROUP_NAME = "EXTRAS_GROUP_NAME";
    public static final String EXTRAS_GROUP_TYPE = "EXTRAS_GROUP_TYPE";
    public static final String EXTRAS_GROUP_SOURCE = "EXTRAS_GROUP_SOURCE";
    public static final String EXTRAS_GROUP_DATA = "EXTRAS_GROUP_DATA";
    public static final String EXTRAS_GO_GROUP_TYPE = "EXTRAS_GO_GROUP_TYPE";
    public static final String EXTRAS_DESC = "EXTRAS_DESC";
    public static final String EXTRAS_IS_NEED_UPDATE = "EXTRAS_IS_NEED_UPDATE";
    public static final String EXTRAS_TEACH_FROM_PROFILE = "EXTRAS_TEACH_FROM_PROFILE";
    public static final String EXTRAS_PUSH = "EXTRAS_PUSH";
    public static final String EXTRAS_GROUP_MEMBER = "EXTRAS_GROUP_MEMBER";
    public static final String EXTRAS_ACCOUNT = "EXTRAS_ACCOUNT";
    public static final String EXTRAS_IS_EZBUY = "EXTRAS_IS_EZBUY";
    public static final String EXTRAS_ACTION_TYPE = "EXTRAS_ACTION_TYPE";
    public static final String EXTRAS_ITEM_DATA = "EXTRAS_ITEM_DATA";
    public static final String EXTRAS_SEND_PUSH_TYPE = "EXTRAS_SEND_PUSH_TYPE";
    public static final String EXTRAS_TAG = "EXTRAS_TAG";
    public static final String EXTRAS_BG = "EXTRAS_BG";
    public static final String EXTRAS_IS_GROUP_MEMBER = "EXTRAS_IS_GROUP_MEMBER";
    public static final String EXTRAS_REOPEN_MODE = "EXTRAS_REOPEN_MODE";
    public static final String EXTRAS_IS_FINISH = "EXTRAS_IS_FINISH";
    public static final String EXTRAS_MESSAGE_TYPE = "EXTRAS_MESSAGE_TYPE";
    public static final String EXTRAS_DATA = "EXTRAS_DATA";
    public static final String EXTRAS_ACCOUNT_TYPE = "EXTRAS_ACCOUNT_TYPE";

    /**
     * Midnight, written as two-digit hours and minutes separated by a colon.
     */
    public static final String DEFAULT_TIME = "00:00";

}
