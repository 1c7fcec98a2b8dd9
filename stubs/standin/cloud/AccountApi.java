// Stand-in for the cloud service (not to be had here): the account changes the app makes (profile
// edit, network shares added and removed) and the account service its Retrofit client calls (who
// the bearer is, the plan's add-ons and features, deleting the account), each answer computed from
// the account's state in CloudServer and the request. The user data, e-mails, labels and shares
// lists are SessionApi's.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountApi {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final CloudServer cloud;

    private AccountApi(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void register(CloudServer cloud) {
        AccountApi api = new AccountApi(cloud);
        cloud.route("/api/v1/users/profile", api::profile);
        cloud.route("/api/v1/cameras/{}/storage/nas", api::nas);
        cloud.route("/v1/authorize", api::authorize);
        cloud.route("/v1/users/{}/addons", api::addOns);
        cloud.route("/v1/users/{}/features", api::features);
        cloud.route("/v1/users/{}", api::deleteUser);
    }

    /**
     * PUT users/profile[?password_score=y] {name, username, password, confirm_password, email,
     * confirm_email, timezone}: changes the profile. 400 for a blank name, a bad or unmatched
     * e-mail, an unmatched password or a user name that isn't the account's; 498 for a weak one.
     */
    private CloudServer.Reply profile(CloudServer.Request request) {
        if (!"PUT".equals(request.method)) {
            return new CloudServer.Reply(405, null);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        String name = SessionApi.string(body, "name");
        String username = SessionApi.string(body, "username");
        String email = SessionApi.string(body, "email");
        String password = SessionApi.string(body, "password");
        String timezone = SessionApi.string(body, "timezone");
        if (body == null || CloudServer.isBlank(name)
                || (username != null && !username.trim().equalsIgnoreCase(account.username))
                || email == null || !EMAIL.matcher(email.trim()).matches()
                || !email.trim().equalsIgnoreCase(trim(SessionApi.string(body, "confirm_email")))) {
            return new CloudServer.Reply(400, null);
        }
        if (!CloudServer.isBlank(password)) {
            if (!password.equals(SessionApi.string(body, "confirm_password"))) {
                return new CloudServer.Reply(400, null);
            }
            if (CloudServer.score(password, new String[] {name, account.username, email}) < 2) {
                return new CloudServer.Reply(498, null);
            }
            account.password = password;
        }
        account.name = name.trim();
        account.email = email.trim();
        if (!CloudServer.isBlank(timezone)) {
            account.timezone = timezone.trim();
        }
        return new CloudServer.Reply(200, null);
    }

    /**
     * POST cameras/-/storage/nas?action=add_nas {nas_name, nas_ip, share_name, nas_user,
     * nas_epass...}: adds a share (nas_hash and nas_id made here); action=remove_nas {nas_hash}:
     * removes it, 402 while a camera records to it.
     */
    private CloudServer.Reply nas(CloudServer.Request request) {
        String action = request.param("action");
        if (!"POST".equals(request.method) || !("add_nas".equals(action) || "remove_nas".equals(action))) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        if (body == null || !body.isJsonObject()) {
            return new CloudServer.Reply(400, null);
        }
        if ("add_nas".equals(action)) {
            JsonObject share = body.getAsJsonObject().deepCopy();
            if (CloudServer.isBlank(SessionApi.string(share, "nas_name"))
                    || CloudServer.isBlank(SessionApi.string(share, "nas_ip"))
                    || CloudServer.isBlank(SessionApi.string(share, "share_name"))) {
                return new CloudServer.Reply(400, null);
            }
            share.addProperty("nas_hash", cloud.hex(8));
            share.addProperty("nas_id", String.valueOf(cloud.nextId()));
            account.nas.add(share);
            return new CloudServer.Reply(200, null);
        }
        String hash = SessionApi.string(body, "nas_hash");
        for (Iterator<JsonObject> it = account.nas.iterator(); it.hasNext(); ) {
            JsonObject share = it.next();
            if (hash != null && hash.equals(SessionApi.string(share, "nas_hash"))) {
                for (CloudState.Camera camera : account.cameras.values()) {
                    if (hash.equals(camera.get("storage_hash"))) {
                        return new CloudServer.Reply(402, null);
                    }
                }
                it.remove();
                return new CloudServer.Reply(200, null);
            }
        }
        return new CloudServer.Reply(404, null);
    }

    /** GET v1/authorize with the bearer token: {userId}. */
    private CloudServer.Reply authorize(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return new CloudServer.Reply(405, null);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", userId(account));
        answer.add("policies", ViewingApi.policies(account));
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /**
     * GET v1/users/ID/addons: [{type, provisioned, consumed}] for each add-on the account has
     * bought; consumed counts its cameras whose "addons" field (types joined by commas) names it.
     */
    private CloudServer.Reply addOns(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = owner(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> addOn : account.addOns.entrySet()) {
            int consumed = 0;
            for (CloudState.Camera camera : account.cameras.values()) {
                String addOns = camera.get("addons");
                for (String type : addOns == null ? new String[0] : addOns.split(",")) {
                    if (type.trim().equalsIgnoreCase(addOn.getKey())) {
                        consumed++;
                    }
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", addOn.getKey());
            item.addProperty("provisioned", addOn.getValue());
            item.addProperty("consumed", consumed);
            list.add(item);
        }
        return new CloudServer.Reply(200, CloudServer.json(list));
    }

    /** GET v1/users/ID/features: [{name: "cameras", limit, used}], the limit from the account's camera_limit. */
    private CloudServer.Reply features(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = owner(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonObject cameras = new JsonObject();
        cameras.addProperty("name", "cameras");
        String limit = account.user.get("camera_limit");
        cameras.addProperty("limit", limit == null ? 0 : Integer.parseInt(limit));
        cameras.addProperty("used", account.cameras.size());
        JsonArray list = new JsonArray();
        list.add(cameras);
        return new CloudServer.Reply(200, CloudServer.json(list));
    }

    /** DELETE v1/users/ID: deletes the account; its sessions end and it can no longer sign in. */
    private CloudServer.Reply deleteUser(CloudServer.Request request) {
        if (!"DELETE".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = owner(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        if (!"OWNER".equals(account.user.get("subuser_type"))) {
            return new CloudServer.Reply(403, null);
        }
        cloud.removeAccount(account);
        return new CloudServer.Reply(200, null);
    }

    /** The bearer's account when the path's user id is its own, else null. */
    private CloudServer.Account owner(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        return account != null && userId(account).equals(request.id(0)) ? account : null;
    }

    private static String userId(CloudServer.Account account) {
        return account.username.toLowerCase(Locale.ROOT);
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }
}
