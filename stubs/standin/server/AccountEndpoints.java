/*
 * Stand-in for the backend's account endpoints (UserHttpAction, https://mall.shop.example): app configuration and
 * version check, log-in by role with its session and IM address, registration, verification codes and password
 * recovery, the trial/professional choice (billing: always unpaid until a test marks it paid), joining a store,
 * profiles of clerk, boss and manager, privileges (the server-sent menus), log-out, desk and personal-centre
 * figures summed from the store's orders and customers; the app's upload tokens and Qiniu's upload host (the files
 * the app uploads, kept with their key and etag).
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

import static standin.server.Api.obj;
import static standin.server.Api.session;

final class AccountEndpoints {

    private static final Random RANDOM = new Random();

    private AccountEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        BackendServer http = servers.http;

        store.onPaid("product", payment -> {
            JSONObject supplier = store.find("suppliers", "id", payment.get("refId"));
            if (supplier != null) {
                supplier.put("needsProduct", false);
                supplier.put("product", payment.getString("product"));
            }
        });

        http.on("/app/getAppConfigValue.json", r -> obj("appConfigList", Api.array(store.table("appConfig"))));

        http.on("/app/getNewVersionByApp.json", r -> {
            String appType = r.require("appType");
            JSONObject newest = null;
            for (JSONObject v : store.where("appVersions", v -> Api.same(v.get("appType"), appType))) {
                if (newest == null || v.getIntValue("version") > newest.getIntValue("version")) {
                    newest = v;
                }
            }
            // the newest version whatever the app has: the app compares it with its own (AppUpdater.isNewVersion)
            JSONObject result = new JSONObject(true);
            if (newest != null) {
                result.put("newVersionByType", obj("version", newest.getString("version"), "url", newest.getString("url"),
                        "releaseNotes", newest.getString("releaseNotes"), "compulsory", newest.getBooleanValue("compulsory")));
            }
            return result;
        });
        // the update file of a version (the address its "url" gives): a package holding what the version row says
        http.file("/app/download.apk", "application/vnd.android.package-archive", r -> {
            String appType = r.require("appType").trim();
            String version = r.require("version").trim();
            List<JSONObject> found = store.where("appVersions", v -> Api.same(v.get("appType"), appType) && Api.same(v.get("version"), version));
            if (found.isEmpty()) {
                throw new Fail(404, "没有该版本");
            }
            JSONObject v = found.get(0);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("version.json"));
                zip.write(v.toJSONString().getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });

        http.on("/user/roleLogin.json", r -> {
            JSONObject account = checkPassword(store, r);
            int role = Integer.parseInt(r.require("loginRole").trim());
            if (!Api.has(account.getJSONArray("roles"), role)) {
                // The app's sign-in pages always ask for role 2 and route by the loginRole of the answer
                // (UserAccountControlActivity.handleRoleLogin): an account without a clerk's role logs in as its own.
                if (role != 2) {
                    throw new Fail(2, "该账号没有此角色");
                }
                role = account.getJSONArray("roles").getIntValue(0);
            }
            return login(servers, account, role);
        });

        http.on("/sales/login.json", r -> {
            JSONObject account = checkPassword(store, r);
            return login(servers, account, account.getJSONArray("roles").getIntValue(0));
        });

        http.on("/user/logout.json", r -> {
            // Logging out of a session that already ended (a stale token) is not an error.
            JSONObject session = store.find("sessions", "token", r.require("token"));
            if (session != null) {
                store.table("sessions").remove(session);
            }
            return obj("account", session == null ? null : session.getString("account"));
        });

        http.on("/user/checkMobile.json", r -> {
            String phone = phone(r);
            return obj("phone", phone, "isExist", store.find("accounts", "account", phone) != null ? 1 : 0);
        });

        http.on("/user/getVerifyCode.json", r -> {
            String phone = phone(r);
            if (store.find("accounts", "account", phone) != null) {
                throw new Fail(3, "该手机号已注册");
            }
            return sendCode(store, phone, "register", "sms");
        });

        http.on("/user/getImageAuthCode.json", r -> {
            String phone = phone(r);
            JSONObject code = sendCode(store, phone, "image", "image");
            return obj("phone", phone, "imageAuthKey", code.get("codeId"),
                    "imageUrl", servers.baseUrl() + "/user/imageAuthCode.png?imageAuthKey=" + code.get("codeId"));
        });
        // the picture of an image code: what the user reads and types in
        http.file("/user/imageAuthCode.png", "image/png", r -> {
            JSONObject code = store.require("verifyCodes", "codeId", r.require("imageAuthKey").trim());
            if (!"image".equals(code.getString("purpose"))) {
                throw new Fail(4, "不存在");
            }
            return codePicture(code.getString("code"));
        });

        http.on("/user/getModifyPasswordSmsVerifyCode.json", r -> passwordCode(store, r, "sms"));
        http.on("/user/getModifyPasswordVoiceVerifyCode.json", r -> passwordCode(store, r, "voice"));

        http.on("/user/modifyPassword.json", r -> {
            String phone = phone(r);
            JSONObject account = store.require("accounts", "account", phone);
            String password = first(r, "password", "newPassword");
            if (password == null) {
                throw new Fail(1, "缺少参数: password");
            }
            useCode(store, phone, "password", first(r, "verifyCode", "code", "smsCode", "authCode"));
            account.put("password", password);
            store.table("sessions").removeIf(s -> phone.equals(s.getString("account")));
            return obj("account", phone);
        });

        http.on("/user/register.json", r -> {
            String phone = phone(r);
            String password = r.require("password");
            if (store.find("accounts", "account", phone) != null) {
                throw new Fail(3, "该手机号已注册");
            }
            useCode(store, phone, "register", first(r, "verifyCode", "code", "smsCode"));
            JSONObject sales = store.insert("sales", "id", obj("name", "", "realName", "", "phone", phone, "avatar", "",
                    "gender", "", "birthday", "", "gmtCreate", Api.now(), "gmtUpdate", Api.now()));
            JSONArray roles = new JSONArray();
            roles.add(2);
            store.insert("accounts", null, obj("account", phone, "password", password, "roles", roles,
                    "salesId", sales.getLongValue("id")));
            return obj("account", phone, "salesId", sales.get("id"));
        });
        // the merchant registration page's form (ContentEndpoints, /mall5/supplier.html): the new merchant and its boss
        http.on("/mall5/registerSupplier.json", r -> {
            String phone = phone(r);
            if (store.find("accounts", "account", phone) != null) {
                throw new Fail(3, "该手机号已注册");
            }
            String password = r.require("password");
            useCode(store, phone, "register", r.require("verifyCode").trim());
            JSONObject supplier = store.insert("suppliers", "id", obj("name", r.require("companyName").trim(), "needsProduct", true,
                    "baseProductId", 2, "step", 0, "invitedBy", r.get("inviteCode", null), "inviteType", r.get("type", null)));
            JSONObject boss = store.insert("bosses", "id", obj("bossName", r.require("name").trim(), "phone", phone,
                    "supplierId", supplier.get("id"), "avatar", ""));
            JSONArray roles = new JSONArray();
            roles.add(1);
            store.insert("accounts", null, obj("account", phone, "password", password, "roles", roles, "bossId", boss.get("id")));
            return obj("account", phone, "supplierId", supplier.get("id"));
        });

        http.on("/user/subscribeLiteProduct.json", r -> {
            JSONObject session = session(store, r);
            long supplierId = Long.parseLong(r.require("supplierId").trim());
            if (supplierId != Api.supplierId(session)) {
                throw new Fail(1, "商家不匹配");
            }
            store.require("suppliers", "id", supplierId);
            JSONObject payment = store.newPayment("product", supplierId, "lite", 0);
            return obj("supplierId", supplierId, "payNo", payment.get("payNo"), "paid", false);
        });

        http.on("/user/insertSupplierBuyIntention.json", r -> {
            JSONObject session = session(store, r);
            String phone = r.require("linkPhone");
            if (!phone.matches("1\\d{10}")) {
                throw new Fail(1, "手机号格式错误");
            }
            JSONObject intention = store.insert("buyIntentions", "id", obj("supplierId", Api.supplierId(session),
                    "companyName", r.require("companyName"), "linkName", r.require("linkName"), "linkPhone", phone,
                    "wishStoreCount", r.get("wishStoreCount"), "gmtCreate", Api.now()));
            JSONObject payment = store.newPayment("product", Api.supplierId(session), "pro", 0);
            intention.put("payNo", payment.get("payNo"));
            return obj("id", intention.get("id"), "payNo", payment.get("payNo"), "paid", false);
        });

        http.on("/sales/getSalesInfo.json", r -> {
            JSONObject session = session(store, r);
            return salesBean(store, session.getLongValue("salesId"), 2);
        });

        http.on("/sales/updateSalesInfo.json", r -> {
            JSONObject session = session(store, r);
            JSONObject sales = store.require("sales", "id", session.get("salesId"));
            boolean changed = false;
            for (String field : new String[]{"name", "realName", "avatar", "gender", "birthday", "phone", "idCard"}) {
                if (r.get(field) != null) {
                    sales.put(field, r.get(field));
                    changed = true;
                }
            }
            if (!changed) {
                throw new Fail(1, "没有要修改的资料");
            }
            sales.put("gmtUpdate", Api.now());
            return obj("sales", Api.copy(sales));
        });

        http.on("/boss/updateBossInfo.json", r -> updateBoss(store, r));
        http.on("/boss/updateInfo.json", r -> updateBoss(store, r));

        http.on("/sales/updateSalesManagerInfo.json", r -> {
            JSONObject session = session(store, r);
            JSONObject manager = store.require("managers", "id", session.get("managerId"));
            boolean changed = false;
            for (String field : new String[]{"name", "avatar", "phone"}) {
                if (r.get(field) != null) {
                    manager.put(field, r.get(field));
                    changed = true;
                }
            }
            if (!changed) {
                throw new Fail(1, "没有要修改的资料");
            }
            return obj("salesManager", Api.copy(manager));
        });

        http.on("/sales/getStoreInfo.json", r -> {
            session(store, r);
            String code = r.require("code").trim();
            JSONObject found = store.find("stores", "inviteCode", code);
            if (found == null) {
                found = store.find("stores", "id", code);
            }
            if (found == null) {
                throw new Fail(4, "门店不存在，请确认邀请码");
            }
            return obj("store", storeBean(found));
        });

        http.on("/sales/registerToStore.json", r -> {
            JSONObject session = session(store, r);
            JSONObject target = store.require("stores", "id", r.require("storeId"));
            String code = r.get("code");
            if (code != null && !code.isEmpty() && !code.equals(target.getString("inviteCode"))
                    && !code.equals(target.getString("id"))) {
                throw new Fail(4, "邀请码与门店不符");
            }
            long salesId = session.getLongValue("salesId");
            store.require("sales", "id", salesId);
            JSONObject storeSales = store.find("storeSales", "salesId", salesId);
            if (storeSales == null) {
                storeSales = store.insert("storeSales", "id", obj("salesId", salesId, "position", 1, "permission", 1,
                        "disable", 0, "employeeId", 0, "gmtCreate", Api.now()));
            }
            storeSales.put("storeId", target.getLongValue("id"));
            storeSales.put("supplierId", target.getLongValue("supplierId"));
            storeSales.put("gmtUpdate", Api.now());
            session.put("storeId", target.getLongValue("id"));
            session.put("supplierId", target.getLongValue("supplierId"));
            return obj("storeSales", Api.copy(storeSales), "store", storeBean(target));
        });

        http.on("/sales/getSalesPrivileges.json", r -> {
            JSONObject session = session(store, r);
            return obj("privileges", privileges(store, session.getIntValue("loginRole"), session.getLongValue("salesId")));
        });

        http.on("/sales/getSupplierWechatConfig.json", r -> {
            JSONObject session = session(store, r);
            JSONObject supplier = store.require("suppliers", "id", Api.supplierId(session));
            JSONObject config = supplier.getJSONObject("wechatConfig");
            return config == null ? new JSONObject() : obj("supplierWechatConfig", Api.copy(config));
        });

        http.on("/sales/getSalesPersonalCenterData.json", r -> {
            JSONObject session = session(store, r);
            long salesId = session.getLongValue("salesId");
            long today = Api.startOfDay(Api.now(), 0);
            long yesterday = Api.startOfDay(Api.now(), -1);
            return obj("todayOrderPayment", Stats.payment(store, salesId, 0, today, Long.MAX_VALUE),
                    "yesterdayOrderPayment", Stats.payment(store, salesId, 0, yesterday, today),
                    "customerCountToday", Stats.newCustomers(store, salesId, 0, today, Long.MAX_VALUE),
                    "customerCountYesterday", Stats.newCustomers(store, salesId, 0, yesterday, today));
        });

        http.on("/sales/getSalesPersonalOrStoreCenterData.json", r -> {
            JSONObject session = session(store, r);
            boolean ofStore = "2".equals(r.require("roleName").trim());
            long salesId = ofStore ? 0 : session.getLongValue("salesId");
            long storeId = ofStore ? Api.storeId(session) : 0;
            long today = Api.startOfDay(Api.now(), 0);
            return obj("todayOrderPayment", Stats.payment(store, salesId, storeId, today, Long.MAX_VALUE),
                    "orderCount", Stats.paidOrders(store, salesId, storeId, today, Long.MAX_VALUE).size(),
                    "customerCount", Stats.customers(store, salesId, storeId).size());
        });

        // ---- uploads (Qiniu) ----

        // the upload tokens the app's Qiniu uploader asks for (QiniuTokenApi reads them without the envelope)
        http.raw("/qiniu/getUpToken.json", r -> {
            session(store, r);
            return obj("status", "0", "uptoken", upToken("eke-images"), "audioUptoken", upToken("eke-audio"));
        });
        // Qiniu's form upload (the upload host's "/", see the UploadManager stand-in): a token signed here and not
        // past its deadline stores the file under its key (the hash when none is given), answering key, etag and the
        // upload's "x:" variables
        http.raw("/", r -> {
            JSONObject policy = checkUpToken(r.require("token"));
            // The file arrives here as Base64 text in the file parameter and is decoded before
            // hashing, unlike Qiniu's form upload, which takes the file's raw bytes as a multipart
            // field.
            byte[] data = Base64.getDecoder().decode(r.require("file"));
            String hash = etag(data);
            String key = r.get("key") != null ? r.get("key") : hash;
            store.insert("uploads", null, obj("bucket", policy.getString("scope"), "key", key, "hash", hash,
                    "size", data.length, "data", r.get("file")));
            JSONObject answer = obj("hash", hash, "key", key);
            for (java.util.Map.Entry<String, String> param : r.params.entrySet()) {
                if (param.getKey().startsWith("x:")) {   // the upload's own variables come back with it
                    answer.put(param.getKey(), param.getValue());
                }
            }
            return answer;
        });
    }

    // ---- log-in ----

    private static JSONObject checkPassword(Store store, Request r) throws Fail {
        String username = r.require("username").trim();
        String password = r.require("password");
        JSONObject account = store.find("accounts", "account", username);
        if (account == null) {
            throw new Fail(2, "账号不存在");
        }
        String stored = account.getString("password");
        if (!stored.equals(password) && !digest("MD5", stored).equalsIgnoreCase(password)
                && !digest("SHA-1", stored).equalsIgnoreCase(password)) {
            throw new Fail(2, "用户名或密码错误");
        }
        return account;
    }

    /** Opens a session for the account in the role and answers what LoginBean and SalesBean read. */
    private static JSONObject login(StandInServers servers, JSONObject account, int role) throws Fail {
        Store store = servers.store;
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject session = obj("token", token, "account", account.getString("account"), "loginRole", role,
                "salesId", 0L, "storeId", 0L, "supplierId", 0L, "gmtCreate", Api.now());
        JSONObject result;
        long supplierId;
        if (role == 2) {
            long salesId = account.getLongValue("salesId");
            result = salesBean(store, salesId, 2);
            JSONObject storeSales = store.find("storeSales", "salesId", salesId);
            session.put("salesId", salesId);
            if (storeSales != null) {
                session.put("storeId", storeSales.getLongValue("storeId"));
            }
            supplierId = storeSales == null ? 0 : storeSales.getLongValue("supplierId");
            result.put("loginSalesId", salesId);
            result.put("dimission", storeSales != null && storeSales.getIntValue("disable") == 1 ? 1 : 0);
        } else if (role == 1) {
            JSONObject boss = store.require("bosses", "id", account.get("bossId"));
            supplierId = boss.getLongValue("supplierId");
            session.put("bossId", boss.getLongValue("id"));
            session.put("salesId", boss.getLongValue("id"));
            result = obj("boss", Api.copy(boss), "privileges", privileges(store, 1, 0));
            result.put("loginSalesId", boss.getLongValue("id"));
            JSONObject first = store.find("stores", "supplierId", supplierId);
            if (first != null) {
                session.put("storeId", first.getLongValue("id"));
                result.put("store", storeBean(first));   // the store the boss manages (SalesBean.getStore)
            }
        } else if (role == 5) {
            JSONObject manager = store.require("managers", "id", account.get("managerId"));
            supplierId = manager.getLongValue("supplierId");
            session.put("managerId", manager.getLongValue("id"));
            session.put("salesId", manager.getLongValue("id"));
            result = obj("salesManager", Api.copy(manager), "privileges", privileges(store, 5, 0));
            result.put("loginSalesId", manager.getLongValue("id"));
        } else {
            throw new Fail(2, "不支持的登录角色");
        }
        session.put("supplierId", supplierId);
        JSONObject supplier = store.find("suppliers", "id", supplierId);
        store.insert("sessions", null, session);
        result.put("token", token);
        result.put("account", account.getString("account"));
        result.put("loginRole", role);
        result.put("imServer", "127.0.0.1");
        result.put("imPort", String.valueOf(servers.im.port()));
        result.put("hasProduct", supplier != null && supplier.getBooleanValue("needsProduct") ? 1 : 0);
        result.put("baseProductId", supplier == null ? 0 : supplier.getIntValue("baseProductId"));
        result.put("step", supplier == null ? 0 : supplier.getIntValue("step"));
        JSONArray roles = account.getJSONArray("roles");
        if (roles.size() > 1) {
            JSONArray roleList = new JSONArray();
            for (Object r : roles) {
                roleList.add(obj("loginRole", r));
            }
            result.put("roleList", roleList);
        }
        return result;
    }

    /** What SalesBean reads for a clerk: sales, storeSales, store, privileges, pay switches, message groups. */
    static JSONObject salesBean(Store store, long salesId, int role) throws Fail {
        JSONObject sales = store.require("sales", "id", salesId);
        JSONObject result = obj("sales", Api.copy(sales));
        JSONObject storeSales = store.find("storeSales", "salesId", salesId);
        if (storeSales != null) {
            result.put("storeSales", Api.copy(storeSales));
            JSONObject shop = store.find("stores", "id", storeSales.get("storeId"));
            if (shop != null) {
                result.put("store", storeBean(shop));
                JSONObject supplier = store.find("suppliers", "id", shop.get("supplierId"));
                if (supplier != null && supplier.getJSONObject("payStatus") != null) {
                    result.put("payStatus", Api.copy(supplier.getJSONObject("payStatus")));
                }
            }
            JSONArray groups = new JSONArray();
            for (JSONObject g : store.where("msgGroups", g -> Api.same(g.get("storeId"), storeSales.get("storeId")))) {
                groups.add(obj("id", g.get("id"), "groupName", g.get("groupName"), "groupAvatar", g.get("groupAvatar"),
                        "msgGroup", Api.copy(g)));
            }
            result.put("msgGroup", groups);
        }
        result.put("privileges", privileges(store, role, salesId));
        result.put("loginSalesId", salesId);
        result.put("dimission", storeSales != null && storeSales.getIntValue("disable") == 1 ? 1 : 0);
        return result;
    }

    static JSONObject storeBean(JSONObject shop) {
        JSONObject bean = Api.copy(shop);
        bean.remove("inviteCode");
        return bean;
    }

    /** The menu items of a role; a clerk's store-manager items (position 5) only for a store manager. */
    static JSONArray privileges(Store store, int role, long salesId) {
        JSONObject storeSales = salesId == 0 ? null : store.find("storeSales", "salesId", salesId);
        boolean manager = storeSales != null && storeSales.getIntValue("position") == 5;
        JSONArray list = new JSONArray();
        for (JSONObject p : store.table("privileges")) {
            JSONArray roles = p.getJSONArray("roles");
            if (!Api.has(roles, role)) {
                continue;
            }
            if (p.getBooleanValue("managerOnly") && !manager) {
                continue;
            }
            JSONObject item = Api.copy(p);
            item.remove("roles");
            item.remove("managerOnly");
            list.add(item);
        }
        return list;
    }

    private static JSONObject updateBoss(Store store, Request r) throws Fail {
        JSONObject session = session(store, r);
        JSONObject boss = store.require("bosses", "id", session.get("bossId"));
        boolean changed = false;
        for (String field : new String[]{"bossName", "avatar", "phone"}) {
            if (r.get(field) != null) {
                boss.put(field, r.get(field));
                changed = true;
            }
        }
        if (!changed) {
            throw new Fail(1, "没有要修改的资料");
        }
        return obj("boss", Api.copy(boss));
    }

    // ---- verification codes ----

    private static String phone(Request r) throws Fail {
        String phone = first(r, "phone", "mobile", "username", "account");
        if (phone == null || !phone.trim().matches("1\\d{10}")) {
            throw new Fail(1, "请输入正确的手机号");
        }
        return phone.trim();
    }

    private static String first(Request r, String... names) {
        for (String name : names) {
            String v = r.get(name);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    private static JSONObject passwordCode(Store store, Request r, String channel) throws Fail {
        String phone = phone(r);
        if (store.find("accounts", "account", phone) == null) {
            throw new Fail(2, "该手机号未注册");
        }
        useCode(store, phone, "image", first(r, "imageCode"));   // the code of the picture, good for one request
        return sendCode(store, phone, "password", channel);
    }

    /** The stand-in "sends" a code by keeping it: Store.lastVerifyCode(phone) reads it. */
    private static JSONObject sendCode(Store store, String phone, String purpose, String channel) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.table("verifyCodes").removeIf(c -> phone.equals(c.getString("phone")) && purpose.equals(c.getString("purpose")));
        JSONObject row = store.insert("verifyCodes", "codeId", obj("phone", phone, "purpose", purpose, "channel", channel,
                "code", code, "gmtCreate", Api.now()));
        return obj("phone", phone, "codeId", row.get("codeId"), "channel", channel);
    }

    private static void useCode(Store store, String phone, String purpose, String code) throws Fail {
        if (code == null) {
            throw new Fail(1, "请输入验证码");
        }
        List<JSONObject> codes = store.where("verifyCodes", c -> phone.equals(c.getString("phone"))
                && purpose.equals(c.getString("purpose")) && code.equals(c.getString("code")));
        if (codes.isEmpty()) {
            throw new Fail(5, "验证码错误");
        }
        store.table("verifyCodes").removeAll(codes);
    }

    /** The code as a PNG picture: each digit drawn in seven segments (no fonts needed). */
    private static byte[] codePicture(String code) {
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};   // segments a-g as bits 0-6
        int[][] segments = {{4, 2, 12, 3}, {16, 4, 3, 13}, {16, 19, 3, 13}, {4, 32, 12, 3}, {1, 19, 3, 13}, {1, 4, 3, 13},
                {4, 17, 12, 3}};   // x, y, width, height in a digit's cell
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(24 * code.length() + 8, 40,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.setColor(java.awt.Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            for (int segment = 0; segment < 7; segment++) {
                if ((digits[code.charAt(i) - '0'] >> segment & 1) != 0) {
                    int[] box = segments[segment];
                    g.fillRect(6 + 24 * i + box[0], 2 + box[1], box[2], box[3]);
                }
            }
        }
        g.dispose();
        return Api.png(picture);
    }

    // ---- upload tokens ----

    private static final String UPLOAD_ACCESS_KEY = "standin";
    /**
     * The signing secret is drawn anew on each start, so a token issued before a restart fails
     * here with "bad token", while Qiniu keeps accepting a token until its deadline.
     */
    private static final byte[] UPLOAD_SECRET_KEY = UUID.randomUUID().toString().getBytes();

    /** A Qiniu upload token for the bucket, valid for an hour: access key, signature of the policy, the policy. */
    private static String upToken(String bucket) {
        String policy = urlBase64(obj("scope", bucket, "deadline", Api.now() / 1000 + 3600).toJSONString().getBytes());
        return UPLOAD_ACCESS_KEY + ":" + urlBase64(sign(policy)) + ":" + policy;
    }

    private static JSONObject checkUpToken(String token) throws Fail {
        String[] parts = token.split(":");
        if (parts.length != 3 || !UPLOAD_ACCESS_KEY.equals(parts[0]) || !urlBase64(sign(parts[2])).equals(parts[1])) {
            throw new Fail(401, "bad token");
        }
        JSONObject policy = JSONObject.parseObject(new String(Base64.getUrlDecoder().decode(parts[2])));
        if (policy.getLongValue("deadline") < Api.now() / 1000) {
            throw new Fail(401, "expired token");
        }
        return policy;
    }

    private static byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(UPLOAD_SECRET_KEY, "HmacSHA1"));
            return mac.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag: 0x16 and the SHA-1 of the data, or (above 4 MB) 0x96 and the SHA-1 of its 4 MB blocks' SHA-1s. */
    private static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (data.length <= block) {
                return urlBase64(concat((byte) 0x16, sha1.digest(data)));
            }
            for (int i = 0; i < data.length; i += block) {
                sha1.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            return urlBase64(concat((byte) 0x96, sha1.digest()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] all = new byte[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    private static String urlBase64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** The hex digest the sign-in page may send instead of the plain password. */
    static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
