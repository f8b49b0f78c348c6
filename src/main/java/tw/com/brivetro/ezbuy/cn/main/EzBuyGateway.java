/*
 * Defines every server endpoint URL as a compile-time constant by appending a controller and
 * action path to one base address, grouped by controller: member, inbox, shopping group, friends
 * and area. The constants carry no request logic; callers pick one and supply their own
 * parameters. Changing API_DOMAIN moves every endpoint at once. Because these are static final
 * Strings built only from constants, the compiler inlines them into calling classes, so those
 * classes must be recompiled after an edit here.
 */
package tw.com.brivetro.ezbuy.cn.main;

public class EzBuyGateway {

    /**
     * The base has no trailing slash because every path below begins with one; adding a slash here
     * would produce a double slash in each URL.
     */
    public static final String API_DOMAIN = "https://api.shop.example/App";
    public static final String API_REGISTER_LOGIN = API_DOMAIN + "/Member/LogIn";                 // 检查DXID，注册登录会员
    public static final String API_VERIFICATION = API_DOMAIN + "/Member/Verification";            // 发送短信
    public static final String API_VERIFY_DXID = API_DOMAIN + "/Member/VerificationDXID";         // DXID是否存在
    public static final String API_EDIT_SETTING = API_DOMAIN + "/Member/EditSetting";             // 修改会员设置
    public static final String API_GET_INFORMATION = API_DOMAIN + "/Member/GetInformation";       // 获取会员资料
    public static final String API_EDIT_DEFAULT_SETTING = API_DOMAIN + "/Member/AddInformation";  // 会员修改默认信息
    public static final String API_UPDATE_TOKEN = API_DOMAIN + "/Member/Token";                   // 更新会员token，推播用
    public static final String API_FEEDBACK = API_DOMAIN + "/Member/Feedback";                    // 意见反馈
    public static final String API_FORGET_PASSWORD = API_DOMAIN + "/Member/ForgetPassword";       // 忘记密码
    public static final String API_LOGOUT = API_DOMAIN + "/Member/LogOut";                        // 登出

    /**
     * Inbox endpoints all sit under the /InBox controller and differ only in the action segment.
     */
    public static final String API_GROUP_UNREAD = API_DOMAIN + "/InBox/UnreadCount";          // 取得团的未读讯息
    public static final String API_INBOX_LIST = API_DOMAIN + "/InBox/List";                   // 收件箱 - 讯息列表
    public static final String API_INBOX_SEND_PUSH = API_DOMAIN + "/InBox/Push";              // 群組發送推播
    public static final String API_INBOX_DELETE = API_DOMAIN + "/InBox/Delete";               // 收件箱 - 删除消息
    public static final String API_INBOX_DETAIL = API_DOMAIN + "/InBox/Detail";               // 收件箱 - 讯息内容
    public static final String API_INBOX_RECEIVER = API_DOMAIN + "/InBox/SendMemberLog";      // 讯息送达对象名单

    /**
     * The group, item, order and pickup constants below all share the /ShoppingGroup controller
     * and differ only in their action name.
     */
    public static final String API_IS_CREATE_GROUP_EVER = API_DOMAIN + "/ShoppingGroup/Verification";  // 检查后台是否曾经创团过
    public static final String API_GROUP_LIST = API_DOMAIN + "/ShoppingGroup/List";             // 团列表
    public static final String API_GROUP_DETAIL = API_DOMAIN + "/ShoppingGroup/Detail";         // 取得团详细资料
    public static final String API_ADD_GROUP = API_DOMAIN + "/ShoppingGroup/Add";               // 后台新增主动团/跟团/Ezbuy揪团
    public static final String API_UPDATE_GROUP = API_DOMAIN + "/ShoppingGroup/Update";         // 更新团资讯
    public static final String API_CHANGE_GROUP_STATUS = API_DOMAIN + "/ShoppingGroup/ChangeStatus"; // 更新团状态

    public static final String API_GET_ITEM_DESC = API_DOMAIN + "/ShoppingGroup/GetMerchandise";       // 取得商品说明
    public static final String API_EDIT_ITEM_DESC = API_DOMAIN + "/ShoppingGroup/UpdateMerchandiseExplain"; // 修改商品说明
    public static final String API_EDIT_ITEM_PRICE_AND_AMOUNT = API_DOMAIN + "/ShoppingGroup/UpdateOrderAndPrice"; // 修改商品价格和数量

    public static final String API_GET_ORDER_INFO = API_DOMAIN + "/ShoppingGroup/GetOrder";   // 取得订单资讯
    /**
     * One URL covers adding, editing and deleting an order, so the URL itself does not say which
     * of these is done.
     */
    public static final String API_EDIT_ORDER_INFO = API_DOMAIN + "/ShoppingGroup/Order";     // 新增修改删除订单
    public static final String API_GET_ORDER_REPORT  = API_DOMAIN + "/ShoppingGroup/GetOrderReport"; // 取得订单综合报告

    public static final String API_GET_TAKE_INFO = API_DOMAIN + "/ShoppingGroup/GetOrderByMember";       // 取得会员的取货讯息
    public static final String API_EDIT_TAKE_INFO_STATUS = API_DOMAIN + "/ShoppingGroup/ChangeOrderStatus"; // 修改取货状态

    public static final String API_FRIEND_LIST = API_DOMAIN + "/Friends/List";                    // 会员好友列表
    public static final String API_FRIEND_GROUP_LIST = API_DOMAIN + "/Friends/GroupMemberData";  // 会员好友群组列表
    public static final String API_FRIEND_FOLLOW_LIST = API_DOMAIN + "/Friends/FollowList";       // 跟团的好友列表
    public static final String API_FRIEND_SEARCH = API_DOMAIN + "/Friends/Search";                // 搜寻会员
    public static final String API_FRIEND_INVITE = API_DOMAIN + "/Friends/Invite";                // 邀请加入好友
    public static final String API_FRIEND_DELETE = API_DOMAIN + "/Friends/Delete";                // 删除好友
    public static final String API_FRIEND_EDIT_GROUP = API_DOMAIN + "/Friends/AddGroup";          // 新增修改好友分组

    public static final String API_AREA_LIST = API_DOMAIN + "/Area/List";                         //地区列表

}
