package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.parse.ParseCloud;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.PersistentMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class for handling currencies and currency conversion.
 */
public class CurrencyCenter
{


/**
 * The globally-unique currency center.
 */
private static CurrencyCenter instance;

/**
 * The database of available currencies stored by code (e.g. <code>USD</code>).
 */
private Map<String, CurrencyInfo> currencies = new HashMap<>();

/**
 * The resources from the current Android context
 */
private Resources resources;

/**
 * The currency rates, loaded on first use
 */
HashMap<String, ? extends Number> rates = null;

/**
 * Persists rates in latest_rates.mtlr under the key "rates".
 */
RatesCache rateCache;

/**
 * A currency object to return if no currency information is available for a group
 */
private CurrencyInfo defaultCurrency;

/**
 * Initialize a new currency center
 *
 * @param context activity context
 */
private CurrencyCenter(Context context)
{
   resources = context.getResources();
   File cacheFile = new File(context.getFilesDir(), "latest_rates.mtlr");
   rateCache = new RatesCache(cacheFile);
   // Rates must be loaded before the loop, because currencies without a rate are dropped there.
   Map<String, ? extends Number> rates = getRates();
   Set<String> rateKeys = rates.keySet();
   CurrencyConverter converter = new CurrencyConverter(rates);

   // Detected once from the default locale and then applied to every currency, including the
   // fallback.
   SideItem.Side symbolPosition = detectSymbolPosition();
   // Fallback for unknown codes: "?" as both code and symbol, 2 decimal places, 8 digits.
   defaultCurrency = new CurrencyInfo(
         symbolPosition, "?", "?", //$NON-NLS-1$ //$NON-NLS-2$
         context.getString(R.string.unknown_currency),
         2, 8
   );

   JSONArray raw = readCurrencies();
   for(int i = 0; i < raw.length(); i++)
   {
      // Starts as null so the error message can still report the code if a later field fails to
      // parse.
      String threeLetterSymbol = null;
      String name;
      String unicodeSymbol;
      int maxDecimalPlaces;

      // read properties
      try
      {
         JSONObject currency = raw.getJSONObject(i);
         threeLetterSymbol = currency.getString("code");
         name = currency.getString("name");
         unicodeSymbol = currency.getString("symbol");
         maxDecimalPlaces = currency.getInt("fractionDigits");
      }
      catch(JSONException e)
      {
         // One malformed entry aborts construction instead of being skipped.
         throw new RuntimeException("Could not parse currency. Index " + i + ", code " + threeLetterSymbol, e);
      }

      // filter rates that are not available
      if(!rateKeys.contains(threeLetterSymbol))
      {
         Log.w("CurrencyCenter", "Currency " + threeLetterSymbol + " is ignored because no currency rate could be found");
         continue;
      }

      // how many integer digits are needed for normal purchases in this currency
      final int normalSumMantissa = 3000;
      // Example: if toBaseCurrency returns 0.025, amount is 3000 / 0.025 = 120000.
      double amount = normalSumMantissa / converter.toBaseCurrency(threeLetterSymbol, 1);
      // 120000 gives floor(5.08 + 1) = 6 digits; since 120000 / 10^5 = 1.2 is below 1.3, this
      // drops to 5, and the minimum then raises it to 9.
      int integerDigits = (int) Math.floor(Math.log10(amount) + 1);

      // reduce a little bit. do we need 3.999.999.999.999 Rubel?
      if(amount / Math.pow(10, integerDigits - 1) < 1.3)
         integerDigits--;

      // but at least 9
      int maxDigits = Math.max(9, integerDigits);

      // fall back to the code if there is no symbol
      if(unicodeSymbol == null || unicodeSymbol.length() == 0)
         unicodeSymbol = threeLetterSymbol;

      // prefix right-to-left symbols with a left-to-right mark
      byte direction = Character.getDirectionality(unicodeSymbol.charAt(0));
      // Only the first character decides the direction.
      if(direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
         unicodeSymbol = "\u200E" + unicodeSymbol;

      CurrencyInfo currency = new CurrencyInfo(symbolPosition, threeLetterSymbol, unicodeSymbol, name, maxDecimalPlaces, maxDigits);
      // If a code appears twice in the resource, the later entry replaces the earlier one.
      currencies.put(threeLetterSymbol, currency);
   }
}

/**
 * Get the globally-unique currency center.
 *
 * @return the global currency center
 */
public static CurrencyCenter getInstance()
{
   // Null until init has been called.
   return instance;
}

private SideItem.Side detectSymbolPosition()
{
   // determine whether the symbol is on the left or right
   // side by trying to display a non-zero number
   NumberFormat defaultFormatter = NumberFormat.getCurrencyInstance();
   String symbol = defaultFormatter.getCurrency().getSymbol();
   String displayed = defaultFormatter.format(1.11);
   // The length check keeps substring in range; anything not starting with the symbol counts as
   // Right.
   if(displayed.length() > symbol.length() && displayed.substring(0, symbol.length()).equals(symbol))
      return SideItem.Side.Left;
   return SideItem.Side.Right;
}

/**
 * Read currency definitions from raw resources.
 *
 * @return an array of currency objects encoded as JSONObjects
 */
private JSONArray readCurrencies()
{
   try
   {
      String jsonSource = readRawResource(R.raw.currencies);
      return new JSONArray(jsonSource);
   }
   catch(JSONException e)
   {
      // Read and parse failures become unchecked, so the constructor fails.
      throw new RuntimeException("Could not parse currencies", e);
   }
   catch(IOException e)
   {
      throw new RuntimeException("Could not read currencies", e);
   }
}

private HashMap<String, Number> readDefaultRates()
{
   try
   {
      String jsonSource = readRawResource(R.raw.default_rates);
      JSONObject rates = new JSONObject(jsonSource);
      HashMap<String, Number> ratesMap = new HashMap<>();
      Iterator<String> iterator = rates.keys();
      while(iterator.hasNext())
      {
         String currencyCode = iterator.next();

         // the default rates are stored inverted
         double doubleValue = rates.getDouble(currencyCode);
         // Example: a stored 4.0 becomes 0.25; a stored 0 would become Infinity.
         ratesMap.put(currencyCode, 1 / doubleValue);
      }
      return ratesMap;
   }
   catch(IOException e)
   {
      throw new RuntimeException("Could not read default rates", e);
   }
   catch(JSONException e)
   {
      throw new RuntimeException("Could not parse default rates", e);
   }
}

/**
 * Retrieve the currency rates known to the app
 */
public Map<String, ? extends Number> getRates()
{
   // Loaded once, and later calls keep returning this map while the field stays non-null.
   if(rates == null)
   {
      try
      {
         rateCache.load();
         rates = rateCache.loadRates();
         // A missing or empty cached map is treated like a read failure, so the defaults are used.
         if(rates == null || rates.size() == 0)
         {
            throw new IOException("Rates empty");
         }
      }
      catch(IOException e)
      {
         Log.d("CurrencyCenter", "No recent currency rates found", e);
         if(Analytics.isEnabled())
            Analytics.logError("CurrencyCenter", "No recent currency rates found", e);
         // Failures while reading the defaults are not caught here and propagate.
         rates = readDefaultRates();
      }
   }
   // A read-only view, so callers cannot modify the cached map.
   return Collections.unmodifiableMap(rates);
}

/**
 * Retrieve the codes of the available currencies.
 *
 * @return a set of currency codes
 */
public Set<String> getCurrencyCodes()
{
   // Holds only the currencies that had a rate at construction.
   return currencies.keySet();
}

/**
 * Destroy the current currency center, if it exists, and create a new one.
 *
 * @param context application context
 */
public static void init(Context context)
{
   instance = new CurrencyCenter(context);
}

/**
 * Detect the current locale's currency code.
 *
 * @return the currency code of the country in the current locale
 */
public String getLocalCurrencyCode()
{
   try
   {
      Currency defaultCurrency = Currency.getInstance(Locale.getDefault());
      String currencyCode = defaultCurrency.getCurrencyCode();
      // Codes that were dropped for lack of a rate are reported as unknown as well.
      if(currencyCode == null || !getCurrencyCodes().contains(currencyCode))
      {
         Log.w("CurrencyCenter", "Locale contains unknown currency code (" + currencyCode + ")");
         return null;
      }
      return currencyCode;
   }
   catch(IllegalArgumentException e)
   {
      // Currency.getInstance throws IllegalArgumentException when the locale's country is
      // unsupported.
      Log.e("CurrencyCenter", "Could not get currency from current locale");
      return null;
   }
}

/**
 * Get a currency object by its code. If the currency code is not
 * available in the app or =<code>null</code>, the default unknown
 * currency object will be returned.
 *
 * @param currencyCode the currency's 3-letter code
 * @return the selected currency
 */
public CurrencyInfo getCurrency(String currencyCode)
{
   // Null and unknown codes both yield the placeholder, so this never returns null.
   if(currencyCode == null)
      return defaultCurrency;
   CurrencyInfo currency = currencies.get(currencyCode);
   if(currency == null)
      return defaultCurrency;
   return currency;
}

/**
 * Obtain the latest currency rates and store them locally. The
 * callback is called after the new rates have been saved or an error
 * occurs.
 *
 * @param callback the callback
 */
public void fetchRates(ErrorCallback callback)
{
   // The call runs in the background, so the callback fires asynchronously.
   ParseCloud.callFunctionInBackground("getCurrencyRates", new HashMap<String, String>(), new CurrencyRatesCallback(this, callback));
}

/**
 * Read a file from the app's resources.
 *
 * @param id the resource's id
 * @return the resource's content
 * @throws IOException
 */
private String readRawResource(int id) throws IOException
{
   InputStream input = resources.openRawResource(id);
   ByteArrayOutputStream output = new ByteArrayOutputStream();
   try
   {
      // Reads in chunks of 1024 bytes.
      byte[] buffer = new byte[1 << 10];
      while(true)
      {
         int chunk = input.read(buffer);
         if(chunk == -1)
            break;
         output.write(buffer, 0, chunk);
      }
      // Decoded with the platform default charset.
      return output.toString();
   }
   finally
   {
      try
      {
         input.close();
         output.close();
      }
      catch(IOException e)
      {
         // Close failures are only printed, so the content already read is still returned.
         e.printStackTrace();
      }
   }
}

static class RatesCache extends PersistentMap
{

   RatesCache(File file)
   {super(file);}

   void saveRates(HashMap<String, ? extends Number> rates)
   {
      this.putMap("rates", rates);
   }

   HashMap<String, ? extends Number> loadRates()
   {
      // The null default lets getRates treat a missing entry as absent.
      return this.getMap("rates", (HashMap<String, ? extends Number>) null);
   }
}
}
