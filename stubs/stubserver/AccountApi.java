// Part of the small replacement of the app's REST server, written for this project: account, device, credit, gift, subscription and billing.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static stubserver.Data.ok;
import static stubserver.Data.result;

/**
 * Accounts with passwords, devices and sessions; credits and gift credits; plans and promotions
 * from the data file. Billing is a stand-in that takes no payment: whatever would charge money
 * answers FAILED with BILLING_ERROR and a billingError, and changes nothing.
 */
class AccountApi {

    private static final String UNPAID = "The payment was declined: this server takes no payments.";

    private final Data data;

    AccountApi(Data data) {
        this.data = data;
    }

    ObjectNode handle(String endpoint, StubServer.Call call) {
        JsonNode body = call.body;
        switch (endpoint) {
            case "account/signUp":
                return signUp(body.path("email").asText(""), body.path("password").asText(""), body.path("constantContactId").asText(null));
            case "account/signIn":
                return signIn(call);
            case "account/signInWithFacebook":
            case "account/signInWithGoogle":
                // Neither provider can be asked here, so no token can be verified.
                throw new StubServer.Fail("INTERNAL_ERROR");
            case "account/signOut":
                data.me(call);
                data.sessions.remove(call.token);
                return ok();
            case "account/sendResetPassword":
                account(body.path("email").asText("")).put("passwordResetRequestDate", Data.now());
                return ok();
            case "account/getLocation":
                ObjectNode location = ok();
                location.putObject("country").put("code", data.settings.get("country").asText()).put("currency", data.settings.get("currency").asText());
                return location;
            case "account/getUserDetails":
                return userDetails(data.me(call));
            case "account/createFindawaySession":
                String key = UUID.randomUUID().toString();
                data.me(call).put("findawaySessionKey", key);
                return ok().put("sessionKey", key);
            case "device/getDeviceList":
                ObjectNode devices = ok();
                devices.set("deviceList", data.me(call).get("devices"));
                return devices;
            case "device/disconnectDevice":
                return disconnectDevice(data.me(call), body.path("deviceId").asText(""));
            case "credit/getCreditDetails":
                ObjectNode credit = ok();
                credit.putObject("giftDetails").put("availableCredit", data.me(call).get("giftCredits").asInt());
                return credit;
            case "gift/giftDetails":
                ObjectNode gift = gift(body);
                ObjectNode details = ok().put("message", gift.get("message").asText()).put("from", gift.get("from").asText());
                details.set("plan", plan(gift.get("planPricingId").asInt()));
                return details;
            case "gift/acceptGift":
                return acceptGift(data.me(call), gift(body));
            case "subscription/getSubscriptionDetails":
                // The app reads availableCredit from every reply of this endpoint, a failed one too.
                ObjectNode caller = data.who(call);
                return caller != null ? subscriptionDetails(caller) : result("FAILED", "NO_SESSION").put("availableCredit", 0);
            case "subscription/updatePlanImmediately":
            case "subscription/updateConversionPlan":
                return updatePlan(data.me(call), body);
            case "billing/getAvailablePlanList":
                return plans(null);
            case "billing/getAvailablePlanListByFamilyList":
                return plans(body.path("planFamilyList"));
            case "billing/getPlan":
                ObjectNode plan = ok();
                plan.set("plan", plan(body.path("planPricingId").asInt()));
                return plan;
            case "billing/generateClientToken":
                data.me(call);
                return ok().put("btGeneratedClientToken", "sandbox_stubsrvr_solritra")
                        .put("stGeneratedClientToken", "seti_" + UUID.randomUUID().toString().replace("-", "") + "_secret_stub");
            case "billing/getSavedPaymentDetails":
                JsonNode saved = data.me(call).get("paymentMethod");
                if (saved == null) {
                    throw new StubServer.Fail("FAILED");
                }
                return (ObjectNode) ok().setAll((ObjectNode) saved);
            case "billing/savePaymentDetails":
                data.me(call);
                return unpaid().put("paymentMethodSaved", false);
            case "billing/getPromoDetails":
                return promo(body);
            case "billing/purchasePlan":
                data.me(call);
                plan(body.path("planPricingId").asInt(), "MONTHLY", "ANNUAL", "QUARTERLY");
                return unpaid();
            case "billing/purchaseTrial":
                ObjectNode buyer = data.me(call);
                plan(body.path("trialPlanPricingId").asInt(), "TRIAL");
                plan(body.path("conversionPlanPricingId").asInt(), "MONTHLY", "ANNUAL", "QUARTERLY");
                if (buyer.has("subscription")) {
                    throw new StubServer.Fail("ALREADY_HAVE_TRIAL_SUBSCRIPTION");
                }
                return unpaid();
            case "billing/purchaseBooster":
                data.me(call);
                plan(body.path("planPricingId").asInt(), "BOOSTER");
                return unpaid();
            case "billing/purchaseGift":
                data.me(call);
                plan(body.path("planPricingId").asInt(), "TAF_BONUS");
                if (body.hasNonNull("futureSendDate") && body.get("futureSendDate").asLong() < Data.now() - 86400000L) {
                    throw new StubServer.Fail("SEND_DATE_IS_FROM_THE_PAST");
                }
                return unpaid();
            case "billing/purchaseAudiobook":
                return purchaseAudiobook(data.me(call), body.path("audiobookId").asInt(), body.path("purchaseType").asText(""));
            default:
                return null;
        }
    }

    private ObjectNode signUp(String email, String password, String constantContactId) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubServer.Fail("INVALID_EMAIL");
        }
        if (password.isEmpty()) {
            throw new StubServer.Fail("INVALID_PASSWORD");
        }
        if (data.accounts.containsKey(email.toLowerCase())) {
            throw new StubServer.Fail("USER_ALREADY_EXISTS");
        }
        // The app sends the name typed in the sign-up form in this field.
        ObjectNode account = data.newAccount(email, password).put("constantContactId", constantContactId);
        if (constantContactId != null && !constantContactId.trim().isEmpty()) {
            account.put("fullName", constantContactId.trim());
        }
        return ok();
    }

    private ObjectNode signIn(StubServer.Call call) {
        ObjectNode account = account(call.body.path("email").asText(""));
        if (!account.get("password").asText().equals(call.body.path("password").asText())) {
            throw new StubServer.Fail("INCORRECT_PASSWORD");
        }
        JsonNode device = call.body.path("device");
        String deviceId = device.path("deviceId").asText("");
        if (deviceId.isEmpty()) {
            throw new StubServer.Fail("MISSING_DEVICE_PARAM");
        }
        ArrayNode devices = (ArrayNode) account.get("devices");
        boolean known = false;
        for (JsonNode each : devices) {
            known |= each.get("deviceId").asText().equals(deviceId);
        }
        if (!known) {
            if (devices.size() >= data.settings.get("maxDevices").asInt()) {
                throw new StubServer.Fail("DEVICE_LIMIT_EXCEEDED");
            }
            devices.addObject().put("deviceId", deviceId).put("name", device.path("name").asText("Android device"))
                    .put("platform", device.path("platform").asText("MOBILE")).put("deviceType", device.path("deviceType").asText("ANDROID"))
                    .put("creationDate", Data.now());
        }
        call.token = UUID.randomUUID().toString();
        data.sessions.put(call.token, new String[]{account.get("email").asText().toLowerCase(), deviceId});
        account.put("lastSeen", Data.now());
        return ok();
    }

    /** The account of a well-formed, known email; fails with INVALID_EMAIL or USER_NOT_FOUND. */
    private ObjectNode account(String email) {
        if (!email.contains("@")) {
            throw new StubServer.Fail("INVALID_EMAIL");
        }
        ObjectNode account = data.accounts.get(email.toLowerCase());
        if (account == null) {
            throw new StubServer.Fail("USER_NOT_FOUND");
        }
        return account;
    }

    private ObjectNode userDetails(ObjectNode account) {
        ObjectNode details = ok();
        for (String field : new String[]{"email", "fullName", "snid", "countryCode", "creationDate", "lastSeen"}) {
            details.set(field, account.get(field));
        }
        return details.put("avatarUrl", "/solriTra/rest/image/avatar?user=" + account.get("snid").asText())
                .put("paymentMethodSaved", account.has("paymentMethod")).put("passwordSaved", true)
                .put("currency", data.settings.get("currency").asText()).put("userType", "EMAIL")
                .put("memberType", Data.member(account) ? "MEMBER" : "NON_MEMBER");
    }

    private ObjectNode disconnectDevice(ObjectNode account, String deviceId) {
        for (Iterator<JsonNode> it = account.get("devices").iterator(); it.hasNext(); ) {
            if (it.next().get("deviceId").asText().equals(deviceId)) {
                it.remove();
                // The device's sessions end with it.
                data.sessions.values().removeIf(session -> session[0].equals(account.get("email").asText().toLowerCase()) && session[1].equals(deviceId));
                return ok();
            }
        }
        throw new StubServer.Fail("DEVICE_NOT_FOUND");
    }

    private ObjectNode gift(JsonNode body) {
        ObjectNode gift = data.gifts.get(body.path("token").asText(""));
        if (gift == null) {
            throw new StubServer.Fail("INVALID_TOKEN");
        }
        return gift;
    }

    private ObjectNode acceptGift(ObjectNode account, ObjectNode gift) {
        if (gift.hasNonNull("acceptedBy")) {
            throw new StubServer.Fail("ALREADY_ACCEPTED");
        }
        gift.put("acceptedBy", account.get("email").asText()).put("acceptedDate", Data.now());
        int credits = 0;
        for (JsonNode billingPackage : plan(gift.get("planPricingId").asInt()).get("packageList")) {
            credits += billingPackage.get("credits").asInt();
        }
        account.put("giftCredits", account.get("giftCredits").asInt() + credits);
        return ok();
    }

    private ObjectNode subscriptionDetails(ObjectNode account) {
        JsonNode subscription = account.get("subscription");
        ObjectNode reply = subscription != null ? ok() : result("FAILED", "SUBSCRIPTION_NOT_FOUND");
        reply.set("subscription", subscription);
        return reply.put("availableCredit", account.get("credits").asInt());
    }

    private ObjectNode updatePlan(ObjectNode account, JsonNode body) {
        JsonNode subscription = account.get("subscription");
        if (subscription == null || subscription.get("id").asInt() != body.path("subscriptionId").asInt()) {
            throw new StubServer.Fail("SUBSCRIPTION_NOT_FOUND");
        }
        if (Data.find(data.plans, "planPricingId", body.path("newPlanId").asInt()) == null) {
            throw new StubServer.Fail("PLAN_NOT_FOUND");
        }
        return unpaid();
    }

    /** Plans of the given families (all when null). */
    private ObjectNode plans(JsonNode families) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode plan : data.plans) {
            boolean wanted = families == null;
            for (JsonNode family : families != null ? families : Data.JSON.createArrayNode()) {
                wanted |= family.asText().equals(plan.get("family").asText());
            }
            if (wanted) {
                list.add((ObjectNode) plan);
            }
        }
        ObjectNode reply = ok();
        reply.set("planList", Data.array(list));
        return reply;
    }

    /** A plan by planPricingId; fails with PLAN_NOT_FOUND, or INVALID_PLAN_FAMILY when families are given and it is of none. */
    private ObjectNode plan(int planPricingId, String... families) {
        ObjectNode plan = Data.find(data.plans, "planPricingId", planPricingId);
        if (plan == null) {
            throw new StubServer.Fail("PLAN_NOT_FOUND");
        }
        boolean fits = families.length == 0;
        for (String family : families) {
            fits |= family.equals(plan.get("family").asText());
        }
        if (!fits) {
            throw new StubServer.Fail("INVALID_PLAN_FAMILY");
        }
        return plan;
    }

    private ObjectNode promo(JsonNode body) {
        for (JsonNode promotion : data.promotions) {
            if (promotion.get("promoCode").asText().equals(body.path("promoCode").asText())
                    && (!body.hasNonNull("planPricingId") || promotion.get("planPricingId").asInt() == body.get("planPricingId").asInt())) {
                if (!promotion.get("active").asBoolean()) {
                    throw new StubServer.Fail("PROMO_EXPIRED");
                }
                ObjectNode reply = ok();
                reply.set("promotion", promotion);
                return reply;
            }
        }
        throw new StubServer.Fail("OFFER_NOT_FOUND");
    }

    private ObjectNode purchaseAudiobook(ObjectNode account, int audiobookId, String purchaseType) {
        ObjectNode book = data.books.get(audiobookId);
        if (book == null) {
            throw new StubServer.Fail("AUDIOBOOK_NOT_FOUND");
        }
        if (Data.owned(account, audiobookId) != null) {
            throw new StubServer.Fail("AUDIOBOOK_ALREADY_IN_LIBRARY");
        }
        ObjectNode seen = data.bookJson(book, account);
        if (!seen.get("availableInTerritory").asBoolean()) {
            throw new StubServer.Fail("PRODUCT_IS_NOT_AVAILABLE_IN_TERRITORY");
        }
        String balance = purchaseType.equals("CREDIT") ? "credits" : "giftCredits";
        if (Data.product(book, purchaseType.equals("CREDIT_GIFT") ? "CREDIT" : purchaseType) == null) {
            throw new StubServer.Fail("PRODUCT_DOES_NOT_EXIST");
        } else if (purchaseType.equals("RETAIL")) {
            if (Data.price(book, Data.member(account)) > 0) {
                return unpaid();
            }
        } else if (account.get(balance).asInt() < 1) {
            throw new StubServer.Fail("NOT_ENOUGH_CREDITS");
        } else {
            account.put(balance, account.get(balance).asInt() - 1);
        }
        for (Iterator<JsonNode> it = account.get("wishList").iterator(); it.hasNext(); ) {
            if (it.next().get("audiobookId").asInt() == audiobookId) {
                it.remove();
            }
        }
        seen.remove("wishListItemId");
        ObjectNode reply = ok();
        reply.set("libraryAudiobook", data.addToLibrary(account, seen));
        return reply;
    }

    private static ObjectNode unpaid() {
        return result("FAILED", "BILLING_ERROR").put("billingError", UNPAID);
    }
}
