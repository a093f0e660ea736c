// Stand-in backend (see Backend): accounts (register / activate / log in), per-user state keyed by
// device uuid or by account (useremail + token), device notification settings and received mails.
// All of it lives in memory for the life of the JVM; Backend serialises access.
package standin.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

final class Users {

    static final class Account {
        final String email, password;
        String key, token;
        boolean active;

        Account(String email, String password) {
            this.email = email; this.password = password;
        }
    }

    /** One shopping-list entry; type is the AppEnum.ListEntryType name. */
    static final class Entry {
        final int id;
        String type, text = "", reseller = "";
        Data.Product product;
        Data.Offer offer;
        double price = -1;
        int count = 1, storeId = -1;
        boolean checked;
        final String created = Data.TODAY.format(Data.DATE);

        Entry(int id) {
            this.id = id;
        }
    }

    static final class User {
        final Set<Integer> favProducts = new LinkedHashSet<>(), favStores = new LinkedHashSet<>();
        /** "typeId:refId" -> the alarm JSON the app sent. */
        final Map<String, JsonObject> alarms = new LinkedHashMap<>();
        final List<Entry> list = new ArrayList<>(), household = new ArrayList<>();
        String homeLat = "", homeLng = "", homeAddress = "";
        int homePerimeter = 0;
    }

    static final List<String[]> MAILS = new ArrayList<>();
    static final Map<String, Account> ACCOUNTS = new HashMap<>();
    static final Map<String, User> USERS = new HashMap<>();
    /** devid -> push regId, devid -> notifications on. */
    static final Map<String, String> DEVICES = new HashMap<>();
    static final Map<String, Boolean> NOTIFY = new HashMap<>();
    private static int nextEntryId = 1;

    /** The user a request speaks for: the account if useremail + token match, else the device uuid. */
    static User of(Req r) {
        return USERS.computeIfAbsent(key(r), k -> new User());
    }

    static String key(Req r) {
        String token = r.str("token");
        Account a = account(r.str("useremail"));
        if (token != null && a != null && token.equals(a.token))
            return a.email.toLowerCase();
        return "uuid:" + r.str("uuid");
    }

    static Account account(String email) {
        return email == null ? null : ACCOUNTS.get(email.trim().toLowerCase());
    }

    static int listSize(String uuidOrEmail) {
        synchronized (Users.class) {
            User u = USERS.get(uuidOrEmail.contains("@") ? uuidOrEmail.toLowerCase() : "uuid:" + uuidOrEmail);
            return u == null ? 0 : u.list.size();
        }
    }

    static Entry newEntry(User u) {
        Entry e = new Entry(nextEntryId++);
        u.list.add(e);
        return e;
    }

    static Entry entry(User u, int id) {
        for (Entry e : u.list)
            if (e.id == id)
                return e;
        return null;
    }

    /** Register: a new, inactive account whose activation key goes out by mail (kept in MAILS). */
    static boolean register(String email, String password) {
        if (email == null || password == null || account(email) != null)
            return false;
        Account a = new Account(email.trim(), password);
        a.key = UUID.randomUUID().toString().replace("-", "");
        ACCOUNTS.put(a.email.toLowerCase(), a);
        mail(a.email, "Aktivierung", "key=" + a.key, a.email);
        return true;
    }

    static boolean activate(String email, String key) {
        Account a = account(email);
        if (a == null || a.key == null || !a.key.equals(key))
            return false;
        a.active = true;
        return true;
    }

    /** Token for an active account whose password matches pw (Base64 of PBEWithMD5AndDES as Helper/YpiEncryption makes it), else null. */
    static String logIn(String email, String pw) {
        Account a = account(email);
        if (a == null || !a.active || pw == null || !a.password.equals(decrypt(pw)))
            return null;
        if (a.token == null)
            a.token = UUID.randomUUID().toString();
        return a.token;
    }

    private static String decrypt(String base64) {
        try {
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
            c.init(Cipher.DECRYPT_MODE, f.generateSecret(new PBEKeySpec("PASSWORD_PLACEHOLDER".toCharArray())),
                    new PBEParameterSpec(new byte[8], 20));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static void mail(String to, String subject, String content, String userAdress) {
        synchronized (MAILS) {
            MAILS.add(new String[]{to, subject, content, userAdress});
        }
    }
}
