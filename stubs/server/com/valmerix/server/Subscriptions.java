/*
 * STAND-IN part of the API server replacement: the subscription screen's endpoints. Tables: plans
 * (prices a category), offers (the end of a user's offer on a plan), coupons, applied_coupons (with
 * the referrer of a referral code), subscriptions (a user is a member only while a row
 * of theirs runs), payments (what the payment gateway reported; nothing here writes them), gift
 * links, problems, page events, claims, feedback.
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmerix.server.ApiServer.ApiException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Subscriptions {

    static final String DATE_FORMAT = "MMM dd, yyyy";

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("GetSubscriptionDetails", p -> details(store, Users.require(store, p), p.get("catid")));
        server.register("GetUserInfo", p -> Users.session(store, Users.require(store, p), false));
        server.register("getAvailableCouponsDetails", p -> {
            Users.require(store, p);
            JsonArray out = new JsonArray();
            for (JsonObject c : store.where("coupons", "currencyType", p.get("currentCurrencyType"))) {
                if (!c.get("isGift").getAsBoolean()) {
                    out.add(c);
                }
            }
            return out;
        });
        server.register("ApplyReferral", p -> applyCode(store, Users.require(store, p), p.get("ReferralCode"), p.get("categoryId")));
        server.register("FetchGiftCouponAfterPaymentSuccess", p -> confirmPayment(store, Users.require(store, p), p.get("transactionId")));
        server.register("CancelledPaymentByUser", p -> record(store, "cancelled_payments", Users.require(store, p), p,
                "OrderId", "Message"));
        server.register("FacingProblemDuringPayment", p -> {
            if (p.get("textData") == null || p.get("textData").trim().isEmpty()) {
                throw new ApiException(400, "Please describe the problem");
            }
            return record(store, "payment_problems", Users.require(store, p), p, "stepOneValue", "stepTwoValue", "textData");
        });
        server.register("SaveSubscriptioPageEvent", p -> record(store, "page_events", Users.require(store, p), p,
                "actionText", "actionType", "catId", "pageOpenDateTime"));
        server.register("ClaimForReferral", p -> record(store, "referral_claims", Users.require(store, p), p));
        server.register("AddFeedback", p -> record(store, "feedback", Users.require(store, p), p, "message", "rating", "deviceInfo"));
        server.register("GetUserSpecificCouponCode", p -> {
            JsonObject user = Users.require(store, p);
            if (!user.has("couponCode")) {
                user.addProperty("couponCode", user.get("name").getAsString().split(" ")[0].toUpperCase(Locale.US) + user.get("userId").getAsLong());
            }
            return ApiServer.status(200, user.get("couponCode").getAsString());
        });
        server.register("CreateDirectPaymentLink", p -> {
            JsonObject user = Users.require(store, p);
            JsonObject link = insert(store, "payment_links", user, p, "RefferalCode", "catId", "catName", "PurchasedType");
            String key = UUID.randomUUID().toString();
            link.addProperty("key", key);
            JsonObject out = new JsonObject();
            out.addProperty("urlLink", "https://studyhub.example/pay/" + key);
            return out;
        });
    }

    /** The plans of the category (the default plan row when it has none), priced for this user. */
    static JsonObject details(Store store, JsonObject user, String catId) {
        JsonObject plan = store.first("plans", "catId", catId == null || catId.isEmpty() ? "0" : catId);
        JsonObject out = (plan != null ? plan : store.first("plans", "catId", "0")).deepCopy();
        String planId = out.remove("id").getAsString();
        double emoney = user.has("emoney") ? user.get("emoney").getAsDouble() : 0;
        out.addProperty("finalMonthlyPriceAfterUseEmoney", fmt(out.get("oneMonthAmount").getAsDouble() - emoney));
        out.addProperty("finalYearlyPriceAfterUseEmoney", fmt(out.get("oneYearAmount").getAsDouble() - emoney));
        out.addProperty("finalBiYearlyPriceAfterUseEmoney", fmt(out.get("biYearlySubscriptionAmount").getAsDouble() - emoney));
        out.addProperty("totalEmoney", fmt(emoney));
        out.addProperty("referralCode", user.has("couponCode") ? user.get("couponCode").getAsString() : "");
        JsonArray courses = new JsonArray();
        for (JsonObject course : store.where("courses", "categoryId", catId)) {
            courses.add(course);
        }
        out.add("catCourseElasticList", courses);
        String end = endDate(store, user);
        out.addProperty("isAlreadySubscribed", end != null);
        out.addProperty("subscriptionEndDate", end == null ? "" : end);
        long offerLeft = offerLeft(store, user, planId, out.remove("offerSeconds").getAsLong());
        out.addProperty("isShowTimer", end == null && offerLeft > 0);
        out.addProperty("remainingSeconds", offerLeft);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        out.addProperty("monthlyEndDate", format(c.getTime()));
        c.add(Calendar.MONTH, 11);
        out.addProperty("yearlyEndDate", format(c.getTime()));
        c.add(Calendar.MONTH, 12);
        out.addProperty("biYearlyEndDate", format(c.getTime()));
        return out;
    }

    /**
     * Seconds left of the user's offer on the plan: it runs offerSeconds from the user's first
     * look at the plan (an offers row keeps its end).
     */
    static long offerLeft(Store store, JsonObject user, String planId, long offerSeconds) {
        JsonObject offer = null;
        for (JsonObject row : store.where("offers", "userId", Users.userId(user))) {
            offer = row.get("planId").getAsString().equals(planId) ? row : offer;
        }
        if (offer == null) {
            offer = new JsonObject();
            offer.addProperty("userId", Users.userId(user));
            offer.addProperty("planId", planId);
            offer.addProperty("endMillis", System.currentTimeMillis() + offerSeconds * 1000);
            store.insert("offers", offer);
        }
        return Math.max(0, (offer.get("endMillis").getAsLong() - System.currentTimeMillis()) / 1000);
    }

    /**
     * A gift code makes the user a member; a coupon, or another user's own code (a referral,
     * worth the plan's invite amount), lowers the annual and biennial prices it returns (the
     * plans' own prices stay: the app applies the saved code again on each visit).
     */
    static JsonObject applyCode(Store store, JsonObject user, String code, String catId) {
        String typed = code == null ? "" : code.trim().toUpperCase(Locale.US);
        JsonObject coupon = store.first("coupons", "couponCode", typed);
        JsonObject referrer = coupon == null ? Home.ownerOf(store, typed) : null;
        if (referrer != null && Users.userId(referrer).equals(Users.userId(user))) {
            referrer = null; // one's own code is no referral
        }
        JsonObject out = new JsonObject();
        boolean gift = coupon != null && coupon.get("isGift").getAsBoolean();
        if (coupon == null && referrer == null || gift && coupon.get("used").getAsBoolean()) {
            out.addProperty("isCodeApplied", false);
            out.addProperty("isGiftSubCodeApplied", false);
            out.addProperty("message", "This code is not valid");
            return out;
        }
        String userId = user.get("userId").getAsString();
        if (gift) {
            coupon.addProperty("used", true);
            subscribe(store, userId, coupon.get("months").getAsInt());
            out.addProperty("isGiftSubCodeApplied", true);
            out.addProperty("message", "Gift code applied");
            return out;
        }
        for (JsonObject old : store.where("applied_coupons", "userId", userId)) {
            store.table("applied_coupons").remove(old);
        }
        JsonObject applied = new JsonObject();
        applied.addProperty("userId", userId);
        applied.addProperty("couponCode", typed);
        if (referrer != null) {
            applied.addProperty("referrerId", Users.userId(referrer));
        }
        store.insert("applied_coupons", applied);
        JsonObject plan = details(store, user, catId);
        JsonObject price = new JsonObject();
        double discount = coupon != null ? coupon.get("fixedDiscountAmount").getAsDouble() : plan.get("inviteAmount").getAsDouble();
        double emoney = plan.get("totalEmoney").getAsDouble();
        double yearly = plan.get("oneYearAmount").getAsDouble() - discount;
        double biYearly = plan.get("biYearlySubscriptionAmount").getAsDouble() - discount;
        price.addProperty("monthlyprice", plan.get("oneMonthAmount").getAsDouble());
        price.addProperty("yearlyprice", yearly);
        price.addProperty("biyearlyprice", biYearly);
        price.addProperty("yearlyCouponDiscount", discount);
        price.addProperty("yearlyTotalDiscount", discount + emoney);
        price.addProperty("yearlyMinPayAmount", 1);
        price.addProperty("finalMonthlyPriceAfterUseEmoney", plan.get("finalMonthlyPriceAfterUseEmoney").getAsString());
        price.addProperty("finalYearlyPriceAfterUseEmoney", fmt(yearly - emoney));
        price.addProperty("finalBiYearlyPriceAfterUseEmoney", fmt(biYearly - emoney));
        out.addProperty("isCodeApplied", true);
        out.addProperty("isGiftSubCodeApplied", false);
        out.add("infinityOfferPrice", price);
        return out;
    }

    /** A payment counts only when the gateway's record of it is complete; then the user joins. */
    static JsonObject confirmPayment(Store store, JsonObject user, String transactionId) throws ApiException {
        JsonObject payment = transactionId == null ? null : store.first("payments", "transactionId", transactionId);
        if (payment == null || !payment.get("userId").getAsString().equals(user.get("userId").getAsString())
                || !"complete".equals(payment.get("status").getAsString())) {
            throw new ApiException(402, "No completed payment with this transaction id");
        }
        boolean gift = payment.has("giftEmail");
        if (!payment.has("confirmed")) {
            payment.addProperty("confirmed", true);
            if (gift) {
                // A gift payment makes a gift code (for the recipient to apply) instead of a member.
                JsonObject coupon = new JsonObject();
                coupon.addProperty("couponCode", "GIFT-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.US));
                coupon.addProperty("fixedDiscountAmount", 0);
                coupon.addProperty("currencyType", "INR");
                coupon.addProperty("isGift", true);
                coupon.addProperty("months", payment.get("months").getAsInt());
                coupon.addProperty("used", false);
                payment.addProperty("giftCode", store.insert("coupons", coupon).get("couponCode").getAsString());
            } else {
                subscribe(store, user.get("userId").getAsString(), payment.get("months").getAsInt());
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("isGift", gift);
        if (gift) {
            out.addProperty("giftSubName", payment.get("giftName").getAsString());
            out.addProperty("giftSubEmailId", payment.get("giftEmail").getAsString());
            out.addProperty("giftSubphn", payment.get("giftPhn").getAsString());
            out.addProperty("giftSubCoupon", payment.get("giftCode").getAsString());
            out.addProperty("subscriptionPageLink", "https://studyhub.example/Subscription?invite=" + payment.get("giftCode").getAsString());
        }
        out.addProperty("ispaymentComplete", "true");
        out.addProperty("amount", payment.get("amount").getAsString());
        return out;
    }

    static void subscribe(Store store, String userId, int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("endMillis", c.getTimeInMillis());
        store.insert("subscriptions", row);
    }

    /** The end date of the user's running membership, or null when none runs. */
    static String endDate(Store store, JsonObject user) {
        long end = 0;
        for (JsonObject row : store.where("subscriptions", "userId", user.get("userId").getAsString())) {
            end = Math.max(end, row.get("endMillis").getAsLong());
        }
        return end > System.currentTimeMillis() ? format(new Date(end)) : null;
    }

    static JsonObject record(Store store, String table, JsonObject user, Map<String, String> p, String... fields) {
        insert(store, table, user, p, fields);
        return ApiServer.status(200, "Received");
    }

    static JsonObject insert(Store store, String table, JsonObject user, Map<String, String> p, String... fields) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", user.get("userId").getAsString());
        for (String f : fields) {
            row.addProperty(f, p.get(f));
        }
        return store.insert(table, row);
    }

    static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    static String fmt(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
