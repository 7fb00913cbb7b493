package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ModelObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A tiny wrapper around the Billing Library.
 */
public class BillingManager {
  /**
   * Set once by init. getInstance throws until then, and a second init throws as well.
   */
  private static BillingManager instance;

  final com.android.billingclient.api.g_2 billingClient;
  final private Date installDate;
  final SharedPreferences prefs;
  private CountDownLatch connectionLatch;

  private BillingManager(Context context) {
    Calendar calendar = Calendar.getInstance();
    // A fixed cutoff. Installs, launches, groups and people from before it are treated as existing
    // users.
    calendar.set(2019, Calendar.DECEMBER, 7);
    this.installDate = calendar.getTime();

    this.prefs = context.getSharedPreferences(
        "com.telvitor.groupmodel.BillingService", Context.MODE_PRIVATE);

    com.android.billingclient.api.g_2.a_2 builder = com.android.billingclient.api.g_2.a(context);
    builder.b();
    builder.a(new BillingPurchaseListener(this));
    this.billingClient = builder.a();
  }

  private boolean hasUnlockedPurchase() {
    List<com.android.billingclient.api.E> purchases = billingClient.a("inapp").a();
    if (purchases == null) {
      return false;
    }
    for (com.android.billingclient.api.E purchase : purchases) {
      if (isUnlimitedPurchase(purchase)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The user is not eligible when the first launch or the install is before the cutoff, or when
   * unlimited is already owned.
   */
  private boolean isEligibleForOffer(Context context) {
    if (Analytics.getFirstLaunchTime() < this.installDate.getTime()) {
      return false;
    }

    if (isInstalledBeforeCutoff(context)) {
      return false;
    }

    return !hasUnlockedPurchase();
  }

  public boolean shouldShowOffer(Context context) {
    // Needs at least two groups, so the offer never shows while the user has only one.
    return (GroupsCenter.getInstance().getGroups().size() >= 2) && isEligibleForOffer(context);
  }

  public static BillingManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(BillingManager.class.getSimpleName() + " not initialized");
    }
    return instance;
  }

  public void connectBilling() {
    Chain<com.android.billingclient.api.g_2> chain = connectClient();
    chain.then(new PurchaseQuery(this));
    chain.execute(new PurchaseQueryCallback(this));
  }

  public static void init(Context context) {
    if (instance != null) {
      throw new IllegalStateException(BillingManager.class.getSimpleName() + " already initialized");
    }
    instance = new BillingManager(context);
  }
  /**
   * Returns a chain that starts with the billing client and connects it first when it is not
   * ready yet.
   */
  private Chain<com.android.billingclient.api.g_2> connectClient() {
    Chain<com.android.billingclient.api.g_2> chain = Chain.of(billingClient);
    if (!billingClient.a()) {
      // A latch with count zero means the previous attempt has finished, so a new latch is made. A
      // pending latch is reused instead of creating a second one.
      if (connectionLatch == null || connectionLatch.getCount() == 0) {
        connectionLatch = new CountDownLatch(1);
        chain.then(new PurchaseQueryListener(this, connectionLatch));
      } else {
        final CountDownLatch currentLatch = connectionLatch;
        chain.then(new ValidationWaitListener(this, currentLatch));
      }
    }
    return chain;
  }

  public boolean hasNoUnlimitedPurchase(Context context) {
    return !hasUnlockedPurchase();
  }

  private boolean isUnlimitedPurchase(com.android.billingclient.api.E purchase) {
    return purchase.e().equals("unlimited") &&
        purchase.b() == 1;
  }

  private boolean anyPersonEligible(List<Person> persons) {
    for (Person person : persons) {
      if (wasCreatedBeforeInstall(person)) {
        return true;
      }
    }
    return false;
  }

  private boolean isInstalledBeforeCutoff(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      return packageInfo.firstInstallTime < this.installDate.getTime();
    } catch (PackageManager.NameNotFoundException e) {
      return true;
    }
  }

  public String getUnlimitedPrice() {
    // Null until a price has been stored under this key.
    return prefs.getString("price.unlimited", null);
  }

  public void purchaseUnlimited(ErrorCallback cb) {
    Chain<com.android.billingclient.api.g_2> chain = connectClient();
    chain.then(new UnlimitedProductQuery(this));
    chain.execute(new PriceFetchCallback(this, cb));
  }

  public void launchPurchaseFlow(Activity activity) {
    Chain<com.android.billingclient.api.g_2> chain = connectClient();
    chain.then(new InAppSkuQuery(this));
    chain.then(new BillingFlowLauncher(this, activity));
    chain.execute(new ShowErrorCallback(this, activity));
  }

  public boolean shouldShowFor(Context context, Group group) {
    return isEligibleForOffer(context) && isEligibleGroup(group);
  }

  /**
   * Skips the purchases that f() flags. Only the first matching unlimited purchase is
   * acknowledged, then the loop stops.
   */
  private void acknowledgePurchases(List<com.android.billingclient.api.E> purchases) {
    if (purchases == null) {
      return;
    }
    for (com.android.billingclient.api.E purchase : purchases) {
      if (purchase.f()) {
        continue;
      }
      if (isUnlimitedPurchase(purchase)) {
        acknowledgePurchase(purchase);
        break;
      }
    }
  }

  private void acknowledgePurchase(com.android.billingclient.api.E purchase) {
    Chain<com.android.billingclient.api.g_2> chain = connectClient();
    chain.then(new BillingQueryTask(this, purchase));
    chain.execute(new AcknowledgeCallback(this));
  }

  private boolean isEligibleGroup(Group group) {
    GroupInfo groupInfo = ModelUtilities.getGroup(group);
    // A group without group info is always eligible.
    if (groupInfo == null) {
      return true;
    }
    List<Person> persons = group.getObjects(Person.class);
    // A group is ineligible only when it and at least one of its people were created before the
    // cutoff.
    return !wasCreatedBeforeInstall(groupInfo) || !anyPersonEligible(persons);
  }

  private boolean wasCreatedBeforeInstall(ModelObject object) {
    return object.getCreationDate().getTime() < this.installDate.getTime();
  }

  private ModelException toModelException(com.android.billingclient.api.C result, String message) {
    int responseCode = result.b();
    // Zero maps to null, so callers must read null as success.
    if (responseCode == 0) {
      return null;
    }
    if (responseCode == 1) {
      return ModelException.generic("User canceled");
    } else if (responseCode == 2) {
      return ModelException.networkFailure();
    }
    if (responseCode == -1) {
      return ModelException.networkFailure();
    }
    // For example, code 3 with message "x" gives the text "x (Code: 3. Message: …)".
    ModelException exception = ModelException.internal(
        message + " (Code: " + responseCode + ". Message: " + result.a() + ")");
    // Code 6 keeps the detailed exception as the cause of a network failure.
    if (responseCode == 6) {
      return ModelException.networkFailure(exception);
    }
    return exception;
  }
}
