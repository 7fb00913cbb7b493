/*
 * A chain step that takes the SkuDetails from the previous step and launches the billing flow for
 * it on the given activity. The owner converts the BillingResult into a ModelException. Throwing
 * that exception fails the chain, while a null result lets the Void step complete.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

class PurchaseFlowCallback implements Chain.Step<Void, SkuDetails>
{
	final BillingManager owner;

	final Activity activity;

	PurchaseFlowCallback(BillingManager billingManager, Activity activity)
	{
		this.owner = billingManager;
		this.activity = activity;
	}

	@Override
	public Void apply(SkuDetails skuDetails) throws ModelException
	{
		BillingFlowParams.Builder purchaseFlowParamsBuilder = BillingFlowParams.newBuilder();
		purchaseFlowParamsBuilder.setSkuDetails(skuDetails);
		BillingFlowParams purchaseFlowParams = purchaseFlowParamsBuilder.build();
		BillingResult result = owner.billingClient.launchBillingFlow(activity, purchaseFlowParams);
		ModelException exception = owner.toModelException(result, "Launching billing flow failed.");
		if (exception != null)
		{
			throw exception;
		}
		return null;
	}
}
