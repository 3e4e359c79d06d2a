package dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

/**
 * A price: an amount with an optional ISO 4217 currency code.
 */
public class CurrencyAmount {
    private final BigDecimal amount;
    private final String currencyCode;

    public CurrencyAmount(BigDecimal amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    /**
     * @return null when the amount is missing or not a number
     */
    public static CurrencyAmount fromStrings(String amount, String currencyCode) {
        // Null or blank yields null rather than an exception.
        if (amount == null || amount.trim().isEmpty()) return null;
        try {
            // The text is trimmed first. BigDecimal rejects forms like "1,50", so they give null.
            return new CurrencyAmount(new BigDecimal(amount.trim()), currencyCode);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A missing price counts as zero, so unpriced items are free.
     */
    public static boolean isZero(CurrencyAmount price) {
        // signum makes "0.00" count as zero too; equals would compare the scale.
        return price == null || price.amount.signum() == 0;
    }

    public String amountWithCurrencySymbol() {
        // Shown with two decimals, rounded half up: "2.5" → "2.50", "1.005" → "1.01".
        String value = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        if (currencyCode == null || currencyCode.isEmpty()) return value;
        String symbol;
        try {
            symbol = Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            // A code Currency does not know is shown as the code itself.
            symbol = currencyCode;
        }
        return value + " " + symbol;
    }

    public String amountForSerialization() {
        // Full precision with no rounding, unlike the display form.
        return amount.toPlainString();
    }

    public String currencyForSerialization() {
        return currencyCode;
    }
}
