/*
 * Bridges the billing client's SKU details response into a blocking chain step by completing its
 * callback with either the first SKU or an exception. An error from the owner's service is passed
 * through as the exception.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

import java.util.List;

class SkuDetailsListener implements SkuDetailsResponseListener
{
	final InAppSkuQuery outer;

	final Chain.BlockingStep.Callback callback;

	SkuDetailsListener(InAppSkuQuery inAppSkuQuery, Chain.BlockingStep.Callback callback)
	{
		this.outer = inAppSkuQuery;
		this.callback = callback;
	}

	@Override
	public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList)
	{
		responseCode.getResponseCode();

		ModelException exception = outer.service.toModelException(responseCode, "Could not query SKU details.");
		// A successful response with a null or empty list still becomes an internal error, so the
		// get(0) below only runs on a non-empty list.
		if (exception == null && (skuDetailsList == null || skuDetailsList.size() == 0))
		{
			exception = ModelException.internal("Received empty SKU details list");
		}
		callback.onComplete(exception == null ? skuDetailsList.get(0) : null, exception);
	}
}
