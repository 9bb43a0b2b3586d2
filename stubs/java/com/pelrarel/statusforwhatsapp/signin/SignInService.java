/*
 * STAND-IN (stub): stands for the Facebook and Google sign-in SDKs, which are not rebuilt here.
 * It asks nobody: every sign-in answers with the one account written in its settings file
 * /account.properties (stubs/signin/account.properties on the class path).
 */
package com.pelrarel.statusforwhatsapp.signin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public final class SignInService {

    /**
     * The signed-in account: id, name, e-mail, photo URL and gender ("male" / "female").
     */
    public static final class Account {
        public final String id;
        public final String name;
        public final String email;
        public final String photoUrl;
        public final String gender;

        Account(String id, String name, String email, String photoUrl, String gender) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.photoUrl = photoUrl;
            this.gender = gender;
        }
    }

    private SignInService() {
    }

    /**
     * Signs in through network ("FB" or "GOOGLE"); the stand-in gives the same account for both.
     * Returns null, as a cancelled sign-in, when the settings file is missing or has no id.
     */
    public static Account signIn(String network) {
        Properties settings = new Properties();
        InputStream in = SignInService.class.getResourceAsStream("/account.properties");
        if (in == null) {
            return null;
        }
        try {
            settings.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        String id = settings.getProperty("id", "").trim();
        if (id.length() == 0) {
            return null;
        }
        return new Account(id, value(settings, "name"), value(settings, "email"),
                value(settings, "photo"), value(settings, "gender"));
    }

    // An empty or missing entry gives null
    private static String value(Properties settings, String key) {
        String value = settings.getProperty(key, "").trim();
        return value.length() == 0 ? null : value;
    }
}
