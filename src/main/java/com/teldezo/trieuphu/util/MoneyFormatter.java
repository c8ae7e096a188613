/*
 * Picks the currency and magnitude labels used to show amounts. Each getter starts from the app's
 * string resource and switches to the session language's value only when that language has
 * non-empty currency, million and billion strings. On any exception it returns what it already
 * had, which may be the empty string.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;

public class MoneyFormatter {
    public static String getCurrencySymbol(Context context) {
        String result = "";
        try {
            result = context.getString(R.string.app__money_currency);
            // All three fields must be non-empty. If one is missing, the resource value is kept,
            // so the currency, million and billion labels always come from the same source.
            if (SessionHolder.language != null && SessionHolder.language.currency != null
                    && SessionHolder.language.currency.length() != 0
                    && SessionHolder.language.million != null
                    && SessionHolder.language.million.length() != 0
                    && SessionHolder.language.billion != null
                    && SessionHolder.language.billion.length() != 0) {
                result = SessionHolder.language.currency;
            }
        }catch (Exception ignored){}
        // Exceptions, such as a missing resource, are swallowed without logging.
        return result;
    }

    public static String getThousandSymbol(Context context) {
        String result = "";
        try {
            result = context.getString(R.string.app__money_thousand);
            // The thousand label is not part of this check. When the check passes,
            // language.thousand is returned as it is, even if it is null or empty.
            if (SessionHolder.language != null && SessionHolder.language.currency != null
                    && SessionHolder.language.currency.length() != 0
                    && SessionHolder.language.million != null
                    && SessionHolder.language.million.length() != 0
                    && SessionHolder.language.billion != null
                    && SessionHolder.language.billion.length() != 0) {
                result = SessionHolder.language.thousand;
            }
        }catch (Exception ignored){}
        return result;
    }

    /**
     * Same rule as getCurrencySymbol, returning the language's million label.
     */
    public static String getMillionSymbol(Context context) {
        String result = "";
        try {
            result = context.getString(R.string.app__money_million);
            if (SessionHolder.language != null && SessionHolder.language.currency != null
                    && SessionHolder.language.currency.length() != 0
                    && SessionHolder.language.million != null
                    && SessionHolder.language.million.length() != 0
                    && SessionHolder.language.billion != null
                    && SessionHolder.language.billion.length() != 0) {
                result = SessionHolder.language.million;
            }
        }catch (Exception ignored){}
        return result;
    }

    /**
     * Same rule, returning the billion label. For example, with the language's currency, million
     * and billion all set, its billion is used; if its currency is empty, the resource value is
     * returned.
     */
    public static String getBillionSymbol(Context context) {
        String result = "";
        try {
            result = context.getString(R.string.app__money_billion);
            if (SessionHolder.language != null && SessionHolder.language.currency != null
                    && SessionHolder.language.currency.length() != 0
                    && SessionHolder.language.million != null
                    && SessionHolder.language.million.length() != 0
                    && SessionHolder.language.billion != null
                    && SessionHolder.language.billion.length() != 0) {
                result = SessionHolder.language.billion;
            }
        }catch (Exception ignored){}
        return result;
    }
}
