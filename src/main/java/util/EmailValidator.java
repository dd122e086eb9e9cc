package util;

import java.util.regex.Pattern;

/**
 * Checks the form of an email address: a local part, "@", and a domain with at least one dot.
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValid(String email) {
        // Null is invalid. Surrounding spaces are trimmed before matching.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
