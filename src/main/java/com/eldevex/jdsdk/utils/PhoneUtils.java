package com.eldevex.jdsdk.utils;

/**
 * 输入格式校验
 */
public class PhoneUtils {

    /** letters and digits only */
    public static boolean isValidUsername(String username) {
        return username.matches("[A-Za-z0-9]+");
    }

    /** letters and digits only */
    public static boolean isValidPassword(String password) {
        return password.matches("[A-Za-z0-9]+");
    }

    /** an 11-digit mainland mobile number */
    public static boolean isValidPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /** an 18-character resident id card number, the last character a digit or X */
    public static boolean isIdCardNumber(String card) {
        return card.matches("\\d{17}[\\dXx]");
    }
}
