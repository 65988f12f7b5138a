// Stand-in for the app's backend: the scripts of part money (../shared/jobs/money.md), on the shared stores of Backend.
// Wallet, coin shop, gifts, Premium, NFT market, rewarded tasks and the legacy creator pay. Play billing and bank
// transfers are not rebuilt: nothing here marks a purchase paid; only a test's own call does (playPurchase,
// payVirtualAccount), and the scripts that credit coins, premium days or balance check that mark.
package backend;

import static backend.Json.obj;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records kept (user ids as text):
 * <ul>
 * <li>{@code b.transactions}, ledger "wallet": {user_id, title, type (101 in, 102 out), amount, pending (1 = not yet
 * paid in), status (done, pending, open, accepted, cancelled), kind (topup, withdraw, offer, sale, prize), nft_id,
 * method, payment_number, payment_name, fee}. Balance = paid-in minus out rows that are not cancelled (an open NFT
 * offer holds its price); pending balance = rows not yet paid in. Ledger "coin": {user_id, coin_count (signed), tag};
 * the balance is {@link User#coins}. Ledger "creator": {user_id, amount (signed), status} for the legacy creator pay.</li>
 * <li>{@code b.purchases}: kind sticker/frame {user_id, item_id} (owned items); kind play {product_id,
 * purchase_token, order_id, paid, consumed} (a Play purchase; only {@link #playPurchase} makes one); kind premium
 * {item premium, user_id, product_id, days, start, premium_until}; kind va {user_id, bank, amount, account_number,
 * owner_id, paid}. Stickers and frames also carry item and sticker_id/frame_id, as the chat pickers read them.</li>
 * <li>{@code b.gifts}: {sender_id, owner_id, gift_id, gift_message, read_status}.</li>
 * <li>{@code b.nfts}: {creator_id, owner_id, post_id, nft_title, nft_description, nft_preview, nft_price, listed,
 * reviewed (an operator's review of a sale), public_address}; likes in {@code b.likes} {user_id, nft_id}; reports in
 * {@code b.reports} {kind nft, ...}; the NFT inbox in {@code b.notifications} {kind nft, user_id, nft_id, title,
 * message, is_opened}.</li>
 * <li>Rewarded-task proofs in content "rewarded_task_submissions" {user_id, task_id, image_list, status review,
 * approved or rejected} (the operator reviews them); agreements and answers in {@link User#money}.</li>
 * </ul>
 */
public final class MoneyScripts {
    private MoneyScripts() {}

    static void register(Backend b) {
        wallet(b);
        shop(b);
        premium(b);
        nft(b);
        tasks(b);
        creator(b);
    }

    // ---- test hooks (a test's own call stands for Play or the bank) ----

    /** Play reports a paid purchase of productId with that token (as after a test's billing flow). */
    public static Map<String, Object> playPurchase(Backend b, String productId, String token, String orderId) {
        return b.purchases.add(obj("kind", "play", "product_id", productId, "purchase_token", token, "order_id", orderId,
                "paid", 1, "consumed", 0));
    }

    /** The bank reports the transfer to a virtual account paid: the top-up reaches the owner's balance. */
    public static void payVirtualAccount(Backend b, String vaOwnerId) {
        for (Map<String, Object> va : b.purchases.where(r -> "va".equals(r.get("kind")) && vaOwnerId.equals(r.get("owner_id")))) {
            if (num(va.get("paid")) == 1) continue;
            va.put("paid", 1);
            walletIn(b, str(va.get("user_id")), "Top up " + str(va.get("bank")).toUpperCase(), (int) num(va.get("amount")),
                    "topup", 0);
        }
    }

    // ---- shared helpers ----

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static String stamp(Object epochSeconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(num(epochSeconds)), ZoneId.systemDefault()).format(STAMP);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static long num(Object o) {
        if (o instanceof Number n) return n.longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** A text in the languages the app asks by (R.string.lang: "en"; some screens compare "eng" or "id"). */
    static Map<String, Object> lang(String en, String id) {
        return obj("en", en, "eng", en, "id", id);
    }

    private static String uid(Req r) {
        User u = r.user();
        return u == null ? "" : String.valueOf(u.id);
    }

    private static Map<String, Object> content(Backend b, String store, String field, String value) {
        List<Map<String, Object>> l = b.content(store).where(field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private static String terms(Backend b, String name) {
        Map<String, Object> t = content(b, "money_terms", "name", name);
        return t == null ? "<html><body></body></html>" : str(t.get("html"));
    }

    // ---- wallet (money-1..3) ----

    static List<Map<String, Object>> walletRows(Backend b, String userId) {
        return b.transactions.where(r -> "wallet".equals(r.get("ledger")) && userId.equals(str(r.get("user_id")))
                && !"cancelled".equals(r.get("status")));
    }

    public static int balance(Backend b, String userId) {
        long sum = 0;
        for (Map<String, Object> r : walletRows(b, userId)) {
            if (num(r.get("type")) == 101) sum += num(r.get("pending")) == 0 ? num(r.get("amount")) : 0;
            else sum -= num(r.get("amount"));
        }
        return (int) sum;
    }

    static int pendingBalance(Backend b, String userId) {
        long sum = 0;
        for (Map<String, Object> r : walletRows(b, userId))
            if (num(r.get("type")) == 101 && num(r.get("pending")) == 1) sum += num(r.get("amount"));
        return (int) sum;
    }

    /** Money in (a top-up, a sale, a prize); pending = 1 while it is not paid in yet. */
    public static Map<String, Object> walletIn(Backend b, String userId, String title, int amount, String kind, int pending) {
        return b.transactions.add(obj("ledger", "wallet", "user_id", userId, "title", title, "type", 101, "amount", amount,
                "pending", pending, "status", "done", "kind", kind));
    }

    private static Map<String, Object> openWithdrawal(Backend b, String userId) {
        for (Map<String, Object> r : walletRows(b, userId))
            if ("withdraw".equals(r.get("kind")) && "pending".equals(r.get("status"))) return r;
        return null;
    }

    private static List<Object> ledger(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> r = rows.get(i);
            out.add(obj("id", r.get("id"), "title", r.get("title"), "type", r.get("type"), "amount", r.get("amount"),
                    "time_stamp", stamp(r.get("time"))));
        }
        return out;
    }

    private static Object withdraw(Backend b, Req r) {
        String id = uid(r);
        Map<String, Object> m = content(b, "wallet_withdraw_methods", "method_id", r.p("method_id"));
        int balance = balance(b, id);
        if (m == null || r.p("account_number").isBlank() || openWithdrawal(b, id) != null || balance <= 0
                || balance < num(m.get("minimum_amount")))
            return obj("success", 0);
        int fee = (int) num(m.get("admin_fee"));
        b.transactions.add(obj("ledger", "wallet", "user_id", id, "title", "Withdraw to " + r.p("bank_name"), "type", 102,
                "amount", balance, "pending", 0, "status", "pending", "kind", "withdraw", "method", r.p("bank_name"),
                "payment_number", r.p("account_number"), "payment_name", r.p("account_name"), "fee", fee));
        return obj("success", 1);
    }

    private static void wallet(Backend b) {
        b.on("wallet/wallet_init_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("tos_agree", 0);
            String id = String.valueOf(u.id);
            Map<String, Object> w = openWithdrawal(b, id);
            Map<String, Object> out = obj("tos_agree", "1".equals(u.money.get("wallet")) ? 1 : 0,
                    "balance", balance(b, id), "pending_balance", pendingBalance(b, id), "withdraw_pending", w == null ? 0 : 1);
            if (w != null) out.put("withdraw", obj("method", w.get("method"), "payment_number", w.get("payment_number"),
                    "payment_name", w.get("payment_name"), "fee", w.get("fee"),
                    "amount", num(w.get("amount")) - num(w.get("fee"))));
            return out;
        });
        b.on("app_wallet/app_wallet_agreement_init_script.php", r -> terms(b, "wallet"));
        b.on("app_wallet/app_wallet_agree_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            u.money.put("wallet", "1");
            return obj("result", 1);
        });
        b.on("wallet/wallet_faq.php", r -> obj("faqs", b.content("wallet_faq").all()));
        b.on("wallet/balance_transaction_init_script.php", r -> obj("data", ledger(
                walletRows(b, uid(r)).stream().filter(x -> num(x.get("pending")) == 0).toList())));
        b.on("wallet/pending_balance_transaction_init_script.php", r -> obj("data", ledger(
                walletRows(b, uid(r)).stream().filter(x -> num(x.get("pending")) == 1).toList())));
        b.on("wallet/wallet_withdraw_init_script.php", r -> {
            List<Object> bank = new ArrayList<>(), eWallet = new ArrayList<>();
            for (Map<String, Object> m : b.content("wallet_withdraw_methods").all())
                (num(m.get("method_type")) == 102 ? eWallet : bank).add(m);
            return obj("payment_methods", bank, "payment_methods_e_wallet", eWallet);
        });
        b.on("wallet/wallet_request_withdraw_script.php wallet/request_withdraw_script.php", r -> withdraw(b, r));
        b.on("wallet/wallet_topup_init_script.php", r -> {
            String id = uid(r);
            int amount = r.i("topup_amount", 0), balance = balance(b, id);
            Map<String, Object> out = obj("topup_amount", amount, "current_balance", balance,
                    "balance_needed", balance + amount);
            for (Map<String, Object> bank : b.content("wallet_topup_banks").all()) {
                out.put("admin_fee_" + bank.get("bank"), bank.get("admin_fee"));
                out.put(bank.get("bank") + "_available", bank.get("available"));
            }
            return out;
        });
        b.on("wallet/wallet_topup_virtual_account.php", r -> {
            String id = uid(r);
            int amount = r.i("topup_amount", 0);
            Map<String, Object> bank = content(b, "wallet_topup_banks", "bank", r.p("bank").toLowerCase());
            if (id.isEmpty() || amount <= 0 || bank == null || num(bank.get("available")) != 1) return obj("result", 0);
            Map<String, Object> va = b.purchases.add(obj("kind", "va", "user_id", id, "bank", r.p("bank"), "amount", amount,
                    "paid", 0));
            va.put("account_number", "8808" + String.format("%08d", num(va.get("id"))));
            va.put("owner_id", "va-" + va.get("id"));
            return obj("result", 1, "data", obj("account_number", va.get("account_number"), "owner_id", va.get("owner_id")));
        });
        b.on("wallet/check_topup_status.php", r -> {
            String owner = r.p("va_owner_id");
            return obj("result", b.purchases.count(x -> "va".equals(x.get("kind")) && owner.equals(x.get("owner_id"))
                    && num(x.get("paid")) == 1) > 0 ? 1 : 0);
        });
    }

    // ---- coin shop, stickers, frames, gifts (money-4..7) ----

    /** The user's coins ({@link User#coins}, which the Call Me balloons spend too). */
    public static int coins(Backend b, String userId) {
        User u = b.user(userId);
        return u == null ? 0 : u.coins;
    }

    /** Credits (or, negative, debits) coins and keeps the row of the coin history. */
    public static void addCoins(Backend b, String userId, int count, String tag) {
        User u = b.user(userId);
        if (u != null) u.coins += count;
        b.transactions.add(obj("ledger", "coin", "user_id", userId, "coin_count", count, "tag", tag));
    }

    /** The purchase key the shop hands out (kept by the app, sent back with coin top-ups). */
    static String purchaseKey(String userId) {
        return Base64.getEncoder().encodeToString(("purchase-" + userId).getBytes(StandardCharsets.UTF_8));
    }

    /** Ids of the stickers or frames the user owns (rows {kind or item, user_id, item_id or sticker_id}). */
    private static List<String> owned(Backend b, String userId, String kind) {
        List<String> l = new ArrayList<>();
        for (Map<String, Object> r : b.purchases.where(x -> (kind.equals(x.get("kind")) || kind.equals(x.get("item")))
                && userId.equals(str(x.get("user_id")))))
            l.add(str(r.get("item_id")).isEmpty() ? str(r.get(kind + "_id")) : str(r.get("item_id")));
        return l;
    }

    /** A catalogue row as the app reads it (the stand-in's own "id", "time" and "categories" left out). */
    private static Map<String, Object> item(Map<String, Object> row) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        m.remove("id");
        m.remove("time");
        m.remove("categories");
        return m;
    }

    private static boolean inCategory(Map<String, Object> row, String category) {
        return List.of(str(row.get("categories")).split(" ")).contains(category);
    }

    /** The shop page of one kind: {kinds: {category: [...]}, kinds_owned: [...], purchase_key, purchase_id}. */
    private static Map<String, Object> shopPage(Backend b, String userId, String kind, String store, String idField) {
        List<String> own = owned(b, userId, kind);
        Map<String, Object> byCategory = new LinkedHashMap<>();
        // The order of the expanded shop's tabs (All, Popular, Free, Premium): a row's "see all" opens its tab.
        for (String category : new String[] {"all", "popular", "free", "premium"}) {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> row : b.content(store).all())
                if (category.equals("all") || inCategory(row, category)) l.add(item(row));
            if (!l.isEmpty()) byCategory.put(category, l);
        }
        return obj(kind + "s", byCategory, kind + "s_owned", own, "purchase_key", purchaseKey(userId), "purchase_id", userId);
    }

    private static Map<String, Object> shopList(Backend b, Req r, String kind, String store, String idField) {
        String id = uid(r), category = r.p("category");
        List<String> own = owned(b, id, kind);
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> row : b.content(store).all())
            if (category.equals("all") || (category.equals("collection") ? own.contains(str(row.get(idField)))
                    : inCategory(row, category))) l.add(item(row));
        return obj(kind + "s", l, kind + "s_owned", own, "purchase_key", purchaseKey(id), "purchase_id", id);
    }

    /** Buys a sticker or frame with coins: 0 bought, 2 not enough coins, 3 already owned or no such item. */
    private static Map<String, Object> buy(Backend b, Req r, String kind, String store, String idField) {
        String id = uid(r), itemId = r.p(idField);
        Map<String, Object> row = content(b, store, idField, itemId);
        if (row == null || owned(b, id, kind).contains(itemId)) return obj("result", 3, "current_coin", coins(b, id));
        int price = (int) num(row.get(kind + "_price"));
        if (coins(b, id) < price) return obj("result", 2, "current_coin", coins(b, id));
        addCoins(b, id, -price, "purchase_" + kind);
        b.purchases.add(obj("kind", kind, "item", kind, "user_id", id, "item_id", itemId, kind + "_id", itemId));
        return obj("result", 0, "current_coin", coins(b, id));
    }

    private static void shop(Backend b) {
        b.on("global/shop/shop_init.php", r -> {
            String id = uid(r);
            return obj("coin_count", coins(b, id), "purchase_key", purchaseKey(id), "purchase_id", id);
        });
        b.on("global/shop/get_sticker_all_category.php", r -> shopPage(b, uid(r), "sticker", "stickers", "sticker_id"));
        b.on("global/shop/get_frame_all_category.php", r -> shopPage(b, uid(r), "frame", "shop_frames", "frame_id"));
        b.on("global/shop/get_sticker_list_by_category.php global/app_shop/get_sticker_list_by_category.php",
                r -> shopList(b, r, "sticker", "stickers", "sticker_id"));
        b.on("global/frame_shop/get_frame_list_by_category.php global/app_shop/get_frame_list_by_category.php",
                r -> shopList(b, r, "frame", "shop_frames", "frame_id"));
        b.on("global/shop/get_sticker_item_script.php", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> row : b.content("shop_sticker_items").where("sticker_id", r.p("sticker_id")))
                l.add(obj("sticker_url", row.get("sticker_url")));
            return l;
        });
        b.on("global/shop/get_sticker_data_by_name.php", r -> {
            String name = r.p("sticker_name_url");
            Map<String, Object> itemRow = content(b, "shop_sticker_items", "sticker_url", name);
            Map<String, Object> pack = content(b, "stickers", "sticker_id",
                    itemRow == null ? "" : str(itemRow.get("sticker_id")));
            if (pack == null) pack = content(b, "stickers", "sticker_thumbnail", name);
            if (pack == null) return obj("result", 0);
            Map<String, Object> out = item(pack);
            out.put("sticker_owned", owned(b, uid(r), "sticker").contains(str(pack.get("sticker_id"))) ? 1 : 0);
            return out;
        });
        b.on("global/shop/purchase_sticker.php", r -> buy(b, r, "sticker", "stickers", "sticker_id"));
        b.on("global/shop/purchase_frame.php shop/purchase_frame.php", r -> buy(b, r, "frame", "shop_frames", "frame_id"));
        b.on("global/shop/get_coin_transaction_history.php", r -> {
            String id = uid(r);
            List<Object> l = new ArrayList<>();
            List<Map<String, Object>> rows = b.transactions.where(x -> "coin".equals(x.get("ledger")) && id.equals(str(x.get("user_id"))));
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> x = rows.get(i);
                l.add(obj("id", str(x.get("id")), "tag", x.get("tag"), "coin_count", str(x.get("coin_count")),
                        "time_stamp", stamp(x.get("time"))));
            }
            return obj("transactions", l);
        });
        b.on("global/shop/coin_topup_init_android.php", r -> {
            List<Object> packs = new ArrayList<>(), free = new ArrayList<>();
            for (Map<String, Object> p : b.content("coin_packs").all()) packs.add(item(p));
            String id = uid(r);
            // The free pack is offered until the user took it today.
            if (b.transactions.count(x -> "coin".equals(x.get("ledger")) && id.equals(str(x.get("user_id")))
                    && "reward_coin".equals(x.get("tag")) && stamp(x.get("time")).startsWith(now().substring(0, 8))) == 0)
                for (Map<String, Object> p : b.content("coin_free").all()) free.add(item(p));
            return obj("topup_list", packs, "free_coin", free, "key1", "free-" + id, "key2", "ads-" + id);
        });
        b.on("global/shop/coin_topup.php", r -> {
            String id = uid(r);
            Map<String, Object> pack = content(b, "coin_packs", "purchase_id", r.p("product_id"));
            List<Map<String, Object>> paid = b.purchases.where(x -> "play".equals(x.get("kind"))
                    && r.p("purchase_token").equals(x.get("purchase_token")) && r.p("product_id").equals(x.get("product_id"))
                    && num(x.get("paid")) == 1 && num(x.get("consumed")) == 0);
            if (pack == null || paid.isEmpty())
                return obj("result", 0, "coin_count", coins(b, id), "purchase_key", purchaseKey(id), "purchase_id", id);
            paid.get(0).put("consumed", 1);
            paid.get(0).put("user_id", id);
            addCoins(b, id, (int) (num(pack.get("coin_count")) + num(pack.get("coin_count_bonus"))), "coin_purchase");
            return obj("result", 1, "coin_count", coins(b, id), "purchase_key", purchaseKey(id), "purchase_id", id);
        });
        b.on("global/shop/coin_topup_free.php", r -> {
            String id = uid(r);
            List<Map<String, Object>> free = b.content("coin_free").all();
            boolean taken = b.transactions.count(x -> "coin".equals(x.get("ledger")) && id.equals(str(x.get("user_id")))
                    && "reward_coin".equals(x.get("tag")) && stamp(x.get("time")).startsWith(now().substring(0, 8))) > 0;
            if (free.isEmpty() || taken || !("free-" + id).equals(r.p("key1"))) return obj("result", 0, "coin_count", coins(b, id));
            addCoins(b, id, (int) (num(free.get(0).get("coin_count")) + num(free.get(0).get("coin_count_bonus"))), "reward_coin");
            return obj("result", 1, "coin_count", coins(b, id));
        });
        b.on("global/shop/gift_init.php", r -> {
            String id = uid(r);
            List<Object> gifts = new ArrayList<>();
            for (Map<String, Object> g : b.content("shop_gifts").all()) gifts.add(item(g));
            return obj("coin_count", coins(b, id), "purchase_key", purchaseKey(id), "purchase_id", id, "sestyc_gift", gifts);
        });
        b.on("global/shop/send_gift_script.php", r -> {
            User from = r.user(), to = b.user(r.p("owner_id"));
            Map<String, Object> gift = content(b, "shop_gifts", "gift_id", r.p("gift_id"));
            if (from == null || to == null || gift == null) return obj("result", 2);
            String id = String.valueOf(from.id);
            int price = (int) num(gift.get("gift_price"));
            if (coins(b, id) < price) return obj("result", 1);
            addCoins(b, id, -price, "purchase_gift");
            b.gifts.add(obj("sender_id", id, "owner_id", String.valueOf(to.id), "gift_id", r.p("gift_id"),
                    "gift_message", r.p("gift_message"), "read_status", 0));
            b.push(to, Map.of("content", "sestycGiftReceived", "user_id", id, "display_name", from.displayName,
                    "display_picture", from.displayPicture, "comment_message", r.p("gift_message"),
                    "gift_url", str(gift.get("gift_url"))));
            return obj("result", 0);
        });
        b.on("shop/gift_inbox_init_test.php", r -> {
            String id = uid(r);
            List<Object> l = new ArrayList<>();
            List<Map<String, Object>> rows = b.gifts.where("owner_id", id);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> g = rows.get(i);
                User from = b.user(str(g.get("sender_id")));
                Map<String, Object> gift = content(b, "shop_gifts", "gift_id", str(g.get("gift_id")));
                l.add(obj("inbox_id", str(g.get("id")), "user_id", str(g.get("sender_id")),
                        "display_name", from == null ? "" : from.displayName,
                        "display_picture", from == null ? "" : from.displayPicture, "picture_frame", "",
                        "user_verified", from == null ? 0 : from.verification,
                        "gift_url", gift == null ? "" : gift.get("gift_url"), "gift_message", g.get("gift_message"),
                        "read_status", g.get("read_status"), "time_stamp", stamp(g.get("time")), "current_time", now()));
                g.put("read_status", 1);
            }
            return l;
        });
    }

    // ---- Premium (money-8) ----

    private static long premiumEnd(Backend b, String userId) {
        long end = 0;
        for (Map<String, Object> p : b.purchases.where(x -> ("premium".equals(x.get("kind")) || "premium".equals(x.get("item")))
                && userId.equals(str(x.get("user_id")))))
            end = Math.max(end, num(p.get("premium_until")));
        return end;
    }

    private static void premium(Backend b) {
        b.on("global/premium/init.php", r -> {
            String id = uid(r);
            long nowSec = System.currentTimeMillis() / 1000, end = premiumEnd(b, id);
            List<Object> plans = new ArrayList<>();
            for (Map<String, Object> p : b.content("premium_plans").all())
                plans.add(obj("id", str(p.get("id")), "purchase_id", p.get("purchase_id"), "day_count", p.get("day_count"),
                        "purchase_name", obj("eng", p.get("name_eng"), "id", p.get("name_id"))));
            boolean active = end > nowSec;
            return obj("is_premium", active ? 1 : 0, "premium_day_left", active ? (end - nowSec + 86399) / 86400 : 0,
                    "premium_expired_date", active ? stamp(end) : "00000000", "purchase", plans);
        });
        b.on("global/premium/confirm_purchase_android.php", r -> {
            String id = uid(r);
            Map<String, Object> plan = content(b, "premium_plans", "purchase_id", r.p("product_id"));
            List<Map<String, Object>> paid = b.purchases.where(x -> "play".equals(x.get("kind"))
                    && r.p("purchase_token").equals(x.get("purchase_token")) && r.p("product_id").equals(x.get("product_id"))
                    && num(x.get("paid")) == 1 && num(x.get("consumed")) == 0);
            if (id.isEmpty() || plan == null || paid.isEmpty()) return obj("result", 0, "is_new_member_ship", 0);
            paid.get(0).put("consumed", 1);
            paid.get(0).put("user_id", id);
            long nowSec = System.currentTimeMillis() / 1000, end = premiumEnd(b, id);
            boolean isNew = end <= nowSec;
            long start = isNew ? nowSec : end;
            b.purchases.add(obj("kind", "premium", "item", "premium", "user_id", id, "product_id", r.p("product_id"),
                    "days", plan.get("day_count"), "start", start, "premium_until", start + num(plan.get("day_count")) * 86400));
            return obj("result", 1, "is_new_member_ship", isNew ? 1 : 0);
        });
    }

    // ---- NFT market (money-9..13) ----

    /** One NFT as every list and the detail read it. */
    public static Map<String, Object> nftShape(Backend b, Map<String, Object> n) {
        User owner = b.user(str(n.get("owner_id")));
        return obj("nft_id", str(n.get("id")), "owner_id", str(n.get("owner_id")),
                "owner_user_name", owner == null ? "" : owner.userName, "nft_title", n.get("nft_title"),
                "nft_description", n.get("nft_description"), "nft_preview", n.get("nft_preview"),
                "nft_price", n.get("nft_price"), "public_address", n.get("public_address"), "opensea_listed", 0,
                "opensea_url", "", "time_stamp", stamp(n.get("time")), "current_time", now());
    }

    private static List<Object> nftList(Backend b, List<Map<String, Object>> rows) {
        List<Object> l = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) l.add(nftShape(b, rows.get(i)));
        return l;
    }

    private static final int PAGE = 12;

    /** A page of NFTs (newest first) after last_loaded_id: {data, should_load_more}. */
    private static Map<String, Object> nftPage(Backend b, Req r, List<Map<String, Object>> rows) {
        long last = r.has("last_loaded_id") ? num(r.p("last_loaded_id")) : Long.MAX_VALUE;
        List<Map<String, Object>> older = new ArrayList<>();
        for (Map<String, Object> n : rows) if (num(n.get("id")) < last) older.add(n);
        List<Map<String, Object>> page = older.subList(Math.max(0, older.size() - PAGE), older.size());
        return obj("data", nftList(b, page), "should_load_more", older.size() > PAGE ? 1 : 0);
    }

    private static List<Map<String, Object>> openOffers(Backend b, String nftId) {
        return b.transactions.where(x -> "offer".equals(x.get("kind")) && nftId.equals(str(x.get("nft_id")))
                && "open".equals(x.get("status")));
    }

    private static Map<String, Object> myOffer(Backend b, String nftId, String userId) {
        for (Map<String, Object> o : openOffers(b, nftId)) if (userId.equals(str(o.get("user_id")))) return o;
        return null;
    }

    /** Open offers, highest first. */
    private static List<Object> offerList(Backend b, String nftId) {
        List<Map<String, Object>> offers = new ArrayList<>(openOffers(b, nftId));
        offers.sort((x, y) -> Long.compare(num(y.get("amount")), num(x.get("amount"))));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> o : offers) {
            User u = b.user(str(o.get("user_id")));
            l.add(obj("id", str(o.get("id")), "nft_id", str(o.get("nft_id")), "user_id", str(o.get("user_id")),
                    "user_name", u == null ? "" : u.userName, "display_picture", u == null ? "" : u.displayPicture,
                    "price", o.get("amount"), "time_stamp", stamp(o.get("time")), "current_time", now()));
        }
        return l;
    }

    private static long highestOffer(Backend b, String nftId) {
        long max = 0;
        for (Map<String, Object> o : openOffers(b, nftId)) max = Math.max(max, num(o.get("amount")));
        return max;
    }

    private static void nftInbox(Backend b, String userId, String nftId, String title, String message) {
        b.notifications.add(obj("kind", "nft", "user_id", userId, "nft_id", nftId, "title", title, "message", message,
                "is_opened", 0));
        User u = b.user(userId);
        if (u != null) b.push(u, Map.of("content", "nft_notification", "destination", "nft_inbox", "title_eng", title,
                "title_ind", title, "message_eng", message, "message_ind", message));
    }

    private static void cancelOffers(Backend b, String nftId) {
        for (Map<String, Object> o : openOffers(b, nftId)) o.put("status", "cancelled");
    }

    private static final int MIN_SELL = 10000, MAX_PRICE = 100_000_000, FEE_PERCENT = 5;

    private static void nft(Backend b) {
        b.on("nft/nft_init.php", r -> {
            User u = r.user();
            boolean agreed = u != null && "1".equals(u.money.get("nft"));
            return obj("nft_agreed", agreed ? 1 : 0, "display_on_boarding", agreed ? 0 : 1,
                    "lo_wallet_balance", u == null ? 0 : balance(b, String.valueOf(u.id)), "use_poster", 0,
                    "poster_url", "", "poster_call_to_action", "", "poster_action", lang("", ""));
        });
        b.on("nft/nft_agreement_init.php", r -> terms(b, "nft"));
        b.on("nft/nft_agree.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            u.money.put("nft", "1");
            return obj("result", 1);
        });
        b.on("nft/nft_main_page.php", r -> {
            List<Object> pages = new ArrayList<>();
            for (Map<String, Object> p : b.content("nft_pages").all()) {
                String page = str(p.get("page"));
                List<Map<String, Object>> rows = nftsOfPage(b, page);
                pages.add(obj("title", lang(str(p.get("title_eng")), str(p.get("title_id"))),
                        "url", "https://app.example/apis/android/nft/nft_page.php?page=" + page,
                        "extension_url", "https://app.example/apis/android/nft/nft_page_extension.php?page=" + page,
                        "nft_list", nftList(b, rows.subList(Math.max(0, rows.size() - 6), rows.size()))));
            }
            return obj("data", pages);
        });
        b.on("nft/nft_page.php nft/nft_page_extension.php", r -> nftPage(b, r, nftsOfPage(b, r.p("page"))));
        b.on("nft/get_offering_nft_list.php nft/get_offering_nft_list_extension.php", r -> {
            String owner = r.has("owner_id") ? r.p("owner_id") : uid(r);
            return nftPage(b, r, b.nfts.where(n -> myOffer(b, str(n.get("id")), owner) != null));
        });
        b.on("nft/get_favourite_nft_list.php nft/get_favourite_nft_list_extension.php", r -> {
            String id = uid(r);
            return nftPage(b, r, b.nfts.where(n -> b.likes.count(l -> id.equals(str(l.get("user_id")))
                    && str(n.get("id")).equals(str(l.get("nft_id")))) > 0));
        });
        b.on("nft/get_created_nft_list.php nft/get_created_nft_list_extension nft/get_created_nft_list_extension.php",
                r -> nftPage(b, r, b.nfts.where("creator_id", r.p("owner_id"))));
        b.on("nft/get_nft_list.php nft/get_nft_list_extension.php", r -> nftPage(b, r, b.nfts.where("owner_id", r.p("owner_id"))));
        b.on("nft/get_nft_profile_count.php", r -> obj("collection", b.nfts.where("owner_id", r.p("owner_id")).size(),
                "created", b.nfts.where("creator_id", r.p("owner_id")).size()));
        b.on("nft/check_nft_like.php", r -> {
            String id = uid(r), nftId = r.p("nft_id");
            return obj("result", b.likes.count(l -> id.equals(str(l.get("user_id"))) && nftId.equals(str(l.get("nft_id")))) > 0 ? 1 : 0);
        });
        b.on("nft/nft_like.php", r -> {
            String id = uid(r), nftId = r.p("nft_id");
            if (b.nfts.get(nftId) != null && b.likes.count(l -> id.equals(str(l.get("user_id"))) && nftId.equals(str(l.get("nft_id")))) == 0)
                b.likes.add(obj("user_id", id, "nft_id", nftId));
            return obj("result", 1);
        });
        b.on("nft/nft_unlike.php", r -> {
            String id = uid(r), nftId = r.p("nft_id");
            b.likes.removeIf(l -> id.equals(str(l.get("user_id"))) && nftId.equals(str(l.get("nft_id"))));
            return obj("result", 1);
        });
        b.on("nft/get_nft_data.php", r -> {
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            return n == null ? obj("result", 0) : obj("result", 1, "data", nftShape(b, n));
        });
        b.on("nft/nft_detail_init.php", r -> {
            String id = uid(r);
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            if (n == null) return obj("result", 0);
            String owner = str(n.get("owner_id")), nftId = str(n.get("id"));
            User o = b.user(owner);
            List<Map<String, Object>> more = b.nfts.where(x -> owner.equals(str(x.get("owner_id"))) && !nftId.equals(str(x.get("id"))));
            return obj("nft_owner", owner, "nft_owner_user_name", o == null ? "" : o.userName, "price", n.get("nft_price"),
                    "listed", n.get("listed"), "reviewed", n.get("reviewed"), "offered", myOffer(b, nftId, id) == null ? 0 : 1,
                    "offer_accepted", 0, "offer_list", offerList(b, nftId), "nft_list", nftList(b, more),
                    "share_message", lang("Check out \"" + n.get("nft_title") + "\" on Sestyc NFT",
                            "Lihat \"" + n.get("nft_title") + "\" di Sestyc NFT"),
                    "under_review_title", lang("Under review", "Sedang ditinjau"),
                    "under_review_message", lang("This sale is being reviewed. Offers open once it is approved.",
                            "Penjualan ini sedang ditinjau."));
        });
        b.on("nft/sell_nft_init.php", r -> {
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            boolean can = n != null && uid(r).equals(str(n.get("owner_id"))) && num(n.get("listed")) == 0;
            return obj("can_sell", can ? 1 : 0, "min_price", MIN_SELL, "max_price", MAX_PRICE);
        });
        b.on("nft/sell_nft.php", r -> {
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            int price = r.i("price", 0);
            if (n == null || !uid(r).equals(str(n.get("owner_id"))) || num(n.get("listed")) == 1 || price < MIN_SELL
                    || price > MAX_PRICE) return obj("result", 0);
            n.put("listed", 1);
            n.put("reviewed", 0);
            n.put("nft_price", price);
            return obj("result", 1);
        });
        b.on("nft/cancel_nft_sell.php", r -> {
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            if (n == null || !uid(r).equals(str(n.get("owner_id"))) || num(n.get("listed")) == 0) return obj("result", 0);
            n.put("listed", 0);
            n.put("reviewed", 0);
            cancelOffers(b, str(n.get("id")));
            return obj("result", 1);
        });
        b.on("nft/offer_nft_init.php", r -> {
            String id = uid(r);
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            if (n == null) return obj("can_offer", 0, "offered", 0, "offer_list", List.of());
            String nftId = str(n.get("id"));
            boolean open = num(n.get("listed")) == 1 && num(n.get("reviewed")) == 1 && !id.equals(str(n.get("owner_id")));
            boolean offered = myOffer(b, nftId, id) != null;
            long min = Math.max(num(n.get("nft_price")), highestOffer(b, nftId));
            return obj("can_offer", open && !offered ? 1 : 0, "offered", open && offered ? 1 : 0, "min_price", min,
                    "max_price", MAX_PRICE, "start_price", n.get("nft_price"),
                    "message", lang("Your offer must be higher than the best offer. The amount is held from your Lo-Wallet until the owner decides.",
                            "Penawaranmu harus lebih tinggi dari penawaran terbaik."),
                    "offer_list", offerList(b, nftId));
        });
        b.on("nft/offer_nft.php", r -> {
            String id = uid(r);
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            int price = r.i("price", 0);
            if (n == null || num(n.get("listed")) != 1 || num(n.get("reviewed")) != 1 || id.equals(str(n.get("owner_id"))))
                return obj("result", 0, "enough_balance", 1, "balance_needed", 0);
            String nftId = str(n.get("id"));
            Map<String, Object> mine = myOffer(b, nftId, id);
            long others = 0;
            for (Map<String, Object> o : openOffers(b, nftId)) if (o != mine) others = Math.max(others, num(o.get("amount")));
            if (price <= Math.max(num(n.get("nft_price")), others) || price > MAX_PRICE)
                return obj("result", 0, "enough_balance", 1, "balance_needed", 0);
            int available = balance(b, id) + (mine == null ? 0 : (int) num(mine.get("amount")));
            if (available < price) return obj("result", 0, "enough_balance", 0, "balance_needed", price - available);
            if (mine != null) mine.put("status", "cancelled");
            b.transactions.add(obj("ledger", "wallet", "user_id", id, "title", "Offer for " + n.get("nft_title"), "type", 102,
                    "amount", price, "pending", 0, "status", "open", "kind", "offer", "nft_id", nftId));
            nftInbox(b, str(n.get("owner_id")), nftId, "New offer", "Someone offered " + price + " for " + n.get("nft_title") + ".");
            return obj("result", 1, "enough_balance", 1, "balance_needed", 0);
        });
        b.on("nft/get_nft_offer_list.php", r -> {
            String id = uid(r);
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            if (n == null) return obj("can_accept", 0, "offer_accepted", 0, "highest_offer", 0, "offer_list", List.of());
            String nftId = str(n.get("id"));
            boolean can = id.equals(str(n.get("owner_id"))) && num(n.get("listed")) == 1 && !openOffers(b, nftId).isEmpty();
            return obj("can_accept", can ? 1 : 0, "offer_accepted", 0, "highest_offer", highestOffer(b, nftId),
                    "offer_list", offerList(b, nftId));
        });
        b.on("nft/cancel_nft_offer.php", r -> {
            Map<String, Object> mine = myOffer(b, r.p("nft_id"), uid(r));
            if (mine == null) return obj("result", 0);
            mine.put("status", "cancelled");
            return obj("result", 1);
        });
        b.on("nft/accept_offer_init.php", r -> {
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            boolean can = n != null && uid(r).equals(str(n.get("owner_id"))) && num(n.get("listed")) == 1
                    && !openOffers(b, str(n.get("id"))).isEmpty();
            long price = can ? highestOffer(b, str(n.get("id"))) : 0, fee = price * FEE_PERCENT / 100;
            return obj("can_accept", can ? 1 : 0, "price", price, "transaction_fee", fee, "amount_received", price - fee,
                    "message", lang("The NFT goes to the buyer and the amount to your Lo-Wallet.", "NFT berpindah ke pembeli."));
        });
        b.on("nft/accept_offer.php", r -> {
            String id = uid(r);
            Map<String, Object> n = b.nfts.get(r.p("nft_id"));
            if (n == null || !id.equals(str(n.get("owner_id"))) || num(n.get("listed")) != 1) return obj("result", 0);
            String nftId = str(n.get("id"));
            long price = highestOffer(b, nftId);
            Map<String, Object> best = null;
            for (Map<String, Object> o : openOffers(b, nftId)) if (num(o.get("amount")) == price) best = o;
            if (best == null) return obj("result", 0);
            best.put("status", "accepted");
            cancelOffers(b, nftId);
            String buyer = str(best.get("user_id"));
            walletIn(b, id, "Sold " + n.get("nft_title"), (int) (price - price * FEE_PERCENT / 100), "sale", 0);
            n.put("owner_id", buyer);
            n.put("listed", 0);
            n.put("reviewed", 0);
            n.put("nft_price", price);
            nftInbox(b, buyer, nftId, "Offer accepted", "Your offer for " + n.get("nft_title") + " was accepted.");
            return obj("result", 1);
        });
        b.on("nft/report_nft.php", r -> {
            if (b.nfts.get(r.p("nft_id")) == null || r.p("report_title").isBlank()) return obj("result", 0);
            b.reports.add(obj("kind", "nft", "user_id", uid(r), "nft_id", r.p("nft_id"), "report_title", r.p("report_title"),
                    "report_description", r.p("report_description")));
            return obj("result", 1);
        });
        b.on("nft/create_nft_init.php", r -> {
            String reason = cannotCreate(b, r.p("post_id"), uid(r));
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            return obj("can_create", reason == null ? 1 : 0, "image_url", post == null ? "" : postPicture(post),
                    "message", lang(reason == null ? "" : reason, reason == null ? "" : reason));
        });
        b.on("nft/check_create_nft.php", r -> {
            String reason = cannotCreate(b, r.p("post_id"), uid(r));
            if (reason == null && r.p("nft_title").isBlank()) reason = "Give your NFT a title.";
            return obj("can_create", reason == null ? 1 : 0, "message", lang(reason == null ? "" : reason, reason == null ? "" : reason));
        });
        b.on("nft/create_nft.php", r -> {
            String id = uid(r), postId = r.p("post_id");
            if (cannotCreate(b, postId, id) != null || r.p("nft_title").isBlank()) return obj("result", 0);
            Map<String, Object> n = b.nfts.add(obj("creator_id", id, "owner_id", id, "post_id", postId,
                    "nft_title", r.p("nft_title"), "nft_description", r.p("nft_description"),
                    "nft_preview", "https://storage.example/main/content-file/" + postPicture(b.posts.get(postId)),
                    "nft_price", 0, "listed", 0, "reviewed", 0));
            n.put("public_address", String.format("0x%040x", num(n.get("id"))));
            nftInbox(b, id, str(n.get("id")), "NFT created", "\"" + r.p("nft_title") + "\" is now an NFT.");
            return obj("result", 1);
        });
        b.on("nft/get_nft_inbox_list.php", r -> {
            List<Object> l = new ArrayList<>();
            List<Map<String, Object>> rows = b.notifications.where(x -> "nft".equals(x.get("kind")) && uid(r).equals(str(x.get("user_id"))));
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> x = rows.get(i);
                l.add(obj("inbox_id", str(x.get("id")), "nft_id", x.get("nft_id"), "title", lang(str(x.get("title")), str(x.get("title"))),
                        "message", lang(str(x.get("message")), str(x.get("message"))), "is_opened", x.get("is_opened"),
                        "time_stamp", stamp(x.get("time")), "current_time", now()));
            }
            return obj("data", l);
        });
        b.on("nft/nft_inbox_open.php", r -> {
            Map<String, Object> x = b.notifications.get(r.p("inbox_id"));
            if (x == null || !"nft".equals(x.get("kind")) || !uid(r).equals(str(x.get("user_id")))) return obj("result", 0);
            x.put("is_opened", 1);
            return obj("result", 1);
        });
        b.on("nft/nft_inbox_read_all.php", r -> {
            for (Map<String, Object> x : b.notifications.where(x -> "nft".equals(x.get("kind")) && uid(r).equals(str(x.get("user_id")))))
                x.put("is_opened", 1);
            return obj("result", 1);
        });
    }

    private static List<Map<String, Object>> nftsOfPage(Backend b, String page) {
        return page.equals("sale") ? b.nfts.where(n -> num(n.get("listed")) == 1 && num(n.get("reviewed")) == 1) : b.nfts.all();
    }

    /** The picture of a post (rows as {@link Shapes} describes them). */
    private static String postPicture(Map<String, Object> post) {
        return str(post.get("post_picture"));
    }

    /** Why the user cannot make an NFT of the post, or null when they can. */
    private static String cannotCreate(Backend b, String postId, String userId) {
        Map<String, Object> post = b.posts.get(postId);
        if (post == null) return "This post is gone.";
        if (!str(post.get("user_id")).equals(userId)) return "Only the owner of a post can make it an NFT.";
        if (num(post.get("type")) != Shapes.PHOTO || postPicture(post).isEmpty()) return "Only pictures can become NFTs.";
        if (!b.nfts.where("post_id", postId).isEmpty()) return "This post is already an NFT.";
        return null;
    }

    // ---- rewarded tasks (money-14) ----

    private static Map<String, Object> submission(Backend b, String userId, String taskId) {
        for (Map<String, Object> s : b.content("rewarded_task_submissions").where("task_id", taskId))
            if (userId.equals(str(s.get("user_id")))) return s;
        return null;
    }

    private static Map<String, Object> taskShape(Map<String, Object> t, Map<String, Object> sub) {
        return obj("id", str(t.get("task_id")), "task_tag", t.get("task_tag"), "task_name", t.get("task_name"),
                "task_description", t.get("task_description"), "task_logo_url", t.get("task_logo_url"),
                "task_prize", t.get("task_prize"), "task_finished", sub == null ? 0 : 1);
    }

    private static List<Object> tasksWhere(Backend b, String userId, java.util.function.BiPredicate<Map<String, Object>, Map<String, Object>> p) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> t : b.content("rewarded_tasks").all()) {
            Map<String, Object> sub = submission(b, userId, str(t.get("task_id")));
            if (p.test(t, sub)) l.add(taskShape(t, sub));
        }
        return l;
    }

    private static void tasks(Backend b) {
        b.on("global/rewarded_task/init.php", r -> {
            User u = r.user();
            return obj("tos_agreed", u != null && "1".equals(u.money.get("rewarded_task")) ? 1 : 0,
                    "additional_data_inserted", u != null && u.money.containsKey("task_age") ? 1 : 0);
        });
        b.on("global/rewarded_task/tos_init_script.php", r -> terms(b, "rewarded_task"));
        b.on("global/rewarded_task/tos_agree_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            u.money.put("rewarded_task", "1");
            return obj("result", 1);
        });
        b.on("global/rewarded_task/submit_additional_data.php", r -> {
            User u = r.user();
            int age = r.i("age", 0);
            if (u == null || r.p("gender").isBlank() || age < 1 || age > 120) return obj("results", 0);
            u.money.put("task_gender", r.p("gender"));
            u.money.put("task_age", String.valueOf(age));
            return obj("results", 1);
        });
        b.on("global/rewarded_task/get_task_winner_announcement.php", r -> obj("results", b.content("rewarded_task_winners").all()));
        b.on("global/rewarded_task/get_new_task.php", r -> {
            String id = uid(r);
            return obj("results", tasksWhere(b, id, (t, s) -> num(t.get("locked")) == 0 && s == null),
                    "results_locked_task", tasksWhere(b, id, (t, s) -> num(t.get("locked")) == 1 && s == null));
        });
        b.on("global/rewarded_task/get_finished_task.php", r -> obj("results",
                tasksWhere(b, uid(r), (t, s) -> s != null && !"rejected".equals(s.get("status")))));
        b.on("global/rewarded_task/get_rejected_task.php", r -> obj("results",
                tasksWhere(b, uid(r), (t, s) -> s != null && "rejected".equals(s.get("status")))));
        b.on("global/rewarded_task/task_detail_init.php", r -> {
            Map<String, Object> t = content(b, "rewarded_tasks", "task_id", r.p("task_id"));
            if (t == null || num(t.get("locked")) == 1) return obj("result", 0);
            Map<String, Object> sub = submission(b, uid(r), r.p("task_id"));
            return obj("result", 1, "task_finished", sub == null ? 0 : 1,
                    "task_approved", sub != null && "approved".equals(sub.get("status")) ? 1 : 0,
                    "instruction_list", List.of(obj("text", t.get("instruction"), "text_to_copy", "", "image_url", "")),
                    "submit_instruction_list", List.of(obj("text", t.get("submit_instruction"), "image_url", "")));
        });
        b.on("global/rewarded_task/submit_task.php", r -> {
            String id = uid(r);
            Map<String, Object> t = content(b, "rewarded_tasks", "task_id", r.p("task_id"));
            Object images;
            try {
                images = Json.parse(r.p("image_list"));
            } catch (RuntimeException e) {
                images = null;
            }
            if (t == null || num(t.get("locked")) == 1 || submission(b, id, r.p("task_id")) != null
                    || !(images instanceof List<?> l) || l.isEmpty()) return obj("result", 0);
            b.content("rewarded_task_submissions").add(obj("user_id", id, "task_id", r.p("task_id"), "image_list", images,
                    "status", "review"));
            walletIn(b, id, "Rewarded task: " + t.get("task_name"), (int) num(t.get("task_prize")), "prize", 1);
            return obj("result", 1);
        });
    }

    // ---- legacy creator pay (money-15) ----

    static int earning(Backend b, String userId) {
        long sum = 0;
        for (Map<String, Object> x : b.transactions.where(x -> "creator".equals(x.get("ledger")) && userId.equals(str(x.get("user_id")))))
            sum += num(x.get("amount"));
        return (int) sum;
    }

    private static long payThreshold(Backend b) {
        return num(b.content("content_creator").all().isEmpty() ? 100000
                : b.content("content_creator").all().get(0).get("payment_threshold"));
    }

    private static boolean payoutPending(Backend b, String id) {
        return b.transactions.count(x -> "creator".equals(x.get("ledger")) && id.equals(str(x.get("user_id")))
                && "pending".equals(x.get("status"))) > 0;
    }

    private static void creator(Backend b) {
        b.on("app/content_creator_init.php", r -> {
            User u = r.user();
            String id = u == null ? "" : String.valueOf(u.id), state = u == null ? "" : str(u.money.get("creator"));
            long threshold = payThreshold(b);
            return obj("feature_enabled", 1, "is_content_creator", state.equals("yes") ? 1 : 0,
                    "is_content_creator_registering", state.equals("registering") ? 1 : 0,
                    "full_name", u == null ? "" : str(u.money.get("creator_name")), "earning", earning(b, id),
                    "uploaded_content", b.posts.count(p -> id.equals(str(p.get("user_id"))) && num(p.get("is_premium_content")) == 1),
                    "payment_threshold", threshold,
                    "payment_message_eng", "Earnings are paid out once they reach the threshold.",
                    "payment_message_ind", "Penghasilan dibayarkan setelah mencapai batas.",
                    "not_content_creator_message_eng", "Register as a content creator to sell your videos.",
                    "not_content_creator_message_ind", "Daftar sebagai kreator untuk menjual videomu.",
                    "register_message_eng", "Your registration is being reviewed.",
                    "register_message_ind", "Pendaftaranmu sedang ditinjau.",
                    "feature_not_available_eng", "Not available.", "feature_not_available_ind", "Tidak tersedia.");
        });
        b.on("api/content_creator_register.php", r -> {
            User u = r.user();
            if (u == null || r.p("full_name").isBlank() || r.p("photo_id").isBlank() || !str(u.money.get("creator")).isEmpty())
                return obj("result", 0);
            u.money.put("creator", "registering");
            u.money.put("creator_name", r.p("full_name"));
            u.money.put("creator_photo_id", r.p("photo_id"));
            return obj("result", 1);
        });
        b.on("api/content_creator_withdraw_init.php", r -> {
            String id = uid(r);
            return obj("result", !payoutPending(b, id) && earning(b, id) >= payThreshold(b) ? 1 : 0);
        });
        b.on("api/content_creator_withdraw.php", r -> {
            String id = uid(r);
            int amount = earning(b, id);
            if (id.isEmpty() || payoutPending(b, id) || amount < payThreshold(b) || r.p("data_payload").isBlank())
                return obj("result", 0);
            b.transactions.add(obj("ledger", "creator", "user_id", id, "amount", -amount, "status", "pending",
                    "data_payload", r.p("data_payload")));
            return obj("result", 1);
        });
    }
}
