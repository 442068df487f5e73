/*
 * Static helpers for a preferences write and CPF validation.
 */
package com.jalbelio.harmonia;

import android.content.Context;
import android.preference.PreferenceManager;

public class Util {

    public static void saveSign(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    // CPF with or without the mask "###.###.###-##"; both check digits follow the mod 11 rule.
    public static boolean validateCPF(String cpf) {
        String digits = cpf.replace(".", "").replace("-", "");
        // Eleven equal digits pass both mod 11 checks, so they are refused first.
        if (!digits.matches("\\d{11}") || digits.matches("(\\d)\\1{10}")) {
            return false;
        }
        return checkDigit(digits, 9) == digits.charAt(9) - '0'
                && checkDigit(digits, 10) == digits.charAt(10) - '0';
    }

    /**
     * Weights run from length+1 down to 2. For 12345678909 with length 9, the sum is 210, rest 1,
     * digit 0. With length 10, the sum is 255, rest 2, digit 11-2 = 9.
     */
    private static int checkDigit(String digits, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * (length + 1 - i);
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }
}
