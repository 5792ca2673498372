// Stand-in for the app's backend: the pay endpoints (data under "pay" in data.json): orders for the
// payment modules, coin packages, buying with study coins, bought resources and applications to
// change the device model bound to them. No payment provider reaches this server, so an order
// stays unpaid; a resource is bought here only with coins.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.function.Function;

/**
 * Wraps the AppLogin and GetUserInfo handlers registered before it: each calls the saved handler,
 * then adds PayResCount, counted from the user's entries in pay.bought, and login also stores the
 * device model on the user record so that a later purchase copies it. PostPayInfo accepts pay type
 * 1 or 2 only, checks the price against a coin package or the resource, appends an unpaid order
 * with an id from 1001 plus the order count (two orders give o1003), and returns a query string
 * for type 1 or an object for type 2 signed with SHA-256 hex of id, nonce and timestamp.
 * BuyResource deducts the price from the user's coins and records the purchase;
 * PostMobileModelApply uses up a temp 3 SMS code through Signup.use before queueing an
 * application.
 */
class Pay {

    static void register(StudyServer server) {
        JsonObject pay = server.store.getAsJsonObject("pay");
        JsonArray resources = server.store.getAsJsonObject("home").getAsJsonArray("resources");
        JsonObject codes = server.store.getAsJsonObject("signup").getAsJsonObject("codes");
        // the device model the user logs in with is the one a purchase binds; the profile counts
        // the user's bought resources
        Function<StudyServer.Request, Object> login = server.open("AppLogin");
        server.open("AppLogin", r -> {
            JsonObject answer = (JsonObject) login.apply(r);
            server.find("users", "LoginName", r.field("account")).addProperty("MobileModel", r.field("mobileModel"));
            answer.getAsJsonObject("UserInfo").addProperty("PayResCount", count(pay, answer));
            return answer;
        });
        Function<StudyServer.Request, Object> info = server.action("GetUserInfo");
        server.action("GetUserInfo", r -> {
            JsonObject answer = (JsonObject) info.apply(r);
            answer.addProperty("PayResCount", count(pay, answer));
            return answer;
        });
        server.action("GetCoinSuit", r -> pay.getAsJsonArray("coinSuits"));
        server.action("PostPayInfo", r -> {
            int payType = Integer.parseInt(r.field("payType"));
            if (payType != 1 && payType != 2) {
                throw new StudyServer.Failure(1, "不支持的支付方式");
            }
            float price = Float.parseFloat(r.field("price"));
            String prodId = r.field("prodId") == null ? "" : r.field("prodId");
            String subject;
            if (prodId.isEmpty()) {
                // a recharge: prodType is the face value of a coin package
                JsonObject suit = null;
                for (JsonElement e : pay.getAsJsonArray("coinSuits")) {
                    if (e.getAsJsonObject().get("FaceValue").getAsString().equals(r.field("prodType"))) {
                        suit = e.getAsJsonObject();
                    }
                }
                if (suit == null || suit.get("Price").getAsFloat() != price) {
                    throw new StudyServer.Failure(1, "充值套餐不存在");
                }
                subject = suit.get("FaceValue").getAsInt() + " 学币";
            } else {
                JsonObject res = Home.byId(resources, prodId);
                if (!res.has("Price") || res.get("Price").getAsFloat() != price) {
                    throw new StudyServer.Failure(1, "资源价格已变化，请重新购买");
                }
                if (bought(pay, r.user, prodId) != null) {
                    throw new StudyServer.Failure(1, "你已购买过该资源");
                }
                subject = res.get("Name").getAsString();
            }
            JsonObject order = new JsonObject();
            order.addProperty("OrderId", "o" + (1001 + pay.getAsJsonArray("orders").size()));
            order.add("UserId", r.user.get("UserId"));
            order.addProperty("PayType", payType);
            order.addProperty("ProdType", Integer.parseInt(r.field("prodType")));
            order.addProperty("ProdId", prodId);
            order.addProperty("Count", Integer.parseInt(r.field("count")));
            order.addProperty("Price", price);
            order.addProperty("GroupId", r.field("groupId"));
            order.addProperty("Paid", false);
            order.addProperty("Time", Home.now());
            pay.getAsJsonArray("orders").add(order);
            String id = order.get("OrderId").getAsString();
            if (payType == 1) {
                // Alipay's order string
                return "out_trade_no=" + id + "&subject=" + subject + "&total_amount=" + price;
            }
            JsonObject wx = new JsonObject();
            wx.addProperty("prepayId", id);
            wx.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            wx.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("sign", digest(id + wx.get("nonceStr").getAsString() + wx.get("timeStamp").getAsString()));
            return wx;
        });
        server.action("BuyResource", r -> {
            JsonObject res = Home.byId(resources, r.field("resId"));
            int price = Integer.parseInt(r.field("price"));
            if (!res.has("Price") || (int) res.get("Price").getAsFloat() != price) {
                throw new StudyServer.Failure(1, "资源价格已变化，请重新购买");
            }
            if (bought(pay, r.user, r.field("resId")) != null) {
                throw new StudyServer.Failure(1, "你已购买过该资源");
            }
            float coin = r.user.get("Coin").getAsFloat();
            if (coin < price) {
                throw new StudyServer.Failure(1, "学币余额不足");
            }
            r.user.addProperty("Coin", coin - price);
            JsonObject item = new JsonObject();
            item.add("UserId", r.user.get("UserId"));
            item.addProperty("ResId", r.field("resId"));
            item.add("MobileModel", r.user.get("MobileModel"));
            item.addProperty("Time", Home.now());
            pay.getAsJsonArray("bought").add(item);
            return null;
        });
        server.action("GetMyFeeResList", r -> {
            JsonArray page = Home.page(r, resources, o -> bought(pay, r.user, o.get("Id").getAsString()) != null);
            for (JsonElement e : page) {
                JsonObject o = e.getAsJsonObject();
                JsonObject item = bought(pay, r.user, o.get("Id").getAsString());
                o.add("MobileModel", item.get("MobileModel"));
            }
            return page;
        });
        server.action("PostMobileModelApply", r -> {
            String reason = r.field("reason") == null ? "" : r.field("reason").trim();
            if (reason.length() < 8 || reason.length() > 100) {
                throw new StudyServer.Failure(1, "原因在 8 - 100 字之间");
            }
            if (!r.user.get("MobileCode").getAsString().equals(r.field("mobileCode"))) {
                throw new StudyServer.Failure(1, "手机号码必须与原手机号码一致");
            }
            Signup.use(codes, r.field("mobileCode"), "3", r.field("verifyCode"));
            JsonObject apply = new JsonObject();
            apply.add("UserId", r.user.get("UserId"));
            apply.addProperty("Reason", reason);
            apply.add("OldModel", r.user.get("MobileModel"));
            apply.addProperty("MobileModel", r.field("mobileModel"));
            apply.addProperty("Status", "待审核");
            apply.addProperty("Time", Home.now());
            pay.getAsJsonArray("modelApplies").add(apply);
            return null;
        });
    }

    /** The user's purchase of the resource, or null. */
    private static JsonObject bought(JsonObject pay, JsonObject user, String resId) {
        for (JsonElement e : pay.getAsJsonArray("bought")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("UserId").equals(user.get("UserId")) && o.get("ResId").getAsString().equals(resId)) {
                return o;
            }
        }
        return null;
    }

    private static int count(JsonObject pay, JsonObject user) {
        int count = 0;
        for (JsonElement e : pay.getAsJsonArray("bought")) {
            count += e.getAsJsonObject().get("UserId").equals(user.get("UserId")) ? 1 : 0;
        }
        return count;
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
