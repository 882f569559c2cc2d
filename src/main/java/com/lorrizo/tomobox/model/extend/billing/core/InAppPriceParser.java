package com.lorrizo.tomobox.model.extend.billing.core;

import com.android.billingclient.api.ProductDetails;
import com.lorrizo.tomobox.data.PurchaseInfoListItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * One-time purchase price parser and cache writer.
 *
 * <p>Caches one-time purchase options by purchaseOptionId; products without an option
 * list are cached under productId.</p>
 *
 */
public final class InAppPriceParser {

  private final BillingCaches caches;

  /**
   * Creates the parser.
   *
   * @param caches cache holder
   */
  public InAppPriceParser(BillingCaches caches) {
    this.caches = caches;
  }

  /**
   * Parse and cache one-time purchase price data.
   *
   * @param inAppDetails INAPP ProductDetails
   */
  public void parseAndCache(List<ProductDetails> inAppDetails) {
    // Every non-null product goes into productMap by productId, even when none of its prices can
    // be cached.
    for (ProductDetails productDetails : inAppDetails) {
      if (productDetails == null) {
        continue;
      }

      caches.productMap.put(productDetails.getProductId(), productDetails);
      List<ProductDetails.OneTimePurchaseOfferDetails> oneTimeOffers = productDetails.getOneTimePurchaseOfferDetailsList();
      // Once the option list is non-empty, the single-offer fallback is skipped via continue. This
      // holds even if every option lacks a purchaseOptionId and nothing gets cached.
      if (oneTimeOffers != null && !oneTimeOffers.isEmpty()) {
        for (ProductDetails.OneTimePurchaseOfferDetails offerDetails : oneTimeOffers) {
          if (offerDetails == null) {
            continue;
          }
          String purchaseOptionId = offerDetails.getPurchaseOptionId();
          if (purchaseOptionId == null || purchaseOptionId.isEmpty()) {
            continue;
          }
          String currencyCode = offerDetails.getPriceCurrencyCode();
          String priceAmount = formatPriceNumber(currencyCode, offerDetails.getPriceAmountMicros());
          String currencySymbol = extractPureCurrencySymbol(offerDetails.getFormattedPrice(), currencyCode);
          PurchaseInfoListItem purchaseInfoItem = new PurchaseInfoListItem();
          // On this path the item's productId field holds the purchaseOptionId, matching the cache
          // key.
          purchaseInfoItem.setProductId(purchaseOptionId);
          purchaseInfoItem.setCurrencySymbol(currencySymbol);
          purchaseInfoItem.setPrice(priceAmount);
          purchaseInfoItem.setCurrencyCode(currencyCode);
          // A repeated purchaseOptionId overwrites the earlier entry, so the last one wins.
          caches.inAppPriceMap.put(purchaseOptionId, purchaseInfoItem);
        }
        continue;
      }

      ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
      if (offerDetails == null) {
        continue;
      }

      String currencyCode = offerDetails.getPriceCurrencyCode();
      String priceAmount = formatPriceNumber(currencyCode, offerDetails.getPriceAmountMicros());
      String currencySymbol = extractPureCurrencySymbol(offerDetails.getFormattedPrice(), currencyCode);
      PurchaseInfoListItem purchaseInfoItem = new PurchaseInfoListItem();
      purchaseInfoItem.setProductId(productDetails.getProductId());
      purchaseInfoItem.setCurrencySymbol(currencySymbol);
      purchaseInfoItem.setPrice(priceAmount);
      purchaseInfoItem.setCurrencyCode(currencyCode);
      caches.inAppPriceMap.put(productDetails.getProductId(), purchaseInfoItem);
    }
  }

  /**
   * Formats the numeric price part as a plain number.
   *
   * <p>Rule:</p>
   * <ul>
   *   <li>No thousands separators.</li>
   *   <li>Decimal separator is always a dot.</li>
   *   <li>Uses the currency's default fraction digits, but at least two decimal places.</li>
   * </ul>
   *
   * @param currencyCode ISO 4217 currency code
   * @param priceAmountMicros Google Play priceAmountMicros
   * @return normalized numeric price text
   */
  public static String formatPriceNumber(String currencyCode, long priceAmountMicros) {
    // Currency.getInstance throws for a null or unknown code, which leaves two digits. A negative
    // result, as for pseudo-currencies, is also ignored.
    int fractionDigits = 2;
    try {
      int digits = Currency.getInstance(currencyCode).getDefaultFractionDigits();
      if (digits >= 0) {
        fractionDigits = digits;
      }
    } catch (Exception ignored) {
      // Some currencies may not be recognized by the system; use the default precision.
    }

    // A minimum of two places: a zero-digit currency with 70000000 micros gives "70.00". A
    // three-digit currency keeps three, and USD 2990000 gives "2.99".
    int logicalFraction = Math.max(2, fractionDigits);
    // The Locale.US symbols force a '.' decimal separator whatever the device locale is.
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
    DecimalFormat formatter = new DecimalFormat();
    formatter.setDecimalFormatSymbols(symbols);
    formatter.setGroupingUsed(false);
    formatter.setMinimumFractionDigits(logicalFraction);
    formatter.setMaximumFractionDigits(logicalFraction);

    return formatter.format(priceAmountMicros / 1_000_000.0);
  }

  /**
   * Extracts the currency symbol or short code from the official formatted price.
   *
   * @param formattedPrice official formatted price
   * @return currency symbol or short code
   */
  public static String extractCurrencySymbol(String formattedPrice) {
    if (formattedPrice == null) {
      return "";
    }

    String price = formattedPrice.trim();
    int firstNumberIndex = 0;
    // Skips to the first digit, '-' or '.', so "US$2.99" gives the prefix "US$". A string with no
    // such character is consumed whole.
    while (firstNumberIndex < price.length()) {
      char ch = price.charAt(firstNumberIndex);
      if ((ch >= '0' && ch <= '9') || ch == '-' || ch == '.') {
        break;
      }
      firstNumberIndex++;
    }

    String prefixSymbol = price.substring(0, firstNumberIndex).trim();
    if (!prefixSymbol.isEmpty()) {
      return prefixSymbol;
    }

    // Runs only without a prefix. It scans back to the last digit, '-', '.' or whitespace, so
    // "2.99 €" gives "€". A null, blank or all-numeric input gives "".
    int lastNumberIndex = price.length() - 1;
    while (lastNumberIndex >= 0) {
      char ch = price.charAt(lastNumberIndex);
      if ((ch >= '0' && ch <= '9') || ch == '-' || ch == '.' || Character.isWhitespace(ch)) {
        break;
      }
      lastNumberIndex--;
    }
    return price.substring(lastNumberIndex + 1).trim();
  }

  /**
   * Extracts a pure currency symbol without letter/text labels such as US, GB, JP, etc.
   *
   * <p>Rules:</p>
   * <ul>
   *   <li>Examples: GBP£9, SG$2.99 -> £ / $.</li>
   *   <li>Examples: US$2.99, GB£9, JP¥70 -> $ / £ / ¥.</li>
   *   <li>Examples: 2.99$, 9£, 70¥ -> $ / £ / ¥.</li>
   *   <li>HK$ / HK￥ keep the $ / ￥ symbol without letter labels.</li>
   * </ul>
   *
   * @param formattedPrice official formatted price
   * @param currencyCode ISO 4217 currency code
   * @return pure currency symbol, such as $ / £ / ¥
   */
  public static String extractPureCurrencySymbol(String formattedPrice, String currencyCode) {
    String extractedSymbol = extractCurrencySymbol(formattedPrice);
    // The first fallback keeps an all-letter result such as "CHF" that stripping would empty.
    String pureSymbol = stripAlphabetPrefix(extractedSymbol);
    if (!pureSymbol.isEmpty()) {
      return pureSymbol;
    }

    if (extractedSymbol != null && !extractedSymbol.isEmpty()) {
      return extractedSymbol;
    }

    // Last resort is the currency's symbol in the device locale. A null or unknown code throws and
    // yields the code itself, or "" when it is null.
    try {
      String fallbackSymbol = Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
      String pureFallbackSymbol = stripAlphabetPrefix(fallbackSymbol);
      return pureFallbackSymbol.isEmpty() ? fallbackSymbol : pureFallbackSymbol;
    } catch (Exception ignored) {
      return currencyCode == null ? "" : currencyCode;
    }
  }

  /**
   * Removes letters, digits and whitespace around the currency symbol.
   *
   * <p>Examples: US$ -> $, 2US -> empty string, GB£ -> £, JP￥ -> ￥.</p>
   */
  private static String stripAlphabetPrefix(String symbol) {
    if (symbol == null) {
      return "";
    }

    String value = symbol.trim();
    if (value.isEmpty()) {
      return "";
    }

    StringBuilder pureSymbol = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      // Letters, digits and whitespace are removed anywhere in the string, not only as a prefix.
      // Character.isLetterOrDigit also matches non-Latin letters.
      if (Character.isLetterOrDigit(ch) || Character.isWhitespace(ch)) {
        continue;
      }
      pureSymbol.append(ch);
    }
    return pureSymbol.toString().trim();
  }
}
