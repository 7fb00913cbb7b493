/*
 * Keeps one process-wide BillingClient and decides whether the paid "unlimited" offer should be
 * shown. init must run once before getInstance, which throws otherwise. Each billing action builds
 * a Chain starting from connectClient, which adds a connection step when the client is not ready.
 * The action then appends its own query step and runs the chain with a callback that receives the
 * result or error. Offer eligibility compares the first launch time, the package's first install
 * time and the creation times of groups and persons against one fixed cutoff, and also checks for
 * a purchased "unlimited" item.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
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
   * Set only by init. A second init throws instead of replacing it.
   */
  private static BillingManager instance;

  final BillingClient billingClient;
  /**
   * Fixed cutoff moment compared against first launch, first install and model object creation
   * times.
   */
  final private Date installDate;
  final SharedPreferences prefs;
  /**
   * Shared between overlapping connection attempts. Null, or a latch already counted down to zero,
   * means no attempt is pending.
   */
  private CountDownLatch connectionLatch;

  private BillingManager(Context context) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(2019, Calendar.DECEMBER, 7);
    this.installDate = calendar.getTime();

    // Private preferences file. getUnlimitedPrice reads the cached price from it under
    // "price.unlimited".
    this.prefs = context.getSharedPreferences(
        "com.telvitor.groupmodel.BillingService", Context.MODE_PRIVATE);

    BillingClient.Builder builder = BillingClient.newBuilder(context);
    // The Billing Library requires pending purchases to be enabled before build().
    builder.enablePendingPurchases();
    // Purchase updates from the client go to BillingPurchaseListener, which holds this manager.
    builder.setListener(new BillingPurchaseListener(this));
    this.billingClient = builder.build();
  }

  private boolean hasUnlockedPurchase() {
    // Reads the in-app purchases through queryPurchases. A null list counts as no purchase.
    List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
    if (purchases == null) {
      return false;
    }
    for (Purchase purchase : purchases) {
      if (isUnlimitedPurchase(purchase)) {
        return true;
      }
    }
    return false;
  }

  /**
   * All three checks must pass: first launch not before the cutoff, install not before the cutoff,
   * and no unlimited purchase. The purchase query runs only when both time checks pass.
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
    // Needs at least two groups. With 0 or 1 group the eligibility checks are not run at all.
    return (GroupsCenter.getInstance().getGroups().size() >= 2) && isEligibleForOffer(context);
  }

  public static BillingManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(BillingManager.class.getSimpleName() + " not initialized");
    }
    return instance;
  }

  public void connectBilling() {
    // Connects if needed, then runs PurchaseQuery. The outcome goes to PurchaseQueryCallback.
    Chain chain = connectClient();
    chain.then(new PurchaseQuery(this));
    chain.execute(new PurchaseQueryCallback(this));
  }

  /**
   * Must be called once, before any getInstance call. A second call throws IllegalStateException.
   */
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
  private Chain<BillingClient> connectClient() {
    Chain<BillingClient> chain = Chain.of(billingClient);
    // When the client is ready, the chain holds only the client and gets no connection step.
    if (!billingClient.isReady()) {
      // No latch, or a finished one with count 0, means no attempt is pending, so this attempt
      // gets a new latch.
      if (connectionLatch == null || connectionLatch.getCount() == 0) {
        connectionLatch = new CountDownLatch(1);
        chain.then(new PurchaseQueryListener(this, connectionLatch));
      } else {
        // An attempt is still pending, so this chain gets a step bound to that same latch instead
        // of a new one.
        final CountDownLatch currentLatch = connectionLatch;
        chain.then(new ValidationWaitListener(this, currentLatch));
      }
    }
    return chain;
  }

  public boolean hasNoUnlimitedPurchase(Context context) {
    return !hasUnlockedPurchase();
  }

  /**
   * Matches only the "unlimited" SKU in purchase state 1, which the Billing Library uses for
   * PURCHASED. Pending purchases do not count.
   */
  private boolean isUnlimitedPurchase(Purchase purchase) {
    return purchase.getSku().equals("unlimited") &&
        purchase.getPurchaseState() == 1;
  }

  /**
   * True as soon as one person was created before the cutoff. An empty list gives false.
   */
  private boolean anyPersonEligible(List<Person> persons) {
    for (Person person : persons) {
      if (wasCreatedBeforeInstall(person)) {
        return true;
      }
    }
    return false;
  }

  /**
   * If the package cannot be found, the install time is unknown and the app counts as installed
   * before the cutoff, which blocks the offer.
   */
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

  /**
   * Connects if needed, then queries the unlimited product. PriceFetchCallback gets the outcome
   * together with the caller's ErrorCallback.
   */
  public void purchaseUnlimited(ErrorCallback cb) {
    Chain chain = connectClient();
    chain.then(new UnlimitedProductQuery(this));
    chain.execute(new PriceFetchCallback(this, cb));
  }

  /**
   * Steps run in order: connect if needed, query in-app SKUs, then launch the purchase flow on the
   * activity. Failures go to ShowErrorCallback.
   */
  public void launchPurchaseFlow(Activity activity) {
    Chain chain = connectClient();
    chain.then(new InAppSkuQuery(this));
    chain.then(new PurchaseFlowCallback(this, activity));
    chain.execute(new ShowErrorCallback(this, activity));
  }

  public boolean shouldShowFor(Context context, Group group) {
    // Unlike shouldShowOffer, this ignores the group count and adds the per-group check.
    return isEligibleForOffer(context) && isEligibleGroup(group);
  }

  /**
   * Skips the purchases that are already acknowledged. Only the first matching unlimited purchase
   * is acknowledged, then the loop stops.
   */
  void acknowledgePurchases(List<Purchase> purchases) {
    if (purchases == null) {
      return;
    }
    for (Purchase purchase : purchases) {
      if (purchase.isAcknowledged()) {
        continue;
      }
      if (isUnlimitedPurchase(purchase)) {
        // Example: for [acknowledged unlimited, unacknowledged unlimited], the first is skipped
        // and the second is acknowledged.
        acknowledgePurchase(purchase);
        break;
      }
    }
  }

  private void acknowledgePurchase(Purchase purchase) {
    Chain chain = connectClient();
    chain.then(new BillingQueryTask(this, purchase));
    chain.execute(new AcknowledgeCallback(this));
  }

  /**
   * A group without GroupInfo is eligible. Otherwise it is ineligible only when its info and at
   * least one of its persons were both created before the cutoff.
   */
  private boolean isEligibleGroup(Group group) {
    GroupInfo groupInfo = ModelUtilities.getGroupInfo(group);
    if (groupInfo == null) {
      return true;
    }
    List<Person> persons = group.getObjects(Person.class);
    return !wasCreatedBeforeInstall(groupInfo) || !anyPersonEligible(persons);
  }

  private boolean wasCreatedBeforeInstall(ModelObject object) {
    // Strictly earlier: an object created exactly at the cutoff counts as not before it.
    return object.getCreatedGlobally().getTime() < this.installDate.getTime();
  }

  /**
   * Maps a BillingResult to a ModelException and returns null for code 0 (OK). Code 1 (user
   * canceled) gives a generic error, and codes 2 and -1 (service unavailable or disconnected) give
   * a plain network failure. Code 6 (ERROR) wraps the detailed internal exception in a network
   * failure. Every other code returns the internal exception built from the message, the code and
   * the debug message.
   */
  ModelException toModelException(BillingResult result, String message) {
    int responseCode = result.getResponseCode();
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
    ModelException exception = ModelException.internal(
        message + " (Code: " + responseCode + ". Message: " + result.getDebugMessage() + ")");
    if (responseCode == 6) {
      return ModelException.networkFailure(exception);
    }
    return exception;
  }
}
